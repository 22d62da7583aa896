/*
 * Fetches the join requests for one line by posting its id to get_line_joins with the session
 * cookie over https; the reply text is returned unparsed.
 */
package com.zallavik.pinche.businesshandler;

import com.zallavik.pinche.PincheException;

import org.json.JSONException;
import org.json.JSONObject;

// 获取班线加入信息
public class GetLineJoinsHandler extends BaseBusinessHandler {

    // 获取班线加入信息
    public String getLineJoins(long line) {
        JSONObject jo = new JSONObject();

        try {
            jo.put("line", line);
        } catch (JSONException e) {
            throw new PincheException(e);
        }

        return handleHttpRequest("get_line_joins", jo.toString(), true, false);
    }

}
