/*
 * Turns an evaluation-list response into EvaluationInfo items, one per result element, each built
 * by getEvaluationInfo. A positive ret sets the evaluation_no_exist message.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.PincheException;
import com.zallavik.pinche.R;
import com.zallavik.pinche.models.EvaluationInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryEvaluationResultParser extends BaseResultParser {
	/**
	 * Null on a fresh parser unless ret is 0 and result is non-null. An empty result array gives
	 * an empty list.
	 */
	private List<EvaluationInfo> evaluationInfos;
	
	public List<EvaluationInfo> getEvaluationInfos() {
		return evaluationInfos;
	}



	@Override
	public void parseHandleResult(String jsonData) {
		super.parseHandleResult(jsonData);
		try {
			if (ret == 0 && !jsonObject.isNull("result")) {
				JSONArray ja = jsonObject.getJSONArray("result");
				int len = ja.length();
				evaluationInfos = new ArrayList<EvaluationInfo>(len);
				for (int i = 0; i < len; i++) {
					evaluationInfos.add(getEvaluationInfo((JSONObject) ja.get(i)));
				}
			} else if (ret > 0) {
				msg = PincheApp.res.getString(R.string.evaluation_no_exist);// 该用户没有评价信息
			}
		} catch (JSONException e) {
			throw new PincheException(e);
		}
	}
	
	/**
	 * grade, description and nickname are required, and a missing one throws PincheException
	 * wrapping the JSONException. grade is read as an int and narrowed to short, so for example 5
	 * stays 5. portrait and sex are copied only when present. Returns null for a null argument.
	 */
	private EvaluationInfo getEvaluationInfo(JSONObject jo) {
		EvaluationInfo evaluationInfo = null;
		if (jo != null) {
			evaluationInfo = new EvaluationInfo();
			try {
				evaluationInfo.setGrade((short) jo.getInt("grade"));
				evaluationInfo.setDescription(jo.getString("description"));
				evaluationInfo.setNickname(jo.getString("nickname"));
				if (!jo.isNull("portrait"))
					evaluationInfo.setPortrait(jo.getString("portrait"));
				if (!jo.isNull("sex"))
					evaluationInfo.setSex(jo.getString("sex"));
			} catch (JSONException e) {
				throw new PincheException(e);
			}
		}
		
		return evaluationInfo;
	}
}
