/*
 * Builds a PromptNewMsgInfo from the result object, copying carpooling, watch and demand only when
 * they are present, then adding tone fields through parserTone. A positive ret sets msg to the
 * same string the RDMS parser uses.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.PincheException;
import com.zallavik.pinche.R;
import com.zallavik.pinche.models.PromptNewMsgInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryRPMSResultParser extends QueryRSResultParser{

	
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
				if(!jo.isNull("carpooling")){
					pnmInfo.setCarpooling(jo.getInt("carpooling"));
				}
				if(!jo.isNull("watch")){
					// watch is narrowed to short, so an int outside the short range wraps; for
					// example, 65537 becomes 1.
					pnmInfo.setWatch((short)jo.getInt("watch"));
				}
				if(!jo.isNull("demand")){
					pnmInfo.setDemand(jo.getInt("demand"));
				}
				parserTone(pnmInfo,jo);
			}catch(JSONException e){
				throw new PincheException(e);
			}
		}else if(ret > 0){
			msg = PincheApp.res.getString(R.string.no_rms_set);
		}
	}
}
