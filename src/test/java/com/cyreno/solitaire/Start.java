/*
 * Nothing is asserted, so the run fails only if something throws, and the image and printed line
 * must be checked by eye. GraphicsMode NATIVE is needed so that drawing the decor view into a
 * Bitmap gives real pixels.
 */
package com.cyreno.solitaire;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The start: launches Solitaire, lets the splash and the deal run, writes a screenshot to
 * target/solitaire.png and prints the labels line.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
  @Test
  public void start() throws Exception {
    Solitaire activity = Robolectric.buildActivity(Solitaire.class).setup().get();
    // Three seconds of main-looper time pass at once, giving the splash and the deal time to
    // finish before the capture.
    ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
    View root = activity.getWindow().getDecorView();
    // The bitmap takes the decor view's laid-out size, and ARGB_8888 keeps full colour with alpha.
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    // The target folder must already exist or FileOutputStream throws; try-with-resources closes
    // the stream even if compress fails.
    try (FileOutputStream out = new FileOutputStream("target/solitaire.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    LinearLayout bar = (LinearLayout) Solitaire.mwview.getToolbar().getParent();
    // Child 1 beside the toolbar is the labels line.
    System.out.println(((TextView) bar.getChildAt(1)).getText());
  }
}
