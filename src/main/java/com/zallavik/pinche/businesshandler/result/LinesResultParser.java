/*
 * Turns a line-search response into a list of LineInfo, one per element of the "result" array,
 * each built by the inherited getLineInfoFromJSONObject. A positive ret instead sets msg to the
 * no_search_line text.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.PincheException;
import com.zallavik.pinche.R;
import com.zallavik.pinche.models.LineInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能:查询线路信息的结果解析器
 */
public class LinesResultParser extends AbstractLineResultParser {
	private List<LineInfo> lineInfos;

	public List<LineInfo> getLineInfos() {
		return lineInfos;
	}

	public void setLineInfos(List<LineInfo> lineInfos) {
		this.lineInfos = lineInfos;
	}

	@Override
	public void parseHandleResult(String jsonData) {
		super.parseHandleResult(jsonData);
		// A fresh list is made on every parse before any checks. So after a parse that returns
		// normally, getLineInfos gives a non-null list, which is empty when the query failed or
		// matched nothing.
		lineInfos = new ArrayList<LineInfo>();
		try {
			if (ret == 0 && !jsonObject.isNull("result")) {
				JSONArray ja = jsonObject.getJSONArray("result");
				int len = ja.length();
				if (len > 0) {
					for (int i = 0; i < len; i++) {
						lineInfos.add(getLineInfoFromJSONObject((JSONObject) ja
								.get(i)));
					}
				}
			} else if (ret > 0) {
				msg = PincheApp.res.getString(R.string.no_search_line);
			}
		} catch (JSONException e) {
			throw new PincheException(e);
		}
	}
}
