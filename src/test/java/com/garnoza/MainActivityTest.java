/*
 * Robolectric tests of MainActivity and its React bridge module. They cover wiping the files
 * folder on first start, the stepped splash animation and its hiding, and the broadcast of
 * configuration changes. They also cover each MainModule method, whose promise answers are
 * captured by resolved. Each test builds its activities after SoLoader is put in test mode.
 */
package com.garnoza;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;

import com.facebook.soloader.SoLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MainActivityTest {
    @Before
    public void noNativeLibraries() {
        // Robolectric gives the app no native library folder: SoLoader's own test mode stands in.
        SoLoader.setInTestMode();
    }

    @Test
    public void firstStartWipesFilesSecondKeepsThem() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric created the app's own MainApplication, so its onCreate has run.
        assertTrue(app instanceof MainApplication);
        File stale = new File(app.getFilesDir(), "stale");
        assertTrue(stale.createNewFile());
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(stale.exists());
        first.destroy();
        // mkdirs returns true only if it created the folder, so this also proves the first start
        // removed the files folder itself.
        assertTrue(stale.getParentFile().mkdirs() && stale.createNewFile());
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(stale.exists());
    }

    @Test
    public void splashStepsBouncesHidesAndRestarts() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofMillis(200));
        // One 200 ms step moves the splash index from 0 to 1.
        assertEquals(1, activity.splashResIdx);
        for (int step = 0; step < 7; step++) looper.idleFor(Duration.ofMillis(200));
        // After eight steps, 1600 ms in all, the delta is -1: the index has turned around and
        // counts down.
        assertEquals(-1, activity.splashResIdxDelta);
        activity.hideSplash();
        looper.idleFor(Duration.ofMillis(1000));
        assertFalse(activity.splashVisible);
        // Once the splash is hidden, the window background is opaque white.
        assertEquals(0xFFFFFFFF, ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor());
        activity.showSplash();
        // Showing the splash again restarts the animation at index 0.
        assertEquals(0, activity.splashResIdx);
    }

    @Test
    public void configurationChangeIsBroadcast() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        activity.onConfigurationChanged(config);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("onConfigurationChanged", sent.getAction());
        // The first recorded broadcast carries the new configuration as newConfig under the action
        // onConfigurationChanged.
        assertEquals(config, sent.getParcelableExtra("newConfig"));
    }

    @Test
    public void mainModuleDrivesActivityAndSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        MainModule module = (MainModule) new MainPackage().createNativeModules(context).get(0);
        assertEquals("Main", module.getName());
        // Called before the context has a current activity, so it must not throw. onHostResume
        // then gives the module this activity.
        module.hideSplash();
        context.onHostResume(activity);
        module.hideSplash();
        assertFalse(activity.splashVisible);
        module.showSplash();
        assertTrue(activity.splashVisible);
        assertEquals(0, activity.splashResIdx);
        module.moveTaskToBack();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        PowerManager power = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        assertEquals(false, resolved(module::isIgnoringBatteryOptimizations));
        shadowOf(power).setIgnoringBatteryOptimizations("com.garnoza", true);
        // The answer follows the shadow PowerManager's setting for package com.garnoza.
        assertEquals(true, resolved(module::isIgnoringBatteryOptimizations));
        assertEquals(true, resolved(module::requestIgnoreBatteryOptimizations));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The request resolves true and starts an activity whose data is the app's package URI.
        assertEquals("package:com.garnoza", started.getDataString());
        assertEquals(true, resolved(module::startFullSizeCheck));
        assertEquals(true, resolved(module::isFullSize));
        shadowOf(activity).setInMultiWindowMode(true);
        // isFullSize turns false once the activity is in multi-window mode.
        assertEquals(false, resolved(module::isFullSize));
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        assertEquals(true, resolved(module::canScheduleExactAlarms));
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        assertEquals(false, resolved(module::canScheduleExactAlarms));
        // After the false answer, the next started activity carries the exact-alarm request
        // action.
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    /**
     * Runs a bridge method with a promise whose resolve stores the first argument. Reject is
     * ignored, so a rejection, or a promise not settled before the call returns, gives null.
     */
    private static Object resolved(Consumer<Promise> call) {
        Object[] result = new Object[1];
        call.accept(new PromiseImpl(args -> result[0] = args[0], args -> {}));
        return result[0];
    }
}
