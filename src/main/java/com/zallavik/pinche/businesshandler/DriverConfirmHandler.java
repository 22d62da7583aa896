/*
 * Sends the driver's confirmation of a join request, keyed by join id, to driver_confirm as JSON
 * with the session cookie over https, returning the reply.
 */
package com.zallavik.pinche.businesshandler;

import com.zallavik.pinche.PincheException;

import org.json.JSONException;
import org.json.JSONObject;

// 司机确认
public class DriverConfirmHandler extends BaseBusinessHandler {

    // 司机确认
    public String confirm(long joinId) {
        JSONObject jo = new JSONObject();

        try {
            jo.put("join", joinId);
        } catch (JSONException e) {
            throw new PincheException(e);
        }

        return handleHttpRequest("driver_confirm", jo.toString(), true, false);
    }

}
