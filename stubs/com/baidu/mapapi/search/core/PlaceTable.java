// Stand-in helper (not a Baidu SDK class): the table of cities and districts in /backend/seed.json, the place data of the GeoCoder and LocationClient stand-ins.
package com.baidu.mapapi.search.core;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

public final class PlaceTable {

	/** A city, or a district of one (then districts is null). */
	public static final class Place {
		public String name;
		public double lat;
		public double lng;
		public List<Place> districts;
	}

	private static final class Seed {
		List<Place> cities;
	}

	private static List<Place> sCities;

	/** The cities with their districts, read once from the class path. */
	public static synchronized List<Place> cities() {
		if (sCities == null) {
			try {
				Reader reader = new InputStreamReader(PlaceTable.class.getResourceAsStream("/backend/seed.json"), "UTF-8");
				try {
					sCities = new Gson().fromJson(reader, Seed.class).cities;
				} finally {
					reader.close();
				}
			} catch (Exception e) {
				throw new IllegalStateException("cannot read /backend/seed.json", e);
			}
		}
		return sCities;
	}

	/** The city of that name; "上海" and "上海市" both name 上海市. */
	public static Place city(String name) {
		for (Place city : cities()) {
			if (sameName(city.name, name)) {
				return city;
			}
		}
		return null;
	}

	static boolean sameName(String a, String b) {
		// A null or empty name matches no city, so city(null) and city("") give null.
		return a != null && b != null && !b.isEmpty() && strip(a).equals(strip(b));
	}

	private static String strip(String name) {
		return name.endsWith("市") ? name.substring(0, name.length() - 1) : name;
	}
}
