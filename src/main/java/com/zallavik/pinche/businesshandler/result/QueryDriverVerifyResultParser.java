/*
 * Reads a driver verification response into a VerifyInfo, copying car_verify when it is present.
 * No message is set for a non-zero ret.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.PincheException;
import com.zallavik.pinche.models.VerifyInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询车主认证状态
 *
 */
public class QueryDriverVerifyResultParser extends BaseResultParser{
	private VerifyInfo verifyInfo;
	public VerifyInfo getVerifyInfo() {
		return verifyInfo;
	}
	
	@Override
    public void parseHandleResult(String jsonData) {
        super.parseHandleResult(jsonData);
        if (ret == 0 && !jsonObject.isNull("result")) {
			try {
				// Created as soon as ret is 0 and result exists. A result that lacks car_verify
				// still yields a VerifyInfo with its default value.
				verifyInfo = new VerifyInfo();
				JSONObject jo = jsonObject.getJSONObject("result");
				if (!jo.isNull("car_verify"))
					verifyInfo.setCarVerify(jo.getInt("car_verify"));
			} catch (JSONException e) {
				throw new PincheException(e);
			}
		}
    }
}
