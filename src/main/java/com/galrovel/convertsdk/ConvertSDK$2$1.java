package com.galrovel.convertsdk;

import android.app.Activity;

class ConvertSDK$2$1
  implements Runnable
{
  ConvertSDK$2$1(ConvertSDK$2 task, Activity activity, String result) {}

  public void run()
  {
    ConvertSDK.convertcallcack.onComplete("0");
  }
}
