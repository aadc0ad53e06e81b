/*
 * Keeps a generation token in private shared preferences and schedules LocationWorker as a single
 * unique work chain. beginTracking stores a new random token and cancels the queued chain, so
 * workers that still carry an older token fail isCurrent. startWorker queues a run with the
 * current token. complete runs the worker's action and can append the next run. stopWorker removes
 * the token, which makes every existing worker stale. Every public method and complete lock on the
 * class, so these steps never interleave.
 */
package com.dranetia.bgloc.service;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.BackoffPolicy;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class LocationWorkerManager {
    static final String GENERATION = "generation";

    private static final String PREFERENCES = "bgloc-worker";

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static synchronized void beginTracking(Context context) {
        // commit writes synchronously, so the next isCurrent call already sees the new token.
        preferences(context).edit().putString(GENERATION, UUID.randomUUID().toString()).commit();
        WorkManager.getInstance(context).cancelUniqueWork(LocationWorker.TAG);
    }

    public static synchronized void ensureTracking(Context context) {
        // A token is created only if none exists, and an existing chain is left alone.
        if (preferences(context).getString(GENERATION, null) == null) {
            beginTracking(context);
        }
    }

    public static synchronized boolean isCurrent(Context context, String generation) {
        // A null generation is never current, even when no token is stored.
        return generation != null && generation.equals(preferences(context).getString(GENERATION, null));
    }

    public static synchronized void startWorker(Context context) {
        String generation = preferences(context).getString(GENERATION, null);
        // With KEEP, a chain that is already queued or running stays as it is. Nothing is queued
        // while tracking is stopped.
        if (generation != null) enqueue(context, generation, ExistingWorkPolicy.KEEP);
    }

    static synchronized boolean complete(
            Context context,
            String generation,
            Runnable action,
            boolean notifyNext
    ) {
        // For a stale generation the action is skipped and false is returned.
        if (!isCurrent(context, generation)) return false;
        action.run();
        // APPEND_OR_REPLACE queues the next run after the current one, or starts a new chain if
        // the existing one failed or was cancelled.
        if (notifyNext) enqueue(context, generation, ExistingWorkPolicy.APPEND_OR_REPLACE);
        return true;
    }

    private static void enqueue(Context context, String generation, ExistingWorkPolicy policy) {
        // Each run waits one minute after it is queued. Retries back off linearly in 30-second
        // steps: 30 s, then 60 s, then 90 s.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(LocationWorker.class)
                .setInputData(new Data.Builder().putString(GENERATION, generation).build())
                .setInitialDelay(1, TimeUnit.MINUTES)
                .addTag(LocationWorker.TAG)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 30, TimeUnit.SECONDS)
                .build();
        WorkManager.getInstance(context).enqueueUniqueWork(LocationWorker.TAG, policy, request);
    }

    public static synchronized void stopWorker(Context context) {
        preferences(context).edit().remove(GENERATION).commit();
        // Cancels by tag, so every queued run is removed.
        WorkManager.getInstance(context).cancelAllWorkByTag(LocationWorker.TAG);
    }
}
