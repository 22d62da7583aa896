/*
 * Asks delete_car_picture to remove a car photo by its numeric id, posting the id as JSON with the
 * session cookie over https and returning the reply text.
 */
package com.zallavik.pinche.businesshandler;

import com.zallavik.pinche.PincheException;

import org.json.JSONException;
import org.json.JSONObject;

// 删除车辆照片
public class DeleteCarPictureHandler extends BaseBusinessHandler {

    // 删除车辆照片
    public String deleteCarPicture(long picture) {
        JSONObject jo = new JSONObject();

        try {
            jo.put("picture", picture);
        } catch (JSONException e) {
            throw new PincheException(e);
        }

        return handleHttpRequest("delete_car_picture", jo.toString(), true,
                false);
    }

}
