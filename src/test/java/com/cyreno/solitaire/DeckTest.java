package com.cyreno.solitaire;

import static com.cyreno.solitaire.Deck.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;

public class DeckTest {
  private static final int C = 0, D = 1, H = 2, S = 3;

  private static int c(int suit, int rank) {
    return suit * 13 + rank;
  }

  /** A deck with every pile emptied, to build positions by hand. */
  private static Deck empty(int type) {
    Deck d = new Deck(1, type);
    d.piles.forEach(List::clear);
    Arrays.fill(d.down, 0);
    return d;
  }

  private static void put(Deck d, int pile, int faceDown, Integer... cards) {
    d.piles.get(pile).addAll(Arrays.asList(cards));
    d.down[pile] = faceDown;
  }

  @Test
  public void dealLayout() {
    Deck d = new Deck(42, DRAW_ONE);
    Set<Integer> seen = new HashSet<>(d.piles.get(STOCK));
    for (int k = 0; k < 7; k++) {
      assertEquals(k + 1, d.piles.get(TABLEAU + k).size());
      assertEquals(k, d.down[TABLEAU + k]);
      seen.addAll(d.piles.get(TABLEAU + k));
    }
    assertEquals(24, d.piles.get(STOCK).size());
    assertEquals(24, d.down[STOCK]);
    assertEquals(52, seen.size());
    assertTrue(seen.stream().allMatch(x -> x >= 0 && x < 52));
    assertEquals(d.piles, new Deck(42, DRAW_THREE).piles);
    assertNotEquals(d.piles, new Deck(43, DRAW_ONE).piles);
    assertEquals(Arrays.asList(1, 0, -52), Arrays.asList(d.passes, d.score, new Deck(42, VEGAS).score));
  }

  @Test
  public void tableauAndFoundationMoves() {
    Deck d = empty(DRAW_ONE);
    put(d, 6, 1, c(C, 8), c(S, 8));
    put(d, 7, 0, c(H, 9));
    put(d, 8, 0, c(C, 9));
    put(d, 9, 0, c(H, 7));
    put(d, 11, 1, c(D, 2), c(S, 12), c(H, 11));
    put(d, 12, 0, c(S, 1), c(H, 0));
    put(d, WASTE, 0, c(D, 7), c(C, 4));
    put(d, FOUNDATION, 0, c(C, 0), c(C, 1));
    put(d, FOUNDATION + 3, 0, c(S, 0));
    assertTrue(d.canMove(6, 1, 7));                 // black 9 on red 10
    assertFalse(d.canMove(6, 1, 8));                // same colour
    assertFalse(d.canMove(6, 0, 7));                // a fitting black 9, but face down
    assertFalse(d.canMove(9, 0, 10));               // only a King onto an empty pile
    assertFalse(d.canMove(STOCK, 0, 7) || d.canMove(9, 0, WASTE) || d.canMove(6, 1, 6));
    assertFalse(d.canMove(9, 0, FOUNDATION + 1));   // only an Ace on an empty foundation
    assertFalse(d.canMove(12, 0, FOUNDATION + 3));  // the 2 of spades fits, but no runs to a foundation
    assertFalse(d.canMove(WASTE, 1, FOUNDATION));   // wrong suit
    assertFalse(d.canMove(FOUNDATION + 3, 0, FOUNDATION + 1)); // foundation to foundation
    assertEquals(FOUNDATION + 1, d.findMove(12, 1)); // foundations first
    assertEquals(6, d.findMove(9, 0));
    assertTrue(d.move(6, 1, 7));
    assertEquals(Arrays.asList(c(H, 9), c(S, 8)), d.piles.get(7));
    assertEquals(0, d.down[6]);                     // the card left on top is turned
    put(d, 8, 0, c(H, 1));
    assertFalse(d.canMove(FOUNDATION, 0, 8));       // the Ace fits, but is not the foundation top
    assertFalse(d.canMove(WASTE, 0, 7));            // a red 8 fits but is not the waste top
    assertTrue(d.move(11, 1, 10));                  // King run onto an empty pile
    assertEquals(Arrays.asList(c(S, 12), c(H, 11)), d.piles.get(10));
    assertEquals(0, d.down[11]);
    assertTrue(d.move(FOUNDATION, 1, 11));          // foundation top back onto the red 3
    assertEquals(1, d.piles.get(FOUNDATION).size());
    assertEquals(3, d.moves);
  }

  @Test
  public void drawThreeAndRecycle() {
    Deck d = new Deck(7, DRAW_THREE);
    List<Integer> stock = new ArrayList<>(d.piles.get(STOCK));
    assertTrue(d.draw());
    assertEquals(Arrays.asList(stock.get(23), stock.get(22), stock.get(21)), d.piles.get(WASTE));
    assertEquals(21, d.down[STOCK]);
    for (int i = 0; i < 7; i++) {
      assertTrue(d.draw());
    }
    assertTrue(d.draw());                           // recycle
    assertEquals(stock, d.piles.get(STOCK));
    assertEquals(Arrays.asList(0, 24, 2, 9), Arrays.asList(d.piles.get(WASTE).size(), d.down[STOCK], d.passes, d.moves));
    assertArrayEquals(new int[] { STOCK, 0, WASTE }, d.history.get(8));
    assertTrue(d.undo());
    assertEquals(Arrays.asList(24, 1), Arrays.asList(d.piles.get(WASTE).size(), d.passes));
    for (int i = 0; i < 100; i++) {
      assertTrue(d.draw());                         // standard recycles forever
    }
    Deck e = empty(DRAW_ONE);
    put(e, STOCK, 2, c(C, 0), c(C, 1));
    assertTrue(e.draw());
    assertEquals(Arrays.asList(c(C, 1)), e.piles.get(WASTE));
    assertFalse(empty(DRAW_ONE).draw());
  }

  @Test
  public void vegasStopsAfterThreePasses() {
    Deck d = new Deck(3, VEGAS);
    int draws = 0;
    while (draws < 100 && d.draw()) {
      draws++;
    }
    assertEquals(3 * 8 + 2, draws);
    assertEquals(Arrays.asList(3, draws, draws), Arrays.asList(d.passes, d.moves, d.history.size()));
  }

  @Test
  public void scoring() {
    for (int type : new int[] { DRAW_ONE, VEGAS }) {
      boolean vegas = type == VEGAS;
      Deck d = empty(type);
      put(d, WASTE, 0, c(H, 4), c(C, 0));
      put(d, 6, 1, c(D, 2), c(S, 5));
      put(d, 7, 0, c(D, 6));
      put(d, 8, 0, c(H, 1));
      put(d, 9, 0, c(S, 1));
      assertTrue(d.move(WASTE, 1, FOUNDATION));
      assertEquals(vegas ? -47 : 10, d.score);
      assertTrue(d.move(WASTE, 0, 6));
      assertEquals(vegas ? -47 : 15, d.score);
      assertTrue(d.move(6, 1, 7));                  // turns the 3 of diamonds
      assertEquals(vegas ? -47 : 20, d.score);
      assertTrue(d.move(FOUNDATION, 0, 8));
      assertEquals(vegas ? -52 : 5, d.score);
      put(d, FOUNDATION + 1, 0, c(D, 0));
      assertTrue(d.move(FOUNDATION + 1, 0, 9));
      assertEquals(vegas ? -57 : 0, d.score);       // standard never below 0
    }
  }

  @Test
  public void undoRestoresScoreMovesAndTurnedCard() {
    Deck d = null;
    int[] m = null;
    for (long n = 1; m == null; n++) {
      d = new Deck(n, DRAW_ONE);
      d.draw();
      m = d.hint();
      m = m[0] >= TABLEAU && m[1] > 0 && m[1] == d.down[m[0]] ? m : null;
    }
    List<List<Integer>> piles = new ArrayList<>();
    d.piles.forEach(p -> piles.add(new ArrayList<>(p)));
    int[] down = d.down.clone();
    int score = d.score;
    assertTrue(d.move(m[0], m[1], m[2]));
    assertEquals(down[m[0]] - 1, d.down[m[0]]);
    assertTrue(d.score > score);
    d.time = 77;
    assertTrue(d.undo());
    assertEquals(piles, d.piles);
    assertArrayEquals(down, d.down);
    assertEquals(Arrays.asList(score, 1, 77), Arrays.asList(d.score, d.moves, d.time));
    assertTrue(d.undo());
    assertEquals(new Deck(d.number, DRAW_ONE).piles, d.piles);
    assertFalse(d.undo());
  }

  @Test
  public void saveLoadRoundTrip() {
    Deck d = new Deck(99, DRAW_THREE);
    for (int i = 0; i < 40; i++) {
      assertTrue(d.apply(d.hint()));
    }
    d.time = 123;
    d.solution = "0,0,1;6,0,2";
    Deck e = Deck.load(d.save());
    assertEquals(d.piles, e.piles);
    assertArrayEquals(d.down, e.down);
    assertEquals(Arrays.asList(d.score, d.moves, d.passes, 123), Arrays.asList(e.score, e.moves, e.passes, e.time));
    assertEquals(d.solution, e.solution);
    assertEquals(d.historyString(), e.historyString());
    assertTrue(parseMoves("").isEmpty() && parseMoves(null).isEmpty());
    Deck v = Deck.load(new Deck(5, VEGAS).save());
    assertNull(v.solution);
    assertEquals(-52, v.score);
    for (String bad : new String[] { null, "", "x", "1|0|0||6,0,99", "1|7|0||", "1|0|x||", "1|0|0||0,0" }) {
      assertNull(bad, Deck.load(bad));
    }
  }

  @Test
  public void autoStepUntilWon() {
    Deck d = empty(DRAW_ONE);
    for (int s = 0; s < 4; s++) {
      for (int r = 12; r >= 0; r--) {
        d.piles.get(TABLEAU + s).add(c(s, r));
      }
    }
    assertTrue(d.canAutoComplete());
    for (int step = 0; step < 4; step++) {
      assertTrue(d.autoStep());
    }
    for (int f = FOUNDATION; f < TABLEAU; f++) {
      assertEquals(1, d.piles.get(f).size());       // lowest rank first: the four Aces
    }
    for (int step = 4; step < 52; step++) {
      assertFalse(d.isWon());
      assertTrue(d.autoStep());
    }
    assertFalse(d.autoStep());
    assertTrue(d.isWon());
    assertFalse(d.canAutoComplete());
    Deck hidden = empty(DRAW_ONE);
    put(hidden, 6, 1, c(C, 1), c(C, 0));
    assertFalse(hidden.canAutoComplete());
  }

  @Test
  public void hint() {
    Deck d = empty(DRAW_ONE);
    put(d, 6, 0, c(S, 5));
    put(d, 7, 0, c(D, 6), c(H, 0));
    put(d, FOUNDATION, 0, c(C, 0), c(C, 1));
    put(d, 8, 0, c(H, 2));
    assertArrayEquals(new int[] { 7, 1, FOUNDATION + 1 }, d.hint());
    d.piles.get(7).remove(1);
    assertNull(d.hint());                           // no pointless shuffle, no foundation -> tableau
    put(d, WASTE, 0, c(H, 4));
    assertArrayEquals(new int[] { WASTE, 0, 6 }, d.hint());
    d.piles.get(6).add(0, c(C, 9));
    d.down[6] = 1;
    assertArrayEquals(new int[] { 6, 1, 7 }, d.hint());
    Deck v = empty(VEGAS);
    put(v, WASTE, 0, c(C, 5));
    assertArrayEquals(new int[] { STOCK, 0, WASTE }, v.hint());
    v.passes = 3;
    assertNull(v.hint());
  }
}
