/*
 * Submits a car's plate, VIN and engine numbers as JSON to car_verify, sending the session cookie
 * over https and returning the server's raw reply, or null on a non-200 status.
 */
package com.zallavik.pinche.businesshandler;

import com.zallavik.pinche.PincheException;

import org.json.JSONException;
import org.json.JSONObject;

// 车辆验证
public class CarVerifyHandler extends BaseBusinessHandler {

    // 车辆验证
    public String carVerify(String carno, String vinno, String engineNo) {
        JSONObject jo = new JSONObject();

        try {
            jo.put("carno", carno);
            jo.put("vinno", vinno);
            jo.put("engineno", engineNo);
        } catch (JSONException e) {
            throw new PincheException(e);
        }

        return handleHttpRequest("car_verify", jo.toString(), true, false);
    }
}
