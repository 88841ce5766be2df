/*
 * Robolectric tests of behaviour around launch and exit: rating and tell-a-friend prompts, the
 * house ad, analytics logs, the crash flag, the kill timer, volume keys and the win-deal flag.
 * @Before starts a fresh Solitaire for each test. Prompt thresholds are set through the counters
 * each prompter stores in its own preferences file.
 */
package com.cyreno.solitaire;

import static android.app.AlertDialog.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
  Solitaire s;

  @Before
  public void start() {
    s = Game.start();
  }

  static SharedPreferences prefs(String name) {
    return Solitaire.appInstance.getSharedPreferences(name, Context.MODE_PRIVATE);
  }

  static void counts(String name, int launches, int events, int days) {
    // days * 86400000L is computed in long, so the First timestamp lies that many whole days back.
    prefs(name).edit().putInt("Launches", launches).putInt("Events", events)
        .putLong("First", System.currentTimeMillis() - days * 86400000L).commit();
  }

  static AlertDialog ask(AppRater r) {
    r.significantEvent();
    // The latest dialog is returned whether or not this event showed a new one, so assertSame with
    // an older dialog proves no prompt appeared.
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  static void press(AlertDialog d, int b) {
    d.getButton(b).performClick();
    Game.idle(0);
  }

  static String flurry() {
    return ShadowLog.getLogsForTag("FlurryAgent").toString();
  }

  @Test
  public void prompts() {
    AppRater r = Solitaire.appRater;
    counts("AppRater", 3, 4, 2);
    // The neutral button clears the counters, so the Launches key is gone afterwards.
    press(ask(r), BUTTON_NEUTRAL);
    assertFalse(prefs("AppRater").contains("Launches"));
    counts("AppRater", 3, 4, 2);
    AlertDialog d = ask(r);
    press(d, BUTTON_NEGATIVE);
    counts("AppRater", 3, 4, 2);
    // After the negative button, the same counts no longer bring up a prompt.
    assertSame(d, ask(r));
    r = Solitaire.friendPrompter;
    Solitaire.tafp = Solitaire.tafs = 0;
    counts("TellAFriendPrompter", 14, 9, 6);
    // At 6 days the tell-a-friend prompt stays hidden; at 7 days it shows.
    assertSame(d, ask(r));
    counts("TellAFriendPrompter", 14, 9, 7);
    press(ask(r), BUTTON_POSITIVE);
    // One prompt was shown (tafp) and one accepted (tafs).
    assertEquals(2, Solitaire.tafp + Solitaire.tafs);
    assertEquals(Intent.ACTION_CHOOSER, shadowOf(s).getNextStartedActivity().getAction());
  }

  @Test
  public void houseAd() {
    s.displayAd();
    s.onBackPressed();
    assertTrue(Solitaire.mwview.isShown());
    s.displayAd();
    s.findViewById(R.id.adSkip).performClick();
    assertTrue(Solitaire.mwview.isShown());
    s.displayAd();
    s.findViewById(R.id.adButton).performClick();
    // The ad button loads backupInternalURL into a WebView that becomes the content view.
    assertEquals(s.adControl.backupInternalURL, shadowOf((WebView) shadowOf(s).getContentView()).getLastLoadedUrl());
  }

  @Test
  public void analytics() {
    // 260000000 ms is three days and about 48 minutes, so the day count is 3.
    Solitaire.settings.edit().putLong("NewInstallTimestamp", System.currentTimeMillis() - 260000000L).commit();
    assertTrue(flurry().contains("Launch {"));
    Game.idle(5000);
    UAEventTracking.checkForDayXRetention(3);
    // Two pieces after the split mean Day3Retention was logged exactly once, even though the check
    // may already have run during launch.
    assertEquals(2, flurry().split("Day3Retention").length);
    Game.controller.pause().stop();
    // Stopping the activity logs a Games event with Played=1.
    assertTrue(flurry().contains("Games {Played=1"));
  }

  @Test
  public void crashed() {
    for (boolean r : new boolean[] { false, true }) {
      Game.controller.pause().stop().destroy();
      Solitaire.settings.edit().putBoolean("Running", r).commit();
      // crashed mirrors the Running flag left by the previous run.
      assertEquals(r, Game.start().adControl.crashed);
    }
  }

  @Test
  public void killTimer() {
    // AppQuit of 60 gives a 60-second kill timer: the activity is still alive at 59 s and
    // finishing by 61 s.
    prefs("AdParams").edit().putInt("AppQuit", 60).commit();
    Game.controller.pause().stop();
    Game.idle(59000);
    assertFalse(s.isFinishing());
    Game.idle(2000);
    assertTrue(s.isFinishing());
  }

  @Test
  public void volumeKey() {
    AudioManager am = s.getSystemService(AudioManager.class);
    am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
    // With sounds on, volume-down is handled and lowers music from 5 to 4. With sounds off the key
    // is not handled, so the volume stays at 4.
    assertTrue(s.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null));
    Solitaire.settings.edit().putBoolean("Sounds", false).commit();
    assertFalse(s.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null));
    assertEquals(4, am.getStreamVolume(AudioManager.STREAM_MUSIC));
  }

  @Test
  public void winDealOK() {
    assertTrue(Solitaire.winDealOK());
    // A WinDeal value of 1 makes winDealOK false.
    prefs("AdParams").edit().putInt("WinDeal", 1).commit();
    assertFalse(Solitaire.winDealOK());
  }
}
