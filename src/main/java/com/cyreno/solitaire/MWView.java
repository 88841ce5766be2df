/*
 * Runs one game on screen. All timed work (clock, auto hints, dealing, auto-complete, win
 * animation, solution replay) is a Runnable posted on one Handler, so pause, terminate and the
 * stop paths cancel it by removal. A tap is mapped to a pile and card through the same pileX and
 * cardY used for drawing, then sent to Deck, and moved refreshes the display and detects a win.
 * While a solution plays, the real game waits in savedDeck and comes back afterwards.
 */
package com.cyreno.solitaire;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The table: draws the game, takes taps, and runs the clock, hints, dealing, auto-complete, the
 * win and the replay of a solution. Above it sit the toolbar, the labels line, the message line
 * and the solution's Stop control.
 */
public class MWView extends View {
  /**
   * Static; drawCard reads it to choose serif instead of bold text.
   */
  public static boolean       isClassic;

  public Deck                 deck;

  public Stats                stats;

  public boolean              backUndo;

  /**
   * True while completeTask is moving cards; taps, undo and new auto-complete requests are refused
   * meanwhile.
   */
  public boolean              completing;

  /**
   * Indexed by Deck.suit, one character per suit.
   */
  private static final String SUITS      = "\u2663\u2666\u2665\u2660";

  private static final String[] RANKS    = { "A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K" };

  private final Handler       handler    = new Handler();

  private final Paint         paint      = new Paint(Paint.ANTI_ALIAS_FLAG);

  private final RectF         rect       = new RectF();

  private Solitaire           activity;

  private LinearLayout        bar;

  private Toolbar             toolbar;

  private TextView            labels;

  private TextView            msg;

  private Button              stop;

  private int                 cardW;

  private int                 cardH;

  /**
   * The highlighted move as {from, index, to}, or null when none is shown.
   */
  private int[]               hint;

  private boolean             autoHints;

  private boolean             animations;

  private boolean             sounds;

  /**
   * Whether the last win set a new best; it chooses the popup title.
   */
  private boolean             wonBest;

  /**
   * True from the start of the win animation until killWinningAnimation opens the popup.
   */
  private boolean             animating;

  /**
   * Created on the first foundation beep and released in terminate.
   */
  private ToneGenerator       tone;

  /** Tableau cards shown while dealing, 28 when the deal is done. */
  private int                 dealt      = 28;

  /** The game put aside while its solution plays. */
  private Deck                savedDeck;

  /**
   * The solution moves being replayed; replayStep is the next one to apply.
   */
  private List<int[]>         replayMoves;

  private int                 replayStep;

  /**
   * Games dealt and won since the last analyticsEnd, which logs and zeroes them.
   */
  private int                 gamesPlayed;

  private int                 gamesWon;

  private boolean             multiplayer;

  private boolean             multiDealtFirstHand;

  public MWView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Adds the toolbar, labels, message line and the hidden Stop control to main, then restores the
   * saved game or deals a new one.
   */
  public void setMain(ViewGroup main, int cardW, int cardH, Solitaire activity) {
    this.activity = activity;
    this.cardW = cardW;
    this.cardH = cardH;
    bar = new LinearLayout(activity);
    bar.setOrientation(LinearLayout.VERTICAL);
    toolbar = new Toolbar(activity, activity);
    bar.addView(toolbar);
    labels = new TextView(activity);
    labels.setTextColor(Color.WHITE);
    bar.addView(labels);
    msg = new TextView(activity);
    msg.setTextColor(Color.YELLOW);
    bar.addView(msg);
    stop = new Button(activity);
    stop.setText(R.string.stop);
    stop.setVisibility(View.GONE);
    stop.setOnClickListener(v -> endSolution());
    bar.addView(stop);
    main.addView(bar, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0));
    // Stats must exist before any deal, because deal increments stats.played.
    stats = new Stats(Solitaire.settings);
    // Runs after activity is set, because it calls activity.setFullscreen.
    newSettings();
    // A missing or unreadable saved game gives null, and a fresh draw-one deal numbered below
    // 1000000 replaces it.
    deck = Deck.load(Solitaire.settings.getString("Game", ""));
    if (deck == null) {
      deal(new Deck(new Random().nextInt(1000000), Deck.DRAW_ONE));
    }
    refreshLabels();
    resume();
  }

  public static String formatTime(int seconds) {
    // Minutes and zero-padded seconds: 125 gives "2:05". Minutes are not capped, so 3725 gives
    // "62:05".
    return seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60;
  }

  private final Runnable clockTask    = this::clockTick;

  private final Runnable autoHintTask = () -> {
    if (!deck.isWon()) {
      hints();
    }
  };

  private final Runnable dealTask     = this::dealTick;

  private final Runnable completeTask = this::completeTick;

  private final Runnable animTask     = this::animTick;

  private final Runnable replayTask   = this::replayTick;

  private void clockTick() {
    // Time counts only in normal play, but the task always reposts itself, so it runs until pause
    // or terminate removes it.
    if (!deck.isWon() && !isDealing() && !playingSolution()) {
      deck.time++;
      refreshLabels();
    }
    handler.postDelayed(clockTask, 1000);
  }

  private void dealTick() {
    // Every 40 ms one more tableau card appears, so all 28 take about 1.1 s.
    dealt++;
    invalidate();
    if (isDealing()) {
      handler.postDelayed(dealTask, 40);
    }
  }

  private void completeTick() {
    // The next step is posted before moved, so a win inside moved reaches won, which removes it
    // again.
    if (deck.autoStep()) {
      handler.postDelayed(completeTask, 100);
      moved(true);
    }
    else {
      completing = false;
    }
  }

  private void animTick() {
    if (Solitaire.animationManager.tick()) {
      invalidate();
      handler.postDelayed(animTask, 30);
    }
    else {
      killWinningAnimation();
    }
  }

  private void replayTick() {
    if (replayStep < replayMoves.size()) {
      // Each stored move is applied as it comes; a refused move is not reported.
      deck.apply(replayMoves.get(replayStep++));
      refreshLabels();
      invalidate();
      handler.postDelayed(replayTask, 500);
    }
    else {
      endSolution();
    }
  }

  /**
   * Stops only the clock and auto hints; dealing, completion, animation and replay go on.
   */
  public void pause() {
    handler.removeCallbacks(clockTask);
    handler.removeCallbacks(autoHintTask);
  }

  /**
   * The clock task is removed first, so repeated resumes never leave two clocks running.
   */
  public void resume() {
    handler.removeCallbacks(clockTask);
    handler.postDelayed(clockTask, 1000);
    resetAutoHintTimer();
  }

  public void terminate() {
    handler.removeCallbacksAndMessages(null);
    if (tone != null) {
      tone.release();
    }
  }

  public void saveGame() {
    // During a replay the real game is in savedDeck, so that game is the one saved.
    Deck d = savedDeck != null ? savedDeck : deck;
    Solitaire.settings.edit().putString("Game", d.save()).putInt("CurrentScore", d.score).putInt("Moves", d.moves)
        .putInt("Time", d.time).commit();
  }

  public void refreshStats() {
    stats = new Stats(Solitaire.settings);
  }

  public void newSettings() {
    SharedPreferences s = Solitaire.settings;
    autoHints = s.getBoolean("AutoHints", true);
    backUndo = s.getBoolean("BackUndo", false);
    // AnimationsAndSounds 0 turns off both; sounds also need the Sounds setting.
    animations = s.getInt("AnimationsAndSounds", 1) != 0;
    sounds = animations && s.getBoolean("Sounds", true);
    activity.setFullscreen(s.getBoolean("Fullscreen", false));
    if (s.contains(Solitaire.CARD_FACE_VALUE)) {
      Solitaire.chooseCardFace(s.getString(Solitaire.CARD_FACE_VALUE, Solitaire.STANDARD_BOLD_CF));
    }
    resetAutoHintTimer();
    invalidate();
  }

  /**
   * Copies the settings to the default preferences under the Preferences screen's keys.
   */
  public void saveGamePrefs() {
    SharedPreferences s = Solitaire.settings;
    PreferenceManager.getDefaultSharedPreferences(activity).edit()
        .putBoolean("fullscreenCheckBox", s.getBoolean("Fullscreen", false))
        .putBoolean("autoHintsCheckBox", s.getBoolean("AutoHints", true))
        .putBoolean("backUndoCheckBox", s.getBoolean("BackUndo", false))
        .putString("animationsAndSoundsPref", Integer.toString(s.getInt("AnimationsAndSounds", 1)))
        .putString("cardFacePref", s.getString(Solitaire.CARD_FACE_VALUE, Solitaire.STANDARD_BOLD_CF)).commit();
  }

  public void syncSize() {
    requestLayout();
    invalidate();
  }

  public void refreshLabels() {
    if (labels != null && deck != null) {
      labels.setText("Score: " + deck.score + "   Time: " + formatTime(deck.time) + "   Moves: " + deck.moves);
    }
  }

  public void resetMsg() {
    msg.setText("");
  }

  private void showMsg(String text) {
    msg.setText(text);
  }

  public static void showPlayVegas() {
    MWView v = Solitaire.mwview;
    if (v != null && v.deck != null && v.deck.type == Deck.VEGAS) {
      v.showMsg("Vegas: $" + v.deck.score);
    }
  }

  public Toolbar getToolbar() {
    return toolbar;
  }

  public void bringToolbarToFront() {
    bar.bringToFront();
  }

  public void bringSolutionControlsToFront() {
    bar.bringToFront();
    stop.bringToFront();
  }

  public int getCardW() {
    return cardW;
  }

  public int getCardH() {
    return cardH;
  }

  public boolean isHardwareAccelerationEnabled() {
    return isHardwareAccelerated();
  }

  public boolean isDealing() {
    return dealt < 28;
  }

  public boolean playingSolution() {
    return savedDeck != null;
  }

  public boolean isMultiplayer() {
    return multiplayer;
  }

  public boolean multiHasDealtFirstHand() {
    return multiDealtFirstHand;
  }

  public void endMultiplayer(boolean finished) {
    multiplayer = false;
    multiDealtFirstHand = false;
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 10101 && resultCode != Activity.RESULT_OK) {
      endMultiplayer(false);
    }
  }

  public void aliasChanged() {
    activity.winGameAliasChanged();
  }

  /**
   * Logs the games played and won since the app came to the front, then zeroes the counts.
   */
  public void analyticsEnd() {
    Map<String, String> parms = new HashMap<String, String>();
    parms.put("Played", String.valueOf(gamesPlayed));
    parms.put("Won", String.valueOf(gamesWon));
    Solitaire.logEvent("Games", parms);
    gamesPlayed = 0;
    gamesWon = 0;
  }

  /**
   * Draw one, Draw three, Vegas, and a Winning deal when allowed and one is stored.
   */
  public void askDealType() {
    // Solutions holds newline-separated "number type moves" entries written by won. With nothing
    // stored, the split yields a single empty entry, so an empty solutions[0] means there are
    // none.
    final String[] solutions = Solitaire.settings.getString("Solutions", "").split("\n");
    boolean winning = Solitaire.winDealOK() && solutions[0].length() > 0;
    String[] items = { "Draw one", "Draw three", "Vegas", "Winning deal" };
    new AlertDialog.Builder(activity).setTitle(R.string.play)
        .setItems(Arrays.copyOf(items, winning ? 4 : 3), (d, which) -> {
          if (which < 3) {
            deal(new Deck(new Random().nextInt(1000000), which));
          }
          else {
            // A stored entry is picked at random, and its move list becomes the new deck's
            // solution.
            String[] f = solutions[new Random().nextInt(solutions.length)].split(" ");
            Deck dk = new Deck(Long.parseLong(f[0]), Integer.parseInt(f[1]));
            dk.solution = f[2];
            deal(dk);
          }
        }).show();
  }

  private void deal(Deck d) {
    // Any game held during a replay is restored and a running auto-complete is cancelled before
    // the new deck replaces it.
    endSolution();
    handler.removeCallbacks(completeTask);
    completing = false;
    deck = d;
    hint = null;
    stats.played++;
    gamesPlayed++;
    // Starts at 0 to run the deal animation, or at 28 to show the whole layout at once.
    dealt = animations ? 0 : 28;
    handler.removeCallbacks(dealTask);
    if (animations) {
      handler.postDelayed(dealTask, 40);
    }
    refreshLabels();
    resetMsg();
    showPlayVegas();
    invalidate();
  }

  public void undo() {
    // Refused while a solution plays, cards auto-complete or the deal animates, since those tasks
    // keep stepping the deck or the display.
    if (!playingSolution() && !completing && !isDealing() && deck.undo()) {
      hint = null;
      refreshLabels();
      showPlayVegas();
      invalidate();
    }
  }

  public void hints() {
    hint = deck.hint();
    if (hint == null) {
      showMsg("No more moves");
    }
    invalidate();
  }

  public void stopHintsIfActive() {
    if (hint != null) {
      hint = null;
      invalidate();
    }
  }

  public void resetAutoHintTimer() {
    handler.removeCallbacks(autoHintTask);
    if (autoHints) {
      // An auto hint appears after 20 s without a move; each move restarts the wait.
      handler.postDelayed(autoHintTask, 20000);
    }
  }

  /**
   * Moves one card a tick to the foundations once every card is face up and stock and waste are
   * empty.
   */
  public void autoComplete(boolean asked) {
    if (deck.canAutoComplete() && !completing && !playingSolution()) {
      completing = true;
      // Posted rather than run inline, so the steps go through completeTick at 100 ms intervals.
      handler.post(completeTask);
    }
    else if (asked && !completing) {
      showMsg("Auto-complete is possible once every card is face up and the stock is empty");
    }
  }

  /**
   * After any move: hint cleared, beep for a card to a foundation, labels, and the win.
   */
  private void moved(boolean toFoundation) {
    hint = null;
    resetAutoHintTimer();
    if (toFoundation && sounds) {
      try {
        if (tone == null) {
          // Volume 60 of 100 on the music stream; a failure to create or play the tone is ignored.
          tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 60);
        }
        tone.startTone(ToneGenerator.TONE_PROP_BEEP, 80);
      }
      catch (Throwable t) {
        // ignore
      }
    }
    refreshLabels();
    showPlayVegas();
    invalidate();
    // The win is counted only outside a solution replay.
    if (deck.isWon() && !playingSolution()) {
      won();
    }
  }

  /**
   * Keeps the statistics and the solution, counts the prompts' events, then plays the win
   * animation, or shows the congratulations at once with animations off.
   */
  private void won() {
    handler.removeCallbacks(completeTask);
    completing = false;
    gamesWon++;
    wonBest = stats.gameWon(deck.score, deck.time, deck.moves);
    stats.updateAchievementsAndLeaderboards(wonBest);
    stats.save(Solitaire.settings);
    // The winning move list becomes this deal's solution and is appended to Solutions as "number
    // type moves". Only the 20 newest entries are kept.
    deck.solution = deck.historyString();
    String entry = deck.number + " " + deck.type + " " + deck.solution;
    List<String> list = new ArrayList<String>(Arrays.asList(Solitaire.settings.getString("Solutions", "").split("\n")));
    // Removes the empty entry that a blank setting splits into.
    list.remove("");
    list.add(entry);
    Solitaire.settings.edit().putString("Solutions", String.join("\n", list.subList(Math.max(0, list.size() - 20),
        list.size()))).commit();
    if (Solitaire.appRater != null) {
      Solitaire.appRater.significantEvent();
    }
    if (Solitaire.friendPrompter != null) {
      Solitaire.friendPrompter.significantEvent();
    }
    if (animations) {
      List<float[]> cards = new ArrayList<float[]>();
      // Queued king row first, down to the aces, taking the four foundations in turn, so each
      // foundation's visible top leaves in order. After a win each foundation holds exactly 13
      // cards.
      for (int r = 12; r >= 0; r--) {
        for (int f = 0; f < 4; f++) {
          cards.add(new float[] { deck.piles.get(Deck.FOUNDATION + f).get(r), pileX(Deck.FOUNDATION + f), top() });
        }
      }
      Solitaire.animationManager.start(cards, getWidth(), getHeight(), cardW, cardH);
      // Blocking taps keeps play from changing the table until killWinningAnimation clears it.
      Solitaire.blocked = true;
      animating = true;
      handler.post(animTask);
    }
    else {
      showCongratsScreen();
    }
  }

  /**
   * Ends the win animation and opens the congratulations.
   */
  public void killWinningAnimation() {
    handler.removeCallbacks(animTask);
    Solitaire.blocked = false;
    // Only the first call after a win stops the manager and opens the popup; later calls just
    // clear the block.
    if (animating) {
      animating = false;
      Solitaire.animationManager.stop();
      invalidate();
      showCongratsScreen();
    }
  }

  public void showCongratsScreen() {
    boolean onLB = Solitaire.playServices != null && Solitaire.playServices.isConnected();
    activity.showCongrats(deck.score, stats.bestScore, deck.time, stats.bestTime, deck.moves, stats.bestMoves, deck,
        wonBest ? "New best score!" : "You won!", onLB);
  }

  public void askWinning() {
    new AlertDialog.Builder(activity).setMessage("Show the win screen?").setPositiveButton(R.string.yes, (d, w) -> {
      // The button block is lifted on any answer and on cancel.
      activity.blockWinningButton = false;
      activity.winning(null);
    }).setNegativeButton(android.R.string.no, (d, w) -> activity.blockWinningButton = false)
        .setOnCancelListener(d -> activity.blockWinningButton = false).show();
  }

  /**
   * Replays the deal's solution from its start, one move a half second; the game comes back at
   * its end or on Stop.
   */
  public void playSolution() {
    if (deck.solution == null) {
      showMsg("No solution for this deal");
      return;
    }
    if (playingSolution()) {
      return;
    }
    savedDeck = deck;
    // The replay starts from a fresh deal of the same number and type, leaving the real game
    // untouched in savedDeck.
    deck = new Deck(savedDeck.number, savedDeck.type);
    replayMoves = Deck.parseMoves(savedDeck.solution);
    replayStep = 0;
    hint = null;
    stop.setVisibility(View.VISIBLE);
    bringSolutionControlsToFront();
    refreshLabels();
    invalidate();
    handler.postDelayed(replayTask, 500);
  }

  private void endSolution() {
    handler.removeCallbacks(replayTask);
    if (savedDeck != null) {
      deck = savedDeck;
      savedDeck = null;
    }
    stop.setVisibility(View.GONE);
    refreshLabels();
    invalidate();
  }

  private float gap() {
    // Seven columns with eight equal gaps: width 720 and cardW 90 give a gap of 11.25.
    return (getWidth() - 7 * cardW) / 8f;
  }

  private float top() {
    return (bar == null ? 0 : bar.getBottom()) + gap();
  }

  /** Left edge of a pile: stock, waste, then the foundations over the last four columns. */
  float pileX(int pile) {
    // Stock and waste take columns 0 and 1, column 2 stays empty, the foundations take 3 to 6 and
    // the tableau piles 0 to 6.
    int col = pile < Deck.FOUNDATION ? pile : pile < Deck.TABLEAU ? pile + 1 : pile - Deck.TABLEAU;
    return gap() + col * (cardW + gap());
  }

  /** Top edge of card index of a pile; tableau cards fan down, face-down ones closer. */
  float cardY(int pile, int index) {
    if (pile < Deck.TABLEAU) {
      return top();
    }
    int n = deck.piles.get(pile).size();
    int down = deck.down[pile];
    float y = top() + cardH + gap();
    // Face-down cards take half a step, so a pile spans n - down + down/2 steps. The step is
    // capped at a quarter card height and shrinks to fit. With cardH 120, 600 px below the tableau
    // top, 3 down and 4 up: min(30, 480/5.5) = 30, so index 5 sits at 3*15 + 2*30 = 105 px down.
    float step = Math.min(cardH / 4f, (getHeight() - y - cardH) / Math.max(1, n - down + down / 2f));
    return y + Math.min(index, down) * step / 2 + Math.max(0, index - down) * step;
  }

  /** Order in which a tableau card comes out of the deal, row by row. */
  private static int dealOrder(int pile, int index) {
    // Cards appear row by row. Row k holds 7 - k cards, so the rows before it hold 7k - k(k-1)/2,
    // plus the column within the row. The last pile's second card is 7 + 5 = 12.
    return index * 7 - index * (index - 1) / 2 + pile - Deck.TABLEAU - index;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Acts only on the finger lifting, and only when no animation, replay, deal or completion is
    // running.
    if (event.getAction() == MotionEvent.ACTION_UP && !Solitaire.blocked && !playingSolution() && !isDealing()
        && !completing && deck != null) {
      tap(event.getX(), event.getY());
    }
    // Always consumes the event, which keeps the later up action coming to this view.
    return true;
  }

  private void tap(float x, float y) {
    for (int p = 0; p < Deck.PILES; p++) {
      // Only x picks the column. Stock and waste share columns with the first two tableau piles,
      // so y decides between them.
      if (x < pileX(p) || x > pileX(p) + cardW) {
        continue;
      }
      List<Integer> pile = deck.piles.get(p);
      if (p == Deck.STOCK && y >= top() && y <= top() + cardH) {
        if (deck.draw()) {
          moved(false);
        }
        return;
      }
      // Searches from the top card down, so the uppermost overlapping face-up card wins. Face-down
      // cards are never tapped, and the first hit ends the tap even with no legal move.
      for (int i = pile.size() - 1; i >= deck.down[p]; i--) {
        if (y >= cardY(p, i) && y <= cardY(p, i) + cardH) {
          int to = deck.findMove(p, i);
          if (to >= 0 && deck.move(p, i, to)) {
            // findMove tries foundations first, so a destination below TABLEAU is always a
            // foundation and earns the beep.
            moved(to < Deck.TABLEAU);
          }
          return;
        }
      }
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    canvas.drawColor(0xFF1B6B2A);
    if (deck == null) {
      return;
    }
    boolean animatingNow = animating && Solitaire.animationManager != null;
    for (int p = 0; p < Deck.PILES; p++) {
      List<Integer> pile = deck.piles.get(p);
      float x = pileX(p);
      // Each pile's empty outline is drawn first, under its cards.
      drawCard(canvas, -1, x, cardY(p, 0), false);
      // Stock, waste and foundations draw only their top card; tableau piles draw every card,
      // fanned.
      int from = p < Deck.TABLEAU ? pile.size() - 1 : 0;
      int size = pile.size();
      if (animatingNow && p >= Deck.FOUNDATION && p < Deck.TABLEAU) {
        // While cards fly, foundation f loses (L + 3 - f)/4 cards after L launches. Launch 1 takes
        // foundation 0's top, launch 2 foundation 1's, and launch 5 foundation 0's next card, in
        // the order won() queued them.
        size -= Math.max(0, Solitaire.animationManager.launched + 3 - (p - Deck.FOUNDATION)) / 4;
        from = size - 1;
      }
      for (int i = Math.max(0, from); i < size; i++) {
        // A tableau card shows only once the deal animation reaches its position.
        if (p < Deck.TABLEAU || dealOrder(p, i) < dealt) {
          drawCard(canvas, pile.get(i), x, cardY(p, i), i >= deck.down[p]);
        }
      }
    }
    if (hint != null) {
      paint.setStyle(Paint.Style.FILL);
      // A translucent yellow fill over the hinted move's source card.
      paint.setColor(0x80FFEB3B);
      float y = cardY(hint[0], hint[1]);
      rect.set(pileX(hint[0]), y, pileX(hint[0]) + cardW, y + cardH);
      canvas.drawRoundRect(rect, cardW / 10f, cardW / 10f, paint);
    }
    if (animatingNow) {
      for (float[] c : Solitaire.animationManager.flying) {
        drawCard(canvas, (int) c[0], c[1], c[2], true);
      }
    }
  }

  /**
   * A card as a plain rounded rectangle: light face with rank and suit, blue back, or for card -1
   * an empty pile's outline.
   */
  private void drawCard(Canvas canvas, int card, float x, float y, boolean faceUp) {
    float r = cardW / 10f;
    rect.set(x, y, x + cardW, y + cardH);
    paint.setStyle(card < 0 ? Paint.Style.STROKE : Paint.Style.FILL);
    paint.setColor(card < 0 ? 0x80FFFFFF : faceUp ? 0xFFFAFAF5 : 0xFF1E4FA8);
    canvas.drawRoundRect(rect, r, r, paint);
    if (card < 0) {
      return;
    }
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(0xFF404040);
    canvas.drawRoundRect(rect, r, r, paint);
    if (faceUp) {
      boolean landscape = getWidth() > getHeight();
      int face = landscape ? Solitaire.cardFaceLandscape : Solitaire.cardFacePortrait;
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(Deck.isRed(card) ? 0xFFD01010 : Color.BLACK);
      paint.setTypeface(isClassic ? Typeface.SERIF : Typeface.DEFAULT_BOLD);
      // The text scales with card width relative to the chosen face size, falling back to
      // MEDIUMCARDWIDTH when that is unset; a face value equal to cardW gives 26 px.
      paint.setTextSize(cardW * 26f / (face > 0 ? face : Solitaire.MEDIUMCARDWIDTH));
      // Rank and suit go in the top-left corner, with the baseline one text height below the
      // card's top.
      canvas.drawText(RANKS[Deck.rank(card)] + SUITS.charAt(Deck.suit(card)), x + r / 2,
          y + paint.getTextSize(), paint);
    }
  }
}
