/*
 * Reads version and url from a successful reply into a VersionInfo; any other outcome, including
 * errors, sets the newest message and leaves versionInfo unset.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.PincheException;
import com.zallavik.pinche.R;
import com.zallavik.pinche.models.VersionInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNewestVersionResultParser extends BaseResultParser {

	private VersionInfo versionInfo;

	public VersionInfo getVersionInfo() {
		return versionInfo;
	}

	@Override
	public void parseHandleResult(String jsonData) {
		super.parseHandleResult(jsonData);
		// Both version and url are required inside result, and if either is missing the
		// JSONException surfaces as PincheException.
		if (ret == 0 && !jsonObject.isNull("result")) {
			try {
				JSONObject result = jsonObject.getJSONObject("result");
				versionInfo = new VersionInfo();
				versionInfo.setVersion(result.getString("version"));
				versionInfo.setUrl(result.getString("url"));
			} catch (JSONException e) {
				throw new PincheException(e);
			}
		} else {
			msg = PincheApp.res.getString(R.string.newest);
		}
	}
}
