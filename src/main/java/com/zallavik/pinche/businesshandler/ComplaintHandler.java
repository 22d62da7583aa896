/*
 * Files a complaint against a driver for one join, posting the driver id, join id and description
 * as JSON to complaint with the session cookie over https, and returns the reply.
 */
package com.zallavik.pinche.businesshandler;

import com.zallavik.pinche.PincheException;

import org.json.JSONException;
import org.json.JSONObject;

// 司机投诉
public class ComplaintHandler extends BaseBusinessHandler {

    // 司机投诉
    public String complaint(long driver, long join, String description) {
        JSONObject jo = new JSONObject();

        try {
            jo.put("driver", driver);
            jo.put("join", join);
            jo.put("description", description);
        } catch (JSONException e) {
            throw new PincheException(e);
        }

        return handleHttpRequest("complaint", jo.toString(), true, false);
    }
}
