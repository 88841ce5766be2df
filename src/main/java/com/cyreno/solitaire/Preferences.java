/*
 * Shows the options from R.xml.preferences and handles two taps: one opens AliasConfig, the other
 * clears the stored stats. On every pause it copies the values from the default shared preferences
 * into the "MWSolitaire" file under the game's own keys, then has Solitaire reload settings,
 * resize and relabel. onStart and onStop drive Solitaire's process kill timer. The static instance
 * points at the live screen until that screen is destroyed.
 */
package com.cyreno.solitaire;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

/**
 * The options screen. Its values are written back to the game's settings on pause.
 * expectingPause is set while the alias screen it opened is in front, so no kill timer starts.
 */
public class Preferences extends PreferenceActivity {
  public static Preferences instance;
  public static boolean     expectingPause = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    instance = this;
    addPreferencesFromResource(R.xml.preferences);
    // The flag is set before startActivity so that the onStop which follows, while AliasConfig
    // covers this screen, skips starting the kill timer.
    findPreference("alias").setOnPreferenceClickListener(p -> {
      expectingPause = true;
      startActivity(new Intent(this, AliasConfig.class));
      return true;
    });
    findPreference("resetStats").setOnPreferenceClickListener(p -> {
      // Removing the keys, rather than writing zeros, makes later getInt reads fall back to their
      // defaults. commit writes synchronously, so the refresh calls below already see the cleared
      // values.
      getSharedPreferences("MWSolitaire", MODE_PRIVATE).edit().remove("Played").remove("Won").remove("BestScore")
          .remove("BestTime").remove("BestMoves").commit();
      Solitaire.refreshSettings();
      Solitaire.refreshStats();
      Toast.makeText(this, R.string.resetStats, Toast.LENGTH_SHORT).show();
      return true;
    });
  }

  @Override
  protected void onPause() {
    super.onPause();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    // The same string is parsed as the int setting and compared for Sounds, so sounds are on only
    // for choice "1". parseInt throws NumberFormatException on a value that is not a number.
    String animations = prefs.getString("animationsAndSoundsPref", "1");
    getSharedPreferences("MWSolitaire", MODE_PRIVATE).edit()
        .putBoolean("Fullscreen", prefs.getBoolean("fullscreenCheckBox", false))
        .putBoolean("AutoHints", prefs.getBoolean("autoHintsCheckBox", true))
        .putBoolean("BackUndo", prefs.getBoolean("backUndoCheckBox", false))
        .putInt("AnimationsAndSounds", Integer.parseInt(animations))
        .putBoolean("Sounds", animations.equals("1"))
        .putString(Solitaire.CARD_FACE_VALUE, prefs.getString("cardFacePref", Solitaire.STANDARD_BOLD_CF)).commit();
    // These run after commit, so each Solitaire refresh reads the values just written.
    Solitaire.refreshSettings();
    Solitaire.newSettings();
    Solitaire.syncSize();
    Solitaire.refreshLabels();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // The timer is cleared each time this screen becomes visible, including on return from
    // AliasConfig.
    Solitaire.clearProcessKillTimer();
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (!expectingPause) {
      Solitaire.startProcessKillTimer(this);
    }
    // The flag is reset after every stop, so only the one stop that follows the alias tap is
    // exempt.
    expectingPause = false;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The field is cleared only while it still points here, so a newer instance created before
    // this one is destroyed keeps its reference.
    if (instance == this) {
      instance = null;
    }
  }
}
