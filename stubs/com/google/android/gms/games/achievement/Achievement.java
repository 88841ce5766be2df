// Stand-in for Google Play Games' Achievement, which cannot be had here: only its id.
package com.google.android.gms.games.achievement;

public interface Achievement {
  String getAchievementId();
}
