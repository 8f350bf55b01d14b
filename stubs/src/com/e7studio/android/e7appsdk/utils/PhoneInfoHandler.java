// Stand-in for the e7appsdk utilities (com.e7studio.android.e7appsdk.utils), which no registry serves.
package com.e7studio.android.e7appsdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneInfoHandler {
	public static String getIMEI(Context context) {
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}
}
