/*
 * Follows the same flow as the carpooling reminder query, but builds a PromptNewMsgInfo and stores
 * remind through setCarpooling. parserTone then adds the tone fields. A positive ret sets msg and
 * leaves pnmInfo null.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.PincheException;
import com.zallavik.pinche.R;
import com.zallavik.pinche.models.PromptNewMsgInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryRDMSResultParser extends QueryRSResultParser {

	private PromptNewMsgInfo pnmInfo;
	
	
	public PromptNewMsgInfo getPnmInfo() {
		return pnmInfo;
	}


	@Override
	public void parseHandleResult(String jsonData) {
		super.parseHandleResult(jsonData);
		
		if(ret == 0 && !jsonObject.isNull("result")){
			try{
				JSONObject jo = jsonObject.getJSONObject("result");
				pnmInfo = new PromptNewMsgInfo();
				if(!jo.isNull("remind")){
					pnmInfo.setCarpooling(jo.getInt("remind"));
				}
				parserTone(pnmInfo,jo);
			}catch(JSONException e){
				throw new PincheException(e);
			}
		}else if(ret > 0){
			// Shares this message string with the RPMS query parser.
			msg = PincheApp.res.getString(R.string.no_rms_set);
		}
	}
	
}
