/*
 * Base of the reply parsers: reads the ret code and msg text each reply carries and keeps the
 * parsed JSONObject in a field. Subclasses call super first, then refine msg or read result.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.PincheException;
import com.zallavik.pinche.R;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseResultParser {

	protected JSONObject jsonObject;

	protected int ret;
	protected String msg;

	public void setRet(int ret) {
		this.ret = ret;
		if (ret == -9999) {
			this.msg = PincheApp.res.getString(R.string.system_error);
		}
	}

	public int getRet() {
		return ret;
	}

	public String getMsg() {
		return msg;
	}

	public void parseHandleResult(String jsonData) {
		if (jsonData == null || jsonData.equals("")) {
			this.ret = -9999;
			this.msg = PincheApp.res.getString(R.string.system_error);
		} else {
			try {
				jsonObject = new JSONObject(jsonData);
				this.ret = jsonObject.getInt("ret");
				if (!jsonObject.isNull("msg"))
					this.msg = jsonObject.getString("msg");
				// Only codes below zero get a fallback message, so ret 0 or a positive code with
				// no msg keeps msg null for subclasses to fill.
				this.msg = (this.msg == null && this.ret < 0) ? PincheApp.res
						.getString(R.string.system_error) : this.msg;
			} catch (JSONException e) {
				throw new PincheException(e);
			}
		}
	}
}
