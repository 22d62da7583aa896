/*
 * Sends a passenger's cancellation of a join request for a line to cancel_line as JSON, with the
 * session cookie over https. The reason field is included only when it holds non-blank text; a
 * null or whitespace reason is left out.
 */
package com.zallavik.pinche.businesshandler;

import com.zallavik.pinche.PincheException;

import org.json.JSONException;
import org.json.JSONObject;

// 取消班线
public class CancelLineHandler extends BaseBusinessHandler {

    // 乘客取消某个班线加入请求
    public String cancelLine(long line, String reason) {
        JSONObject jo = new JSONObject();

        try {
            jo.put("line", line);

            if (reason != null && reason.trim().length() > 0)
                jo.put("reason", reason);
        } catch (JSONException e) {
            throw new PincheException(e);
        }

        return handleHttpRequest("cancel_line", jo.toString(), true, false);
    }

}
