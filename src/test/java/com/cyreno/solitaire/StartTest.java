/*
 * After Game.start the table must be unblocked and hold all 52 cards across Deck.PILES piles, 24
 * of them in the stock, with no deal still running.
 */
package com.cyreno.solitaire;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
  @Test
  public void startShowsADealtTable() {
    Game.start();
    assertFalse(Solitaire.blocked);
    Deck deck = Solitaire.mwview.deck;
    int cards = 0;
    for (int p = 0; p < Deck.PILES; p++) {
      cards += deck.piles.get(p).size();
    }
    assertEquals(52, cards);
    assertEquals(24, deck.piles.get(Deck.STOCK).size());
    assertFalse(Solitaire.mwview.isDealing());
  }
}
