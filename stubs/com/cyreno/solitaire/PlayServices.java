// Stand-in for the Google Play Games connection, a sign-in service that cannot be had here. The
// sign-in, unlocked achievements and submitted leaderboard scores are kept in this device's
// preferences ("PlayServices"); the achievements and leaderboards screens are plain dialogs.
package com.cyreno.solitaire;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.games.achievement.Achievement;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PlayServices {
  public interface PlayServicesListener {
    void onSignInFailed(boolean wasUserInitiated, boolean wasCancelledByUser);

    void onSignInSucceeded(boolean isUserInitiated);

    void onSignOut();

    void onGooglePlayActivityReturn();

    void onPlayerScoreLoaded(int aLeaderboardID, int aScore);

    void onAchievementsLoaded(Map<String, Achievement> map);
  }

  private Activity activity;
  private PlayServicesListener listener;
  private SharedPreferences prefs;
  private boolean connected;

  public void onCreate(Activity activity, PlayServicesListener listener) {
    this.activity = activity;
    this.listener = listener;
    prefs = activity.getSharedPreferences("PlayServices", Activity.MODE_PRIVATE);
  }

  /**
   * Reports the remembered sign-in: succeeded (not user initiated) or failed.
   */
  public void onStart() {
    if (prefs.getBoolean("SignedIn", false)) {
      signedIn(false);
    }
    else {
      connected = false;
      listener.onSignInFailed(false, false);
    }
  }

  public void onStop() {
  }

  public boolean isConnected() {
    return connected;
  }

  public void beginUserInitiatedSignIn() {
    prefs.edit().putBoolean("SignedIn", true).commit();
    signedIn(true);
  }

  public void signOut() {
    prefs.edit().putBoolean("SignedIn", false).commit();
    connected = false;
    listener.onSignOut();
  }

  /**
   * Hands the kept achievements and scores back, then reports the sign-in.
   */
  private void signedIn(boolean userInitiated) {
    connected = true;
    Map<String, Achievement> map = new HashMap<String, Achievement>();
    for (final String id : prefs.getStringSet("Achievements", new HashSet<String>())) {
      map.put(id, () -> id);
    }
    listener.onAchievementsLoaded(map);
    for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
      if (e.getKey().startsWith("Score")) {
        listener.onPlayerScoreLoaded(Integer.parseInt(e.getKey().substring(5)), (Integer) e.getValue());
      }
    }
    listener.onSignInSucceeded(userInitiated);
  }

  public void unlockAchievement(int resId) {
    if (connected) {
      Set<String> ids = new HashSet<String>(prefs.getStringSet("Achievements", new HashSet<String>()));
      ids.add(activity.getString(resId));
      prefs.edit().putStringSet("Achievements", ids).commit();
    }
  }

  public void submitScore(int leaderboardResId, int score) {
    if (connected && score > prefs.getInt("Score" + leaderboardResId, 0)) {
      prefs.edit().putInt("Score" + leaderboardResId, score).commit();
    }
  }

  public void showAchievements() {
    show(activity.getString(R.string.achievements),
        String.valueOf(prefs.getStringSet("Achievements", new HashSet<String>())));
  }

  public void showLeaderboards() {
    show(activity.getString(R.string.leaderboards),
        "Best score: " + prefs.getInt("Score" + R.string.leaderboard_bestscore, 0));
  }

  private void show(String title, String text) {
    AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(text)
        .setPositiveButton(android.R.string.ok, null).create();
    dialog.setOnDismissListener(d -> listener.onGooglePlayActivityReturn());
    dialog.show();
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
  }
}
