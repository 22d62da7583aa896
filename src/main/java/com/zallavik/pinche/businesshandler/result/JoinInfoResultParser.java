/*
 * Shared conversion of one join object from a reply into a JoinInfo for the parsers that extend
 * it. Keys join, passenger, join_time, seats, status, line, mobile, nickname and cost are required
 * and throw PincheException when missing. The rest are read only when present and not null.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.PincheException;
import com.zallavik.pinche.models.JoinInfo;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JoinInfoResultParser extends BaseResultParser {

	protected JoinInfo getJoinInfoFromJSONObject(JSONObject jsonObj) {
		// A null input returns null instead of an empty JoinInfo.
		JoinInfo joinInfo = null;

		if (jsonObj != null) {
			joinInfo = new JoinInfo();
			try {
				joinInfo.setJoin(jsonObj.getInt("join"));
				joinInfo.setPassenger(jsonObj.getInt("passenger"));
				joinInfo.setJoinTime(jsonObj.getString("join_time"));
				joinInfo.setSeats(jsonObj.getInt("seats"));
				joinInfo.setStatus(jsonObj.getString("status"));
				if(!jsonObj.isNull("ticket"))
					joinInfo.setTicket(jsonObj.getInt("ticket"));
				// The line id is read as a long, while join and passenger are read as int.
				joinInfo.setLine(jsonObj.getLong("line"));
				if(!jsonObj.isNull("start"))
					joinInfo.setStart(jsonObj.getString("start"));
				if(!jsonObj.isNull("end"))
					joinInfo.setEnd(jsonObj.getString("end"));
				joinInfo.setMobile(jsonObj.getString("mobile"));
				joinInfo.setNickname(jsonObj.getString("nickname"));
				if(!jsonObj.isNull("portrait"))
					joinInfo.setPortrait(jsonObj.getString("portrait"));
				if(!jsonObj.isNull("grade"))
					joinInfo.setGrade((float) jsonObj.getDouble("grade"));
				if(!jsonObj.isNull("driver"))
					joinInfo.setDriver(jsonObj.getLong("driver"));
				if(!jsonObj.isNull("reason"))
					joinInfo.setReason(jsonObj.getString("reason"));
				if(!jsonObj.isNull("evaluation"))
					joinInfo.setEvaluation(jsonObj.getLong("evaluation"));
				if(!jsonObj.isNull("sex"))
					joinInfo.setSex(jsonObj.getString("sex"));
				joinInfo.setCost((float) jsonObj.getDouble("cost"));
			} catch (JSONException e) {
				throw new PincheException(e);
			}
		}

		return joinInfo;
	}
}
