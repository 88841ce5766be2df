/*
 * Drives the card game's main activity. onCreate sets up crash reporting, preferences, store
 * detection, play services, ad parameters and rating prompts, and sizes the cards from the screen.
 * It then runs an animated logo splash whose last frame inflates the game layout and hands play to
 * MWView. Much state is static (appInstance, mwview, settings, adParams, card sizes), so other
 * classes reach the activity through those fields, and most static forwarders do nothing while
 * mwview is null. Lifecycle callbacks forward to AdControl and PlayServices, save the game on
 * pause, flush analytics counters on stop, and arm a process-kill timer that onStart and onResume
 * cancel. A "Running" preference is true between start and stop, so a launch that finds it still
 * true treats the last session as crashed.
 */
package com.cyreno.solitaire;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.games.achievement.Achievement;
import com.cyreno.advertising.AdControl;
import com.cyreno.advertising.AdParams;
import com.cyreno.advertising.MWActivity;
import com.quest.info.InfoTask;
import com.thankcreate.tool.AdViewHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Solitaire extends Activity implements MWActivity, PlayServices.PlayServicesListener, ToolbarListener {
  /**
   * Selects store-dependent behaviour. When AMAZON, testPlayStorePresent reports no play store,
   * onCreate builds no PlayServices, and tellFriends uses a fixed link instead of the webAddress
   * string.
   */
  public static int           STORE                             = 0;            // 0 = MARKET, 1 = AMAZON

  public static int           cnt                               = 0;

  public static final int     MARKET                            = 0;
  public static final int     AMAZON                            = 1;

  /**
   * Preference key that holds the chosen card-face code (one of the four *_CF constants below).
   * Whether this key exists decides if determineCardSize derives a face size or just applies the
   * stored one.
   */
  public static final String  CARD_FACE_VALUE                   = "cfValue";

  public static final String  CLASSIC_CF                        = "CLS";

  public static final String  CLASSIC_BOLD_CF                   = "CLS_BOLD";

  public static final String  STANDARD_CF                       = "STD";

  public static final String  STANDARD_BOLD_CF                  = "STD_BOLD";

  public static final String  WHATS_NEW                         = "whatsnew-3";

  public static final boolean WHATS_NEW_ENABLED                 = true;

  public static final int     WHATS_NEW_VERSION                 = 3;

  /**
   * Fixed card sizes in pixels, as width/height pairs. determineCardSize copies one pair into
   * cardW/cardH on phone-sized screens, and the widths also act as face-size codes in
   * cardFacePortrait and cardFaceLandscape.
   */
  public static final int     NORMALCARDWIDTH                   = 43;

  public static final int     NORMALCARDHEIGHT                  = 64;

  public static final int     MEDIUMCARDWIDTH                   = 65;

  public static final int     MEDIUMCARDHEIGHT                  = 97;

  public static final int     SMALLCARDWIDTH                    = 31;

  public static final int     SMALLCARDHEIGHT                   = 46;

  /**
   * Passed in this order to the AppRater constructor in onCreate.
   */
  public static final int     APPRATER_NUM_DAYS                 = 2;

  public static final int     APPRATER_NUM_LAUNCHES             = 3;

  public static final int     APPRATER_NUM_SIG_EVENTS           = 5;

  /**
   * Passed in this order to the TellAFriendPrompter constructor in onCreate.
   */
  public static final int     TAFP_NUM_DAYS                     = 7;

  public static final int     TAFP_NUM_LAUNCHES                 = 14;

  public static final int     TAFP_NUM_SIG_EVENTS               = 10;

  public static final String  SERVER_NAME                       = "apps";

  /**
   * Not final: determineCardSize overwrites these. On larger screens the pair it actually uses
   * gets the computed size and the other pairs are set to 1000, so chooseCardFace and the
   * face-size comparisons see the computed XLARGE width.
   */
  public static int           LARGECARDWIDTH                    = 72;

  public static int           SMTABCARDWIDTH                    = 82;

  public static int           XLARGECARDWIDTH                   = 104;

  public static int           LARGECARDHEIGHT                   = 107;

  public static int           SMTABCARDHEIGHT                   = 122;

  public static int           XLARGECARDHEIGHT                  = 145;

  /**
   * 1000 * 60 * 15 = 900000 ms. checkWearableInfo counts a launch as caused by the watch when the
   * last wearable run is closer than this.
   */
  private static final long   WEARABLE_LAUNCH_CAUSE_CUTOFF_MILLIS = 1000 * 60 * 15; // 15 minutes
  
  /**
   * Set in onCreate when cardW equals SMALLCARDWIDTH. It locks portrait (unless overrideSmall is
   * set) and makes winning() ask through mwview instead of opening WinGame.
   */
  public static boolean       smallScreen                       = false;

  /**
   * Instance field while cardW is static. Both are set by determineCardSize and passed to
   * MWView.setMain in splashFinish.
   */
  public int                  cardH;

  public static int           cardW;

  public static int           width;

  public static int           height;

  /**
   * Hold one of the card-width constants as a code for the face size to draw, set by
   * determineCardSize or chooseCardFace(String).
   */
  public static int           cardFaceLandscape;

  public static int           cardFacePortrait;

  /**
   * Set at the start of onCreate and cleared in onDestroy. Static helpers that dereference it wrap
   * the call in try/catch and fall back when it is null.
   */
  public static Solitaire     appInstance                       = null;

  public Congratulations      congratsPopup;

  /**
   * Extra activity that processKillTask finishes along with this one. startProcessKillTimer sets
   * it and clearProcessKillTimer resets it to null.
   */
  private static Activity     processKillActivity               = null;
  private static Handler      processKillHandler                = null;

  /**
   * True from onCreate until splashFinish completes. While it is true, undo, play, hints, settings
   * and winning kill the winning animation, and google() returns at once.
   */
  public static boolean       blocked                           = false;

  public static boolean       aborting                          = false;

  /**
   * Recreated on each onCreate before the splash starts.
   */
  public static AnimationManager animationManager               = null;

  /**
   * Non-null from splashFinish until onDestroy. Because it is static, it can outlive an activity
   * instance within the same process.
   */
  public static MWView        mwview;

  public static AdParams      adParams                          = null;

  /**
   * Result of testPlayStorePresent, read through isPlayStorePresent.
   */
  public static boolean       playstore;

  private WebView             webView;

  private WinGame             winGame;

  private ViewGroup           main;

  private ImageView           logoView;

  public static TellAFriendPrompter friendPrompter;

  public static AppRater      appRater;

  /**
   * Display size captured by logoSplash. SplashTask clamps the logo width against dwidth, or
   * against minDim for one device model.
   */
  private int                 dwidth;

  private int                 dheight;

  private int                 minDim;

  /**
   * Current logo rectangle (x, y, width, height) that SplashTask grows each frame from a 1x1 point
   * at screen centre.
   */
  private int                 sx;

  private int                 sy;

  private int                 sw;

  private int                 sh;

  /**
   * Runs the splash frames. splashFinish sets it to null, and initUAEventTracking then creates a
   * fresh one.
   */
  private Handler             handler;

  /**
   * Handle on the private "MWSolitaire" preferences. onCreate assigns it before anything reads it,
   * and refreshSettings or checkNewInstall may replace it.
   */
  public static SharedPreferences settings                      = null;

  public static boolean       congratsOff                       = false;

  public static ImageView     congratsDim;

  /**
   * When true, the next onStart or onStop only forwards to adControl and returns early. It is set
   * before opening Preferences, AliasConfig or an external ad link, and onStart clears it.
   */
  private static boolean      noStartStop                       = false;

  public boolean              flurryInit;

  /**
   * Screen state captured in onStop. The next onStart uses it to decide on adParams.wakeup, and
   * onStop uses it to set needAdReinit.
   */
  private boolean             screenOnDuringOnStop;

  public AdControl            adControl;

  private GooglePlay          googlePlayScreen;

  /**
   * Counters of internal ads shown and clicked. onStop sends them as an "IAd" event and then
   * zeroes them, but only when flurryInit is set.
   */
  private int                 internalAds                       = 0;

  private int                 internalAdsClicked                = 0;

  /**
   * Counters reported by onStop as "TAFP" and "TAFS" events and then reset to zero.
   */
  public static int           tafp;

  public static int           tafs;

  /**
   * True while the share chooser from tellFriends is open, so onPause does not close the
   * congratulations popup. onResume clears it.
   */
  private boolean             tellFriends                       = false;

  private Context             context                           = this;

  /**
   * Set when the device reports the TV system feature. It keeps turnOnHardwareAcceleration from
   * setting the acceleration flag.
   */
  private boolean             tv                                = false;

  private boolean             collectCrashes                    = false;

  /**
   * Result of checkForCrash, copied into adControl in splashFinish.
   */
  private boolean             crashed;

  /**
   * True from onPause until onResume. processKillTask only kills the process while this is true.
   */
  private boolean             paused;

  /**
   * Set in onStop when the screen was on. The next onStart then re-initialises the ad networks.
   */
  private boolean             needAdReinit;
  
  private boolean             isWearableBuddyAppInstalled;
  
  private boolean             wasLaunchCausedByWearable;

  public static boolean       isNewInstall                      = false;

  public static PlayServices  playServices;

  /**
   * Set by determineCardSize when the screen gets small cards but still has a side above 320 px.
   * It keeps onCreate from forcing portrait.
   */
  private boolean             overrideSmall;

  /**
   * Set when a small-screen winning prompt is asked. While it is true, winning() does nothing.
   */
  public boolean              blockWinningButton                = false;

  /**
   * Set at the end of splashFinish. Until then onBackPressed ignores the back key.
   */
  private boolean             initialized;

  private Handler             quitHandler;

  public void testPlayStorePresent() {
    playstore = true;

    if (STORE == AMAZON) {
      playstore = false;
    }
    else {
      try {
        String myPackage = getPackageName();
        String url = "market://details?id=" + myPackage;
        Uri intentUri = Uri.parse(url);
        Intent i = new Intent(Intent.ACTION_VIEW, intentUri);
        if (!isCallable(i)) {
          playstore = false;
        }
      }
      catch (Throwable t) {
        // ignore
      }
    }
  }

  public boolean isPlayStorePresent() {
    return playstore;
  }

  /**
   * Mirrors the flag into adControl so its own start/stop handling follows the same rule. If
   * adControl does not exist yet, only the static flag changes.
   */
  public void setNoStartStop() {
    noStartStop = true;
    if (adControl != null) {
      adControl.noStartStop = noStartStop;
    }
  }

  public void setNoStartStop(boolean b) {
    noStartStop = b;
    if (adControl != null) {
      adControl.noStartStop = noStartStop;
    }
  }

  public boolean isAmazon() {
    return STORE == AMAZON;
  }

  public boolean isTV() {
    return tv;
  }

  public ViewGroup getViewGroup() {
    return main;
  }

  public boolean isSoundOn() {
    return Solitaire.settings.getBoolean("Sounds", true);
  }

  public int getInternalAdLayoutId() {
    return R.id.adLayout;
  }

  public int getInternalAdLayout() {
    return R.layout.internalad;
  }

  public int getInternalAdButton() {
    return R.id.adButton;
  }

  /**
   * Sends ordered broadcasts with no receiver permission.
   */
  public void sendOrderedAudioBroadcast(Intent i, boolean ordered) {
    if (ordered) {
      sendOrderedBroadcast(i, null);
    }
    else {
      sendBroadcast(i);
    }
  }

  /**
   * Returns true when no ad parameters are loaded or when "WinDeal" is 0 or missing. Any non-zero
   * value returns false.
   */
  public static boolean winDealOK() {
    boolean rc = true;

    if (Solitaire.adParams != null) {
      int winDeal = Solitaire.adParams.getInt("WinDeal", 0);
      rc = winDeal == 0;
    }

    return rc;
  }

  public static void resetMsg() {
    try {
      if (mwview != null) {
        mwview.resetMsg();
      }
    }
    catch (Throwable e) {
      // ignore
    }
  }

  /**
   * Must run before any content view is set, because the acceleration flag is a window flag.
   * "SDK_INT > 11" means API 12 and above. Failures are swallowed, so the window keeps its
   * default.
   */
  private void turnOnHardwareAcceleration() {
    try {
      if (getPackageManager().hasSystemFeature("com.google.android.tv")) {
        tv = true;
        Log.i("Solitaire", "TV");
      }

      if (!tv && Build.VERSION.SDK_INT > 11) {
        getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
      }
    }
    catch (Throwable t) {
      // ignore
    }
  }

  /**
   * Reads "VER" from the "MWCrash" preferences (default 0) and allows crash reporting only when
   * the installed versionCode is at least that value and DeviceLanguage.allow() agrees. For
   * example, versionCode 40 with VER 45 gives false. An exception keeps whatever value allow had
   * when it was thrown.
   */
  private boolean crashesWanted() {
    boolean allow = true;
    SharedPreferences crashSettings;
    PackageManager manager;

    try {
      manager = getPackageManager();
      PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
      crashSettings = getSharedPreferences("MWCrash", Context.MODE_PRIVATE);
      int ver = crashSettings.getInt("VER", 0);
      allow = info.versionCode >= ver;
      if (allow) {
        allow = DeviceLanguage.allow();
      }
    }
    catch (Throwable t) {
      // ignore
    }

    return allow;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    try {
      if (crashesWanted()) {
        Crashlytics.start(this);
        collectCrashes = true;
      }
      else {
        collectCrashes = false;
      }
    }
    catch (Throwable t) {
      Log.e("Solitaire", "Crashlytics", t);
    }
    
    
    // Starts true so the first onStart wakes the ad parameters.
    screenOnDuringOnStop = true;

    appInstance = this;

    aborting = false;

    noStartStop = false;
    // Stays true until splashFinish, which keeps user actions limited to killing the winning
    // animation while the splash runs.
    blocked = true;

    turnOnHardwareAcceleration();

    settings = getSharedPreferences("MWSolitaire", Context.MODE_PRIVATE);

    checkNewInstall();
    
    // Defaults to windowed, but checkNewInstall has just written true for a fresh install, so new
    // users start fullscreen.
    setFullscreen(Solitaire.settings.getBoolean("Fullscreen", false));

    requestWindowFeature(Window.FEATURE_NO_TITLE);


    InfoTask infoTask = new InfoTask(false);
    infoTask.execute(context);

    AdViewHelper.getInstance(context);

    setDefaultKeyMode(DEFAULT_KEYS_DISABLE);

    // Checks for a crash only when no MWView survives from an earlier instance in this process.
    if (mwview == null) {
      checkForCrash();
    }

    testPlayStorePresent();

    if (STORE != Solitaire.AMAZON) {
      playServices = new PlayServices();
      playServices.onCreate(this, this);
    }

    adParams = new AdParams(this, this.getString(R.string.adparams_app_name));

    try {
      if (STORE == MARKET || STORE == AMAZON) {
        Solitaire.appRater = new AppRater(this, APPRATER_NUM_DAYS, APPRATER_NUM_LAUNCHES, APPRATER_NUM_SIG_EVENTS);
      }
      else {
        Solitaire.appRater = null;
      }
      friendPrompter = new TellAFriendPrompter(this, TAFP_NUM_DAYS, TAFP_NUM_LAUNCHES, TAFP_NUM_SIG_EVENTS);
    }
    catch (Throwable t) {
      appRater = null;
      friendPrompter = null;
    }

    determineCardSize();

    // The small-card case is the only one that forces portrait, and only when overrideSmall is
    // false.
    if (Solitaire.cardW == SMALLCARDWIDTH) {
      smallScreen = true;
      if (!overrideSmall) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }
    }
    else {
      smallScreen = false;
    }

    animationManager = new AnimationManager();

    logoSplash();

    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);

    // The congratulations popup exists only for English. Every use of congratsPopup checks it for
    // null, so other languages simply get no popup.
    if (DeviceLanguage.isEnglish()) {
      congratsPopup = new Congratulations(getApplication(), metrics.densityDpi);
    }
  }

  /**
   * Uses a missing "CurrentScore" (sentinel -99) as the sign of a first run. It then writes
   * defaults for fullscreen, auto hints and animations into the private preferences, and the
   * matching checkbox and list keys into the default shared preferences. It re-fetches settings
   * and marks isNewInstall. Any failure leaves the defaults partly or wholly unset.
   */
  private void checkNewInstall() {
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    try {
      int check = settings.getInt("CurrentScore", -99);

      if (check == -99) {
        isNewInstall = true;

        editor = settings.edit();
        editor.putBoolean("Fullscreen", true);
        editor.putBoolean("AutoHints", true);
        editor.putInt("AnimationsAndSounds", 1);
        editor.putLong("NewInstallTimestamp", System.currentTimeMillis());
        editor.commit();

        settings = getSharedPreferences("MWSolitaire", Context.MODE_PRIVATE);

        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        editor = prefs.edit();
        editor.putBoolean("fullscreenCheckBox", true);
        editor.putBoolean("autoHintsCheckBox", true);
        editor.putString("animationsAndSoundsPref", Integer.toString(1));
        editor.commit();
      }

    }
    catch (Throwable t) {
      // ignore
    }

  }

  /**
   * Runs from the last SplashTask frame. The appInstance check stops it after onDestroy has
   * cleared the instance.
   */
  private void splashFinish() {
    if (appInstance != null) {
      setContentView(R.layout.main);
  
      main = findViewById(R.id.main_view);
      mwview = findViewById(R.id.mwview);
      try {
        mwview.setMain(main, cardW, cardH, this);
      }
      catch (Exception e) {
        // Missing resources, or a "drawable is null:" runtime message, show a reinstall alert and
        // schedule die() in 10 seconds. Any other exception is rethrown wrapped, which ends the
        // activity.
        if (e instanceof FileNotFoundException || e instanceof Resources.NotFoundException
            || (e instanceof RuntimeException && null != e.getMessage() && e.getMessage().startsWith("drawable is null:"))) {
          alertbox("This application may be corrupted, you may need to reinstall it.", false);
          delayedQuit();
          return;
        }
        else {
          throw new RuntimeException(e);
        }
      }
  
      congratsDim = findViewById(R.id.congratsDim);
      // An alpha of 0 makes the dim overlay fully transparent until it is needed.
      congratsDim.getBackground().setAlpha(0);
      try {
        // Removes any splash frame still queued. The handler is then dropped so
        // initUAEventTracking creates a new one.
        handler.removeCallbacks(SplashTask);
      }
      catch (Throwable t) {
        // ignore
      }
      handler = null;
  
      adControl = new AdControl(this, adParams, null);
  
      try {
        adControl.setAudioManager((AudioManager) getSystemService(Context.AUDIO_SERVICE));
        adControl.crashed = this.crashed;
      }
      catch (Throwable t) {
        // ignore
      }
  
      // From here on user actions go through normally, and initialized lets the back key work.
      blocked = false;
  
      initialized = true;
  
      initUAEventTracking();
      
      checkWearableInfo();
      
      sendLaunchEvent();
    }
  }

  /**
   * Runs the tracking connect and the day-3 and day-4 retention checks 5 seconds after the splash
   * ends, on the main-thread handler.
   */
  private void initUAEventTracking() {
    try {
      if (handler == null) {
        handler = new Handler();
      }
      handler.postDelayed(new Runnable() {
        public void run() {
          UAEventTracking.connect(Solitaire.appInstance);
          UAEventTracking.checkForDayXRetention(3);
          UAEventTracking.checkForDayXRetention(4);
        }
      }, 5000);
    }
    catch (Throwable t) {
      // ignore
    }
  }
  
  /**
   * A positive last-run timestamp within 15 minutes marks the launch as caused by the watch. For
   * example, a last run 10 minutes ago is 600000 ms, below 900000, so the event is logged with
   * minutesBetween "10". A timestamp of 0 or less means no recorded run.
   */
  private void checkWearableInfo() {
    isWearableBuddyAppInstalled = isAppInstalled("com.cyreno.solitairewear");
    
    wasLaunchCausedByWearable = false;
    long lastWearableRun = WearableDataManager.getWearableLastRunTimestamp();
    if (lastWearableRun > 0) {
      long currTime = System.currentTimeMillis();
      if (currTime - lastWearableRun < WEARABLE_LAUNCH_CAUSE_CUTOFF_MILLIS) {
        wasLaunchCausedByWearable = true;
        Solitaire.logEvent("PhoneSessionCausedByWatch", "minutesBetween", Integer.toString((int) ((currTime - lastWearableRun)/(1000 * 60))));
      }
    }
  }
  
  public boolean wasLaunchCausedByWearable() {
    return wasLaunchCausedByWearable;
  }

  public void sendLaunchEvent() {
    Solitaire.logEvent("Launch", "Buddy App installed", (isWearableBuddyAppInstalled ? "yes" : "no"));
  }
  
  /**
   * Counts any failure as not installed. That covers the package-not-found exception and a null
   * appInstance.
   */
  public static boolean isAppInstalled(String appID) {
    boolean isInstalled = true;
    try {
      PackageManager pm = Solitaire.appInstance.getPackageManager();
      pm.getPackageInfo(appID, PackageManager.GET_ACTIVITIES);
    } catch (Throwable t) {
      isInstalled = false;
    }    
    return isInstalled;
  }

  
  /**
   * Each frame, 10 ms apart, widens the logo by 8 px, heightens it by 2, and shifts it left 4 and
   * up 1 so it grows around the centre. Height is capped at a quarter of the width. The splash
   * ends at dwidth - 20 or above 500 px. For example, with dwidth 480 the width after 58 frames is
   * 465, which is clamped to 460 and ends the splash.
   */
  private Runnable SplashTask          = new Runnable() {
                                         public void run() {
                                           // One Build.MODEL value gets double-size steps, clamps
                                           // against the shorter display side (minDim) and has no
                                           // 500 px cap.
                                           if (Build.MODEL.equals("HTC6435LVW")) {
                                             sw += 16;
                                             sx -= 8;
                                             sh += 4;
                                             sy -= 2;
                                             if (sw >= minDim - 20) {
                                               sw = minDim - 20;
                                             }
                                             if (sh > sw / 4) {
                                               sh = sw / 4;
                                             }
                                             logoView.setLayoutParams(new AbsoluteLayout.LayoutParams(sw, sh, sx, sy));
                                             if (sw >= minDim - 20) {
                                               splashFinish();
                                             }
                                             else {
                                               handler.postDelayed(SplashTask, 10);
                                             }
                                           }
                                           else {
                                             sw += 8;
                                             sx -= 4;
                                             sh += 2;
                                             sy -= 1;
  
                                             if (sw >= dwidth - 20) {
                                               sw = dwidth - 20;
                                             }
                                             if (sh > sw / 4) {
                                               sh = sw / 4;
                                             }
                                             logoView.setLayoutParams(new AbsoluteLayout.LayoutParams(sw, sh, sx, sy));
  
                                             if (sw >= dwidth - 20 || sw > 500) {
                                               splashFinish();
                                             }
                                             else {
                                               handler.postDelayed(SplashTask, 10);
                                             }
                                           }
                                         }
                                       };

  /**
   * Scheduled by delayedQuit and ends the process through die().
   */
  private Runnable quitTask            = new Runnable() {
                                         public void run() {
                                           Log.i("Solitiare", "quitTask");
                                           die();
                                         }
                                       };

  public void showCongrats(int wonScore, int bestScore, int wonTime, int bestTime, int wonMoves, int bestMoves, Deck dk,
      String title, boolean onLB) {
    if (congratsPopup != null) {
      congratsPopup.showCongrats(wonScore, bestScore, wonTime, bestTime, wonMoves, bestMoves, dk, title, onLB);
    }
  }

  public void congratsDone(View v) {
    if (congratsPopup != null) {
      congratsPopup.congratsDone(v);
    }
  }

  /**
   * Opens the win-game screen for the current deck and hides the congratulations popup.
   */
  public void winning(View v) {
    winGame = new WinGame(this, mwview.deck);
    if (congratsPopup != null) {
      congratsPopup.hide();
    }
  }

  /**
   * Setting tellFriends first keeps onPause from closing the congratulations popup while the
   * chooser covers the activity. The body is formatted with the app name and a link followed by a
   * trailing space, and the recipient list is empty.
   */
  public void tellFriends(View v) {
    tellFriends = true;
    String subject = getString(R.string.friendEmailSubject);
    String chooserTitle = getString(R.string.tellFriend);
    String link = "";

    if (STORE == AMAZON) {
      link = "http://store.example/amazonApps/solitaire.php ";
    }
    else {
      link = getString(R.string.webAddress) + " ";
    }

    if (playServices != null) {
      playServices.unlockAchievement(R.string.achievement_shoutitout);
    }

    String body = getString(R.string.friendEmailBody, getString(R.string.app_name), link);

    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
    intent.setType("text/plain");

    intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { });
    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
    intent.putExtra(android.content.Intent.EXTRA_TEXT, body);

    startActivity(Intent.createChooser(intent, chooserTitle));
  }

  /**
   * On API 17+ it returns the longer real side whatever the orientation. For example, a 1080x1920
   * panel gives 1920 in both orientations. Older versions call getRawHeight by reflection. Any
   * failure returns 0, which callers treat as unknown.
   */
  public int getRawScreenHeight() {

    int height = 0;
    try {
      Display display = getWindowManager().getDefaultDisplay();
      if (Build.VERSION.SDK_INT >= 17) {
        Point realSize = new Point();
        display.getRealSize(realSize);
        if (realSize.x > realSize.y) {
          height = realSize.x;
        }
        else {
          height = realSize.y;
        }
      }
      else {
        Method mGetRawH = Display.class.getMethod("getRawHeight");
        height = (Integer) mGetRawH.invoke(display);        
      }
    }
    catch (Throwable t) {
      t.printStackTrace();
    }

    return height;

  }

  /**
   * Counterpart of getRawScreenHeight. On API 17+ it returns the shorter real side, so 1080x1920
   * gives 1080. It returns 0 on failure.
   */
  public int getRawScreenWidth() {

    int width = 0;
    try {
      Display display = getWindowManager().getDefaultDisplay();
      if (Build.VERSION.SDK_INT >= 17) {
        Point realSize = new Point();
        display.getRealSize(realSize);
        if (realSize.x < realSize.y) {
          width = realSize.x;
        }
        else {
          width = realSize.y;
        }
      }
      else {
        Method mGetRawW = Display.class.getMethod("getRawWidth");
        width = (Integer) mGetRawW.invoke(display);        
      }
    }
    catch (Throwable t) {
      t.printStackTrace();
    }

    return width;

  }

  /**
   * Unlike getRawScreenHeight, this returns the height in the current orientation, or 0 on
   * failure.
   */
  public int getRawScreenHeightDependentOnOrientation() {

    int height = 0;
    try {
      Display display = getWindowManager().getDefaultDisplay();
      if (Build.VERSION.SDK_INT >= 17) {
        Point realSize = new Point();
        display.getRealSize(realSize);
        height = realSize.y;
      }
      else {
        Method mGetRawH = Display.class.getMethod("getRawHeight");
        height = (Integer) mGetRawH.invoke(display);        
      }
    }
    catch (Throwable t) {
      t.printStackTrace();
    }

    return height;

  }
  
  /**
   * Returns the width in the current orientation, or 0 on failure.
   */
  public int getRawScreenWidthDependentOnOrientation() {

    int width = 0;
    try {
      Display display = getWindowManager().getDefaultDisplay();
      if (Build.VERSION.SDK_INT >= 17) {
        Point realSize = new Point();
        display.getRealSize(realSize);
        width = realSize.x;
      }
      else {
        Method mGetRawW = Display.class.getMethod("getRawWidth");
        width = (Integer) mGetRawW.invoke(display);        
      }
    }
    catch (Throwable t) {
      t.printStackTrace();
    }

    return width;

  }
  
  /**
   * Sets cardW/cardH from the screen size and density, and decides the face size. The face size is
   * applied from the stored code, or derived and migrated for a first run or an upgrade.
   */
  private void determineCardSize() {
    int w;
    int lhw;
    int w1;
    int w2;
    boolean classic;
    boolean first = false;
    String cardFaceValue;
    boolean newCardValues;
    SharedPreferences.Editor editor;

    // Refreshes the static width/height, which the calculate* helpers use as their fallback.
    updateDimensions();

    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);

    w = metrics.widthPixels;
    int h = metrics.heightPixels;
    int dpi = metrics.densityDpi;
    float density = dpi / 160f;

    overrideSmall = false;

    // Raw sizes replace the metrics, which can leave out system bars. On API 17+ w is now the
    // shorter side and h the longer.
    if (Build.VERSION.SDK_INT >= 11) {
      int rawHeight = getRawScreenHeight();
      if (rawHeight != 0) {
        h = rawHeight;
      }
      int rawWidth = getRawScreenWidth();
      if (rawWidth != 0) {
        w = rawWidth;
      }
    }

    if (w < 1200 && h < 1200) {
      // Tablet band. For example, w=800 and h=1024 takes this branch, w becomes 1024, cardW =
      // (1024 - 106) / 10 = 91 and cardH = (int)(1.394 * 91) = 126.
      if ((w >= 1024 && h >= 746) || (w >= 746 && h >= 1024)) {
        if (h > w) {
          w = h;
        }
        cardW = (w - (3 * 35 + 1)) / 10;
        cardH = (int) (1.394 * cardW);
        XLARGECARDWIDTH = cardW;
        XLARGECARDHEIGHT = cardH;
        LARGECARDWIDTH = 1000;
        LARGECARDHEIGHT = 1000;
        SMTABCARDWIDTH = 1000;
        SMTABCARDHEIGHT = 1000;
      }
      else if ((w >= 1024 && h >= 600) || (w >= 600 && h >= 1024)) {
        cardW = SMTABCARDWIDTH;
        cardH = SMTABCARDHEIGHT;
        if (dpi > 240) {
          if (h > w) {
            w = h;
          }
          cardW = (w - 224) / 10;
          cardH = (int) (1.488 * cardW);
          SMTABCARDWIDTH = cardW;
          SMTABCARDHEIGHT = cardH;
          XLARGECARDWIDTH = 1000;
          XLARGECARDHEIGHT = 1000;
          LARGECARDWIDTH = 1000;
          LARGECARDHEIGHT = 1000;
        }
      }
      else if ((w >= 950 && h > 500) || ((h >= 920) && (w > 510))) {
        cardW = LARGECARDWIDTH;
        cardH = LARGECARDHEIGHT;
      }
      else if (((w >= 480) && (h > w)) || ((h >= 480) && (w > h))) {
        cardW = Solitaire.MEDIUMCARDWIDTH;
        cardH = Solitaire.MEDIUMCARDHEIGHT;
      }
      else if ((w == 240) || (h == 240)) {
        cardW = Solitaire.SMALLCARDWIDTH;
        cardH = Solitaire.SMALLCARDHEIGHT;
        if ((w > 320) || (h > 320)) {
          overrideSmall = true;
        }
      }
      else {
        // The remaining small screens, for example 320x480, get 43x64.
        cardW = Solitaire.NORMALCARDWIDTH;
        cardH = Solitaire.NORMALCARDHEIGHT;
      }
    }
    else {
      // A side of 1200 or more. The long side is divided into 10 columns after a 224 px margin and
      // the short side into 7 rows, and the smaller result wins. For example, 1080x1920 at 420 dpi
      // gives w1 = (1080 - 35) / 7 = 149 and w2 = (1920 - 224) / 10 = 169, so cardW = 149 and
      // cardH = (int)(1.394 * 149) = 207.
      if (h < w) {
        lhw = w;
        w1 = (w - 224) / 10;
        if (dpi > 300) {
          w2 = (h - 35) / 7;
        }
        else {
          w2 = (h - 18) / 7;
        }
      }
      else {
        lhw = h;
        if (dpi > 300) {
          w1 = (w - 35) / 7;
        }
        else {
          w1 = (w - 18) / 7;
        }
        w2 = (h - 224) / 10;
      }
      XLARGECARDWIDTH = 1000;
      XLARGECARDHEIGHT = 1000;
      LARGECARDWIDTH = 1000;
      LARGECARDHEIGHT = 1000;
      SMTABCARDWIDTH = 1000;
      SMTABCARDHEIGHT = 1000;
      if (w1 < w2) {
        cardW = w1;
      }
      else {
        cardW = w2;
      }
      // Long sides under 1200 use the taller 1.488 ratio and store the result in the SMTAB pair.
      // Otherwise the 1.394 ratio is used and the result goes into the XLARGE pair.
      if (lhw < 1200) {
        cardH = (int) (1.488 * cardW);
        SMTABCARDWIDTH = cardW;
        SMTABCARDHEIGHT = cardH;
      }
      else {
        cardH = (int) (1.394 * cardW);
        XLARGECARDWIDTH = cardW;
        XLARGECARDHEIGHT = cardH;
      }
    }

    double x = w * w;
    double y = h * h;
    // Diagonal in inches from the possibly raw w/h. For example, 1080x1920 at 420 dpi gives
    // sqrt(4852800) / 420 ≈ 5.25.
    double inches = Math.sqrt(x + y) / dpi;

    // A missing "Moves" value marks a first run, which takes the stricter 7-inch cutoff below
    // instead of 9.
    if (Solitaire.settings.getInt("Moves", -1) == -1) {
      first = true;
    }

    newCardValues = Solitaire.settings.contains(Solitaire.CARD_FACE_VALUE);

    if (!newCardValues) {
      // update old values for completely new installs and app upgrades
      if (!first) {
        if ((inches > 6.0 && dpi > 160) || (inches > 9)) {
          cardFacePortrait = cardFaceLandscape = XLARGECARDWIDTH;
        }
        else {
          double dp;
          dp = w / density;
          if (dpi < 160) {
            cardFacePortrait = Solitaire.SMALLCARDWIDTH;
          }
          else if (dp <= 480 && dpi <= 160) {
            cardFacePortrait = Solitaire.NORMALCARDWIDTH;
          }
          else {
            cardFacePortrait = Solitaire.MEDIUMCARDWIDTH;
          }
          dp = h / density;
          if (dpi < 160) {
            cardFaceLandscape = Solitaire.SMALLCARDWIDTH;
          }
          else if (dp <= 320) {
            cardFaceLandscape = Solitaire.NORMALCARDWIDTH;
          }
          else {
            cardFaceLandscape = Solitaire.MEDIUMCARDWIDTH;
          }
          // An 800x480 screen at 160 dpi or less is forced to medium in both orientations.
          if (Solitaire.calculateHeight() == 800) {
            if (Solitaire.calculateWidth() == 480) {
              if (dpi <= 160) {
                cardFaceLandscape = Solitaire.MEDIUMCARDWIDTH;
                cardFacePortrait = Solitaire.MEDIUMCARDWIDTH;
              }
            }
          }
        }
      }
      else {
        if ((inches > 6.0 && dpi > 160) || (inches > 7)) {
          cardFacePortrait = cardFaceLandscape = XLARGECARDWIDTH;
        }
        else {
          double dp;
          dp = w / density;
          if (dpi < 160) {
            cardFaceLandscape = Solitaire.SMALLCARDWIDTH;
            cardFacePortrait = Solitaire.SMALLCARDWIDTH;
          }
          else if (dp <= 480 && dpi <= 160) {
            cardFaceLandscape = Solitaire.NORMALCARDWIDTH;
            cardFacePortrait = Solitaire.NORMALCARDWIDTH;
          }
          else {
            cardFaceLandscape = Solitaire.MEDIUMCARDWIDTH;
            cardFacePortrait = Solitaire.MEDIUMCARDWIDTH;
          }
        }
      }

      // Migrates only when the portrait face is medium or larger. It turns the legacy "Classic"
      // flag into a face code, removes the old key, stores the code and applies it. Smaller faces
      // leave the key unset, so this derivation repeats on the next launch.
      if (cardFacePortrait >= Solitaire.MEDIUMCARDWIDTH) {
        classic = Solitaire.settings.getBoolean("Classic", false);

        cardFaceValue = chooseCardFace(classic, cardFacePortrait == XLARGECARDWIDTH);

        editor = Solitaire.settings.edit();
        editor.remove("Classic");
        editor.putString(Solitaire.CARD_FACE_VALUE, cardFaceValue);
        editor.commit();

        chooseCardFace(cardFaceValue);
      }
    }
    else {
      // An existing code is applied directly, with STANDARD_BOLD_CF as the fallback.
      cardFaceValue = Solitaire.settings.getString(Solitaire.CARD_FACE_VALUE, Solitaire.STANDARD_BOLD_CF);
      chooseCardFace(cardFaceValue);
    }
  }

  /**
   * Maps the two flags to a code: classic and large give CLS, large only gives STD, classic only
   * gives CLS_BOLD, and neither gives STD_BOLD.
   */
  public static String chooseCardFace(boolean classic, boolean large) {

    if (classic || large) {
      if (classic && large) {
        return CLASSIC_CF;
      }
      else if (!classic && large) {
        return STANDARD_CF;
      }
      else if (classic && !large) {
        return CLASSIC_BOLD_CF;
      }
      else {
        return STANDARD_CF;
      }
    }
    else {
      return STANDARD_BOLD_CF;
    }
  }

  /**
   * Sets both face sizes and MWView.isClassic from a code. Any string not matching the first three
   * codes is treated as STD_BOLD (medium, not classic). A null argument throws.
   */
  public static void chooseCardFace(String cardFace) {
    if (cardFace.equals(CLASSIC_BOLD_CF)) {
      Solitaire.cardFaceLandscape = Solitaire.MEDIUMCARDWIDTH;
      Solitaire.cardFacePortrait = Solitaire.MEDIUMCARDWIDTH;
      MWView.isClassic = true;
    }
    else if (cardFace.equals(CLASSIC_CF)) {
      Solitaire.cardFacePortrait = Solitaire.cardFaceLandscape = Solitaire.XLARGECARDWIDTH;
      MWView.isClassic = true;
    }
    else if (cardFace.equals(STANDARD_CF)) {
      Solitaire.cardFacePortrait = Solitaire.cardFaceLandscape = Solitaire.XLARGECARDWIDTH;
      MWView.isClassic = false;
    }
    else {
      Solitaire.cardFacePortrait = Solitaire.cardFaceLandscape = Solitaire.MEDIUMCARDWIDTH;
      MWView.isClassic = false;
    }
  }

  /**
   * Prefers the raw current-orientation height over the metrics value. If appInstance is null or
   * the display query throws, it falls back to the static height from updateDimensions.
   */
  public static int calculateHeightDependentOnOrientation() {

    int h = -1;
    try {
      DisplayMetrics metrics = new DisplayMetrics();
      appInstance.getWindowManager().getDefaultDisplay().getMetrics(metrics);
      h = metrics.heightPixels;
      if (Build.VERSION.SDK_INT >= 11) {
        int h2 = appInstance.getRawScreenHeightDependentOnOrientation();
        if (h2 > 0) {
          h = h2;
        }
      }
    }
    catch (Throwable t) {
      h = Solitaire.height;
    }

    return h;
  }
  
  public static int calculateWidthDependentOnOrientation() {

    int w = -1;
    try {
      DisplayMetrics metrics = new DisplayMetrics();
      appInstance.getWindowManager().getDefaultDisplay().getMetrics(metrics);
      w = metrics.widthPixels;
      if (Build.VERSION.SDK_INT >= 11) {
        int w2 = appInstance.getRawScreenWidthDependentOnOrientation();
        if (w2 > 0) {
          w = w2;
        }
      }
    }
    catch (Throwable t) {
      w = Solitaire.width;
    }

    return w;
  }

  
  
  /**
   * Returns the raw long side on API 17+, otherwise the metrics height. Like the other helpers, it
   * falls back to the static height on failure.
   */
  public static int calculateHeight() {

    int h = -1;
    try {
      DisplayMetrics metrics = new DisplayMetrics();
      appInstance.getWindowManager().getDefaultDisplay().getMetrics(metrics);
      h = metrics.heightPixels;
      if (Build.VERSION.SDK_INT >= 11) {
        int h2 = appInstance.getRawScreenHeight();
        if (h2 > 0) {
          h = h2;
        }
      }
    }
    catch (Throwable t) {
      h = Solitaire.height;
    }

    return h;
  }

  public static int calculateWidth() {

    int w = -1;
    try {
      DisplayMetrics metrics = new DisplayMetrics();
      appInstance.getWindowManager().getDefaultDisplay().getMetrics(metrics);
      w = metrics.widthPixels;
      if (Build.VERSION.SDK_INT >= 11) {
        int w2 = appInstance.getRawScreenWidth();
        if (w2 > 0) {
          w = w2;
        }
      }
    }
    catch (Throwable t) {
      w = Solitaire.width;
    }

    return w;
  }

  /**
   * Combines the raw dimensions with densityDpi. It returns -1 when any step fails, for example
   * while appInstance is null.
   */
  public static double calculateScreenDiagonal() {
    double inches = -1;
    int dpi;
    int w;
    int h;
    try {
      DisplayMetrics metrics = new DisplayMetrics();
      appInstance.getWindowManager().getDefaultDisplay().getMetrics(metrics);
      dpi = metrics.densityDpi;
      w = calculateWidth();
      h = calculateHeight();
      inches = Math.sqrt(h * h + w * w) / dpi;
    }
    catch (Throwable t) {
    }
    return inches;
  }

  /**
   * For example, 480 dpi gives 3.0. It returns -1 on failure.
   */
  public static double calculateDensity() {
    double density;
    try {
      DisplayMetrics metrics = new DisplayMetrics();
      appInstance.getWindowManager().getDefaultDisplay().getMetrics(metrics);

      int dpi = metrics.densityDpi;
      density = dpi / 160f;
    }
    catch (Throwable t) {
      density = -1;
    }
    return density;
  }

  /**
   * A tablet needs a diagonal of at least 7 inches and, after ordering the sides, at least
   * 768x1024. For example, 800x1280 at 213 dpi is about 7.09 inches and qualifies. A failed
   * diagonal of -1 returns false.
   */
  public boolean isTablet() {
    int w,
    h;
    double inches = calculateScreenDiagonal();
    if (inches < 7) {
      return false;
    }
    w = calculateWidth();
    h = calculateHeight();
    if (w > h) {
      // swap orders
      int t = w;
      w = h;
      h = t;
    }
    if (w >= 768 && h >= 1024) {
      return true;
    }

    return false;
  }

  public boolean isLandscape() {
    int w,
    h;
    w = calculateWidth();
    h = calculateHeight();
    return w > h;
  }

  public boolean crashReporting() {
    return collectCrashes;
  }

  public static void refreshStats() {

    if (mwview != null) {
      mwview.refreshStats();
    }
  }

  /**
   * Re-fetches the preferences handle. If that throws, it commits an empty edit on the old handle
   * instead.
   */
  public static void refreshSettings() {
    SharedPreferences.Editor editor;

    if (appInstance != null) {
      try {
        settings = appInstance.getSharedPreferences("MWSolitaire", Context.MODE_PRIVATE);
      }
      catch (Throwable t) {
        if (settings != null) {
          try {
            editor = settings.edit();
            editor.commit();
          }
          catch (Throwable t2) {
          }
        }
      }
    }
  }

  public void setFullscreen(boolean fullScreen) {
    try {
      if (fullScreen) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      }
      else {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      }
    }
    catch (Throwable t) {
      // ignore
    }
  }

  public static void newSettings() {

    if (mwview != null) {
      mwview.newSettings();
    }

  }

  public static void refreshLabels() {

    if (mwview != null) {
      mwview.refreshLabels();
    }

  }

  public static void syncSize() {

    if (mwview != null) {
      mwview.syncSize();
    }

  }

  /**
   * Returning false shows no menu while a solution is playing or the win-game screen is up.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    if ((mwview != null && mwview.playingSolution()) || winGame != null) {
      return false;
    }

    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.game_menu, menu);
    return true;
  }

  /**
   * While sounds are on, the volume keys adjust the music stream with the system UI shown.
   * Otherwise they fall through to default handling. Search and D-pad centre are consumed, and the
   * menu key is swallowed during solution playback. Any exception reports the key as unhandled.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean rc;
    try {
      switch (keyCode) {
      case KeyEvent.KEYCODE_MENU:
        // menu
        if ((mwview != null) && (mwview.playingSolution())) {
          rc = true;
        }
        else {
          rc = super.onKeyDown(keyCode, event);
        }
        break;
      case KeyEvent.KEYCODE_SEARCH:
        // search
        rc = true;
        break;
      case KeyEvent.KEYCODE_VOLUME_UP:
        if (!Solitaire.settings.getBoolean("Sounds", true)) {
          rc = super.onKeyDown(keyCode, event);
        }
        else {
          AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);

          am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
          rc = true;
        }
        break;
      case KeyEvent.KEYCODE_VOLUME_DOWN:
        if (!Solitaire.settings.getBoolean("Sounds", true)) {
          rc = super.onKeyDown(keyCode, event);
        }
        else {
          AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);

          am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
          rc = true;
        }
        break;
      case KeyEvent.KEYCODE_DPAD_CENTER:
        rc = true;
        break;
      default:
        rc = super.onKeyDown(keyCode, event);
        break;
      }
    }
    catch (Throwable e) {
      rc = false;
    }
    return rc;
  }

  /**
   * Consumes search key releases to match onKeyDown. Everything else gets default handling, and an
   * exception returns false.
   */
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    boolean rc = false;
    try {
      switch (keyCode) {
      case KeyEvent.KEYCODE_SEARCH:
        // search
        rc = true;
        break;
      default:
        rc = super.onKeyUp(keyCode, event);
        break;
      }
    }
    catch (Throwable t) {
      // ignore
    }
    return rc;
  }

  /**
   * Back closes overlays in a fixed priority: web view, win-game screen, Google Play screen,
   * internal ad. After that it goes to adControl, then undo or moving the task to the background.
   */
  @Override
  public void onBackPressed() {
    if (!initialized) {
      return;
    }

    if (webView != null) {
      setContentView(main);
      webView.destroy();
      webView = null;
    }
    else if (winGame != null) {
      winGameDone(null);
    }
    else if (googlePlayScreen != null) {
      googleDone(null);
    }
    else if ((adControl != null) && (adControl.internalAdShowing)) {
      internalAdSkipAction(null);
    }
    else {
      // adControl gets the first chance to consume the key. With the backUndo option, back means
      // undo; otherwise the task moves to the background and the activity stays alive.
      if ((adControl == null) || !adControl.onBackPressed()) {
        if (mwview != null && mwview.backUndo) {
          undo();
        }
        else if (mwview != null) {
          super.moveTaskToBack(true);
        }
        else {
          Log.i("Solitaire", "mwview is null, must finish");
          die();
        }
      }
    }
  }

  /**
   * Consumes every touch that reaches the activity itself.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return true;
  }

  public void undo() {

    if (Solitaire.mwview != null) {
      if (blocked) {
        Solitaire.mwview.killWinningAnimation();
      }

      Solitaire.mwview.undo();
      Solitaire.mwview.resetAutoHintTimer();
    }
    else {
      Log.i("Solitaire", "mwview is null, must finish");
      die();
    }
  }

  /**
   * setNoStartStop comes first, so the onStop/onStart pair caused by the Preferences screen skips
   * analytics, the kill timer and the Running flag. No screen opens while auto-completion runs.
   */
  public void settings() {
    Intent i;

    setNoStartStop(true);
    if (Solitaire.mwview != null) {
      if (blocked) {
        Solitaire.mwview.killWinningAnimation();
      }
      Solitaire.mwview.stopHintsIfActive();
      Solitaire.mwview.resetAutoHintTimer();
      if (!Solitaire.mwview.completing) {
        refreshSettings();
        // The game preferences are saved before the Preferences activity starts.
        Solitaire.mwview.saveGamePrefs();
        Preferences.expectingPause = false;
        i = new Intent(getBaseContext(), Preferences.class);
        startActivity(i);
      }
    }
    else {
      Log.i("Solitaire", "mwview is null, must finish");
      die();
    }
  }

  public void autoComplete() {

    if (Solitaire.mwview != null) {
      if (blocked) {
        Solitaire.mwview.killWinningAnimation();
      }
      Solitaire.mwview.stopHintsIfActive();
      Solitaire.mwview.autoComplete(true);
    }

  }

  public void displayAd() {
    if (adControl != null) {
      adControl.displayAd();
    }
  }

  /**
   * While blocked, play only ends the winning animation and does not ask for a new deal.
   */
  public void play() {

    if (Solitaire.mwview != null) {
      if (blocked) {
        Solitaire.mwview.killWinningAnimation();
      }
      else {
        Solitaire.mwview.stopHintsIfActive();
        Solitaire.mwview.resetAutoHintTimer();
        Solitaire.mwview.askDealType();
      }
    }
    else {
      Log.i("Solitaire", "mwview is null, must finish");
      die();
    }
  }

  public static void showCongratsScreen() {
    if (mwview != null) {
      mwview.showCongratsScreen();
    }
  }

  /**
   * Does nothing while blocked, before the game view exists, or when the screen is already open.
   */
  public void google() {
    if (blocked || mwview == null || googlePlayScreen != null) {
      return;
    }
    else {
      mwview.stopHintsIfActive();
      mwview.resetAutoHintTimer();
      googlePlayScreen = new GooglePlay(this);
    }
  }

  /**
   * Restores the game layout and restarts the auto-hint timer.
   */
  public void googleDone(View v) {
    if (googlePlayScreen != null) {
      googlePlayScreen = null;
      setContentView(main);
    }

    if (Solitaire.mwview != null) {
      Solitaire.mwview.stopHintsIfActive();
      Solitaire.mwview.resetAutoHintTimer();
    }
  }

  public void dismissCongrats() {
    if (congratsPopup != null) {
      congratsPopup.dismissCongrats();
    }
  }

  /**
   * Closes the popup and any win-game screen before MWView replays the solution.
   */
  public void showHowToWin(View v) {

    if (congratsPopup != null) {
      congratsPopup.dismissCongrats();
    }
    winGameDone(null);
    if (mwview != null) {
      mwview.playSolution();
    }
  }

  /**
   * The checks are ordered. Blocked only kills the animation. A deal in progress or a pending
   * small-screen prompt does nothing. Small screens ask through mwview, and other screens open
   * WinGame once, unless the game is auto-completing.
   */
  public void winning() {
    if (blocked) {
      if (Solitaire.mwview != null) {
        Solitaire.mwview.killWinningAnimation();
      }
    }
    else if (Solitaire.mwview != null && Solitaire.mwview.isDealing()) {
      return;
    }
    else if (blockWinningButton) {
      return;
    }
    else if (Solitaire.smallScreen) {
      if (mwview != null) {
        blockWinningButton = true;
        mwview.stopHintsIfActive();
        mwview.askWinning();
      }
    }
    else {
      if (winGame == null && Solitaire.mwview != null && !mwview.completing) {
        Solitaire.mwview.stopHintsIfActive();
        winGame = new WinGame(this, Solitaire.mwview.deck);
      }
    }
  }

  public void winGameAliasChanged() {
    if (winGame != null) {
      winGame.onAliasChanged();
    }
  }

  /**
   * Restores the game layout if WinGame was open, then shows the congratulations popup again and
   * resets the hint timer.
   */
  public void winGameDone(View v) {
    if (winGame != null) {
      winGame = null;
      setContentView(main);
    }
    if (congratsPopup != null) {
      congratsPopup.show(true);
    }

    if (Solitaire.mwview != null) {
      Solitaire.mwview.stopHintsIfActive();
      Solitaire.mwview.resetAutoHintTimer();
    }
  }

  public static void aliasChanged() {

    if (Solitaire.mwview != null) {
      Solitaire.mwview.aliasChanged();
    }

  }

  /**
   * Sets noStartStop so opening AliasConfig skips this activity's stop/start work.
   */
  public void displayAliasConfig(View v) {

    Intent i;

    setNoStartStop(true);
    i = new Intent(getBaseContext(), AliasConfig.class);
    startActivity(i);

  }

  /**
   * True when at least one activity matches the intent with MATCH_DEFAULT_ONLY. Any failure
   * returns false.
   */
  private boolean isCallable(Intent intent) {

    boolean rc = false;

    try {
      List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
      if (list.size() > 0) {
        rc = true;
      }
    }
    catch (Throwable t) {
      // ignore
    }

    return rc;

  }

  /**
   * Counts one display and one click. A market or http URL that some activity can handle opens
   * externally with noStartStop set. Otherwise the backup URL loads in the in-app web view.
   * Exceptions are swallowed after the counters have changed.
   */
  public void internalAdAction(View v) {

    Uri uri;
    Intent i;

    setContentView(main);
    adControl.internalAdShowing = false;
    winGame = null;
    internalAds++;
    internalAdsClicked++;

    try {
      if (adControl.currentInternalURL.startsWith("market")
          || adControl.currentInternalURL.startsWith("http")) {
        uri = Uri.parse(adControl.currentInternalURL);
        i = new Intent(Intent.ACTION_VIEW, uri);
        if (isCallable(i)) {
          setNoStartStop();
          Intent in = new Intent(Intent.ACTION_VIEW, uri);
          in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
          startActivity(in);
        }
        else {
          presentWebView(adControl.backupInternalURL);
        }
      }
      else {
        presentWebView(adControl.backupInternalURL);
      }
    }
    catch (Throwable t) {
      // ignore
    }
  }

  /**
   * Counts a display without a click and lets adControl close the ad.
   */
  public void internalAdSkipAction(View v) {

    setContentView(main);
    winGame = null;
    internalAds++;

    adControl.internalAdDismiss();
  }

  /**
   * Replaces the game layout with a JavaScript-enabled web view. onBackPressed and onPause put
   * main back and destroy the view.
   */
  public void presentWebView(String url) {
    webView = new WebView(this);
    setContentView(webView);
    winGame = null;
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

    webView.loadUrl(url);

  }

  /**
   * Always returns false, even after handling play or options.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    case R.id.menu_play:
      play();
      break;
    case R.id.menu_options:
      settings();
      break;
    }
    return false;
  }

  /**
   * Walks the tree depth-first, detaching background drawable callbacks, then empties each group
   * after its children are done. Errors stop the walk silently.
   */
  private void unbindDrawables(View view) {
    try {
      if (view.getBackground() != null) {
        view.getBackground().setCallback(null);
      }
      if (view instanceof ViewGroup) {
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
          unbindDrawables(((ViewGroup) view).getChildAt(i));
        }
        ((ViewGroup) view).removeAllViews();
      }
    }
    catch (Throwable t) {
      // ignore
    }
  }

  /**
   * Clears the Running flag before killing the process, so the next launch does not treat this
   * exit as a crash.
   */
  private void die() {
    Log.i("Solitaire", "die");
    setRunning(false);

    android.os.Process.killProcess(android.os.Process.myPid());
  }

  /**
   * The delay is "AppQuit" seconds from the ad parameters (default 300). A value of 0 or less
   * disables the timer. For example, 120 posts the task 120000 ms ahead, and any earlier pending
   * task is removed first.
   */
  public static void startProcessKillTimer(Activity activityToKill) {
    try {
      int quitTime = 300;
      if (Solitaire.adParams != null) {
        quitTime = Solitaire.adParams.getInt("AppQuit", 300);
      }
      if (quitTime > 0) {
        if (processKillHandler == null) {
          processKillHandler = new Handler();
        }
        processKillHandler.removeCallbacksAndMessages(null);
        processKillHandler.postDelayed(processKillTask, quitTime * 1000);
        processKillActivity = activityToKill;
      }
    }
    catch (Throwable t) {
      // ignore
    }
  }

  /**
   * Acts only when the activity is gone, or when it is paused and the Google Play screen is not
   * waiting for another activity. Then it finishes the tracked activity, Preferences and this
   * activity before killing the process.
   */
  public static Runnable processKillTask = new Runnable() {
                                            public void run() {
                                              try {

                                                if (appInstance == null
                                                    || ((appInstance.googlePlayScreen == null || !appInstance.googlePlayScreen
                                                        .isWaitingForActivity()) && appInstance.paused)) {
                                                  if (processKillActivity != null) {
                                                    processKillActivity.finish();
                                                  }
                                                  if (Preferences.instance != null) {
                                                    Preferences.instance.finish();
                                                  }
                                                  if (appInstance != null) {
                                                    appInstance.finish();
                                                    appInstance.die();
                                                  }
                                                  processKillActivity = null;
                                                }

                                              }
                                              catch (Throwable t) {
                                                // ignore
                                              }
                                            }
                                          };

  /**
   * Called from onStart and onResume so that returning to the game cancels a pending kill.
   */
  public static void clearProcessKillTimer() {

    try {
      if (processKillHandler != null) {
        processKillHandler.removeCallbacksAndMessages(null);
      }
      processKillActivity = null;
    }
    catch (Throwable t) {
      // ignore
    }
  }

  /**
   * Tears down ads, then the game view, then the view tree. It clears the static references so a
   * new instance starts fresh, and marks the app as not running.
   */
  @Override
  protected void onDestroy() {

    try {
      super.onDestroy();
    }
    catch (Throwable e) {
      // ignore
    }

    Log.i("Solitaire", "onDestroy");

    if (adControl != null) {
      try {
        adControl.adcDestroy(this);
      }
      catch (Throwable t) {
        // ignore
      }
    }
    if (Solitaire.mwview != null) {
      try {
        Solitaire.mwview.terminate();
      }
      catch (Throwable e) {
        // ignore
      }
      Solitaire.mwview = null;
      if (main != null) {
        try {
          unbindDrawables(main);
          try {
            ViewGroup vg = (ViewGroup) main.getParent();
            vg.removeView(main);
          }
          catch (Throwable t2) {
          }
          main = null;
          System.gc();
        }
        catch (Throwable t) {
          // ignore
        }
      }
    }

    Solitaire.appInstance = null;
    friendPrompter = null;
    appRater = null;
    setRunning(false);
  }

  /**
   * The web view is closed first. Multiplayer games return early, ending the match only if no hand
   * was dealt yet. That early return also skips saving the game and adControl.adcPause.
   */
  @Override
  protected void onPause() {

    if (webView != null) {
      setContentView(main);
      webView.destroy();
      webView = null;
    }

    paused = true;
    super.onPause();

    if (mwview != null) {
      if (blocked) {
        mwview.killWinningAnimation();
      }

      if (mwview.isMultiplayer()) {
        if (!mwview.multiHasDealtFirstHand()) {
          mwview.endMultiplayer(false);
        }
        return;
      }

      // Refreshes the preferences handle before the view saves the game and the stats are written
      // into it.
      refreshSettings();
      mwview.pause();
      mwview.saveGame();

      if (mwview.stats != null) {
        mwview.stats.save(Solitaire.settings);
      }
      // Closes the congratulations popup unless the share chooser caused the pause.
      if (congratsPopup != null) {
        if (!tellFriends) {
          congratsPopup.congratsDone(null);
        }
      }
    }

    if (adControl != null) {
      adControl.adcPause();
    }
  }

  public void onRestart() {
    super.onRestart();
  }

  /**
   * adControl.onStart and the kill-timer cancel run even when noStartStop makes the rest return
   * early.
   */
  public void onStart() {
    boolean grayed = false;

    super.onStart();
    if (adControl != null) {
      adControl.onStart();
    }
    clearProcessKillTimer();
    if (noStartStop) {
      setNoStartStop(false);
      Log.i("Solitaire", "onStart early exit");
      return;
    }
    Log.i("Solitaire", "onStart");

    setRunning(true);

    if (settings != null) {
      refreshSettings();
    }

    if (Solitaire.adParams != null && screenOnDuringOnStop) {
      Solitaire.adParams.wakeup();
    }

    if (appRater != null) {
      appRater.appLaunched();
    }

    if (friendPrompter != null) {
      friendPrompter.appLaunched();
    }

    // flurry
    if (Build.VERSION.SDK_INT >= 10) {
      // disable flurry exception handling
      try {
        FlurryAgent.setCaptureUncaughtExceptions(false);
      }
      catch (Throwable t) {
        // ignore
      }

      try {
        FlurryAgent.setLogEnabled(false);

        FlurryAgent.setUseHttps(true);
        if (STORE == AMAZON) {
        }

        flurryInit = true;
      }
      catch (Throwable t) {
        flurryInit = false;
      }
    }
    else {
      flurryInit = false;
    }

    // The ad networks are re-initialised only after a stop that happened with the screen on, and
    // the flag is then cleared.
    if (needAdReinit && adControl != null) {
      adControl.reInitAdNets();
    }
    needAdReinit = false;

    if (playServices != null) {
      playServices.onStart();

      // The Google toolbar button is greyed out whenever play services are not connected.
      if (mwview != null && mwview.getToolbar() != null) {
        if (!playServices.isConnected()) {
          grayed = true;
        }
        mwview.getToolbar().setGoogleButtonGrayedOut(grayed);
      }
    }

    if (googlePlayScreen != null) {
      googlePlayScreen.checkForSupport();
    }

    screenOnDuringOnStop = true;

  }

  /**
   * Defaults to true if the power service cannot be queried.
   */
  private boolean isScreenOn() {

    boolean on = true;
    try {
      PowerManager powerMgr = (PowerManager) getSystemService(Context.POWER_SERVICE);

      on = powerMgr.isScreenOn();
    }
    catch (Throwable t) {
      // ignore
    }

    return on;

  }

  /**
   * On a real stop it records the screen state, flushes the analytics counters, clears flurryInit
   * and the Running flag, saves the ad networks, starts the kill timer with no extra activity, and
   * stops play services.
   */
  protected void onStop() {
    super.onStop();
    if (adControl != null) {
      adControl.onStop();
    }
    if (noStartStop) {
      Log.i("Solitaire", "onStop early exit");
      return;
    }
    Log.i("Solitaire", "onStop");

    screenOnDuringOnStop = isScreenOn();

    try {
      if (flurryInit) {
        if (mwview != null) {
          mwview.analyticsEnd();
        }
        if (internalAds > 0 || internalAdsClicked > 0) {
          Map<String, String> parms = new HashMap<String, String>();
          parms.put("D", String.valueOf(internalAds));
          parms.put("C", String.valueOf(internalAdsClicked));
          FlurryAgent.logEvent("IAd", parms);
          internalAds = 0;
          internalAdsClicked = 0;
        }
        if (tafp > 0) {
          Map<String, String> parms = new HashMap<String, String>();
          parms.put("C", String.valueOf(tafp));
          FlurryAgent.logEvent("TAFP", parms);
          tafp = 0;
        }
        if (tafs > 0) {
          Map<String, String> parms = new HashMap<String, String>();
          parms.put("C", String.valueOf(tafs));
          FlurryAgent.logEvent("TAFS", parms);
          tafs = 0;
        }
      }
    }
    catch (Throwable t) {
      // ignore
    }

    // Cleared here so events logged between stop and the next start are dropped.
    flurryInit = false;

    if (screenOnDuringOnStop) {
      needAdReinit = true;
    }
    else {
      needAdReinit = false;
    }

    setRunning(false);

    if (adControl != null) {
      adControl.crashed = false;
      adControl.saveLastAdNets();
    }

    startProcessKillTimer(null);

    if (playServices != null) {
      playServices.onStop();
    }
  }

  /**
   * Resumes the game view only after a recorded pause, restarts the winning-button flash, and then
   * resumes ads.
   */
  protected void onResume() {
    tellFriends = false;

    clearProcessKillTimer();
    if (paused) {
      if (Solitaire.mwview != null) {
        Solitaire.mwview.resume();
        if (blocked) {
          mwview.killWinningAnimation();
        }
      }
      paused = false;
    }

    if (congratsPopup != null) {
      congratsPopup.startFlashingWinningButton();
    }
    super.onResume();

    if (adControl != null) {
      adControl.adcResume();
    }
  }

  /**
   * Every result goes to adControl and play services. The game view receives only request code
   * 10101. Exceptions are swallowed.
   */
  public void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
    super.onActivityResult(aRequestCode, aResultCode, aData);
    try {
      if (adControl != null) {
        adControl.onActivityResult(aRequestCode, aResultCode, aData);
      }
      if (aRequestCode == 10101) {
        if (Solitaire.mwview != null)
          Solitaire.mwview.onActivityResult(aRequestCode, aResultCode, aData);
      }
      if (playServices != null) {
        playServices.onActivityResult(aRequestCode, aResultCode, aData);
      }
    }
    catch (Throwable t) {
      // ignore
    }

  }

  /**
   * Stores the metrics size in the static fields, which the calculate* helpers use as their
   * fallback.
   */
  public void updateDimensions() {
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    Solitaire.width = metrics.widthPixels;
    Solitaire.height = metrics.heightPixels;
  }

  /**
   * Relays the new orientation to ads and re-lays out the win-game screen. The game view is not
   * touched here.
   */
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    try {
      if (adControl != null) {
        adControl.switchOrientation(newConfig.orientation);
      }
      if (winGame != null) {
        winGame.layoutViews();
      }
    }
    catch (Throwable t) {
      // ignore
    }
  }

  /**
   * The single button is labelled with the platform cancel string and calls MWView.showPlayVegas
   * when clicked. With sounds false its click sound is turned off. Nothing is shown while
   * appInstance is null.
   */
  public static void alertbox(String mymessage, boolean sounds) {
    try {
      if (appInstance != null) {
        AlertDialog alert = new AlertDialog.Builder(appInstance).setMessage(mymessage).setTitle(R.string.app_name)
            .setCancelable(true).setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                MWView.showPlayVegas();
              }
            }).create();

        alert.show();
        if (!sounds) {
          Button b = alert.getButton(DialogInterface.BUTTON_NEUTRAL);
          if (b != null) {
            b.setSoundEffectsEnabled(false);
          }
        }
      }
    }
    catch (Throwable e) {
      // ignore
    }
  }

  /**
   * Places the logo as a 1x1 view at the display centre and posts the first SplashTask frame. If
   * the splash layout is missing, it shows the reinstall alert, schedules a quit, and returns
   * before creating the handler, so no frames run.
   */
  private void logoSplash() {

    try {
      Display d = getWindowManager().getDefaultDisplay();
      dwidth = d.getWidth();
      dheight = d.getHeight();
      minDim = Math.min(dwidth, dheight);
      setContentView(R.layout.splash);
      logoView = findViewById(R.id.logoview);
      sx = dwidth / 2;
      sy = dheight / 2;
      sw = 1;
      sh = 1;
      logoView.setLayoutParams(new AbsoluteLayout.LayoutParams(sw, sh, sx, sy));
    }
    catch (Exception e) {
      if (e instanceof FileNotFoundException || e instanceof Resources.NotFoundException) {
        alertbox("This application may be corrupted, you may need to reinstall it.", false);
        delayedQuit();
        return;
      }
      else {
        throw new RuntimeException(e);
      }
    }
    handler = new Handler();

    handler.post(SplashTask);
  }

  /**
   * Kills any winning animation first, then shows hints and restarts the auto-hint timer.
   */
  public void hints() {

    if (mwview != null) {
      if (blocked) {
        mwview.killWinningAnimation();
      }

      mwview.hints();
      mwview.resetAutoHintTimer();
    }
    else {
      Log.i("Solitaire", "mwview is null, must finish");
      die();
    }
  }

  public static void bringToolbarToFront() {
    if (mwview != null) {
      mwview.bringToolbarToFront();
    }
  }

  public static void bringSolutionControlsToFront() {
    if (mwview != null) {
      mwview.bringSolutionControlsToFront();
    }
  }

  /**
   * Shows no further UI. It marks aborting and ends the process through quitTask 10000 ms later.
   */
  private void delayedQuit() {
    aborting = true;
    quitHandler = new Handler();
    quitHandler.postDelayed(quitTask, 10000);
  }

  /**
   * The cast makes the product long. For example, 1,000,000 free blocks of 4096 bytes is
   * 4,096,000,000, which is beyond int range. It returns -1 on failure.
   */
  public long altAvailFSSpace() {
    long space = -1;
    try {
      StatFs stats = new StatFs(getCacheDir().getPath());
      space = ((long) stats.getAvailableBlocks()) * stats.getBlockSize();
    }
    catch (Throwable t) {
    }
    return space;
  }

  /**
   * Uses File.getFreeSpace on the cache directory and falls back to StatFs if that throws.
   */
  public long availFSSpace() {
    long space;

    try {
      space = getCacheDir().getFreeSpace();
    }
    catch (Throwable e) {
      space = altAvailFSSpace();
    }

    return space;
  }

  /**
   * Deletes children depth-first and counts the deleted entries, including subdirectories and
   * their contents. A missing folder returns 0. An error partway through stops the loop and
   * returns the count so far.
   */
  private int clearFolder(final File folder) {
    int deletedFiles = 0;
    Log.i("Solitaire", "DIRECTORY=" + folder.getAbsolutePath());

    if (null != folder && folder.isDirectory()) {
      try {
        for (final File child : folder.listFiles()) {
          Log.i("Solitaire", child.getAbsolutePath() + " --- " + child.getName());

          if (child.isDirectory()) {
            deletedFiles += clearFolder(child);
          }
          if (child.delete()) {
            ++deletedFiles;
          }
        }
      }
      catch (Throwable ignore) {
        Log.e("Solitaire", String.format("Failed to clean the cache, error %s", ignore.getMessage()));
      }
    }

    return deletedFiles;
  }

  /**
   * Removes the webviewCache folder under the cache directory and the two web view database files.
   * Each step is guarded, so one failure does not stop the others.
   */
  private void clearCache() {
    try {
      File cacheDir = getCacheDir();
      if (null != cacheDir) {
        try {
          File webviewCacheDir = new File(cacheDir.getAbsolutePath(), "webviewCache");
          clearFolder(webviewCacheDir);
        }
        catch (Throwable t) {
          // ignore
        }
        try {
          File webviewDB = getDatabasePath("webview.db");
          if (webviewDB != null) {
            webviewDB.delete();
          }
        }
        catch (Throwable t) {
          // ignore
        }

        File webViewCacheDB = getDatabasePath("webviewCache.db");
        if (webViewCacheDB != null) {
          webViewCacheDB.delete();
        }
      }
    }
    catch (Throwable e) {
      // ignore
    }
  }

  /**
   * "Running" is still true only if the last session ended without onStop, onDestroy or die
   * clearing it. In that case the web view caches are cleared.
   */
  private void checkForCrash() {

    try {
      if (Solitaire.settings.getBoolean("Running", false) == true) {
        crashed = true;
        Log.i("Solitaire", "Clearing cache"); 
        // crashed, clear cache
        clearCache();
      }
      else {
        crashed = false;
      }
    }
    catch (Throwable t) {
    }
  }

  /**
   * Uses commit so the flag is written before a following killProcess.
   */
  private void setRunning(boolean b) {
    try {
      final SharedPreferences.Editor editor = settings.edit();
      editor.putBoolean("Running", b);
      editor.commit();
    }
    catch (Throwable t) {
      //ignore
    }
  }

  /**
   * Returns -1 while no game view exists.
   */
  public static int getCardW() {
    return mwview != null ? mwview.getCardW() : -1;
  }

  public static int getCardH() {
    return mwview != null ? mwview.getCardH() : -1;
  }

  public static boolean isMultiplayer() {
    return mwview != null ? mwview.isMultiplayer() : false;
  }

  public boolean isHardwareAccelerationEnabled() {
    return mwview != null ? mwview.isHardwareAccelerationEnabled() : false;
  }

  public static boolean isPaused() {
    return appInstance != null ? appInstance.paused : false;
  }

  public static void logEvent(String logMessage) {
    logEvent(logMessage, null);
  }

  /**
   * Wraps a single key/value pair in a map.
   */
  public static void logEvent(String logMessage, String parameterKey, String parameterValue) {
    Map<String, String> parmMap = new HashMap<String, String>();
    parmMap.put(parameterKey, parameterValue);
    logEvent(logMessage, parmMap);
  }

  /**
   * Sends only while flurryInit is set between onStart and onStop. A null map sends the event
   * without parameters.
   */
  public static void logEvent(String logMessage, Map<String, String> parametersMap) {
    if ((appInstance != null) && (appInstance.flurryInit)) {
      try {
        if (null == parametersMap) {
          FlurryAgent.logEvent(logMessage);
        }
        else {
          FlurryAgent.logEvent(logMessage, parametersMap);
        }
      }
      catch (Throwable t) {
        Log.i("Solitaire", "Exception sending event", t);
      }
    }
  }

  /**
   * Passes true as the first argument for failure, while onSignInSucceeded passes false, and greys
   * out the toolbar button.
   */
  public void onSignInFailed(boolean wasUserInitiated, boolean wasCancelledByUser) {
    if (googlePlayScreen != null) {
      googlePlayScreen.onSignInFinished(true, wasUserInitiated, wasCancelledByUser);
    }
    if (Solitaire.mwview != null) {
      if (Solitaire.mwview.getToolbar() != null) {
        Solitaire.mwview.getToolbar().setGoogleButtonGrayedOut(true);
      }
    }
  }

  /**
   * Only sign-ins the user started push stats to achievements and leaderboards. The toolbar button
   * is re-enabled either way.
   */
  public void onSignInSucceeded(boolean isUserInitiated) {
    if (googlePlayScreen != null) {
      googlePlayScreen.onSignInFinished(false, isUserInitiated, false);
    }
    if (Solitaire.mwview != null) {
      if (isUserInitiated && mwview.stats != null && playServices != null) {
        mwview.stats.updateAchievementsAndLeaderboards(true);
      }

      if (Solitaire.mwview.getToolbar() != null) {
        Solitaire.mwview.getToolbar().setGoogleButtonGrayedOut(false);
      }
    }
  }

  public void onSignOut() {
    if (googlePlayScreen != null) {
      googlePlayScreen.onSignOutFinished();
    }
    if (Solitaire.mwview != null) {
      if (Solitaire.mwview.getToolbar() != null) {
        Solitaire.mwview.getToolbar().setGoogleButtonGrayedOut(true);
      }
    }
  }

  public void onGooglePlayActivityReturn() {
    if (googlePlayScreen != null) {
      googlePlayScreen.onGooglePlayActivityReturn();
    }
  }

  @Override
  public void onPlayerScoreLoaded(int aLeaderboardID, int aScore) {
    if (mwview != null && mwview.stats != null) {
      mwview.stats.onPlayerScoreLoaded(aLeaderboardID, aScore);
    }
  }

  @Override
  public void onAchievementsLoaded(Map<String, Achievement> map) {
    if (mwview != null && mwview.stats != null) {
      mwview.stats.achievementsArrived(map);
    }
  }

  public static boolean isDontKeepActivitiesOptionSet() {
    return isDontKeepActivitiesOptionSet(appInstance);
  }

  /**
   * Picks the Global setting name on API 17+ and reads it through Settings.System. Only a value of
   * exactly 1 counts as set, so a null context or any failure returns false.
   */
  public static boolean isDontKeepActivitiesOptionSet(final Context context) {
    boolean isEnabled = true;
    int settingValue = 0;
    try {
      final String optionName = //
      Build.VERSION.SDK_INT >= 17 ? //
          Settings.Global.ALWAYS_FINISH_ACTIVITIES : Settings.System.ALWAYS_FINISH_ACTIVITIES // Settings.Global doesn't exist pre 17
      ;
      if (context != null) {
        settingValue = Settings.System.getInt( //
            context.getContentResolver(), //
            optionName, //
            0 // disabled by default
            );
      }
    }
    catch (Throwable t) {
      // ignore
    }

    if (settingValue != 1) {
      isEnabled = false;
    }
    return isEnabled;
  }

}
