/*
 * Posts the chosen login role as JSON to change_role, with the session cookie over https, and
 * returns the server's reply text, or null for a non-200 status.
 */
package com.zallavik.pinche.businesshandler;

import com.zallavik.pinche.PincheException;

import org.json.JSONException;
import org.json.JSONObject;

// 逻辑角色变更
public class ChangeRoleHandler extends BaseBusinessHandler {

    // 逻辑角色变更
    public String changeRole(String loginRole) {
        JSONObject jo = new JSONObject();

        try {
            jo.put("login_role", loginRole);
        } catch (JSONException e) {
            throw new PincheException(e);
        }

        return handleHttpRequest("change_role", jo.toString(), true, false);
    }

}
