package com.zentaria.baselib.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared background pool for the app's disk, database and network work.
 */
public class ZentariaThreadExecutor {

    /**
     * The cached pool has no thread cap; idle threads are reused, then dropped. All callers share
     * this one instance, whichever getter they use.
     */
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    public static ExecutorService getExecutor() {
        return executor;
    }

    public static ExecutorService getInstance() {
        return executor;
    }
}
