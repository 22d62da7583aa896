/*
 * Builds a list of NotifyInfo from a notification response. The ret values 1 to 4 mark the
 * notification kind and are copied into each item's type, so one response holds notifications of a
 * single kind.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.PincheException;
import com.zallavik.pinche.models.NotifyInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyResultParser extends BaseResultParser {
	/**
	 * Only assigned inside the ret 1–4 branch, so it stays null on a fresh parser when ret is
	 * anything else or result is null.
	 */
	private List<NotifyInfo> notifies;

	public List<NotifyInfo> getNotifies() {
		return notifies;
	}

	@Override
	public void parseHandleResult(String jsonData) {
		super.parseHandleResult(jsonData);
		try {
			// Here ret is not a success flag. Values 1 to 4 name the notification kind, while 0 or
			// any other value produces no list.
			if ((ret == 1 || ret == 2 || ret == 3 || ret == 4)
					&& !jsonObject.isNull("result")) {
				JSONArray ja = jsonObject.getJSONArray("result");
				notifies = new ArrayList<NotifyInfo>();
				int len = ja.length();
				for (int i = 0; i < len; i++) {
					JSONObject jo = ja.getJSONObject(i);
					NotifyInfo notify = new NotifyInfo();
					notify.setType(ret);
					// notify_id, line, nickname, start and end are required, so a missing one
					// throws a JSONException that is wrapped in PincheException. Every field
					// checked with isNull below is optional and keeps the NotifyInfo default when
					// absent.
					notify.setNotify(jo.getLong("notify_id"));
					notify.setLine(jo.getLong("line"));
					notify.setNickname(jo.getString("nickname"));
					if (!jo.isNull("portrait"))
						notify.setPortrait(jo.getString("portrait"));
					notify.setStart(jo.getString("start"));
					notify.setEnd(jo.getString("end"));
					if (!jo.isNull("requirement"))
						notify.setRequirement(jo.getLong("requirement"));
					if (!jo.isNull("passenger"))
						notify.setPassenger(jo.getLong("passenger"));
					if (!jo.isNull("status"))
						notify.setStatus(jo.getString("status"));
					if (!jo.isNull("starttime"))
						notify.setStarttime(jo.getString("starttime"));
					if (!jo.isNull("reason"))
						notify.setReason(jo.getString("reason"));
					if (!jo.isNull("frequency"))
						notify.setFrequency(jo.getString("frequency"));
					if (!jo.isNull("sex"))
						notify.setSex(jo.getString("sex"));
					notifies.add(i, notify);
				}
			}
		} catch (JSONException e) {
			throw new PincheException(e);
		}
	}
}
