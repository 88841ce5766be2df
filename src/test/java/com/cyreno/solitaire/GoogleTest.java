/*
 * Robolectric tests of the Google screen and the play services flow. They cover sign-in reached
 * from the toolbar's Google button, a sign-in remembered across starts, score and first-win
 * submission, and a loaded leaderboard score raising the local best. Results are read through the
 * status view and the dialogs the play services layer shows under test.
 */
package com.cyreno.solitaire;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GoogleTest {
  private static void click(Solitaire a, int id) {
    a.findViewById(id).performClick();
  }

  private static String dialogText() {
    return Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
  }

  @Test
  public void googleScreen() {
    Solitaire a = Game.start();
    // Child 5 is the Google button, the sixth one the toolbar adds.
    View g = Solitaire.mwview.getToolbar().getChildAt(5);
    // Not connected at start, so the button is dimmed.
    assertTrue(g.getAlpha() < 1);
    g.performClick();
    TextView status = a.findViewById(R.id.googleStatus);
    click(a, R.id.googleSignIn);
    assertEquals("Signed in", status.getText().toString());
    assertEquals(1f, g.getAlpha(), 0);
    click(a, R.id.googleAchievements);
    Dialog d = ShadowDialog.getLatestDialog();
    assertTrue(d.isShowing());
    // With the achievements dialog still showing, the kill task leaves the activity running; once
    // the dialog is dismissed and the looper idles, the same task finishes it.
    Game.controller.pause();
    Solitaire.processKillTask.run();
    assertFalse(a.isFinishing());
    d.dismiss();
    Game.idle(0);
    Solitaire.processKillTask.run();
    assertTrue(a.isFinishing());
    ((ViewGroup) status.getParent()).getChildAt(5).performClick();
    assertNull(a.findViewById(R.id.googleStatus));
    assertNotNull(a.findViewById(R.id.mwview));
  }

  @Test
  public void startReportsRememberedSignIn() {
    Solitaire a = Game.start();
    assertFalse(Solitaire.playServices.isConnected());
    a.google();
    click(a, R.id.googleSignIn);
    // A second start connects on its own from the remembered sign-in.
    Game.start();
    assertTrue(Solitaire.playServices.isConnected());
    assertEquals(1f, Solitaire.mwview.getToolbar().getChildAt(5).getAlpha(), 0);
  }

  @Test
  public void signInSubmitsBestScoreAndFirstWin() {
    Solitaire a = Game.start();
    // The win is recorded before sign-in, so signing in must submit the best of 500 and unlock the
    // first-win achievement.
    Solitaire.mwview.stats.gameWon(500, 60, 90);
    a.google();
    click(a, R.id.googleSignIn);
    click(a, R.id.googleLeaderboards);
    assertEquals("Best score: 500", dialogText());
    click(a, R.id.googleAchievements);
    assertTrue(dialogText().contains(a.getString(R.string.achievement_firstwin)));
  }

  @Test
  public void higherLoadedScoreBecomesBest() {
    Solitaire a = Game.start();
    Solitaire.mwview.stats.gameWon(500, 60, 90);
    a.onPlayerScoreLoaded(R.string.leaderboard_bestscore, 900);
    // The 900 raises the best, and the later 300 does not lower it.
    a.onPlayerScoreLoaded(R.string.leaderboard_bestscore, 300);
    assertEquals(900, Solitaire.mwview.stats.bestScore);
  }
}
