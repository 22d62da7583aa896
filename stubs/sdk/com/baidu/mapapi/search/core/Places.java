/*
 * Part of the stand-in for the Baidu map SDK (not served by any registry); the SDK has no such
 * class. Places: the place list the stand-in's suggestion search and geocoder work over, read
 * once from baidu/places.csv on the class path (name,city,district,address,lat,lng per line).
 */
package com.baidu.mapapi.search.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Places {
	public static class Place {
		public final String name, city, district, address;
		public final double latitude, longitude;

		Place(String[] f) {
			name = f[0];
			city = f[1];
			district = f[2];
			address = f[3];
			latitude = Double.parseDouble(f[4]);
			longitude = Double.parseDouble(f[5]);
		}
	}

	private static List<Place> places;

	public static synchronized List<Place> all() {
		if (places == null) {
			places = new ArrayList<Place>();
			InputStream in = Places.class.getClassLoader().getResourceAsStream("baidu/places.csv");
			try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
				String line = r.readLine(); // header
				while ((line = r.readLine()) != null) {
					if (line.trim().length() != 0) {
						places.add(new Place(line.split(",")));
					}
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return places;
	}
}
