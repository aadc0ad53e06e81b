/*
 * Hosts the React Native component and plays an animated splash by swapping the window background
 * drawable. showSplash runs from the first onStart or on request. It resets the frame index and
 * starts a DeferredTask built with doSplashTimer, which draws one frame and starts the task again.
 * hideSplash clears splashVisible, stops the task and later restores the app background. The
 * splash fields carry the shared state between these methods, and a version change wipes stored
 * files at creation.
 */
package com.garnoza;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint;
import com.facebook.react.defaults.DefaultReactActivityDelegate;

public class MainActivity extends ReactActivity {
  static int SPLASH_INTERVAL = 200;
  DeferredTask splashTask = null;
  int[] splashResIds = { R.drawable.background_splash0, R.drawable.background_splash, R.drawable.background_splash1, R.drawable.background_splash2, R.drawable.background_splash3, R.drawable.background_splash4, R.drawable.background_splash5 };
  int splashResIdx = 0;
  int splashResIdxDelta = 1;
  boolean splashVisible = false;
  boolean splashOnlyOne = false; // true - show only one frame!!
  boolean splashWasShow = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Passing null means the superclass restores nothing from a saved bundle, so the activity
    // always starts fresh.
    super.onCreate(null);
    if (CommonUtils.isApplicationUpdated(this)) {
      CommonUtils.deleteCache(this);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    Log.i("MainActivity", "onStart");
    if (!splashWasShow) {
      showSplash();
    }
  }

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    return "garnoza";
  }

  /**
   * Returns the instance of the {@link ReactActivityDelegate}. We use {@link
   * DefaultReactActivityDelegate} which allows you to enable New Architecture with a single boolean
   * flags {@link DefaultNewArchitectureEntryPoint#getFabricEnabled()}
   */
  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    return new DefaultReactActivityDelegate(this, getMainComponentName(), DefaultNewArchitectureEntryPoint.getFabricEnabled());
  }

  @Override
  public void applyOverrideConfiguration(Configuration overrideConfiguration) {
    // On API 25 and below the override configuration is dropped entirely rather than applied.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
      return;
    }
    super.applyOverrideConfiguration(overrideConfiguration);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Broadcasts the new Configuration, which is Parcelable, under the extra "newConfig" so
    // receivers can react to rotation or similar changes.
    Intent intent = new Intent("onConfigurationChanged");
    intent.putExtra("newConfig", newConfig);
    this.sendBroadcast(intent);
  }

  public void hideSplash() {
    Log.i("MainActivity", "hideSplash");
    splashVisible = false;
    if (splashTask != null) splashTask.stop();

    Handler handler = new Handler();
    // The Handler binds to the calling thread's looper. The one second delay lets the last frame
    // stay visible before the plain app_bg background replaces it.
    handler.postDelayed(() -> runOnUiThread(() -> getWindow().setBackgroundDrawableResource(R.color.app_bg)), 1000);
  }

  public void showSplash() {
    Log.i("MainActivity", "showSplash");
    splashVisible = true;
    splashWasShow = true;
    // The task is created once and reused, so repeated showSplash calls restart it rather than
    // stacking new tasks.
    if (splashTask == null) splashTask = new DeferredTask(this::doSplashTimer, SPLASH_INTERVAL);
    splashResIdx = 0;
    splashResIdxDelta = 1;
    splashTask.start();
  }


  private void doSplashTimer() {
    Log.i("MainActivity", "doSplashTimer: " + splashResIdx);
    // Returning before start is called again ends the cycle once hideSplash has run.
    if (!splashVisible) return;

    // Reverse direction at either end of the frame list
    if (splashResIdx >= splashResIds.length || splashResIdx < 0) {
      // With seven frames, indices 0 to 6 are drawn and idx reaches 7. This flips delta to -1 and
      // steps back to 6, so frame 6 is drawn twice in a row; the same happens to frame 0 at the
      // bottom.
      splashResIdxDelta = -splashResIdxDelta;
      splashResIdx += splashResIdxDelta;
    }

    // Set next bg
    if (splashResIdx >= 0 && splashResIdx < splashResIds.length) {
      int splashResId = splashResIds[splashResIdx];
      // The index is copied into a local so the posted lambda draws this frame even if idx changes
      // first.
      runOnUiThread(() -> getWindow().setBackgroundDrawableResource(splashResId));
    }

    splashResIdx += splashResIdxDelta;

    // With splashOnlyOne true the task stops after the forward sweep draws index 6. Otherwise it
    // keeps bouncing until splashVisible is cleared.
    if (!splashOnlyOne || splashResIdx < splashResIds.length) {
      splashTask.start();
    }

  }
}
