/*
 * Runs the win animation as a small physics loop. start copies the cards in leaving order and
 * resets state. Each tick may launch one more card, applies gravity to every flying card, bounces
 * it off the floor and drops it once it is past either side. The caller reads flying and launched
 * between ticks to draw.
 */
package com.cyreno.solitaire;

import java.util.ArrayList;
import java.util.List;

/**
 * The win animation: cards leave the foundations one after another and fall across the screen,
 * bouncing off the bottom. MWView ticks it and draws the flying cards.
 */
public class AnimationManager {
  /** Cards in flight: {card, x, y, dx, dy}. */
  public final List<float[]> flying  = new ArrayList<float[]>();
  /** Cards launched so far. */
  public int                 launched;
  private List<float[]>      waiting = new ArrayList<float[]>();
  private int                width;
  private int                height;
  private int                cardW;
  private int                cardH;
  private int                ticks;

  /**
   * cards: {card, x, y} in the order they leave.
   */
  public void start(List<float[]> cards, int width, int height, int cardW, int cardH) {
    stop();
    waiting = new ArrayList<float[]>(cards);
    this.width = width;
    this.height = height;
    this.cardW = cardW;
    this.cardH = cardH;
  }

  /**
   * One frame. Returns false when every card has left the screen.
   */
  public boolean tick() {
    // A card launches only on every fourth tick, and only while unlaunched cards remain.
    if (ticks++ % 4 == 0 && launched < waiting.size()) {
      float[] c = waiting.get(launched++);
      // Direction alternates and speed varies with the count after the increment: the 1st card
      // gets dx -(3+1) = -4, the 2nd +5 and the 5th -3.
      float dx = (launched % 2 == 0 ? 1 : -1) * (3 + launched % 5);
      flying.add(new float[] { c[0], c[1], c[2], dx, 0 });
    }
    // Walks backwards so that remove(i) does not skip the card after it.
    for (int i = flying.size() - 1; i >= 0; i--) {
      float[] c = flying.get(i);
      c[4] += 1.5f;
      c[1] += c[3];
      c[2] += c[4];
      if (c[2] + cardH > height) {
        c[2] = height - cardH;
        // The vertical speed is reversed and damped, so each bounce is lower: dy 20 comes back as
        // -15.
        c[4] = -c[4] * 0.75f;
      }
      if (c[1] + cardW < 0 || c[1] > width) {
        flying.remove(i);
      }
    }
    return launched < waiting.size() || !flying.isEmpty();
  }

  public void stop() {
    flying.clear();
    waiting.clear();
    launched = 0;
    ticks = 0;
  }
}
