/*
 * Robolectric tests of winning: win plays deal 82 by its own hints up to the last move and taps
 * that move, after which the table stays blocked until the congratulations popup appears. Other
 * tests cover ending that wait early with play, the popup's buttons, replaying the stored
 * solution, the alias screen, and how Stats keeps best results.
 */
package com.cyreno.solitaire;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WinTest {
  Solitaire a;

  /** Deal 82 played by hints to its last move (King on pile 11), won by a tap. */
  void win() {
    a = Game.start();
    Deck d = new Deck(82, Deck.DRAW_ONE);
    // 95 hint moves plus the winning tap give the 96 moves the popup reports.
    for (int i = 0; i < 95; i++) {
      d.apply(d.hint());
    }
    // 65 s of play must show as 1:05.
    d.time = 65;
    Solitaire.mwview.deck = d;
    Game.tap(11, 0);
  }

  View v(int id) {
    return a.findViewById(id);
  }

  static String text(View v) {
    return "" + ((TextView) v).getText();
  }

  /** 2: message line, 3: Stop. */
  static View bar(int i) {
    return ((ViewGroup) Solitaire.mwview.getToolbar().getParent()).getChildAt(i);
  }

  @Test
  public void winThenCongrats() {
    win();
    assertTrue(Solitaire.blocked);
    assertNull(v(R.id.congratsText));
    // The popup appears only after the long idle; until then congratsText is not in the layout.
    Game.idle(20000);
    assertFalse(Solitaire.blocked);
    assertEquals("Deal #82\nScore: 665   Best: 665\nTime: 1:05   Best: 1:05\nMoves: 96   Best: 96",
        text(v(R.id.congratsText)));
    // A fresh Stats read from settings must show the win, so the win was stored and not only
    // counted in memory.
    assertEquals(1, new Stats(Solitaire.settings).won);
    // As in the "77 1 0,0,1" entry of PlayTest, the fields are deal number, type and move history;
    // this DRAW_ONE deal is stored with type 0.
    assertEquals("82 0 " + Solitaire.mwview.deck.historyString(), Solitaire.settings.getString("Solutions", ""));
  }

  @Test
  public void commandStopsWinThenPopupButtons() {
    win();
    // play during the wait must unblock the table and show the popup at once.
    a.play();
    assertFalse(Solitaire.blocked);
    View popup = (View) v(R.id.congratsText).getParent();
    // congratsWinning swaps the popup out for the winner panel; child 4 of that panel brings the
    // popup back, and congratsDone removes it.
    v(R.id.congratsWinning).performClick();
    assertEquals("Deal #82", text(v(R.id.winDeal)));
    assertNull(popup.getParent());
    ((ViewGroup) v(R.id.winDeal).getParent()).getChildAt(4).performClick();
    assertSame(a.getViewGroup(), popup.getParent());
    v(R.id.congratsDone).performClick();
    assertNull(popup.getParent());
  }

  @Test
  public void showHowToWin() {
    win();
    a.play();
    MWView m = Solitaire.mwview;
    Deck d = m.deck;
    v(R.id.congratsHow).performClick();
    Game.tap(Deck.STOCK, 0);
    // During the replay a tap on the stock makes no move.
    assertEquals(0, m.deck.moves);
    Game.idle(48000);
    // After 48 s of idling the replay has won the deal, but playingSolution is still true until
    // the next idle.
    assertTrue(m.deck.isWon() && m.playingSolution());
    Game.idle(500);
    // Once the replay ends, the deck object from before the replay must be back in the view.
    assertSame(d, m.deck);
    a.showHowToWin(null);
    Game.idle(1000);
    // Stop (bar child 3) must end a second replay and again restore the same deck.
    bar(3).performClick();
    assertFalse(m.playingSolution());
    assertSame(d, m.deck);
  }

  @Test
  public void noSolutionSaysSo() {
    // Just after start no solution is stored for the deal.
    Game.start().showHowToWin(null);
    assertEquals("No solution for this deal", text(bar(2)));
  }

  @Test
  public void alias() {
    a = Game.start();
    a.winning();
    AliasConfig c = Robolectric.buildActivity(AliasConfig.class).setup().get();
    // Saving an empty alias must show the emptyAlias toast and store nothing.
    c.save(null);
    assertEquals(c.getString(R.string.emptyAlias), ShadowToast.getTextOfLatestToast());
    assertFalse(Solitaire.settings.contains("Alias"));
    ((TextView) c.findViewById(R.id.aliasText)).setText("Ace");
    c.save(null);
    assertEquals("Ace", Solitaire.settings.getString("Alias", ""));
    // A saved alias must close AliasConfig and appear in the winner panel that a.winning() opened.
    assertTrue(c.isFinishing() && text(v(R.id.winAlias)).endsWith(": Ace"));
  }

  @Test
  public void statsBests() {
    Stats s = new Stats(Game.start().getPreferences(0));
    // Bests are kept per field: 100, 50, 80 sets all three and returns true; 90, 40, 90 improves
    // only the time, returns false, and won still reaches 2.
    assertTrue(s.gameWon(100, 50, 80));
    assertFalse(s.gameWon(90, 40, 90));
    assertEquals("2 100 40 80", s.won + " " + s.bestScore + " " + s.bestTime + " " + s.bestMoves);
  }
}
