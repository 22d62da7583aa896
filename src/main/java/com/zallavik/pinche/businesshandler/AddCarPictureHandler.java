/*
 * Uploads one car photo as a multipart file part named picture to the add_car_picture servlet,
 * sending the session cookie over https and returning the raw response text.
 */
package com.zallavik.pinche.businesshandler;

import com.zallavik.pinche.PincheException;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

// 添加车辆照片
public class AddCarPictureHandler extends BaseBusinessHandler {

    // 添加车辆照片
    public String addCarPicture(File picture) {
        JSONObject jo = new JSONObject();

        try {
            jo.put("picture", picture);
        } catch (JSONException e) {
            throw new PincheException(e);
        }

        return handleHttpRequest("add_car_picture", null, picture, "picture",
                true, false);
    }

}
