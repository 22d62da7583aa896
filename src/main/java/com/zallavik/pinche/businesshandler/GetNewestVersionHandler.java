/*
 * Queries get_newest_version for the latest release, naming the app by its app_name string
 * resource and the platform type android, with the session cookie over https, and returns the
 * reply.
 */
package com.zallavik.pinche.businesshandler;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.PincheException;
import com.zallavik.pinche.R;

import org.json.JSONException;
import org.json.JSONObject;

// 获取最新版本信息
public class GetNewestVersionHandler extends BaseBusinessHandler {

    // 获取最新版本信息
    public String getNewestVersion() {
        JSONObject jo = new JSONObject();

        try {
            jo.put("name", PincheApp.res.getString(R.string.app_name));
            jo.put("type", "android");
        } catch (JSONException e) {
            throw new PincheException(e);
        }

        return handleHttpRequest("get_newest_version", jo.toString(), true,
                false);
    }

}
