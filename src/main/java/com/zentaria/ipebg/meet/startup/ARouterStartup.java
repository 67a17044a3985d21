package com.zentaria.ipebg.meet.startup;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zentaria.common.utils.ToastUtil;
import com.zentaria.ipebg.meet.ZentariaApplication;
import com.rousetime.android_startup.AndroidStartup;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Startup task that initializes the toast helper and ARouter. create runs on the main thread, but
 * the main thread does not wait for it to finish.
 */
public class ARouterStartup extends AndroidStartup<Boolean> {
    @Nullable
    @Override
    public Boolean create(@NotNull Context context) {
        ToastUtil.init(context);
        // The cast requires the framework to pass the application object. Any other Context throws
        // ClassCastException.
        ARouter.init((ZentariaApplication) context);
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
