/*
 * Reports whether the default locale's language code is "en", and allow returns exactly that
 * result.
 */
package com.cyreno.solitaire;

import java.util.Locale;

public class DeviceLanguage {
  public static boolean isEnglish() {
    return "en".equals(Locale.getDefault().getLanguage());
  }

  /**
   * Crash reports are collected from English devices only.
   */
  public static boolean allow() {
    return isEnglish();
  }
}
