/*
 * Rates a driver for one join, posting the driver as user, the score as grade, the join and a
 * description as JSON to evaluation with the session cookie over https.
 */
package com.zallavik.pinche.businesshandler;

import com.zallavik.pinche.PincheException;

import org.json.JSONException;
import org.json.JSONObject;

// 评价司机
public class EvaluateHandler extends BaseBusinessHandler {

    // 评价司机
    public String evaluateDriver(long driver, long join, int score,
            String description) {
        JSONObject jo = new JSONObject();

        try {
            jo.put("user", driver);
            jo.put("join", join);
            jo.put("grade", score);
            jo.put("description", description);
        } catch (JSONException e) {
            throw new PincheException(e);
        }

        return handleHttpRequest("evaluation", jo.toString(), true, false);
    }

}
