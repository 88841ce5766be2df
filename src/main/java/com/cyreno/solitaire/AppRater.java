/*
 * Counts launches and significant events in preferences named after the runtime class, stamps the
 * time of the first count, and opens a rate dialog once all three thresholds are met. A "Never"
 * flag, set by Yes or No thanks, stops all counting. Later clears the preferences, so the counts
 * and the first time start over. Subclasses can change the text and what acceptance does through
 * showPrompt, prompt and accepted.
 */
package com.cyreno.solitaire;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks once the app has been installed for the given days, launched the given times and had the
 * given significant events. Later starts the counts again; No thanks and Yes end the prompts.
 * Counts are kept in preferences named after the class.
 */
public class AppRater {
  protected final Context         context;
  private final SharedPreferences prefs;
  private final int               days;
  private final int               launches;
  private final int               sigEvents;

  public AppRater(Context context, int days, int launches, int sigEvents) {
    this.context = context;
    this.days = days;
    this.launches = launches;
    this.sigEvents = sigEvents;
    // getClass() gives a subclass its own preferences file, separate from this class's file.
    prefs = context.getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
  }

  public void appLaunched() {
    count("Launches");
  }

  public void significantEvent() {
    count("Events");
  }

  private void count(String key) {
    if (prefs.getBoolean("Never", false)) {
      return;
    }
    SharedPreferences.Editor editor = prefs.edit().putInt(key, prefs.getInt(key, 0) + 1);
    // First is stamped only on the first count, so the days are measured from then; Later's clear
    // removes it again.
    if (prefs.getLong("First", 0) == 0) {
      editor.putLong("First", System.currentTimeMillis());
    }
    editor.commit();
    // Rechecked after every count, so once the thresholds are met each further launch or event
    // prompts again until a button ends it. days is widened to long milliseconds: 3 days is
    // 259200000.
    if (prefs.getInt("Launches", 0) >= launches && prefs.getInt("Events", 0) >= sigEvents
        && System.currentTimeMillis() - prefs.getLong("First", 0) >= days * 24L * 60 * 60 * 1000) {
      showPrompt();
    }
  }

  protected void showPrompt() {
    prompt(R.string.rateMessage, R.string.rateNow);
  }

  protected void prompt(int message, int yes) {
    new AlertDialog.Builder(context).setTitle(R.string.app_name).setMessage(message)
        .setPositiveButton(yes, (d, w) -> {
          never();
          accepted();
        })
        .setNeutralButton(R.string.later, (d, w) -> prefs.edit().clear().commit())
        .setNegativeButton(R.string.noThanks, (d, w) -> never()).show();
  }

  private void never() {
    prefs.edit().putBoolean("Never", true).commit();
  }

  protected void accepted() {
    try {
      context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
    }
    catch (Throwable t) {
      // ignore
    }
  }
}
