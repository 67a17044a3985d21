// Stand-in for ARouter (the real one finds its routes by scanning dex files, which a JVM host has not); called members only. Routes come from the @Route of the manifest's activities and application class.
package com.alibaba.android.arouter.launcher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.HashMap;
import java.util.Map;

public final class ARouter {

    private static final String TAG = "ARouter";
    private static final ARouter INSTANCE = new ARouter();
    private static volatile Application application;

    private final Map<String, Class<?>> routes = new HashMap<>();
    private final Map<Class<?>, IProvider> providers = new HashMap<>();

    private ARouter() {
    }

    public static synchronized void init(Application app) {
        application = app;
        INSTANCE.loadRoutes(app);
    }

    public static ARouter getInstance() {
        if (application == null) {
            // Throws IllegalStateException before init; ARouter itself throws its own
            // InitException with this message.
            throw new IllegalStateException("ARouter::Init::Invoke init(context) first!");
        }
        return INSTANCE;
    }

    private synchronized void loadRoutes(Application app) {
        routes.clear();
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (info.activities != null) {
                for (ActivityInfo activity : info.activities) {
                    addRoute(activity.name);
                }
            }
            addRoute(app.getApplicationInfo().className);
            addRoute(app.getClass().getName());
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "package not found", e);
        }
    }

    private void addRoute(String className) {
        if (className == null) {
            return;
        }
        try {
            Class<?> cls = Class.forName(className, false, getClass().getClassLoader());
            Route route = cls.getAnnotation(Route.class);
            if (route != null) {
                routes.put(route.path(), cls);
            }
        } catch (Throwable t) {
            Log.w(TAG, "cannot read route of " + className + ": " + t);
        }
    }

    public Postcard build(String path) {
        return build(Uri.parse(path));
    }

    public Postcard build(Uri uri) {
        return new Postcard(uri.getPath(), uri);
    }

    public Object navigation(Context context, Postcard postcard, int requestCode, NavigationCallback callback) {
        Class<?> destination;
        synchronized (this) {
            destination = routes.get(postcard.getPath());
        }
        // With no route and no callback this stub only logs, while ARouter would hand the postcard
        // to a registered DegradeService.
        if (destination == null) {
            Log.w(TAG, "no route for " + postcard.getPath());
            if (callback != null) {
                callback.onLost(postcard);
            }
            return null;
        }
        if (callback != null) {
            callback.onFound(postcard);
        }
        if (IProvider.class.isAssignableFrom(destination)) {
            IProvider provider = getProvider(destination);
            if (callback != null) {
                callback.onArrival(postcard);
            }
            return provider;
        }
        // Activities start straight away: ARouter runs its interceptor chain first unless the
        // postcard is on the green channel, and this stub has no interceptors.
        Context current = context == null ? application : context;
        Runnable start = () -> {
            Intent intent = new Intent(current, destination);
            intent.putExtras(postcard.getExtras());
            intent.addFlags(postcard.getFlags());
            if (!(current instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (requestCode >= 0 && current instanceof Activity) {
                ((Activity) current).startActivityForResult(intent, requestCode);
            } else {
                current.startActivity(intent);
            }
            if (postcard.getEnterAnim() != -1 && postcard.getExitAnim() != -1 && current instanceof Activity) {
                ((Activity) current).overridePendingTransition(postcard.getEnterAnim(), postcard.getExitAnim());
            }
            if (callback != null) {
                callback.onArrival(postcard);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start.run();
        } else {
            new Handler(Looper.getMainLooper()).post(start);
        }
        return null;
    }

    private synchronized IProvider getProvider(Class<?> cls) {
        IProvider provider = providers.get(cls);
        if (provider == null) {
            try {
                provider = (IProvider) cls.getDeclaredConstructor().newInstance();
                provider.init(application);
                providers.put(cls, provider);
            } catch (Exception e) {
                Log.e(TAG, "cannot create provider " + cls.getName(), e);
            }
        }
        return provider;
    }
}
