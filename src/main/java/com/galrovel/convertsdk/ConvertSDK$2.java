package com.galrovel.convertsdk;

import android.app.Activity;

import com.e7studio.android.e7appsdk.utils.WebTask;

class ConvertSDK$2
  implements WebTask
{
  private final Activity activity;

  ConvertSDK$2(Activity activity)
  {
    this.activity = activity;
  }

  public void doTask(String result, String message)
  {
    if (result == null)
    {
      this.activity.runOnUiThread(new ConvertSDK$2$1(this, this.activity, result));
      return;
    }
    ConvertSDK.convertcallcack.onComplete(result);
  }
}
