/*
 * JUnit tests of Deck covering dealing, move rules, drawing and recycling, the Vegas pass limit,
 * scoring, undo, save and load, auto-complete and hints. The helpers card, cards and deck build
 * positions from text, so each test fills only the piles it needs. In these positions pile 0 is
 * the stock, 1 the waste, 2 to 5 the foundations and 6 to 12 the tableau.
 */
package com.cyreno.solitaire;

import static com.cyreno.solitaire.Deck.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import org.junit.Test;

public class DeckTest {
  /** "9S" -> the nine of spades; ranks A23456789TJQK, suits CDHS. */
  private static int card(String s) {
    // The value is suit index times 13 plus rank index. For example, "9S" gives 3*13+8 = 47, "AC"
    // gives 0 and "TH" gives 2*13+9 = 35.
    return "CDHS".indexOf(s.charAt(1)) * 13 + "A23456789TJQK".indexOf(s.charAt(0));
  }

  private static List<Integer> cards(String s) {
    // The string is split on single spaces; a double space yields an empty token, and charAt then
    // throws.
    return Arrays.stream(s.split(" ")).map(DeckTest::card).collect(Collectors.toList());
  }

  /** A deck holding only the given piles, each "pile[/faceDown] card card ..." from bottom to top. */
  private static Deck deck(int type, String... piles) {
    // A seed-1 deal is emptied, so only the listed cards exist and the deck may hold fewer than
    // 52.
    Deck d = new Deck(1, type);
    d.piles.forEach(List::clear);
    Arrays.fill(d.down, 0);
    for (String p : piles) {
      // The head is the text before the first space. For example, "6/1 9C 9S" gives pile 6 with
      // one face-down card (9C) under the face-up 9S. A spec with no space throws.
      String[] head = p.substring(0, p.indexOf(' ')).split("/");
      int pile = Integer.parseInt(head[0]);
      d.piles.get(pile).addAll(cards(p.substring(p.indexOf(' ') + 1)));
      d.down[pile] = head.length > 1 ? Integer.parseInt(head[1]) : 0;
    }
    return d;
  }

  @Test
  public void dealLayout() {
    Deck d = new Deck(42, DRAW_ONE);
    List<Integer> all = new ArrayList<>(d.piles.get(STOCK));
    for (int k = 0; k < 7; k++) {
      // Tableau pile k holds k+1 cards with k of them face down, so only its top card is face up.
      assertEquals(Arrays.asList(k + 1, k), Arrays.asList(d.piles.get(TABLEAU + k).size(), d.down[TABLEAU + k]));
      all.addAll(d.piles.get(TABLEAU + k));
    }
    // The 24 stock cards are all face down, and 24 plus the 28 tableau cards makes 52.
    assertEquals(Arrays.asList(24, 24), Arrays.asList(d.piles.get(STOCK).size(), d.down[STOCK]));
    List<Integer> cards = IntStream.range(0, 52).boxed().collect(Collectors.toList());
    assertEquals(new HashSet<>(cards), new HashSet<>(all));
    assertEquals(52, all.size());
    // Shuffling 0..51 with Random(seed) reproduces Deck's order. Tableau piles are then filled one
    // after another from the end of the list: pile 0 takes index 51, pile 1 takes 50 then 49, and
    // so on down to index 24.
    Collections.shuffle(cards, new Random(42));
    assertEquals(cards.subList(0, 24), d.piles.get(STOCK)); // dealt from the end, the rest is the stock
    assertEquals(Arrays.asList(cards.get(50), cards.get(49)), d.piles.get(TABLEAU + 1));
    // The game type has no effect on the deal; the seed alone decides it.
    assertEquals(d.piles, new Deck(42, DRAW_THREE).piles);
    assertNotEquals(d.piles, new Deck(43, DRAW_ONE).piles);
    // A new deal starts at pass 1. The score is 0 for standard games and -52 for Vegas.
    assertEquals(Arrays.asList(1, 0, -52), Arrays.asList(d.passes, d.score, new Deck(42, VEGAS).score));
  }

  @Test
  public void tableauAndFoundationMoves() {
    // Pile 6 is a face-down 9C under a face-up 9S, and pile 11 is a face-down 3D under KS QH. Pile
    // 12 is a face-down 5C under 2S AH, and pile 10 is empty. The waste has 5C on top of 8D,
    // foundation 2 holds AC 2C and foundation 5 holds AS.
    Deck d = deck(DRAW_ONE, "6/1 9C 9S", "7 TH", "8 TC", "9 8H", "11/1 3D KS QH", "12/1 5C 2S AH", "1 8D 5C",
        "2 AC 2C", "5 AS");
    assertTrue(d.canMove(6, 1, 7));                 // black 9 on red 10
    assertFalse(d.canMove(6, 1, 8));                // same colour
    assertFalse(d.canMove(6, 1, 11));               // wrong rank
    assertFalse(d.canMove(6, 0, 7));                // a fitting black 9, but face down
    assertFalse(d.canMove(9, 0, 10));               // only a King onto an empty pile
    assertFalse(d.canMove(STOCK, 0, 7) || d.canMove(9, 0, WASTE) || d.canMove(6, 1, 6));
    assertFalse(d.canMove(9, 0, 3));                // only an Ace on an empty foundation
    assertFalse(d.canMove(12, 1, 5));               // the 2 of spades fits, but no runs to a foundation
    assertFalse(d.canMove(WASTE, 1, FOUNDATION));   // wrong suit
    assertFalse(d.canMove(5, 0, 3));                // foundation to foundation
    assertEquals(3, d.findMove(12, 2));             // foundations first
    // The 8H fits only on the black 9S of pile 6.
    assertEquals(6, d.findMove(9, 0));
    assertTrue(d.move(6, 1, 7));
    assertEquals(cards("TH 9S"), d.piles.get(7));
    // Moving the 9S leaves the face-down 9C on top, so it is turned and down drops from 1 to 0.
    assertEquals(0, d.down[6]);                     // the card left on top is turned
    assertFalse(d.canMove(WASTE, 0, 7));            // the 8 of diamonds fits, but is not the waste top
    d.piles.get(8).add(card("2H"));
    assertFalse(d.canMove(FOUNDATION, 0, 8));       // the Ace fits, but is not the foundation top
    // The King run starts at index 1, above the one face-down card.
    assertTrue(d.move(11, 1, 10));                  // King run onto an empty pile
    assertEquals(cards("KS QH"), d.piles.get(10));
    assertEquals(0, d.down[11]);
    // Moves the 2C from foundation 2 onto the red 3D that the previous move uncovered on pile 11.
    assertTrue(d.move(FOUNDATION, 1, 11));          // foundation top back onto the red 3
    assertEquals(cards("AC"), d.piles.get(FOUNDATION));
    assertTrue(d.move(12, 2, 3));
    assertEquals(1, d.down[12]);                    // a face-up card is left, nothing turned
    // Four moves succeeded; refused canMove checks are not counted.
    assertEquals(4, d.moves);
  }

  @Test
  public void drawThreeAndRecycle() {
    Deck d = new Deck(7, DRAW_THREE);
    List<Integer> stock = new ArrayList<>(d.piles.get(STOCK));
    assertTrue(d.draw());
    // Three cards come off the end of the stock, so the last card drawn, stock index 21, ends on
    // top of the waste.
    assertEquals(Arrays.asList(stock.get(23), stock.get(22), stock.get(21)), d.piles.get(WASTE));
    assertEquals(21, d.down[STOCK]);
    // Eight draws of three empty the 24-card stock.
    for (int i = 0; i < 7; i++) {
      assertTrue(d.draw());
    }
    // The ninth draw puts the waste back into the stock in its original order, raises passes to 2
    // and counts as a move. It is recorded in history as {STOCK, 0, WASTE}.
    assertTrue(d.draw());                           // recycle
    assertEquals(stock, d.piles.get(STOCK));
    assertEquals(Arrays.asList(0, 24, 2, 9), Arrays.asList(d.piles.get(WASTE).size(), d.down[STOCK], d.passes, d.moves));
    assertArrayEquals(new int[] { STOCK, 0, WASTE }, d.history.get(8));
    assertTrue(d.undo());
    // Undoing the recycle puts all 24 cards back in the waste and passes back to 1.
    assertEquals(Arrays.asList(24, 1), Arrays.asList(d.piles.get(WASTE).size(), d.passes));
    for (int i = 0; i < 100; i++) {
      assertTrue(d.draw());                         // standard recycles forever
    }
    // Both stock cards are face down; a draw-one takes the top card, 2C.
    Deck one = deck(DRAW_ONE, "0/2 AC 2C");
    assertTrue(one.draw());
    assertEquals(cards("2C"), one.piles.get(WASTE));
    // With stock and waste both empty there is nothing to draw or recycle.
    assertFalse(deck(DRAW_ONE).draw());
  }

  @Test
  public void vegasStopsAfterThreePasses() {
    Deck d = new Deck(3, VEGAS);
    int draws = 0;
    while (draws < 100 && d.draw()) {
      draws++;
    }
    // Each pass is 24/3 = 8 draws. Three passes need two recycles between them, 24 + 2 = 26, and
    // the third recycle is refused.
    assertEquals(3 * 8 + 2, draws);
    assertEquals(Arrays.asList(3, draws, draws), Arrays.asList(d.passes, d.moves, d.history.size()));
  }

  @Test
  public void scoring() {
    for (int type : new int[] { DRAW_ONE, VEGAS }) {
      boolean vegas = type == VEGAS;
      // The waste has AC on top of 5H, pile 6 is a face-down 3D under 6S, and foundation 3 holds
      // AD. Standard scoring: waste to foundation +10, waste to tableau +5, a turned card +5,
      // foundation to tableau -15. Vegas scoring: +5 per card to a foundation and -5 per card
      // taken back, from a start of -52.
      Deck d = deck(type, "1 5H AC", "6/1 3D 6S", "7 7D", "8 2H", "9 2S", "3 AD");
      assertTrue(d.move(WASTE, 1, FOUNDATION));
      assertEquals(vegas ? -47 : 10, d.score);
      assertTrue(d.move(WASTE, 0, 6));
      assertEquals(vegas ? -47 : 15, d.score);
      assertTrue(d.move(6, 1, 7));                  // turns the 3 of diamonds
      assertEquals(vegas ? -47 : 20, d.score);
      assertTrue(d.move(FOUNDATION, 0, 8));
      assertEquals(vegas ? -52 : 5, d.score);
      assertTrue(d.move(3, 0, 9));
      // Standard: 5 - 15 would be -10 but is held at 0. Vegas: -52 - 5 = -57 with no floor.
      assertEquals(vegas ? -57 : 0, d.score);       // standard never below 0
    }
  }

  @Test
  public void undoRestoresScoreMovesAndTurnedCard() {
    Deck d = null;
    int[] m = null;
    // Searches seeds 1 to 999 for a deal where, after one draw, the hint moves the lowest face-up
    // card of a tableau pile, so that the move turns a card.
    for (long n = 1; m == null && n < 1000; n++) {
      d = new Deck(n, DRAW_ONE);
      d.draw();
      m = d.hint();
      m = m[0] >= TABLEAU && m[1] > 0 && m[1] == d.down[m[0]] ? m : null;
    }
    assertNotNull(m);
    List<List<Integer>> piles = new ArrayList<>();
    d.piles.forEach(p -> piles.add(new ArrayList<>(p)));
    int[] down = d.down.clone();
    int score = d.score;
    assertTrue(d.move(m[0], m[1], m[2]));
    assertEquals(down[m[0]] - 1, d.down[m[0]]);
    assertTrue(d.score > score);
    // The time is set after the move, so the check below shows that undo leaves time alone. Undo
    // restores the score, and moves go back to 1, the draw.
    d.time = 77;
    assertTrue(d.undo());
    assertEquals(piles, d.piles);
    assertArrayEquals(down, d.down);
    assertEquals(Arrays.asList(score, 1, 77), Arrays.asList(d.score, d.moves, d.time));
    assertTrue(d.undo());
    // The second undo reverses the draw and returns the deal as dealt.
    assertEquals(new Deck(d.number, DRAW_ONE).piles, d.piles);
    assertFalse(d.undo());
  }

  @Test
  public void saveLoadRoundTrip() {
    Deck d = new Deck(99, DRAW_THREE);
    for (int i = 0; i < 40; i++) {
      // Forty hinted moves on seed 99 build a history, and apply must accept each of them.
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
    // parseMoves gives an empty list for both an empty string and null.
    assertTrue(parseMoves("").isEmpty() && parseMoves(null).isEmpty());
    Deck v = Deck.load(new Deck(5, VEGAS).save());
    // A deck without a solution loads back with null, not an empty string.
    assertNull(v.solution);
    assertEquals(-52, v.score);
    // load returns null for each malformed input instead of throwing, including null and the empty
    // string.
    for (String bad : new String[] { null, "", "x", "1|0|0||6,0,99", "1|7|0||", "1|0|x||", "1|0|0||0,0", "1|0|0|||",
        "1|0|0|x|" }) {
      assertNull(bad, Deck.load(bad));
    }
  }

  @Test
  public void autoStepUntilWon() {
    // Four face-up tableau piles, each one suit from King down to Ace, with the Ace on top.
    Deck d = deck(DRAW_ONE, "6 KC QC JC TC 9C 8C 7C 6C 5C 4C 3C 2C AC", "7 KD QD JD TD 9D 8D 7D 6D 5D 4D 3D 2D AD",
        "8 KH QH JH TH 9H 8H 7H 6H 5H 4H 3H 2H AH", "9 KS QS JS TS 9S 8S 7S 6S 5S 4S 3S 2S AS");
    assertTrue(d.canAutoComplete());
    for (int step = 0; step < 4; step++) {
      // The first four steps move the four Aces, one to each foundation.
      assertTrue(d.autoStep());
    }
    for (int f = FOUNDATION; f < TABLEAU; f++) {
      assertEquals(1, d.piles.get(f).size());       // lowest rank first: the four Aces
    }
    // 48 more steps make 52, one card per step.
    for (int step = 4; step < 52; step++) {
      assertFalse(d.isWon());
      assertTrue(d.autoStep());
    }
    assertFalse(d.autoStep());
    assertTrue(d.isWon());
    assertFalse(d.canAutoComplete());
    // One face-down card is enough to block auto-complete.
    assertFalse(deck(DRAW_ONE, "6/1 2C AC").canAutoComplete());
  }

  @Test
  public void hint() {
    Deck d = deck(DRAW_ONE, "6 6S", "7 7D AH", "2 AC 2C", "8 3H");
    // The AH on pile 7 goes to the empty foundation 3.
    assertArrayEquals(new int[] { 7, 1, 3 }, d.hint());
    d.piles.get(7).remove(1);
    assertNull(d.hint());                           // no pointless shuffle, no foundation -> tableau
    d.piles.get(WASTE).add(card("5H"));
    // The waste 5H onto the black 6S of pile 6 is now hinted.
    assertArrayEquals(new int[] { WASTE, 0, 6 }, d.hint());
    d.piles.get(6).add(0, card("TC"));
    d.down[6] = 1;
    // With a face-down TC under it, moving the 6S onto the 7D now turns a card, so it is hinted
    // ahead of the waste move.
    assertArrayEquals(new int[] { 6, 1, 7 }, d.hint());
    Deck v = deck(VEGAS, "1 6C");
    // With no tableau move and an empty stock, the hint is a draw, which recycles the waste.
    assertArrayEquals(new int[] { STOCK, 0, WASTE }, v.hint());
    v.passes = 3;
    // After three passes Vegas allows no recycle, so there is no hint.
    assertNull(v.hint());
  }
}
