/*
 * Sends the current and new passwords as JSON to change_password through the always-https path
 * with the session cookie, returning the raw reply; JSON build failures are rethrown as
 * PincheException.
 */
package com.zallavik.pinche.businesshandler;

import com.zallavik.pinche.PincheException;

import org.json.JSONException;
import org.json.JSONObject;

// 更改密码
public class ChangePasswordHandler extends BaseBusinessHandler {

    // 更改密码
    public String changePassword(String currentPwd, String newPwd) {
        JSONObject jo = new JSONObject();

        try {
            jo.put("current_password", currentPwd);
            jo.put("new_password", newPwd);
        } catch (JSONException e) {
            throw new PincheException(e);
        }

        return handleHttpsRequest("change_password", jo.toString(), true, false);

    }

}
