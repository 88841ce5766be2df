/*
 * Robolectric tests of the options screen: a toolbar click must start the Preferences activity,
 * its lists must show the values already in Solitaire.settings, and pausing it must copy edited
 * values back into those settings and the running view. The options helper does the click, checks
 * the started intent and builds that activity, so each test first runs Game.start to get the main
 * Solitaire activity. Further tests check that the back key undoes only while BackUndo is on, and
 * cover the statistics reset and alias entries.
 */
package com.cyreno.solitaire;

import static org.junit.Assert.*;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
  /**
   * Toolbar child 6 is the options button; the intent it starts must name Preferences and is then
   * used to build and set up that activity, so the screen reads the settings as they stand at that
   * moment.
   */
  private ActivityController<Preferences> options(Solitaire a) {
    Solitaire.mwview.getToolbar().getChildAt(6).performClick();
    Intent i = Shadows.shadowOf(a).getNextStartedActivity();
    assertEquals(Preferences.class.getName(), i.getComponent().getClassName());
    return Robolectric.buildActivity(Preferences.class, i).setup();
  }

  @Test
  public void optionsShowAndApplySettings() {
    Solitaire a = Game.start();
    SharedPreferences s = Solitaire.settings;
    // Stored before the screen opens, so its list must show "2" and not a default.
    s.edit().putInt("AnimationsAndSounds", 2).commit();
    ActivityController<Preferences> c = options(a);
    Preferences p = c.get();
    assertEquals("2", ((ListPreference) p.findPreference("animationsAndSoundsPref")).getValue());
    // cardFacePref is never set in this test, so STD_BOLD must come from the settings as
    // Game.start leaves them.
    assertEquals("STD_BOLD", ((ListPreference) p.findPreference("cardFacePref")).getValue());
    // The edits go straight into the default preferences, bypassing the widgets; only the pause
    // below carries them into Solitaire.settings.
    PreferenceManager.getDefaultSharedPreferences(p).edit().putBoolean("backUndoCheckBox", true)
        .putString("animationsAndSoundsPref", "0").putString("cardFacePref", "CLS").commit();
    // Every assertion after this line depends on the pause having applied the screen's values.
    c.pause();
    assertTrue(s.getBoolean("Fullscreen", false) && s.getBoolean("AutoHints", false));
    assertTrue(s.getBoolean("BackUndo", false));
    assertEquals(0, s.getInt("AnimationsAndSounds", 1));
    // Level 0 for animations and sounds must also turn the separate Sounds flag off.
    assertFalse(s.getBoolean("Sounds", true));
    assertEquals("CLS", s.getString("cfValue", ""));
    assertTrue(Solitaire.mwview.backUndo && MWView.isClassic);
    // Choosing CLS must switch the view to classic faces and set the portrait card width to
    // XLARGECARDWIDTH.
    assertEquals(Solitaire.XLARGECARDWIDTH, Solitaire.cardFacePortrait);
    a.play();
    // The first item of the Play dialog must start a game that is not left dealing, since
    // animations are now at 0.
    Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    assertFalse(Solitaire.mwview.isDealing());
  }

  @Test
  public void backUndoesOnlyWithBackUndo() {
    Solitaire a = Game.start();
    Deck d = Solitaire.mwview.deck;
    // One tap on the stock draws a card, taking it from 24 to 23.
    Game.tap(Deck.STOCK, 0);
    assertEquals(23, d.piles.get(Deck.STOCK).size());
    String drawn = d.save();
    a.onBackPressed();
    // With BackUndo still off, the back press must leave the saved deck exactly as it was after
    // the draw.
    assertEquals(drawn, d.save());
    Solitaire.settings.edit().putBoolean("BackUndo", true).commit();
    // newSettings rereads the committed flag into the running game, so the second back press must
    // put the drawn card back.
    Solitaire.newSettings();
    a.onBackPressed();
    assertEquals(24, d.piles.get(Deck.STOCK).size());
  }

  @Test
  public void resetStatisticsAndAlias() {
    Solitaire a = Game.start();
    ActivityController<Preferences> c = options(a);
    // After the main activity pauses, the stored Played count must read 1; the reset below is
    // checked against that value.
    Game.controller.pause();
    assertEquals(1, Solitaire.settings.getInt("Played", 0));
    Preferences p = c.get();
    // The reset must zero the in-memory count and also remove the stored key, not write 0 into it.
    p.findPreference("resetStats").performClick(p.getPreferenceScreen());
    assertEquals(0, Solitaire.mwview.stats.played);
    assertFalse(Solitaire.settings.contains("Played"));
    p.findPreference("alias").performClick(p.getPreferenceScreen());
    // The alias entry sets expectingPause and then starts AliasConfig.
    assertTrue(Preferences.expectingPause);
    Intent i = Shadows.shadowOf(p).getNextStartedActivity();
    assertEquals(AliasConfig.class.getName(), i.getComponent().getClassName());
  }
}
