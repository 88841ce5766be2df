/*
 * Builds a horizontal bar of seven equally wide buttons, in constructor order, each wired to one
 * ToolbarListener method. The Google button is kept so its alpha can follow the connection state.
 */
package com.cyreno.solitaire;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * One button a command. A click clears the message line, then calls the listener.
 */
public class Toolbar extends LinearLayout {
  private Button google;

  public Toolbar(Context context, final ToolbarListener listener) {
    super(context);
    setOrientation(HORIZONTAL);
    add(R.string.play, () -> listener.play());
    add(R.string.undo, () -> listener.undo());
    add(R.string.hint, () -> listener.hints());
    add(R.string.auto, () -> listener.autoComplete());
    add(R.string.winning, () -> listener.winning());
    // This is the sixth child, index 5; tests find it by that position, so reordering the add
    // calls moves it.
    google = add(R.string.google, () -> listener.google());
    add(R.string.options, () -> listener.settings());
    // The connection is read only once here; later changes need a call to
    // setGoogleButtonGrayedOut.
    setGoogleButtonGrayedOut(Solitaire.playServices == null || !Solitaire.playServices.isConnected());
  }

  private Button add(int text, final Runnable command) {
    Button b = new Button(getContext());
    b.setText(text);
    b.setTextSize(10);
    b.setAllCaps(false);
    b.setPadding(0, 0, 0, 0);
    b.setOnClickListener(v -> {
      Solitaire.resetMsg();
      command.run();
    });
    // A width of 0 with weight 1 splits the row evenly among the buttons, whatever the length of
    // their text.
    addView(b, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    return b;
  }

  /**
   * Dims the Google button while not connected. It stays clickable: its screen is where one signs
   * in.
   */
  public void setGoogleButtonGrayedOut(boolean grayed) {
    // Alpha 0.4 dims the button and 1 restores it; only the look changes, not the click handling.
    google.setAlpha(grayed ? 0.4f : 1f);
  }
}
