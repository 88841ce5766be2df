/*
 * Holds one seeded Klondike game. The deal number seeds the shuffle, so the same number and type
 * always give the same layout, and the recorded moves then fix every later state. canMove holds
 * the rules, draw and move apply and score them, and findMove, hint and autoStep search for moves
 * through canMove. undo and load rebuild a state by dealing again and replaying the moves through
 * apply, so history is the single source of truth.
 */
package com.cyreno.solitaire;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The deal and the game state of Klondike. Cards are ints 0..51 (suit * 13 + rank). Pile 0 is the
 * stock, 1 the waste, 2..5 the foundations and 6..12 the tableau; the last element of a pile is
 * its top card. Every change goes through draw() and move(), which record it in history, so a
 * game can be undone, saved and loaded by replaying the deal.
 */
public class Deck {
  public static final int DRAW_ONE = 0, DRAW_THREE = 1, VEGAS = 2;
  public static final int STOCK = 0, WASTE = 1, FOUNDATION = 2, TABLEAU = 6, PILES = 13;

  public final long number;
  public final int type;
  public final List<List<Integer>> piles = new ArrayList<>(); // last element = top card
  /**
   * Indexes below down[p] are face down. The stock keeps down equal to its size, so all of its
   * cards count as face down.
   */
  public final int[] down = new int[PILES]; // face-down cards at the bottom of each pile
  /**
   * Standard scores never go below 0; Vegas starts at -52 and may go negative.
   */
  public int score;
  public int moves;          // draws, recycles and moves made
  public int time;           // seconds, kept by the caller
  public int passes;         // passes through the stock started, 1 at deal
  public String solution;    // winning moves of this deal in history format, or null
  public final List<int[]> history = new ArrayList<>(); // {from, index, to}; a draw is {STOCK, 0, WASTE}

  public Deck(long number, int type) {
    if (type < DRAW_ONE || type > VEGAS) {
      throw new IllegalArgumentException("type " + type);
    }
    this.number = number;
    this.type = type;
    for (int p = 0; p < PILES; p++) {
      piles.add(new ArrayList<>());
    }
    deal();
  }

  /** Puts the cards and the counters back as they are right after the deal. */
  private void deal() {
    List<Integer> cards = new ArrayList<>();
    for (int c = 0; c < 52; c++) {
      cards.add(c);
    }
    // The Random is seeded with the deal number, so the order is reproducible, and replay depends
    // on that.
    Collections.shuffle(cards, new Random(number));
    for (List<Integer> pile : piles) {
      pile.clear();
    }
    Arrays.fill(down, 0);
    // Tableau pile k takes k+1 cards off the end of the list, all but its top face down: the first
    // pile gets 1 card, the last gets 7 with 6 down. That uses 28 cards and leaves 24 for the
    // stock.
    for (int k = 0; k < 7; k++) {
      for (int i = 0; i <= k; i++) {
        piles.get(TABLEAU + k).add(cards.remove(cards.size() - 1));
      }
      down[TABLEAU + k] = k;
    }
    piles.get(STOCK).addAll(cards);
    down[STOCK] = cards.size();
    score = type == VEGAS ? -52 : 0;
    moves = 0;
    passes = 1;
    history.clear();
  }

  public static int rank(int card) {
    // Rank 0 is the ace and 12 the king; card 27 has suit 2 and rank 1.
    return card % 13;
  }

  public static int suit(int card) {
    return card / 13;
  }

  public static boolean isRed(int card) {
    return suit(card) == 1 || suit(card) == 2;
  }

  private int top(int pile) {
    List<Integer> p = piles.get(pile);
    return p.isEmpty() ? -1 : p.get(p.size() - 1);
  }

  private boolean canDraw() {
    // A draw needs cards in the stock, or an empty stock and a waste to recycle. Vegas refuses the
    // recycle once passes reaches 3.
    return !piles.get(STOCK).isEmpty() || (!piles.get(WASTE).isEmpty() && (type != VEGAS || passes < 3));
  }

  private void addScore(int standard, int vegas) {
    // Standard scores are clamped at zero; Vegas scores add without a clamp.
    score = type == VEGAS ? score + vegas : Math.max(0, score + standard);
  }

  private void record(int from, int index, int to) {
    history.add(new int[] { from, index, to });
    moves++;
  }

  public boolean draw() {
    if (!canDraw()) {
      return false;
    }
    List<Integer> stock = piles.get(STOCK), waste = piles.get(WASTE);
    if (!stock.isEmpty()) {
      // Moves 1 or 3 cards, and fewer when the stock runs short: draw three with 2 cards left
      // moves 2.
      for (int i = type == DRAW_ONE ? 1 : 3; i > 0 && !stock.isEmpty(); i--) {
        waste.add(stock.remove(stock.size() - 1));
      }
    }
    else {
      // Reverses the waste back into the stock, so the card drawn first ends on top again and the
      // next pass repeats the same order. A recycle is recorded as the same draw entry.
      for (int i = waste.size() - 1; i >= 0; i--) {
        stock.add(waste.get(i));
      }
      waste.clear();
      passes++;
    }
    down[STOCK] = stock.size();
    record(STOCK, 0, WASTE);
    return true;
  }

  /**
   * Whether the face-up cards piles[from][index..top] may go onto pile `to`. Only the top card
   * leaves the waste or a foundation, a foundation card only back to the tableau, and only a
   * single card goes to a foundation.
   */
  public boolean canMove(int from, int index, int to) {
    // Only the waste, foundations and tableau can give a card, and only foundations and tableau
    // can receive one.
    if (from < WASTE || from >= PILES || to < FOUNDATION || to >= PILES || from == to) {
      return false;
    }
    List<Integer> src = piles.get(from);
    // The index must be face up and in range, and the waste and foundations give only their top
    // card.
    if (index < down[from] || index >= src.size() || (from < TABLEAU && index != src.size() - 1)) {
      return false;
    }
    int card = src.get(index), top = top(to);
    if (to < TABLEAU) {
      if ((from >= FOUNDATION && from < TABLEAU) || index != src.size() - 1) {
        return false;
      }
      // Foundation: an ace on an empty pile, otherwise the same suit one rank up.
      return top < 0 ? rank(card) == 0 : suit(top) == suit(card) && rank(card) == rank(top) + 1;
    }
    // Tableau: a king on an empty pile, otherwise the other colour one rank down. Only the run's
    // first card is checked.
    return top < 0 ? rank(card) == 12 : isRed(top) != isRed(card) && rank(top) == rank(card) + 1;
  }

  public boolean move(int from, int index, int to) {
    if (!canMove(from, index, to)) {
      return false;
    }
    // subList is a view, so clearing it after the copy removes the run from the source pile.
    List<Integer> src = piles.get(from), run = src.subList(index, src.size());
    piles.get(to).addAll(run);
    run.clear();
    // Scoring, standard/Vegas: to a foundation +10/+5, waste to tableau +5/0, foundation back to
    // tableau -15/-5, tableau to tableau nothing.
    if (to < TABLEAU) {
      addScore(10, 5);
    }
    else if (from == WASTE) {
      addScore(5, 0);
    }
    else if (from < TABLEAU) {
      addScore(-15, -5);
    }
    // After the removal, if only face-down cards remain, the new top turns face up, worth 5
    // standard points.
    if (from >= TABLEAU && down[from] > 0 && down[from] == src.size()) {
      down[from]--;
      addScore(5, 0);
    }
    record(from, index, to);
    return true;
  }

  /** First legal destination for the tapped card, foundations before tableau; -1 when none. */
  public int findMove(int from, int index) {
    for (int to = FOUNDATION; to < PILES; to++) {
      if (canMove(from, index, to)) {
        return to;
      }
    }
    return -1;
  }

  public boolean apply(int[] m) {
    // A STOCK source replays as a draw, which is how draw records itself.
    return m[0] == STOCK ? draw() : move(m[0], m[1], m[2]);
  }

  /** Replays the deal without the last move; time and solution are kept. */
  public boolean undo() {
    if (history.isEmpty()) {
      return false;
    }
    // The list is copied because deal() clears history and apply records each move again.
    // Replaying all but the last move rebuilds the piles, score, moves and passes, while time and
    // solution are left alone by deal().
    List<int[]> replay = new ArrayList<>(history.subList(0, history.size() - 1));
    deal();
    for (int[] m : replay) {
      apply(m);
    }
    return true;
  }

  /**
   * A useful move: a waste or tableau top card to a foundation, then a tableau run lying on a
   * face-down card onto another tableau pile, then the waste top onto the tableau, then a draw.
   * Null when none of these is possible.
   */
  public int[] hint() {
    // Each source's top card is tried on every foundation. An empty pile gives index -1, which
    // skips the inner loop.
    for (int p = WASTE; p < PILES; p++) { // canMove refuses foundation to foundation
      int index = piles.get(p).size() - 1;
      for (int f = FOUNDATION; index >= 0 && f < TABLEAU; f++) {
        if (canMove(p, index, f)) {
          return new int[] { p, index, f };
        }
      }
    }
    for (int p = TABLEAU; p < PILES; p++) {
      // Moving from down[p], the first face-up card, takes the whole face-up run and so exposes a
      // face-down card. Piles with nothing face down are skipped.
      for (int to = TABLEAU; down[p] > 0 && to < PILES; to++) {
        if (canMove(p, down[p], to)) {
          return new int[] { p, down[p], to };
        }
      }
    }
    int index = piles.get(WASTE).size() - 1;
    for (int to = TABLEAU; index >= 0 && to < PILES; to++) {
      if (canMove(WASTE, index, to)) {
        return new int[] { WASTE, index, to };
      }
    }
    return canDraw() ? new int[] { STOCK, 0, WASTE } : null;
  }

  public boolean canAutoComplete() {
    // Any face-down card blocks auto-complete, including stock cards through down[STOCK].
    for (int d : down) {
      if (d > 0) {
        return false;
      }
    }
    return piles.get(STOCK).isEmpty() && piles.get(WASTE).isEmpty() && !isWon();
  }

  /** Moves the lowest-ranked tableau top that fits a foundation onto it. */
  public boolean autoStep() {
    int from = -1, to = -1;
    for (int p = TABLEAU; p < PILES; p++) {
      int index = piles.get(p).size() - 1;
      for (int f = FOUNDATION; index >= 0 && f < TABLEAU; f++) {
        // Among the tops that fit, keeps the lowest rank, and the first pile wins ties: a 3 on a
        // later pile beats a 5 on an earlier one.
        if (canMove(p, index, f) && (from < 0 || rank(top(p)) < rank(top(from)))) {
          from = p;
          to = f;
        }
      }
    }
    return from >= 0 && move(from, piles.get(from).size() - 1, to);
  }

  public boolean isWon() {
    int n = 0;
    for (int f = FOUNDATION; f < TABLEAU; f++) {
      n += piles.get(f).size();
    }
    return n == 52;
  }

  public String historyString() {
    StringBuilder sb = new StringBuilder();
    for (int[] m : history) {
      // Moves are written as "from,index,to" and joined by ";", e.g. "0,0,1;8,3,2".
      sb.append(sb.length() == 0 ? "" : ";").append(m[0]).append(',').append(m[1]).append(',').append(m[2]);
    }
    return sb.toString();
  }

  public static List<int[]> parseMoves(String s) {
    List<int[]> list = new ArrayList<>();
    if (s == null || s.isEmpty()) {
      return list;
    }
    // The -1 limit keeps empty pieces, so a trailing separator gives a malformed entry that throws
    // instead of being silently dropped.
    for (String m : s.split(";", -1)) {
      String[] f = m.split(",", -1);
      if (f.length != 3) {
        throw new IllegalArgumentException("bad move " + m);
      }
      list.add(new int[] { Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]) });
    }
    return list;
  }

  /** "number|type|time|solution|history", a null solution saved as "". */
  public String save() {
    return number + "|" + type + "|" + time + "|" + (solution == null ? "" : solution) + "|" + historyString();
  }

  public static Deck load(String s) {
    try {
      // The -1 limit keeps an empty solution or history as a field, so a fresh game still splits
      // into exactly five parts.
      String[] f = s.split("\\|", -1);
      if (f.length != 5) {
        return null;
      }
      // The constructor throws on an unknown type, and the catch below turns that into null.
      Deck d = new Deck(Long.parseLong(f[0]), Integer.parseInt(f[1]));
      // One move the rules refuse rejects the whole save.
      for (int[] m : parseMoves(f[4])) {
        if (!d.apply(m)) {
          return null;
        }
      }
      // Parsed only to validate it: a malformed solution throws, and the load returns null.
      parseMoves(f[3]);
      d.time = Integer.parseInt(f[2]);
      d.solution = f[3].isEmpty() ? null : f[3];
      return d;
    }
    catch (Throwable t) {
      return null;
    }
  }
}
