// Stand-in for the ad parameter service, which cannot be had here: values come from preferences
// "AdParams", defaults otherwise.
package com.cyreno.advertising;

import android.content.Context;
import android.content.SharedPreferences;

public class AdParams {
  private final SharedPreferences prefs;

  public AdParams(Context context, String appName) {
    prefs = context.getSharedPreferences("AdParams", Context.MODE_PRIVATE);
  }

  public int getInt(String key, int defaultValue) {
    return prefs.getInt(key, defaultValue);
  }

  public void wakeup() {
  }
}
