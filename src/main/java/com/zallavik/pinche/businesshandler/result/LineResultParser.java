/*
 * Turns a line-query response into one LineInfo. After the superclass parse, a ret of 0 with a
 * non-null "result" object is converted by the inherited getLineInfoFromJSONObject. A positive ret
 * instead sets msg to the no_search_line text.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.PincheException;
import com.zallavik.pinche.R;
import com.zallavik.pinche.models.LineInfo;

import org.json.JSONException;

/**
 * 功能:查询线路信息的结果解析器
 */
public class LineResultParser extends AbstractLineResultParser {
    /**
     * Stays null until a parse sees ret 0 with a non-null result, and keeps its old value
     * otherwise.
     */
    private LineInfo lineInfo;

    /**
     * 获取线路信息
     * @return 线路信息对象
     */
    public LineInfo getLineInfo() {
        return lineInfo;
    }

    /**
     * ret值代表的意义
     * 0 线路信息查询成功
     * >0 查询的线路不存在
     */
    @Override
    public void parseHandleResult(String jsonData) {
    	super.parseHandleResult(jsonData);
        if (ret == 0 && !jsonObject.isNull("result")) {
            try {
				lineInfo = getLineInfoFromJSONObject(jsonObject.getJSONObject("result"));
			} catch (JSONException e) {
				throw new PincheException(e);
			}
        } else if (ret > 0) {
        	msg = PincheApp.res.getString(R.string.no_search_line);
        }
    }
}
