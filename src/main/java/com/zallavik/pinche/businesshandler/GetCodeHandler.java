/*
 * Requests a verification code for a mobile number and code type from get_code over https, sending
 * no cookie, and returns the reply text.
 */
package com.zallavik.pinche.businesshandler;

import com.zallavik.pinche.PincheException;

import org.json.JSONException;
import org.json.JSONObject;

// 获取验证码
public class GetCodeHandler extends BaseBusinessHandler {

    // 获取验证码
    public String getCode(String mobile, String codeType) {
        JSONObject jo = new JSONObject();

        try {
            jo.put("mobile", mobile);
            jo.put("code_type", codeType);
        } catch (JSONException e) {
            throw new PincheException(e);
        }

        return handleHttpsRequest("get_code", jo.toString(), false, false);
    }

}
