/*
 * Builds and manages the win popup over the table. showCongrats inflates it from the app's
 * Activity, fills in the deal number and the score, time and moves against the bests, and attaches
 * it. show and hide add or remove the kept view and set the alpha of the shared congratsDim
 * background, so the popup can be taken off and put back without rebuilding. dismissCongrats drops
 * the view and any pending blinks, since the blinks post to the same handler.
 */
package com.cyreno.solitaire;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

/**
 * The popup shown over the table after a win. It is inflated with the Activity so that the
 * buttons' android:onClick handlers reach Solitaire.
 */
public class Congratulations {
  private final int     densityDpi;
  private View          popup;
  private final Handler handler = new Handler();

  public Congratulations(Context context, int densityDpi) {
    this.densityDpi = densityDpi;
  }

  public void showCongrats(int wonScore, int bestScore, int wonTime, int bestTime, int wonMoves, int bestMoves, Deck dk,
      String title, boolean onLB) {
    // Clears any earlier popup and its blinks first, so only one popup is ever attached.
    dismissCongrats();
    popup = Solitaire.appInstance.getLayoutInflater().inflate(R.layout.congrats, null);
    ((TextView) popup.findViewById(R.id.congratsTitle)).setText(title);
    ((TextView) popup.findViewById(R.id.congratsText)).setText("Deal #" + dk.number + "\nScore: " + wonScore
        + "   Best: " + bestScore + "\nTime: " + MWView.formatTime(wonTime) + "   Best: " + MWView.formatTime(bestTime)
        + "\nMoves: " + wonMoves + "   Best: " + bestMoves + (onLB ? "\nYour score went to the leaderboard." : ""));
    show(true);
  }

  /**
   * Puts a kept popup back over the table, with the table dimmed when dim is set.
   */
  public void show(boolean dim) {
    ViewGroup main = Solitaire.appInstance == null ? null : Solitaire.appInstance.getViewGroup();
    // Does nothing without a popup or a view group, or when the popup is already attached, so
    // repeated calls never add it twice.
    if (popup == null || main == null || popup.getParent() != null) {
      return;
    }
    // The offsets scale with density: at 320 dpi the margin is 40 px and the popup sits at (40,
    // 80).
    int margin = densityDpi / 8;
    main.addView(popup, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT, margin, margin * 2));
    if (dim && Solitaire.congratsDim != null) {
      Solitaire.congratsDim.getBackground().setAlpha(160);
    }
  }

  /**
   * Takes the popup off the screen and keeps it for show.
   */
  public void hide() {
    if (popup != null && popup.getParent() != null) {
      ((ViewGroup) popup.getParent()).removeView(popup);
    }
    if (Solitaire.congratsDim != null) {
      Solitaire.congratsDim.getBackground().setAlpha(0);
    }
  }

  public void dismissCongrats() {
    hide();
    handler.removeCallbacksAndMessages(null);
    popup = null;
  }

  public void congratsDone(View v) {
    dismissCongrats();
  }

  /**
   * Blinks the Winning button a few times while the popup shows.
   */
  public void startFlashingWinningButton() {
    if (popup == null) {
      return;
    }
    final View button = popup.findViewById(R.id.congratsWinning);
    handler.removeCallbacksAndMessages(null);
    // Six steps 300 ms apart alternate the alpha between 0.3 and 1, ending at full alpha at 1.8 s.
    for (int i = 1; i <= 6; i++) {
      final float alpha = i % 2 == 0 ? 1f : 0.3f;
      handler.postDelayed(() -> button.setAlpha(alpha), i * 300);
    }
  }
}
