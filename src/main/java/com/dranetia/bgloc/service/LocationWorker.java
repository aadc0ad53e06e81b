/*
 * Runs one WorkManager job that gets a single current location fix and passes it into the tracking
 * chain. startWork compares the generation token from its input data with the one
 * LocationWorkerManager has stored, arms a 30-second timeout, picks a provider and asks for one
 * location. The timeout, the location callback and any error all end in finish, which acts only
 * once thanks to the atomic flag. It stops the pending request and asks
 * LocationWorkerManager.complete to broadcast the fix and queue the next run, but only while the
 * generation is still current. Stopping or cancelling sets the same flag, so a later callback does
 * nothing.
 */
package com.dranetia.bgloc.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;
import androidx.core.os.CancellationSignal;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.dranetia.bgloc.data.BackgroundLocation;

import java.util.concurrent.atomic.AtomicBoolean;

public class LocationWorker extends ListenableWorker {
    public static final String TAG = "LocationWorker";

    /**
     * Longest wait for a fix. When it passes, the worker returns retry and WorkManager reschedules
     * it using the backoff set at enqueue time.
     */
    static final long LOCATION_TIMEOUT_MS = 30000;

    /**
     * Passed to getCurrentLocation. cleanup cancels it so that a pending request is dropped.
     */
    private final CancellationSignal cancellation = new CancellationSignal();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One-shot guard. Whichever of the timeout, callback, exception or cancellation comes first
     * wins, and the others return at once.
     */
    private final AtomicBoolean finished = new AtomicBoolean();
    private Runnable timeout;

    public LocationWorker(@NonNull Context context, @NonNull WorkerParameters parameters) {
        super(context, parameters);
    }

    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        return CallbackToFutureAdapter.getFuture(completer -> {
            // Runnable::run runs the listener directly on whatever thread cancels the future.
            completer.addCancellationListener(this::cancelRequest, Runnable::run);
            String generation = getInputData().getString(LocationWorkerManager.GENERATION);

            // A stale or missing generation means tracking was restarted or stopped. The worker
            // ends with success so that WorkManager does not retry it.
            if (isStopped() || !LocationWorkerManager.isCurrent(getApplicationContext(), generation)) {
                finish(completer, Result.success(), generation, null, false);
                return TAG;
            }

            // Armed before the provider lookup so the future always completes, even if no location
            // callback ever comes.
            timeout = () -> finish(completer, Result.retry(), generation, null, false);
            handler.postDelayed(timeout, LOCATION_TIMEOUT_MS);

            try {
                LocationManager manager = (LocationManager) getApplicationContext()
                        .getSystemService(Context.LOCATION_SERVICE);
                String provider = findLocationProvider(manager);

                // No provider is enabled right now, so retry later instead of failing.
                if (provider == null) {
                    finish(completer, Result.retry(), generation, null, false);
                    return TAG;
                }

                LocationManagerCompat.getCurrentLocation(manager, provider, cancellation,
                        ContextCompat.getMainExecutor(getApplicationContext()),
                        location -> {
                            // A null location means no fix was delivered. Retry without scheduling
                            // the next run.
                            if (location == null) {
                                finish(completer, Result.retry(), generation, null, false);
                                return;
                            }

                            // This is the only path with notifyNext true, so the chain moves on
                            // only after a real fix.
                            finish(completer, Result.success(), generation, location, true);
                        });
            } catch (SecurityException e) {
                // A missing location permission gives failure, which WorkManager does not retry.
                finish(completer, Result.failure(), generation, null, false);
            } catch (RuntimeException e) {
                finish(completer, Result.retry(), generation, null, false);
            }

            return TAG;
        });
    }

    private void finish(
            @NonNull CallbackToFutureAdapter.Completer<Result> completer,
            @NonNull Result result,
            String generation,
            Location location,
            boolean notifyNext
    ) {
        // Runs once. For example, if the timeout fires and the fix arrives later, the later call
        // returns here.
        if (!finished.compareAndSet(false, true)) return;
        cleanup();

        // A stopped worker cancels its future instead of reporting a result.
        if (isStopped()) {
            completer.setCancelled();
            return;
        }

        try {
            // complete checks the generation and runs the broadcast inside the manager's lock, so
            // tracking cannot be stopped between the check and the broadcast.
            boolean completed = LocationWorkerManager.complete(getApplicationContext(), generation, () -> {
                if (location != null) {
                    LocationServiceImpl.broadcastLocation(
                            getApplicationContext(),
                            new BackgroundLocation(3, location)
                    );
                }
            }, notifyNext);

            // A false result means the generation was replaced while this run was in progress.
            // Even a retry from the timeout then turns into success, so stale work is not
            // rescheduled.
            completer.set(completed ? result : Result.success());
        } catch (RuntimeException e) {
            // An exception from the broadcast or the enqueue gives retry.
            completer.set(Result.retry());
        }
    }

    private void cleanup() {
        if (timeout != null) handler.removeCallbacks(timeout);
        cancellation.cancel();
    }

    /**
     * Sets the flag without completing the future, so a callback that races with the stop cannot
     * report a result.
     */
    private void cancelRequest() {
        finished.set(true);
        cleanup();
    }

    @Override
    public void onStopped() {
        cancelRequest();
        super.onStopped();
    }

    /**
     * Tries GPS first, then the fused provider on API 31 and later, then network. It returns null
     * when none is enabled.
     */
    private String findLocationProvider(LocationManager manager) {
        if (manager == null) return null;
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) return LocationManager.GPS_PROVIDER;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && manager.isProviderEnabled(LocationManager.FUSED_PROVIDER)) {
            return LocationManager.FUSED_PROVIDER;
        }
        if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) return LocationManager.NETWORK_PROVIDER;
        return null;
    }
}
