/*
 * Replaces the activity's content view with the win layout and fills it from the deck and the
 * stored alias. onAliasChanged can also be called on its own after the alias changes, provided the
 * win layout is still the content view, since it looks the view up each time.
 */
package com.cyreno.solitaire;

import android.content.Context;
import android.widget.TextView;

/**
 * The win screen: deal number, alias and its buttons (layout wingame, whose android:onClick
 * handlers are Solitaire's).
 */
public class WinGame {
  private final Solitaire activity;
  private final Deck      deck;

  public WinGame(Solitaire activity, Deck deck) {
    this.activity = activity;
    this.deck = deck;
    layoutViews();
  }

  public void layoutViews() {
    activity.setContentView(R.layout.wingame);
    ((TextView) activity.findViewById(R.id.winDeal)).setText("Deal #" + deck.number);
    // The winHow button is enabled only when the deck carries a solution.
    activity.findViewById(R.id.winHow).setEnabled(deck.solution != null);
    onAliasChanged();
  }

  public void onAliasChanged() {
    // With no stored alias, the label ends after the colon.
    String alias = activity.getSharedPreferences("MWSolitaire", Context.MODE_PRIVATE).getString("Alias", "");
    ((TextView) activity.findViewById(R.id.winAlias)).setText(activity.getString(R.string.alias) + ": " + alias);
  }
}
