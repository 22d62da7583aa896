/*
 * Reads a reminder setting from the result object into a PromptCarpoolingInfo. It takes the remind
 * key when present, then the shared tone keys through parserTone. A positive ret sets msg instead
 * and leaves pcInfo null.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.PincheException;
import com.zallavik.pinche.R;
import com.zallavik.pinche.models.PromptCarpoolingInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryRCSResultParser extends QueryRSResultParser {

	private PromptCarpoolingInfo pcInfo;
	
	
	public PromptCarpoolingInfo getPcInfo() {
		return pcInfo;
	}

	@Override
	public void parseHandleResult(String jsonData) {
		super.parseHandleResult(jsonData);
		if(ret == 0 && !jsonObject.isNull("result")){
			try{
				JSONObject jo = jsonObject.getJSONObject("result");
				pcInfo = new PromptCarpoolingInfo();
				if(!jo.isNull("remind")){
					pcInfo.setCarpoolingPrompt(jo.getInt("remind"));
				}
				// Fills ring, ring URI, ring title and vibrate from the same result object.
				parserTone(pcInfo, jo);
			}catch(JSONException e){
				throw new PincheException(e);
			}
		}else if(ret > 0){
			msg = PincheApp.res.getString(R.string.no_rcs_set);
		}
	}

}
