/*
 * Replaces the Activity's content with the Play Games layout and wires its buttons to
 * Solitaire.playServices. checkForSupport recomputes the enabled buttons and the status text from
 * the connection state, and the sign-in and sign-out callbacks set a status suffix and then call
 * it. Achievements and Leaderboards set waiting, isWaitingForActivity reports it, and
 * onGooglePlayActivityReturn clears it.
 */
package com.cyreno.solitaire;

import android.widget.Button;
import android.widget.TextView;

/**
 * The Google Play Games screen (layout google). Done is Solitaire.googleDone.
 */
public class GooglePlay {
  private final Solitaire activity;
  private boolean         waiting;
  private String          status = "";

  public GooglePlay(Solitaire activity) {
    this.activity = activity;
    activity.setContentView(R.layout.google);
    // The lambdas read playServices when clicked, so they use whichever instance is current then.
    button(R.id.googleSignIn).setOnClickListener(v -> Solitaire.playServices.beginUserInitiatedSignIn());
    button(R.id.googleSignOut).setOnClickListener(v -> Solitaire.playServices.signOut());
    button(R.id.googleAchievements).setOnClickListener(v -> {
      waiting = true;
      Solitaire.playServices.showAchievements();
    });
    button(R.id.googleLeaderboards).setOnClickListener(v -> {
      waiting = true;
      Solitaire.playServices.showLeaderboards();
    });
    checkForSupport();
  }

  private Button button(int id) {
    return activity.findViewById(id);
  }

  /**
   * Without play services only Done stays enabled.
   */
  public void checkForSupport() {
    boolean connected = Solitaire.playServices != null && Solitaire.playServices.isConnected();
    // Sign in needs services present but not connected; the other three buttons need a connection.
    button(R.id.googleSignIn).setEnabled(Solitaire.playServices != null && !connected);
    button(R.id.googleSignOut).setEnabled(connected);
    button(R.id.googleAchievements).setEnabled(connected);
    button(R.id.googleLeaderboards).setEnabled(connected);
    ((TextView) activity.findViewById(R.id.googleStatus)).setText((Solitaire.playServices == null
        ? "Google Play Games is not available" : connected ? "Signed in" : "Not signed in") + status);
  }

  public boolean isWaitingForActivity() {
    return waiting;
  }

  public void onSignInFinished(boolean failed, boolean userInitiated, boolean cancelled) {
    // Only a user-initiated failure shows a suffix, e.g. " (sign-in cancelled)"; a failure the
    // user did not start clears it.
    status = failed && userInitiated ? (cancelled ? " (sign-in cancelled)" : " (sign-in failed)") : "";
    checkForSupport();
  }

  public void onSignOutFinished() {
    status = "";
    checkForSupport();
  }

  public void onGooglePlayActivityReturn() {
    waiting = false;
  }
}
