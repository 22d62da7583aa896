package com.zallavik.pinche;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activities of a multi-screen flow (login, register, reset password, ...). A screen adds
 * itself before starting the next one; back pops the last entry; exitActivity finishes them all
 * when the flow ends.
 */
public class ActivityMgr {
	private static ActivityMgr instance;

	private List<Activity> activities = new ArrayList<Activity>();

	private ActivityMgr() {
	}

	public synchronized static ActivityMgr getInstance() {
		if (instance == null) {
			instance = new ActivityMgr();
		}
		return instance;
	}

	public void add(Activity activity) {
		activities.add(activity);
	}

	/**
	 * Drops the last entry without finishing it. Does nothing on an empty list.
	 */
	public void removeLast() {
		if (!activities.isEmpty()) {
			activities.remove(activities.size() - 1);
		}
	}

	/**
	 * Finishes every stored activity and empties the list.
	 */
	public void exitActivity() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
