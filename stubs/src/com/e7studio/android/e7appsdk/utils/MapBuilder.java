// Stand-in for the e7appsdk utilities (com.e7studio.android.e7appsdk.utils), which no registry serves.
package com.e7studio.android.e7appsdk.utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapBuilder {
	public static <V> Map<String, V> buildMap(String[] keys, V[] values) {
		Map<String, V> map = new LinkedHashMap<String, V>();
		for (int i = 0; i < keys.length; i++) {
			map.put(keys[i], values[i]);
		}
		return map;
	}
}
