/*
 * Stand-in for the Baidu map SDK (not served by any registry). GeoCoder: geocodes over the place
 * list in baidu/places.csv. geocode finds the place in the given city whose name, else whose
 * address, equals the address asked for, else the first whose name or address contains it.
 * reverseGeoCode answers with the nearest place's city, district and address. Results reach the
 * listener later on the main thread, as from a network search.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.Places.Place;

public class GeoCoder {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean geocode(GeoCodeOption option) {
		Place place = find(option.city, option.address);
		final GeoCodeResult result = new GeoCodeResult(
				place == null ? null : new LatLng(place.latitude, place.longitude));
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnGetGeoCoderResultListener l = listener;
				if (l != null) {
					l.onGetGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		LatLng ll = option.location;
		String address = null;
		if (ll != null) {
			double best = Double.MAX_VALUE;
			double cos = Math.cos(Math.toRadians(ll.latitude));
			for (Place p : Places.all()) {
				double dLat = p.latitude - ll.latitude;
				double dLng = (p.longitude - ll.longitude) * cos;
				double d = dLat * dLat + dLng * dLng;
				if (d < best) {
					best = d;
					address = p.city + p.district + p.address;
				}
			}
		}
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(ll, address);
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnGetGeoCoderResultListener l = listener;
				if (l != null) {
					l.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	/** Stops delivering results. */
	public void destroy() {
		listener = null;
	}

	private static Place find(String city, String address) {
		if (address == null || address.trim().length() == 0) {
			return null;
		}
		address = address.trim();
		Place byAddress = null;
		Place containing = null;
		for (Place p : Places.all()) {
			if (city != null && city.length() != 0 && !p.city.startsWith(city) && !city.startsWith(p.city)) {
				continue;
			}
			if (p.name.equals(address)) {
				return p;
			}
			if (byAddress == null && p.address.equals(address)) {
				byAddress = p;
			}
			if (containing == null && (p.name.contains(address) || p.address.contains(address))) {
				containing = p;
			}
		}
		return byAddress != null ? byAddress : containing;
	}
}
