// Stand-in for android-startup (com.rousetime.android:android-startup), not served by Maven Central: runs the added tasks.
package com.rousetime.android_startup;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.rousetime.android_startup.model.LoggerLevel;
import com.rousetime.android_startup.model.StartupConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class StartupManager {

    private final Context context;
    private final StartupConfig config;
    private final List<AndroidStartup<?>> startups;
    private CountDownLatch awaitLatch;

    private StartupManager(Context context, StartupConfig config, List<AndroidStartup<?>> startups) {
        this.context = context;
        this.config = config;
        this.startups = startups;
    }

    public void start() {
        int waiting = 0;
        for (AndroidStartup<?> startup : startups) {
            if (startup.waitOnMainThread()) {
                waiting++;
            }
        }
        awaitLatch = new CountDownLatch(waiting);
        // Tasks start in the order they were added; unlike android-startup, which sorts tasks by
        // their declared dependencies before it dispatches them, this stub has no dependency
        // ordering.
        for (AndroidStartup<?> startup : startups) {
            Runnable task = () -> run(startup);
            if (startup.callCreateOnMainThread()) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    task.run();
                } else {
                    new Handler(Looper.getMainLooper()).post(task);
                }
            } else {
                new Thread(task, "startup-" + startup.getClass().getSimpleName()).start();
            }
        }
    }

    private void run(AndroidStartup<?> startup) {
        try {
            Object result = startup.create(context);
            log(startup.getClass().getSimpleName() + " created: " + result);
        } catch (RuntimeException e) {
            Log.e("StartupManager", startup.getClass().getSimpleName() + " failed", e);
        } finally {
            if (startup.waitOnMainThread()) {
                awaitLatch.countDown();
            }
        }
    }

    /** Blocks until every task whose waitOnMainThread() is true has run. */
    public void await() {
        if (awaitLatch == null) {
            return;
        }
        try {
            awaitLatch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void log(String msg) {
        if (config != null && config.getLoggerLevel() != LoggerLevel.NONE) {
            Log.d("StartupManager", msg);
        }
    }

    public static class Builder {
        private StartupConfig config;
        private final List<AndroidStartup<?>> startups = new ArrayList<>();

        public Builder setConfig(StartupConfig config) {
            this.config = config;
            return this;
        }

        public Builder addStartup(AndroidStartup<?> startup) {
            startups.add(startup);
            return this;
        }

        public StartupManager build(Context context) {
            return new StartupManager(context, config, new ArrayList<>(startups));
        }
    }
}
