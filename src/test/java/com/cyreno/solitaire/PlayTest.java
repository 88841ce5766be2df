/*
 * Robolectric tests of play on the main screen: the deal, taps, toolbar Undo, Hint and Auto, undo
 * by the back key, and saving a game on pause and restoring it on start. Static helpers read the
 * text lines beside the toolbar, click toolbar buttons by index and pick an item from the Play
 * dialog. Tests that need a known table call start, which puts deal 1 with DRAW_ONE into the view,
 * so the expected piles can be rebuilt from a second Deck of the same deal.
 */
package com.cyreno.solitaire;

import static com.cyreno.solitaire.Deck.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
  static MWView v() {
    return Solitaire.mwview;
  }

  /** 1: labels, 2: message. */
  static String line(int i) {
    return ((TextView) ((ViewGroup) v().getToolbar().getParent()).getChildAt(i)).getText().toString();
  }

  /** Toolbar button: 0 Play, 1 Undo, 2 Hint, 3 Auto. */
  static void cmd(int i) {
    v().getToolbar().getChildAt(i).performClick();
  }

  /**
   * Opens the Play dialog and clicks the given item; it returns how many items the dialog held, so
   * callers can also check the choices offered.
   */
  static int play(int item) {
    cmd(0);
    ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    d.clickOnItem(item);
    return d.getItems().length;
  }

  /** Starts the app on deal 1, where card 5 of pile 11 goes onto pile 9. */
  static Deck start() {
    Game.start();
    // The deck that Game.start dealt is replaced, so the table is fully known and can be matched
    // with new Deck(1, DRAW_ONE).
    return v().deck = new Deck(1, DRAW_ONE);
  }

  /**
   * Empties every pile and zeroes every entry of down, leaving a table the test fills card by
   * card.
   */
  static void clear(Deck d) {
    d.piles.forEach(p -> p.clear());
    Arrays.fill(d.down, 0);
  }

  @Test
  public void playDealsCardByCard() {
    Game.start();
    // Three game types are offered; VEGAS must start an animated deal and show the Vegas balance
    // of $-52 at once.
    assertEquals(3, play(VEGAS));
    assertTrue(v().isDealing());
    assertEquals("Vegas: $-52", line(2));
    // After Game.idle(2000) the deal must be over.
    Game.idle(2000);
    assertFalse(v().isDealing());
  }

  @Test
  public void winningDealAtOnceWithoutAnimations() {
    Game.start();
    // Solutions holds "77 1 0,0,1", which item 3 of the four-item dialog must load as deal 77,
    // type 1 and solution "0,0,1"; with animations at 0 nothing is left dealing.
    Solitaire.settings.edit().putInt("AnimationsAndSounds", 0).putString("Solutions", "77 1 0,0,1").commit();
    Solitaire.newSettings();
    assertEquals(4, play(3));
    Deck d = v().deck;
    assertEquals(Arrays.asList(77L, 1, "0,0,1"), Arrays.asList(d.number, d.type, d.solution));
    assertFalse(v().isDealing());
  }

  @Test
  public void taps() {
    // e makes the expected moves by hand: card 5 of pile 11 onto pile 9, then a draw from the
    // stock.
    Deck d = start(), e = new Deck(1, DRAW_ONE);
    e.move(11, 5, 9);
    e.draw();
    Game.tap(11, 5);
    Game.tap(STOCK, 0);
    Game.tap(6, 0); // no legal move
    assertEquals(e.piles, d.piles);
    // Only the two legal taps count, so Moves shows 2.
    assertEquals("Score: 5   Time: 0:00   Moves: 2", line(1));
  }

  @Test
  public void undoAndBackUndo() {
    Deck d = start();
    Game.tap(11, 5);
    Game.tap(STOCK, 0);
    cmd(1);
    Solitaire.appInstance.onBackPressed(); // BackUndo off
    // Toolbar Undo takes back the draw, and the back press is ignored while BackUndo is off,
    // leaving one move.
    assertEquals(1, d.moves);
    Solitaire.settings.edit().putBoolean("BackUndo", true).commit();
    Solitaire.newSettings();
    Solitaire.appInstance.onBackPressed();
    // With BackUndo on, the back key undoes the pile move too, so moves and score must add up to
    // 0.
    assertEquals(0, d.moves + d.score);
  }

  @Test
  public void hints() {
    Deck d = start();
    cmd(2);
    // On the unchanged deal 1, Hint must leave the message line empty.
    assertEquals("", line(2));
    clear(d);
    // A single card alone on pile 6 leaves no move, so Hint must say so.
    d.piles.get(6).add(1);
    cmd(2);
    assertEquals("No more moves", line(2));
    Solitaire.resetMsg();
    Game.idle(20000);
    // The message must still be shown after resetMsg and 20 s of idling.
    assertEquals("No more moves", line(2));
  }

  @Test
  public void autoComplete() {
    Deck d = start();
    cmd(3);
    assertTrue(line(2).startsWith("Auto-complete is possible"));
    clear(d);
    // Each card whose c % 13 is 12 goes to piles 6 to 9 and the rest to piles 2 to 5, by c / 13;
    // for example c = 25 goes to pile 7 and c = 14 to pile 3.
    for (int c = 0; c < 52; c++) {
      d.piles.get(c % 13 == 12 ? 6 + c / 13 : 2 + c / 13).add(c);
    }
    cmd(3);
    // Auto runs as an animation: completing is true at first, and after Game.idle(1000) the deck
    // must be won with completing cleared.
    assertTrue(v().completing);
    Game.idle(1000);
    assertTrue(d.isWon() && !v().completing);
  }

  @Test
  public void pauseSavesAndStartRestores() {
    Deck d = start();
    Game.tap(11, 5);
    Game.idle(2000);
    Game.controller.pause().stop();
    SharedPreferences s = Solitaire.settings;
    // Expected stored values: the deck string, score 5, 1 move and 2 s of time after the 2000 ms
    // idle.
    assertEquals(Arrays.asList(d.save(), 5, 1, 2), Arrays.asList(s.getString("Game", ""),
        s.getInt("CurrentScore", 0), s.getInt("Moves", 0), s.getInt("Time", 0)));
    Game.controller.destroy();
    Game.start();
    assertEquals(d.piles, v().deck.piles);
    assertEquals("Score: 5   Time: 0:04   Moves: 1", line(1)); // 2 s saved, 2 s after the splash
  }
}
