package com.garnoza;

import static org.junit.Assert.*;

import android.content.Context;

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

import java.io.File;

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
        assertTrue(app instanceof MainApplication);
        File stale = new File(app.getFilesDir(), "stale");
        assertTrue(stale.createNewFile());
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(stale.exists());
        first.destroy();
        assertTrue(stale.getParentFile().mkdirs() && stale.createNewFile());
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(stale.exists());
    }
}
