// Stand-in for the e7appsdk utilities (com.e7studio.android.e7appsdk.utils), which no registry serves.
package com.e7studio.android.e7appsdk.utils;

import java.util.Map;

import org.json.JSONObject;

public class JSONBuilder {
	/** Nested maps become nested objects. */
	public static JSONObject buildJSON(Map<String, ?> map) {
		return new JSONObject(map);
	}
}
