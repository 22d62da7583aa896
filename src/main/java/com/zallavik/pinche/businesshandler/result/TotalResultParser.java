/*
 * Reads a count from result.nums when ret is 0 and a result exists; otherwise nums stays 0.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.PincheException;

import org.json.JSONException;

public class TotalResultParser extends BaseResultParser {

	private int nums = 0;
	
	
	/**
	 * Returns the int count widened to long.
	 */
	public long getNums() {
		return nums;
	}


	@Override
	public void parseHandleResult(String jsonData) {
		super.parseHandleResult(jsonData);
		if(ret == 0 && !jsonObject.isNull("result")){
			try{
				nums = jsonObject.getJSONObject("result").getInt("nums");
			}catch(JSONException e){
				throw new PincheException(e);
			}
		}
	}
}
