/*
 * Keeps the player's counters and bests in memory; they are loaded from and saved to
 * SharedPreferences under Played, Won, BestScore, BestTime and BestMoves. gameWon updates them
 * after a win, and updateAchievementsAndLeaderboards then pushes them to the play services. The
 * unlocked set, filled by achievementsArrived, stops the same achievement from being unlocked
 * twice. onPlayerScoreLoaded can raise the local best from a leaderboard score.
 */
package com.cyreno.solitaire;

import android.content.SharedPreferences;

import com.google.android.gms.games.achievement.Achievement;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Games played and won, and the bests. A best time or moves of 0 means none yet.
 */
public class Stats {
  public int         played;
  public int         won;
  public int         bestScore;
  public int         bestTime;
  public int         bestMoves;
  /**
   * Not persisted: each new Stats starts empty until achievementsArrived or an unlock adds ids.
   */
  private Set<String> unlocked = new HashSet<String>();

  public Stats(SharedPreferences settings) {
    played = settings.getInt("Played", 0);
    won = settings.getInt("Won", 0);
    bestScore = settings.getInt("BestScore", 0);
    bestTime = settings.getInt("BestTime", 0);
    bestMoves = settings.getInt("BestMoves", 0);
  }

  public void save(SharedPreferences settings) {
    settings.edit().putInt("Played", played).putInt("Won", won).putInt("BestScore", bestScore)
        .putInt("BestTime", bestTime).putInt("BestMoves", bestMoves).commit();
  }

  /**
   * Counts a won game and keeps the bests. Returns true when the score is a new best.
   */
  public boolean gameWon(int score, int time, int moves) {
    // won == 0 makes the first win always a new best, even with a score of 0 or below, which would
    // not beat the default bestScore of 0.
    boolean newBest = won == 0 || score > bestScore;
    won++;
    if (newBest) {
      bestScore = score;
    }
    // A best of 0 counts as none, so the first win sets it. For example, bestTime 0 and time 120
    // gives 120, and a later time of 90 lowers it to 90.
    if (bestTime == 0 || time < bestTime) {
      bestTime = time;
    }
    if (bestMoves == 0 || moves < bestMoves) {
      bestMoves = moves;
    }
    return newBest;
  }

  /**
   * Unlocks the first-win achievement once a game is won, unless already unlocked, and with
   * submitScore sends the best score to the leaderboard. Nothing without a connection.
   */
  public void updateAchievementsAndLeaderboards(boolean submitScore) {
    PlayServices ps = Solitaire.playServices;
    if (ps == null || !ps.isConnected() || Solitaire.appInstance == null) {
      return;
    }
    // The resource string is compared because achievementsArrived stores achievement ids as
    // strings.
    String firstWin = Solitaire.appInstance.getString(R.string.achievement_firstwin);
    if (won > 0 && !unlocked.contains(firstWin)) {
      ps.unlockAchievement(R.string.achievement_firstwin);
      unlocked.add(firstWin);
    }
    // The score is sent on every call once a game is won, whether or not it changed.
    if (submitScore && won > 0) {
      ps.submitScore(R.string.leaderboard_bestscore, bestScore);
    }
  }

  public void onPlayerScoreLoaded(int leaderboardId, int score) {
    // A loaded score can only raise the best, never lower it; leaderboardId is not looked at.
    if (score > bestScore) {
      bestScore = score;
    }
  }

  public void achievementsArrived(Map<String, Achievement> map) {
    for (Achievement a : map.values()) {
      unlocked.add(a.getAchievementId());
    }
  }
}
