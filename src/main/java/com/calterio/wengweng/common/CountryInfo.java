/*
 * Process-wide lookup of country names, built lazily from a raw text resource. getInstance creates
 * the single object, and getCountryMap loads the table on first use and returns it. load can also
 * be called directly to rebuild the table. Both methods are synchronized, so two threads never
 * load at the same time.
 */
package com.calterio.wengweng.common;

import com.calterio.wengweng.R;
import com.calterio.wengweng.WengApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Country names by country id (decimal text), read from res/raw/country_info.txt: one country a
 * line, "id<TAB>Chinese name<TAB>name in its own language".
 */
public class CountryInfo {

	private static CountryInfo instance;

	private HashMap<String, CountryNameMap> mCountryMap = new HashMap<String, CountryNameMap>();

	public static class CountryNameMap {
		private String mChineseName;
		private String mOriginName;

		public CountryNameMap(String chineseName, String originName) {
			mChineseName = chineseName;
			mOriginName = originName;
		}

		public String getChineseName() {
			return mChineseName;
		}

		public String getOriginName() {
			return mOriginName;
		}
	}

	public static synchronized CountryInfo getInstance() {
		if (instance == null) {
			instance = new CountryInfo();
		}
		return instance;
	}

	/**
	 * The table, loaded on first use.
	 */
	public synchronized HashMap<String, CountryNameMap> getCountryMap() {
		// An empty map means the table is not loaded yet. If the resource yields no valid line,
		// every call reads the file again.
		if (mCountryMap.isEmpty()) {
			load();
		}
		return mCountryMap;
	}

	public synchronized void load() {
		HashMap<String, CountryNameMap> map = new HashMap<String, CountryNameMap>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(WengApplication.getInstance()
					.getResources().openRawResource(R.raw.country_info), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					String[] parts = line.split("\t");
					// Lines without exactly three tab-separated fields, such as blank lines, are
					// skipped. When an id repeats, the last line wins.
					if (parts.length == 3) {
						map.put(parts[0], new CountryNameMap(parts[1], parts[2]));
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The new map replaces the old one whole. A read that fails partway keeps only the lines
		// read before the failure.
		mCountryMap = map;
	}
}
