/*
 * Parses a ticket-check reply into a JoinInfo using the shared join parser, and on a positive code
 * reports the no_check_code message instead.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.PincheException;
import com.zallavik.pinche.R;
import com.zallavik.pinche.models.JoinInfo;

import org.json.JSONException;

public class CheckTicketResultParser extends JoinInfoResultParser {

	private JoinInfo joinInfo;

	public JoinInfo getJoinInfo() {
		return joinInfo;
	}

	@Override
	public void parseHandleResult(String jsonData) {
		super.parseHandleResult(jsonData);
		// A success reply without a result sets no joinInfo and leaves msg alone.
		if (ret == 0 && !jsonObject.isNull("result")) {
			try {
				joinInfo = getJoinInfoFromJSONObject(jsonObject
						.getJSONObject("result"));
			} catch (JSONException e) {
				throw new PincheException(e);
			}
		} else if (ret > 0) {
			msg = PincheApp.res.getString(R.string.no_check_code);
		}
	}
}
