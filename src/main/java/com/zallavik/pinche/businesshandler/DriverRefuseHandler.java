/*
 * Sends the driver's refusal of a join request, keyed by join id, to driver_refuse as JSON with
 * the session cookie over https, returning the reply.
 */
package com.zallavik.pinche.businesshandler;

import com.zallavik.pinche.PincheException;

import org.json.JSONException;
import org.json.JSONObject;

// 司机拒绝
public class DriverRefuseHandler extends BaseBusinessHandler {

    // 司机拒绝
    public String refuse(long joinId) {
        JSONObject jo = new JSONObject();

        try {
            jo.put("join", joinId);
        } catch (JSONException e) {
            throw new PincheException(e);
        }

        return handleHttpRequest("driver_refuse", jo.toString(), true, false);
    }
}
