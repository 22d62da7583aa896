/*
 * Turns a company-list response into CompanyInfo objects, one per element of the result array, via
 * getCompanyFromJSONObject. When ret is non-zero or result is null, it sets the no_company message
 * instead.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.PincheException;
import com.zallavik.pinche.R;
import com.zallavik.pinche.models.CompanyInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryCompanyResultParser extends BaseResultParser {
	/**
	 * Assigned only in the success branch, so it stays null on a fresh parser whenever the
	 * no_company message is set.
	 */
	private List<CompanyInfo> companyInfos;
	
	public List<CompanyInfo> getCompanyInfos() {
		return companyInfos;
	}

	
	@Override
	public void parseHandleResult(String jsonData) {
		super.parseHandleResult(jsonData);
		if (ret == 0 && !jsonObject.isNull("result")) {
			try {
				JSONArray ja = jsonObject.getJSONArray("result");
				int len = ja.length();
				// Sized to the array length. An empty array gives an empty list and sets no
				// message.
				companyInfos = new ArrayList<CompanyInfo>(len);
				for (int i = 0; i < len; i++) {
					companyInfos.add(getCompanyFromJSONObject((JSONObject) ja.get(i)));
				}
				
			} catch (JSONException e) {
				throw new PincheException(e);
			}
		} else {
			msg = PincheApp.res.getString(R.string.no_company);
		}
	}
	
	/**
	 * Only "id" is required. Every other key is copied when present and non-null, so a partial
	 * company record still parses. Snake-case keys such as tel_no, comp_desc and line_desc feed
	 * setTelNo, setCompDesc and setLineDesc. Returns null for a null argument.
	 */
	private CompanyInfo getCompanyFromJSONObject(JSONObject jo) {
		CompanyInfo company = null;
		if (jo != null) {
			company = new CompanyInfo();
			try {
				company.setId(jo.getLong("id"));
				if (!jo.isNull("privateline")) {
					company.setPrivateline(jo.getLong("privateline"));
				}
				if (!jo.isNull("logo")) {
					company.setLogo(jo.getString("logo"));
				}
				if (!jo.isNull("name")) {
					company.setName(jo.getString("name"));
				}
				if (!jo.isNull("address")) {
					company.setAddress(jo.getString("address"));
				}
				if (!jo.isNull("contact")) {
					company.setContact(jo.getString("contact"));
				}
				if (!jo.isNull("mobile")) {
					company.setMobile(jo.getString("mobile"));
				}
				if (!jo.isNull("tel_no")) {
					company.setTelNo(jo.getString("tel_no"));
				}
				if (!jo.isNull("comp_desc")) {
					company.setCompDesc(jo.getString("comp_desc"));
				}
				if (!jo.isNull("line_desc")) {
					company.setLineDesc(jo.getString("line_desc"));
				}
				if (!jo.isNull("qrcode")) {
					company.setQrcode(jo.getString("qrcode"));
				}
			} catch (JSONException e) {
				throw new PincheException(e);
			}
		}
		
		return company;
	}
}
