/*
 * Abstract base for the reminder-setting query parsers. It adds only parserTone, which subclasses
 * call after building their own PromptInfo subtype.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.PincheException;
import com.zallavik.pinche.models.PromptInfo;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class QueryRSResultParser extends BaseResultParser {

	@Override
	public void parseHandleResult(String jsonData) {
		super.parseHandleResult(jsonData);
	}
	
	/**
	 * Each key is optional: a missing or JSON-null key keeps the field's current value. A value
	 * that cannot be read as the requested type throws PincheException.
	 */
	protected void parserTone(PromptInfo info, JSONObject jo){
		try{
			if(!jo.isNull("ring")){
				info.setRing(jo.getInt("ring"));
			}
			if(!jo.isNull("ring_uri")){
				info.setRingUri(jo.getString("ring_uri"));
			}if(!jo.isNull("ring_name")){
				info.setRingTitle(jo.getString("ring_name"));
			}if(!jo.isNull("vibrate")){
				info.setVibrate(jo.getInt("vibrate"));
			}
		}catch(JSONException e){
			throw new PincheException(e);
		}
	}
}
