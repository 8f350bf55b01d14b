// Stand-in for the e7appsdk utilities (com.e7studio.android.e7appsdk.utils), which no registry serves.
package com.e7studio.android.e7appsdk.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Posts params' "data" to its "url" in the background and hands the reply to the task on the UI thread:
 * doTask(body, null) on HTTP 200, else doTask(null, reason). The flags, text and number are taken unused.
 */
public class WebTaskHandler extends AsyncTask<Map<String, String>, Void, String> {
	private final WebTask task;
	private String message;

	public WebTaskHandler(Context context, WebTask task, boolean b1, boolean b2, String s, int i, boolean b3, boolean b4) {
		this.task = task;
	}

	@Override
	protected String doInBackground(Map<String, String>... params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(params[0].get("url")).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			OutputStream out = conn.getOutputStream();
			out.write(params[0].get("data").getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				message = "HTTP " + code;
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			message = e.toString();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		task.doTask(result, message);
	}
}
