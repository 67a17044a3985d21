/*
 * Startup task that does no initialization work. create returns true on the main thread, and the
 * main thread does not wait for it.
 */
package com.zentaria.ipebg.meet.startup;

import android.content.Context;

import com.rousetime.android_startup.AndroidStartup;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UIStartup extends AndroidStartup<Boolean> {
    @Nullable
    @Override
    public Boolean create(@NotNull Context context) {
        return true;
    }

    @Override
    public boolean waitOnMainThread() {
        return false;
    }

    @Override
    public boolean callCreateOnMainThread() {
        return true;
    }
}
