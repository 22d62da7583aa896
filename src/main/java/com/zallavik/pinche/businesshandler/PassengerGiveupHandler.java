/*
 * Wraps a join id as {"join": id}, sends it to "passenger_give_up" and returns the reply string. A
 * JSONException while building becomes PincheException.
 */
package com.zallavik.pinche.businesshandler;

import com.zallavik.pinche.PincheException;

import org.json.JSONException;
import org.json.JSONObject;

public class PassengerGiveupHandler extends BaseBusinessHandler {
	public String giveup(long joinId) {
		JSONObject jo = new JSONObject();
		
		try {
			jo.put("join", joinId);
		} catch (JSONException e) {
			throw new PincheException(e);
		}
		
		return handleHttpRequest("passenger_give_up", jo.toString(), true, false);
	}
}
