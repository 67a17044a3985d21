/*
 * Resolves the Application once, when the class is first loaded, by reflection on framework
 * classes, so it can be reached without passing a Context.
 */
package com.zentaria.baselib;

import android.app.Application;

/**
 * 全局的application
 */
public class GlobalesAppUtil {
    public static Application application;


    static {
        Application app = null;
        try {
            app = (Application) Class.forName("android.app.AppGlobals")
                    .getMethod("getInitialApplication").invoke(null);
            // A null result is turned into an exception so that the catch tries
            // ActivityThread.currentApplication instead. If that also fails, application stays
            // null.
            if (app == null) {
                throw new IllegalStateException("Static initialization of Application must be on main thread");
            }
        } catch (final Exception e) {
            e.printStackTrace();
            try {
                // Alternate means of obtaining Application
                app = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (final Exception e2) {
                e2.printStackTrace();
            }
        }
        application = app;
    }

    /**
     * These copies are initialized after the static block because of their textual order, so they
     * get the resolved value. If they were moved above the block, they would be null.
     */
    public static Application appContext = application;
    public static Application context = application;
}
