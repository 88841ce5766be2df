// Stand-in for the watch app's data link, which cannot be had here: the watch app's last run as
// reported, from preferences "Wearable", key "LastRun" (0 when none).
package com.cyreno.solitaire;

import android.content.Context;

public class WearableDataManager {
  public static long getWearableLastRunTimestamp() {
    try {
      return Solitaire.appInstance.getSharedPreferences("Wearable", Context.MODE_PRIVATE).getLong("LastRun", 0);
    }
    catch (Throwable t) {
      return 0;
    }
  }
}
