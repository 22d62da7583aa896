/*
 * Removes a line by id through the remove_line servlet, posting the id as JSON with the session
 * cookie over https and returning the reply.
 */
package com.zallavik.pinche.businesshandler;

import com.zallavik.pinche.PincheException;

import org.json.JSONException;
import org.json.JSONObject;

// 删除班线
public class DeleteLineHandler extends BaseBusinessHandler {

    // 删除班线
    public String deleteLine(long line) {
        JSONObject jo = new JSONObject();

        try {
            jo.put("line", line);
        } catch (JSONException e) {
            throw new PincheException(e);
        }

        return handleHttpRequest("remove_line", jo.toString(), true, false);

    }

}
