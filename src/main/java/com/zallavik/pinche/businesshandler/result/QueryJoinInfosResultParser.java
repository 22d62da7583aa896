/*
 * Turns a response into a list of JoinInfo, one per element of the result array, each built by the
 * inherited getJoinInfoFromJSONObject. A positive ret sets the no_search_line message.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.PincheException;
import com.zallavik.pinche.R;
import com.zallavik.pinche.models.JoinInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能:查询线路信息的结果解析器
 */
public class QueryJoinInfosResultParser extends JoinInfoResultParser {
    private List<JoinInfo> joinInfos;

    public List<JoinInfo> getJoinInfos() {
        return joinInfos;
    }

    @Override
    public void parseHandleResult(String jsonData) {
        super.parseHandleResult(jsonData);
        // Recreated on each parse before the checks. After a parse that returns normally,
        // getJoinInfos is therefore non-null, and simply empty when nothing came back.
        joinInfos = new ArrayList<JoinInfo>();
        try {
            if (ret == 0 && !jsonObject.isNull("result")) {
                JSONArray ja = jsonObject.getJSONArray("result");
                int len = ja.length();
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        joinInfos.add(getJoinInfoFromJSONObject((JSONObject) ja
                                .get(i)));
                    }
                }
            } else if (ret > 0) {
                // Reuses the same no_search_line text as the line parsers.
                msg = PincheApp.res.getString(R.string.no_search_line);
            }
        } catch (JSONException e) {
            throw new PincheException(e);
        }
    }
}
