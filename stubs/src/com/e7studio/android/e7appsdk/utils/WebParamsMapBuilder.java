// Stand-in for the e7appsdk utilities (com.e7studio.android.e7appsdk.utils), which no registry serves.
package com.e7studio.android.e7appsdk.utils;

import java.util.Map;

public class WebParamsMapBuilder {
	/** The request for WebTaskHandler.execute: the address and the body to post there. */
	public static Map<String, String> buildParams(String url, String data) {
		return MapBuilder.buildMap(new String[]{"url", "data"}, new String[]{url, data});
	}
}
