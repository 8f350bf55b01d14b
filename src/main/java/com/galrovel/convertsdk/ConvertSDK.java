/*
 * Redeems codes against a remote service for an Android app. initSDK reads GameID and ChannelID
 * from an XML asset into static fields and checks connectivity. It then has getConvertInit fetch
 * an init response on a new thread and hand it to the stored init callback, with "0" on any
 * failure. getConvert later reuses those static IDs to build a signed JSON request, whose result
 * ConvertTask passes to the stored redeem callback. All state is static, so initSDK must run
 * first, and each call replaces the previously stored callback.
 */
package com.galrovel.convertsdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.Xml;

import com.e7studio.android.e7appsdk.utils.JSONBuilder;
import com.e7studio.android.e7appsdk.utils.MapBuilder;
import com.e7studio.android.e7appsdk.utils.PhoneInfoHandler;
import com.e7studio.android.e7appsdk.utils.WebParamsMapBuilder;
import com.e7studio.android.e7appsdk.utils.WebTask;
import com.e7studio.android.e7appsdk.utils.WebTaskHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

public class ConvertSDK {
	
	public static String url;
	/**
	 * Both stay empty until convertpullxml finds their tags; while either is empty, initSDK and
	 * getConvert report "0" without any network call.
	 */
	public static String gameID = "", channelID = "";
	public static Boolean show = false;
	/**
	 * Connect timeout in milliseconds, passed to setConnectTimeout; it does not bound reading the
	 * response body.
	 */
	public static int TimeOut = 3000;
	/**
	 * Only index 0 of this array and of convert_url is ever read.
	 */
	public static final String[] ServerAddr = {
		"http://service.example/cdkey/api_android_open.php"
	};
	public static final String[] convert_url = {
		"http://service.example/cdkey/cdkey/cdkeyin.php"
	};
	public static final String Encoding = "utf-8";
	
	/**
	 * Overwritten on every getConvert call and read only when the request completes, so a result
	 * goes to whichever callback was stored last.
	 */
	public static ConvertCallBack convertcallback;
	/**
	 * getServerData also uses this to report "0" on errors, so it must be set before any fetch
	 * starts.
	 */
	public static ConvertCallBack convertinitcallback;
	
	public static String versionName = "";
	
	public static void initSDK(final Activity activity, final ConvertCallBack callback) {
		convertinitcallback = callback;
		
		InputStream in = null;
		try {
			in = activity.getAssets().open("GalrovelConfig.xml");
			// Overwrites gameID and channelID only for tags that are present; a missing asset or a
			// parse error is printed, and earlier values stay.
			convertpullxml(in);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
            e.printStackTrace();
        } finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		ConnectivityManager cManager = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cManager.getActiveNetworkInfo();
        // Both the offline case and the missing-ID case report "0" synchronously on the caller's
        // thread.
        if (info != null && info.isAvailable()) {
        	if(!gameID.equals("") &&  !channelID.equals("")){
        		getConvertInit(activity);
        	}else{
        		callback.onCompleteInit("0");
        	}
        } else {
        	callback.onCompleteInit("0");
        }

	}
	
	public static void getConvertInit(final Activity activity) {
		new Thread(new Runnable() {
            @Override
            public void run() {
                // Example: gameID "g1", channelID "c2" and version "1.0" give
                // ...?gameid=g1&channelid=c2&ver=1.0; the values are appended without URL
                // encoding.
                String jsonResult = ConvertSDK.getServerData(ServerAddr[0]+"?"+"gameid="+gameID+"&"+"channelid="+channelID+"&"+"ver="+ConvertSDK.getAppVersionName(activity), Encoding);
                // null means getServerData has already sent "0" to the init callback, so returning
                // here avoids a second report.
                if (jsonResult == null){
                	return ;
                }
               
                // Runs on the background thread, so a callback that touches views must switch to
                // the UI thread itself.
                convertinitcallback.onCompleteInit(jsonResult);
                
            }
        }).start();
	}
	

	// 通过接口获取兑换信息

	private static String getServerData(String address, String encoding) {
		URL url;

		String line = "";
		StringBuffer sb = new StringBuffer();
		HttpURLConnection httpConnection = null;
		InputStream in = null;
		InputStreamReader isr = null;
		BufferedReader buff = null;
		try {
			url = new URL(address);
			httpConnection = (HttpURLConnection) url.openConnection();
	        httpConnection.setConnectTimeout(TimeOut);
			// getResponseCode opens the connection and sends the request; any status other than
			// 200 counts as failure and reports "0".
			int responseCode = httpConnection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				in = httpConnection.getInputStream();
				isr = new InputStreamReader(in, encoding);
				buff = new BufferedReader(isr);
				// readLine drops line breaks, so a multi-line body comes back joined into one
				// line.
				while ((line = buff.readLine()) != null) {
					sb.append(line);
				}
				return sb.toString();
			} else {
				convertinitcallback.onCompleteInit("0");
				return null;
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			Log.e("ConvertSDK", "getServerData1:"+e.getMessage());
			convertinitcallback.onCompleteInit("0");
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("ConvertSDK", "getServerData2:"+e.getMessage());
			convertinitcallback.onCompleteInit("0");
			return null;
		} catch (Exception e) {
            e.printStackTrace();
            Log.e("ConvertSDK", "getServerData3:"+e.getMessage());
            convertinitcallback.onCompleteInit("0");
            return null;
        } finally {
			// The finally block runs after the body string is built, so closing the streams here
			// cannot lose the returned text.
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (isr != null)
				try {
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (buff != null)
				try {
					buff.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

	}
	
	public static void getConvert(final Activity activity, String cdkey, ConvertCallBack callback) {
		convertcallback = callback;
		// Same guard as initSDK: without loaded IDs the callback gets "0" synchronously and
		// nothing is sent.
		if(!gameID.equals("") &&  !channelID.equals("")){
			convert(activity, cdkey);
		}else{
			callback.onComplete("0");
		}
		
	}
	private static void convert(Activity activity, String cdkey) {
		// The timestamp goes into the data map but is not part of the signed string.
		long ts = System.currentTimeMillis();
        String device = PhoneInfoHandler.getIMEI(activity);
        // 校验算法，gameID+channelID+device+cdkey+key
        String sign = ConvertEncrypter.doMD5EncodeWithLowercase(gameID+channelID+device+cdkey+"SIGN_SALT_PLACEHOLDER");
        WebTask task = new ConvertTask(activity);
        WebTaskHandler request = new WebTaskHandler(activity, task, true, false, null, -1, false, false);
        // Builds {"data":{gameID, channelID, device, devicetype, versionID, cdkey, ts},
        // "sign":sign} as JSON for convert_url[0]; ConvertTask, given to the handler, receives the
        // outcome.
        request.execute(WebParamsMapBuilder.buildParams(convert_url[0], JSONBuilder.buildJSON(MapBuilder.buildMap(
                new String[]{"data", "sign"},
                new Object[]{MapBuilder.buildMap(
                        new String[]{"gameID", "channelID", "device", "devicetype", "versionID", "cdkey", "ts"},
                        new String[]{gameID, channelID, device, "android", ConvertSDK.getAppVersionName(activity), cdkey, String.valueOf(ts)}
                        ),
                        sign
                })
        ).toString()));
	}
	
	/**
	 * Walks the whole document. On a GameID or ChannelID start tag it advances one event and takes
	 * that event's text, so <GameID>g1</GameID> sets gameID to "g1". An empty <GameID/> yields an
	 * END_TAG with null text and leaves the value unchanged.
	 */
	public static void convertpullxml (InputStream in) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        int eventType = parser.getEventType();
        while(eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
            case XmlPullParser.START_DOCUMENT:
                break;
            case XmlPullParser.START_TAG:
                if(parser.getName().equals("GameID")) {
                    // This advance consumes the text event, and the loop's own next() then moves
                    // past it.
                    eventType = parser.next();
                    if (parser.getText() != null) {
                        gameID = parser.getText();
                    }
                    
                }else if(parser.getName().equals("ChannelID")) {
                    eventType = parser.next();
                    if (parser.getText() != null) {
                        channelID = parser.getText();
                    }
                
                }
                break;
            case XmlPullParser.END_TAG:
                break;
            }
            eventType = parser.next();
        }
	}

	/**
	 * 获取游戏版本号
	 */
	public static String getAppVersionName(Activity activity) {
		try {
			PackageManager pm = activity.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
			// Cached in the static versionName; if the lookup throws, the last cached value is
			// returned, which starts empty.
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}
	
	/**
	 * Null results report "0" through ConvertFailure on the UI thread. Any other result goes
	 * straight to convertcallback on whatever thread calls doTask.
	 */
	private static class ConvertTask
	  implements WebTask
	{
		private final Activity activity;

		ConvertTask(Activity activity)
		{
			this.activity = activity;
		}

		public void doTask(String result, String message)
		{
			if (result == null)
			{
				this.activity.runOnUiThread(new ConvertFailure());
				return;
			}
			ConvertSDK.convertcallback.onComplete(result);
		}
	}

	private static class ConvertFailure
	  implements Runnable
	{
		public void run()
		{
			ConvertSDK.convertcallback.onComplete("0");
		}
	}
	
	/**
	 * onComplete receives redeem results and onCompleteInit receives init results; both use "0"
	 * for failure.
	 */
	public static abstract class ConvertCallBack {
		public abstract void onComplete(String result);
		public abstract void onCompleteInit(String result);
	}
	
}
