/*
 * Sends a passenger's request to join a line with a number of seats as JSON to join_line, carrying
 * the session cookie over https, and returns the reply text.
 */
package com.zallavik.pinche.businesshandler;

import com.zallavik.pinche.PincheException;

import org.json.JSONException;
import org.json.JSONObject;

// 加入班线
public class JoinLineHandler extends BaseBusinessHandler {

    // 乘客发起对某个班线的加入请求
    public String joinLine(long line, int seats) {
        JSONObject jo = new JSONObject();

        try {
            jo.put("line", line);
            jo.put("seats", seats);
        } catch (JSONException e) {
            throw new PincheException(e);
        }

        return handleHttpRequest("join_line", jo.toString(), true, false);
    }

}
