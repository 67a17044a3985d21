// Stand-in for android-startup (com.rousetime.android:android-startup), not served by Maven Central: one start-up task.
package com.rousetime.android_startup;

import android.content.Context;

public abstract class AndroidStartup<T> {

    public abstract T create(Context context);

    /** true: StartupManager.await() blocks until this task is done. */
    public abstract boolean waitOnMainThread();

    /** true: create runs on the main thread, otherwise on a background thread. */
    public abstract boolean callCreateOnMainThread();
}
