// Stand-in for the ad network control, which cannot be had here: no ad networks; displayAd shows
// the house ad (layout internalad) with a link to this app's store page.
package com.cyreno.advertising;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.view.ViewGroup;

public class AdControl {
  public boolean noStartStop;
  public boolean internalAdShowing;
  public String currentInternalURL;
  public String backupInternalURL;
  public boolean crashed;
  private final MWActivity activity;

  public AdControl(MWActivity activity, AdParams params, ViewGroup banner) {
    this.activity = activity;
  }

  public void displayAd() {
    currentInternalURL = "market://details?id=" + activity.getPackageName();
    backupInternalURL = "http://play.google.com/store/apps/details?id=" + activity.getPackageName();
    activity.setContentView(activity.getInternalAdLayout());
    internalAdShowing = true;
  }

  public void internalAdDismiss() {
    internalAdShowing = false;
  }

  public boolean onBackPressed() {
    return false;
  }

  public void setAudioManager(AudioManager audioManager) {
  }

  public void adcDestroy(Activity activity) {
  }

  public void adcPause() {
  }

  public void adcResume() {
  }

  public void onStart() {
  }

  public void onStop() {
  }

  public void reInitAdNets() {
  }

  public void saveLastAdNets() {
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
  }

  public void switchOrientation(int orientation) {
  }
}
