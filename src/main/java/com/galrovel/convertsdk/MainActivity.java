/*
 * Demo screen that drives ConvertSDK with two buttons. One runs initSDK on a new thread and only
 * logs the init result. The other sends the EditText's text as the code to getConvert and shows
 * the returned code in a Toast. The static activity field holds this instance so the anonymous
 * listeners and callbacks can pass it to the SDK.
 */
package com.galrovel.convertsdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Map;

public class MainActivity extends Activity {
    private static final String CHARSET = "utf-8";
    public EditText duihuanma;
    public Button chushihua;
    public Button duihuan;
    public static Map<String, String> params;
    public static String ANNOUNCEMENT_ADDR = "http://service.example/activity/index.html";
    public static Activity activity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activity = this;
        chushihua = findViewById(R.id.chushihua);
        duihuan = findViewById(R.id.duihuan);
        duihuanma = findViewById(R.id.edittext);
        chushihua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Log.e("11111111111111111111111", "111111111111111111111");
            	// initSDK runs on this worker thread, so the asset read and connectivity check
            	// stay off the UI thread, and offline or missing-ID results also arrive on this
            	// thread.
            	new Thread(new Runnable() {
					@Override
					public void run() {
						
						ConvertSDK.initSDK(activity, new ConvertSDK.ConvertCallBack(){

							@Override
							public void onCompleteInit(String result) {
								Log.e("-------------------------isshow", "-------------------isshow="+result);
								
							}

							@Override
							public void onComplete(String result) {
								
							}
							
						});
						
					}
            	}).start();
            }
        });
        
        duihuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	Log.e("---------------------duihuanma", "---------------------duihuanma="+duihuanma.getText().toString());
            	// A missing-config "0" comes back synchronously on the UI thread before getConvert
            	// returns; a network result arrives through ConvertTask.
            	ConvertSDK.getConvert(activity, duihuanma.getText().toString(), new ConvertSDK.ConvertCallBack(){

					@Override
					public void onComplete(String result) {
						Toast.makeText(activity, "兑换返回码："+result, Toast.LENGTH_LONG).show();
					}

					// getConvert and ConvertTask call only onComplete on this object, so this body
					// is not reached through the redeem path.
					@Override
					public void onCompleteInit(String result) {
						Log.e("-------------------------index222", "-------------------index222"+result);
						
					}
            		
            	});
            }
        });
        
    }

}
