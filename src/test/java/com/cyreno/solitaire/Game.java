/*
 * Robolectric helpers shared by the app tests. start builds Solitaire through its setup lifecycle
 * and keeps the controller, so tests can later pause, stop or destroy it. idle advances the main
 * looper's clock, and tap sends a press on a card's position.
 */
package com.cyreno.solitaire;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Test helpers: the app started as a launcher would start it, and taps on the table.
 */
class Game {
  static ActivityController<Solitaire> controller;

  /** Starts Solitaire and runs the splash and the deal. */
  static Solitaire start() {
    controller = Robolectric.buildActivity(Solitaire.class).setup();
    idle(3000);
    return controller.get();
  }

  static void idle(long millis) {
    ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
  }

  /** A tap on card index of pile, or on the empty pile. */
  static void tap(int pile, int index) {
    MWView v = Solitaire.mwview;
    // The tap lands at the middle of the pile's width and 3 pixels below where cardY places the
    // card.
    float x = v.pileX(pile) + v.getCardW() / 2f;
    float y = v.cardY(pile, index) + 3;
    long t = SystemClock.uptimeMillis();
    // Both events share one timestamp, so the press has no length.
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
  }
}
