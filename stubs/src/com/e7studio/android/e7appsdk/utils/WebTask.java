// Stand-in for the e7appsdk utilities (com.e7studio.android.e7appsdk.utils), which no registry serves.
package com.e7studio.android.e7appsdk.utils;

public interface WebTask {
	void doTask(String result, String message);
}
