// Stand-in for the Crashlytics crash reporting service, which cannot be had here: it only logs.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {
  public static void start(Context context) {
    Log.i("Crashlytics", "start " + context.getPackageName());
  }
}
