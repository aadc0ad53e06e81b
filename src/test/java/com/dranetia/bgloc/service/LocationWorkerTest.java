/*
 * Robolectric tests of the location pipeline. LocationWorkerManager queues unique work named
 * LocationWorker.TAG, and the WorkManager test driver releases it. The shadow LocationManager
 * supplies fixes, and broadcasts recorded on the application show what was sent. Before each test,
 * setUp grants location permissions and installs the test WorkManager. The tests cover a run that
 * broadcasts a fix and queues the next run, a retry when no provider is enabled, and workers whose
 * generation is out of date.
 */
package com.dranetia.bgloc.service;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestListenableWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.facebook.soloader.SoLoader;

import com.google.common.util.concurrent.ListenableFuture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class LocationWorkerTest {
    private Application app;
    private WorkManager workManager;
    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        SoLoader.setInTestMode();
        // With LazyApplication on, this call creates the application, and its onCreate runs
        // SoLoader.init, so test mode has to be set first.
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Must come before getInstance, so that getInstance returns the test instance whose driver
        // runQueued uses.
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        workManager = WorkManager.getInstance(app);
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    private List<WorkInfo> runs() throws Exception {
        return workManager.getWorkInfosForUniqueWork(LocationWorker.TAG).get();
    }

    /**
     * Marks the initial delay as met for each ENQUEUED run, so delayed work is due at once. It
     * then idles the main looper so anything the worker posted there runs. Runs in other states
     * are left alone.
     */
    private void runQueued() throws Exception {
        for (WorkInfo info : runs()) {
            if (info.getState() == WorkInfo.State.ENQUEUED) {
                WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(info.getId());
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps only intents with ACTION_BROADCAST, so other broadcasts from the app don't count as
     * fixes.
     */
    private List<Intent> fixesSent() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> LocationServiceImpl.ACTION_BROADCAST.equals(intent.getAction()))
                .collect(Collectors.toList());
    }

    private Location gpsFix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.2);
        fix.setLongitude(16.4);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    @Test
    public void trackingRunBroadcastsFixAndQueuesNext() throws Exception {
        LocationWorkerManager.beginTracking(app);
        LocationWorkerManager.startWorker(app);
        // The second startWorker must not add a run, so the unique work still holds one entry.
        LocationWorkerManager.startWorker(app);
        assertEquals(1, runs().size());
        LocationWorkerManager.ensureTracking(app);
        assertEquals(WorkInfo.State.ENQUEUED, runs().get(0).getState());

        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = gpsFix();
        runQueued();
        locations.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        Intent sent = fixesSent().get(0);
        // A GPS fix is expected under provider number 3; a missing extra would read as the default
        // 0 and fail.
        assertEquals(3, sent.getIntExtra(LocationServiceImpl.EXTRA_PROVIDER, 0));
        assertEquals(fix.getLatitude(), ((Location) sent.getParcelableExtra(LocationServiceImpl.EXTRA_LOCATION)).getLatitude(), 0);
        List<WorkInfo> runs = runs();
        // The finished run and the next one queued under the same unique name are both listed.
        assertEquals(2, runs.size());
        assertTrue(runs.stream().anyMatch(info -> info.getState() == WorkInfo.State.SUCCEEDED));
        assertTrue(runs.stream().anyMatch(info -> info.getState() == WorkInfo.State.ENQUEUED));
    }

    @Test
    public void noProviderRetries() throws Exception {
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.FUSED_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            locations.setProviderEnabled(provider, false);
        }
        LocationWorkerManager.beginTracking(app);
        LocationWorkerManager.startWorker(app);
        runQueued();
        WorkInfo run = runs().get(0);
        // With GPS, fused and network all disabled, the run ends in a retry: it is ENQUEUED again
        // after one attempt and nothing is broadcast.
        assertEquals(WorkInfo.State.ENQUEUED, run.getState());
        assertEquals(1, run.getRunAttemptCount());
        assertTrue(fixesSent().isEmpty());
    }

    @Test
    public void oldGenerationEndsWithoutBroadcast() throws Exception {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocationWorkerManager.beginTracking(app);
        // Reads the generation that beginTracking stored and hands it to the directly built
        // workers as input.
        String generation = LocationWorkerManager.preferences(app).getString(LocationWorkerManager.GENERATION, null);
        Data input = new Data.Builder().putString(LocationWorkerManager.GENERATION, generation).build();

        ListenableFuture<ListenableWorker.Result> waiting = TestListenableWorkerBuilder.from(app, LocationWorker.class)
                .setInputData(input).build().startWork();
        // Calling beginTracking again while the first worker waits makes its input generation out
        // of date. The worker still ends with success once the fix arrives, and the final check
        // shows nothing was broadcast.
        LocationWorkerManager.beginTracking(app);
        locations.simulateLocation(gpsFix());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ListenableWorker.Result.success(), waiting.get());

        LocationWorkerManager.stopWorker(app);
        // After stopWorker, a worker given the old generation also returns success, sends no fix,
        // and leaves no unique work queued.
        ListenableFuture<ListenableWorker.Result> stale = TestListenableWorkerBuilder.from(app, LocationWorker.class)
                .setInputData(input).build().startWork();
        assertEquals(ListenableWorker.Result.success(), stale.get());
        assertTrue(fixesSent().isEmpty());
        assertTrue(runs().isEmpty());
    }
}
