// Stand-in for an outside ad view helper, which cannot be had here: one shared instance, no ads.
package com.thankcreate.tool;

import android.content.Context;

public class AdViewHelper {
  private static AdViewHelper instance;

  public static synchronized AdViewHelper getInstance(Context context) {
    if (instance == null) {
      instance = new AdViewHelper();
    }
    return instance;
  }
}
