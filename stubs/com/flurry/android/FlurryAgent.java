// Stand-in for the Flurry analytics service, which cannot be had here: events go to the log.
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public class FlurryAgent {
  /**
   * Empty here; real Flurry captures uncaught exceptions when set.
   */
  public static void setCaptureUncaughtExceptions(boolean capture) {
  }

  public static void setLogEnabled(boolean enabled) {
  }

  public static void setUseHttps(boolean https) {
  }

  public static void logEvent(String event) {
    Log.i("FlurryAgent", event);
  }

  public static void logEvent(String event, Map<String, String> parameters) {
    Log.i("FlurryAgent", event + " " + parameters);
  }
}
