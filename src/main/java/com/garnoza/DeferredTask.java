/*
 * Runs a task once, intervalMs after start, on the main thread. Starting again replaces the
 * pending run and stop drops it; the task may start itself again to repeat.
 */
package com.garnoza;

import android.os.Handler;
import android.os.Looper;

public class DeferredTask {
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Runnable runnable;
  private final int intervalMs;

  public DeferredTask(Runnable runnable, int intervalMs) {
    this.runnable = runnable;
    this.intervalMs = intervalMs;
  }

  public void start() {
    stop();
    handler.postDelayed(runnable, intervalMs);
  }

  public void stop() {
    handler.removeCallbacks(runnable);
  }
}
