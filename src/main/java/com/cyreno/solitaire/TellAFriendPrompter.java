/*
 * Reuses AppRater's timing and dialog with its own message and button. Acceptance hands over to
 * Solitaire.appInstance.tellFriends with a null argument.
 */
package com.cyreno.solitaire;

import android.content.Context;

/**
 * Asks the player to tell friends, counting the prompts shown (tafp) and accepted (tafs).
 */
public class TellAFriendPrompter extends AppRater {
  public TellAFriendPrompter(Context context, int days, int launches, int sigEvents) {
    super(context, days, launches, sigEvents);
  }

  @Override
  protected void showPrompt() {
    Solitaire.tafp++;
    prompt(R.string.tellMessage, R.string.yes);
  }

  @Override
  protected void accepted() {
    Solitaire.tafs++;
    // With no app instance nothing is shared, though tafs has already been counted.
    if (Solitaire.appInstance != null) {
      Solitaire.appInstance.tellFriends(null);
    }
  }
}
