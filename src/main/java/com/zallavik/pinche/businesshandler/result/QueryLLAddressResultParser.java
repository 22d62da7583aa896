/*
 * On ret 0, reads the address as a plain string straight from the response's "result" field.
 * Otherwise the address keeps its previous value, which is null on a fresh parser.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.PincheException;

import org.json.JSONException;

public class QueryLLAddressResultParser extends BaseResultParser {
    private String address;

    /**
     * 返回经纬度对应的地理位置信息
     * @return String
     */
    public String getAddress() {
        return address;
    }

    @Override
    public void parseHandleResult(String jsonData) {
    	super.parseHandleResult(jsonData);
		if (ret == 0 && !jsonObject.isNull("result")) {
			try {
				address = jsonObject.getString("result");
			} catch (JSONException e) {
				throw new PincheException(e);
			}
		}

    }
}
