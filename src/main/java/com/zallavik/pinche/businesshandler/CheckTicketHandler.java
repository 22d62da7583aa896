/*
 * Sends a ticket number as JSON to check_ticket with the session cookie over https and returns the
 * reply text, or null for a non-200 status.
 */
package com.zallavik.pinche.businesshandler;

import com.zallavik.pinche.PincheException;

import org.json.JSONException;
import org.json.JSONObject;

// 入场券核对
public class CheckTicketHandler extends BaseBusinessHandler {

    // 入场券核对
    public String checkTicket(int ticket) {
        JSONObject jo = new JSONObject();

        try {
            jo.put("ticket", ticket);
        } catch (JSONException e) {
            throw new PincheException(e);
        }

        return handleHttpRequest("check_ticket", jo.toString(), true, false);
    }

}
