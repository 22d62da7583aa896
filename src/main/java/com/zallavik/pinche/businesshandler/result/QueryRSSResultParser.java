/*
 * Reads a single integer state from the result object. state stays 0 when the key is absent or the
 * response has no result; a positive ret sets msg instead.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.PincheException;
import com.zallavik.pinche.R;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryRSSResultParser extends BaseResultParser {

	private int state;

	public int getState() {
		return state;
	}
	@Override
	public void parseHandleResult(String jsonData) {
		super.parseHandleResult(jsonData);
		if (ret == 0 && !jsonObject.isNull("result")) {
			try {
				JSONObject jo = jsonObject.getJSONObject("result");
				if (!jo.isNull("state")) {
					state = jo.getInt("state");
				}
			} catch (JSONException e) {
				throw new PincheException(e);
			}
		}else if(ret > 0){
			msg = PincheApp.res.getString(R.string.no_rs_set);
		}
	}

}
