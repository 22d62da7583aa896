/*
 * Reads the reply to publishing a line. Positive ret codes 1 to 4 select the time_limit,
 * line_max_nums, starttime_error or no_start_end message. A ret of 0 with a non-null result yields
 * the new line id.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.PincheException;
import com.zallavik.pinche.R;

import org.json.JSONException;

public class PublishLineResultParser extends BaseResultParser {
	/**
	 * Read from result.line with getInt and widened to long; stays 0 when publishing failed.
	 */
	private long lineId;
	
	public long getLineId() {
		return lineId;
	}
	
	@Override
	public void parseHandleResult(String jsonData) {
		super.parseHandleResult(jsonData);
		// A positive ret above 4 matches no case and leaves msg untouched here.
		if (ret > 0) {
		    switch (ret) {
		        case 1:
		        	msg = PincheApp.res.getString(R.string.time_limit);
		            break;
		        case 2:
		        	msg = PincheApp.res.getString(R.string.line_max_nums);
		            break;
		        case 3:
		        	msg = PincheApp.res.getString(R.string.starttime_error);
		            break;
		        case 4:
		        	msg = PincheApp.res.getString(R.string.no_start_end);
		            break;
		    }
		}
		if (ret == 0 && !jsonObject.isNull("result")) {
		    try {
		        lineId = jsonObject.getJSONObject("result").getInt("line");
		    } catch (JSONException e) {
		        throw new PincheException(e);
		    }
		}
	}
}
