/*
 * Stand-in for the Baidu map SDK (not served by any registry). SuggestionSearch: matches the
 * keyword (ignoring case) against the names, then the addresses, of the place list in
 * baidu/places.csv and delivers up to 10 places later on the main thread. The list holds one city,
 * so the city option ("全国" from the app) narrows nothing.
 */
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.Places.Place;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SuggestionSearch {
	private static final int MAX = 10;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile OnGetSuggestionResultListener listener;

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	public boolean requestSuggestion(SuggestionSearchOption option) {
		String kw = option.keyword == null ? "" : option.keyword.trim().toLowerCase(Locale.ROOT);
		List<Place> byName = new ArrayList<Place>();
		List<Place> byAddress = new ArrayList<Place>();
		if (kw.length() != 0) {
			for (Place p : Places.all()) {
				if (p.name.toLowerCase(Locale.ROOT).contains(kw)) {
					byName.add(p);
				} else if (p.address.toLowerCase(Locale.ROOT).contains(kw)) {
					byAddress.add(p);
				}
			}
		}
		byName.addAll(byAddress);
		List<SuggestionResult.SuggestionInfo> infos = null;
		if (!byName.isEmpty()) {
			infos = new ArrayList<SuggestionResult.SuggestionInfo>();
			for (Place p : byName.subList(0, Math.min(MAX, byName.size()))) {
				SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
				info.key = p.name;
				info.city = p.city;
				info.district = p.district;
				infos.add(info);
			}
		}
		final SuggestionResult result = new SuggestionResult(infos);
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnGetSuggestionResultListener l = listener;
				if (l != null) {
					l.onGetSuggestionResult(result);
				}
			}
		});
		return true;
	}

	/** Stops delivering results. */
	public void destroy() {
		listener = null;
	}
}
