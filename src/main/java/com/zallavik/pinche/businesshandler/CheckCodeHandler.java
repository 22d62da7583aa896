/*
 * Checks a verification code for a mobile number and code type at check_code over https, sending
 * no cookie; the reply text is returned, or null for a non-200 status.
 */
package com.zallavik.pinche.businesshandler;

import com.zallavik.pinche.PincheException;

import org.json.JSONException;
import org.json.JSONObject;

// 验证码校验
public class CheckCodeHandler extends BaseBusinessHandler {

    // 验证码校验
    public String checkCode(String mobile, String code, String codeType) {
        JSONObject jo = new JSONObject();

        try {
            jo.put("mobile", mobile);
            jo.put("code", code);
            jo.put("code_type", codeType);
        } catch (JSONException e) {
            throw new PincheException(e);
        }

        return handleHttpsRequest("check_code", jo.toString(), false, false);
    }

}
