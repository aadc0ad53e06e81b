/*
 * Bridge module exposed to JavaScript as "Main". It lets scripts drive the splash on MainActivity,
 * send the task to the background, and check or request battery optimization exemption and exact
 * alarm permission. Its Promise methods only ever call resolve, always with a boolean, falling
 * back to a fixed value on older Android versions, a missing service or a caught exception.
 * startFullSizeCheck resets fullSizeCheckBadTouch, which isFullSize reads.
 */
package com.garnoza;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class MainModule extends ReactContextBaseJavaModule {
    private boolean fullSizeCheckBadTouch = false;

    public MainModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "Main";
    }

    @ReactMethod
    public void moveTaskToBack() {
      getCurrentActivity().moveTaskToBack(true);
    }

    @ReactMethod
    public void hideSplash() {
      // Any other current activity, including none, makes this call do nothing.
      Activity activity = getCurrentActivity();
      if (activity instanceof MainActivity) {
        ((MainActivity) activity).hideSplash();
      }
    }
    @ReactMethod
    public void showSplash() {
      Activity activity = getCurrentActivity();
      if (activity instanceof MainActivity) {
        ((MainActivity) activity).showSplash();
      }
    }

    @ReactMethod
    public void isIgnoringBatteryOptimizations(Promise promise) {
      Context ctx = getReactApplicationContext().getApplicationContext();
      String packageName = ctx.getPackageName();
      PowerManager pm = ((PowerManager)ctx.getSystemService(Context.POWER_SERVICE));
      if (pm != null) {
        promise.resolve(pm.isIgnoringBatteryOptimizations(packageName));
      } else {
        // Without a PowerManager the app is reported as already exempt.
        promise.resolve(true);
      }
    }

    @ReactMethod
    public void requestIgnoreBatteryOptimizations(Promise promise) {
      Context ctx = getReactApplicationContext().getApplicationContext();
      String packageName = ctx.getPackageName();
      Intent intent = new Intent();
      // The intent starts from the application context, not an activity, so it needs
      // FLAG_ACTIVITY_NEW_TASK.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
      intent.setData(Uri.parse("package:" + packageName));
      ctx.startActivity(intent);
      // Resolves as soon as the settings screen is launched, not with the user's choice.
      promise.resolve(true);
    }

  @ReactMethod
  public void startFullSizeCheck(Promise promise) {
    // Hiding overlay windows needs API 31 (S). On older versions the flag is not reset and the
    // promise resolves true anyway.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      Activity activity = getCurrentActivity();
      fullSizeCheckBadTouch = false;
      if (activity instanceof MainActivity) {
        activity.runOnUiThread(() -> {
          try {
            // Window changes must run on the UI thread, and any exception is swallowed so the
            // promise still resolves.
            activity.getWindow().setHideOverlayWindows(true);
          } catch (Exception ignored) {
          }
        });
      }
    }
    promise.resolve(true);
  }

  @ReactMethod
  public void isFullSize(Promise promise) {

    try {
      if (fullSizeCheckBadTouch) {
        promise.resolve(false);
      } else {
        // Outside multi-window mode the activity counts as full size.
        promise.resolve(!getCurrentActivity().isInMultiWindowMode());
      }
    } catch (Exception e) {
      // An exception, for example from a null current activity, resolves true.
      promise.resolve(true);
    }
  }

  @ReactMethod
  public void canScheduleExactAlarms(Promise promise) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      Context ctx = getReactApplicationContext().getApplicationContext();
      AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
      // When exact alarms are not allowed, the settings screen for granting them is opened and
      // false is returned.
      if (!am.canScheduleExactAlarms()) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
        ctx.startActivity(intent);
        promise.resolve(false);
        return;
      }
    }
    // Below API 31 exact alarms need no grant, so true is returned.
    promise.resolve(true);
  }
}
