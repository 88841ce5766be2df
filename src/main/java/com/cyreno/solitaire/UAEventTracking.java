/*
 * Holds a static reference to the Solitaire activity, set by connect; checkForDayXRetention does
 * nothing until connect has run.
 */
package com.cyreno.solitaire;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Retention events, logged once when the install is the given number of days old.
 */
public class UAEventTracking {
  private static Solitaire activity;

  public static void connect(Solitaire solitaire) {
    activity = solitaire;
  }

  public static void checkForDayXRetention(int day) {
    if (activity == null) {
      return;
    }
    SharedPreferences settings = activity.getSharedPreferences("MWSolitaire", Context.MODE_PRIVATE);
    String event = "Day" + day + "Retention";
    long installed = settings.getLong("NewInstallTimestamp", 0);
    // Integer division counts whole days only. For example, 260000000 ms elapsed gives 3, since
    // three days are 259200000 ms.
    long days = (System.currentTimeMillis() - installed) / (24L * 60 * 60 * 1000);
    // A timestamp of 0 means no install time is stored. The flag stored under the event's own name
    // makes it log once, and because equality is required, a day that passes without a call is
    // never logged later.
    if (installed > 0 && days == day && !settings.getBoolean(event, false)) {
      Solitaire.logEvent(event);
      settings.edit().putBoolean(event, true).commit();
    }
  }
}
