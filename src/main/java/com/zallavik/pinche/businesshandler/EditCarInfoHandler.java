/*
 * Updates one car field per call: the caller's key becomes the JSON field name and value its
 * string, sent to edit_car_info with the session cookie over https.
 */
package com.zallavik.pinche.businesshandler;

import com.zallavik.pinche.PincheException;

import org.json.JSONException;
import org.json.JSONObject;

// 车辆信息维护
public class EditCarInfoHandler extends BaseBusinessHandler {

    // 车辆信息维护
    public String editCarInfo(String key, String value) {
        JSONObject jo = new JSONObject();

        try {
            jo.put(key, value);
        } catch (JSONException e) {
            throw new PincheException(e);
        }

        return handleHttpRequest("edit_car_info", jo.toString(), true, false);
    }

}
