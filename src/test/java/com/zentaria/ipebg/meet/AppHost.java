package com.zentaria.ipebg.meet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;

import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.zentaria.baselib.GlobalesAppUtil;
import com.zentaria.baselib.LogRecordUtils;
import com.zentaria.baselib.SPUtils;
import com.zentaria.common.utils.CrashHandler;
import com.zentaria.common.utils.ToastUtil;
import com.zentaria.ipebg.meet.service.XmppService;

import org.jivesoftware.smack.XMPPConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Plays the part of Android for the app under Robolectric: starts the launcher, runs the main
 * looper in step with real time (network replies arrive on other threads), and brings up every
 * activity and service the app starts.
 */
public final class AppHost {

    /**
     * Kept in start order; the last entry is the top of the stack.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    public final List<ServiceController<? extends Service>> services = new ArrayList<>();
    /** Intents for other apps (no component of this app): the installer, the browser. */
    public final List<Intent> external = new ArrayList<>();
    /**
     * The top activity; null before the first launch and after close.
     */
    public ActivityController<? extends Activity> current;

    /**
     * Android gives each run a fresh process; the JVM keeps class statics from test to test, so
     * the app's process-wide holders are pointed at this run's application.
     */
    public AppHost() {
        GlobalesAppUtil.application = app;
        GlobalesAppUtil.appContext = app;
        GlobalesAppUtil.context = app;
        // Reassigned so SPUtils writes into this run's application.
        SPUtils.prefs = app.getSharedPreferences("ydwl", Context.MODE_PRIVATE);
        ToastUtil.instance = new ToastUtil(app);
        try {
            Constructor<LogRecordUtils> log = LogRecordUtils.class.getDeclaredConstructor();
            log.setAccessible(true);
            // A fresh instance through the private constructor, so nothing is kept from the last
            // run.
            LogRecordUtils.LogRecordUtilsHolder.instance = log.newInstance();
            // FileProvider keeps the roots it read, under the last run's folders
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // a phone that runs the app has its shared storage mounted; Robolectric starts it removed
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the app's crash handler falls back to the handler before it, which a fresh process has
        // not: one left by an earlier run would make it its own fallback and loop on every crash
        CrashHandler crash = CrashHandler.getInstance();
        // Cleared only when the handler points at itself.
        if (crash.mDefaultHandler == crash) {
            crash.mDefaultHandler = null;
        }
    }

    /** Ends the run: every activity and service goes through its end as on leaving the app. */
    public void close() {
        // Activities end from the top down, the reverse of their start order; any already
        // destroyed are skipped.
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> a = activities.get(i);
            if (!a.get().isDestroyed()) {
                a.pause().stop().destroy();
            }
        }
        activities.clear();
        current = null;
        XmppService xmpp = XmppService.getInstance();
        // The connection is read before the services are destroyed, and closed after them.
        XMPPConnection connection = xmpp == null ? null : xmpp.connection;
        for (ServiceController<? extends Service> s : services) {
            s.destroy();
        }
        services.clear();
        // Drops the handler the app installed, so the next run starts without it.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // the process ends with the run: its chat connection closes
        if (connection != null && connection.isConnected()) {
            try {
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs whatever the teardown posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public AppHost grantAll(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
        return this;
    }

    public Activity launch() {
        // A missing launcher intent, or one without a component, ends in start's
        // IllegalStateException.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    public Activity launch(Class<? extends Activity> cls) {
        return start(new Intent(app, cls));
    }

    public Activity activity() {
        return current == null ? null : current.get();
    }

    /** Runs the app for the given time; true if another activity came up meanwhile. */
    public boolean run(long millis) {
        boolean moved = false;
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Each step moves the looper clock 50 ms for roughly 20 ms of real time, so delayed
            // posts run ahead of the wall clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Stays true once any step has brought up an activity.
            moved |= follow();
            sleep(20);
        }
        return moved;
    }

    /** Runs until an activity of the class is on top, at most the given time. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T runUntil(Class<T> cls, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Checked before running, so an activity already on top returns at once; null if none
            // arrives in time.
            if (cls.isInstance(activity())) {
                return (T) activity();
            }
            run(100);
        }
        // One last check once the time has run out.
        return cls.isInstance(activity()) ? (T) activity() : null;
    }

    /**
     * Android creates a service when the app binds to it and hands its binder to the app;
     * Robolectric binds none by itself, so the service is created here and its binder answers
     * every bind of it (start commands reach the same instance).
     */
    public AppHost serve(Class<? extends Service> cls) {
        Intent intent = new Intent(app, cls);
        // Created but not started; start commands reach it later through follow.
        ServiceController<? extends Service> service = Robolectric.buildService(cls, intent).create();
        services.add(service);
        if (FileDownloadService.class.isAssignableFrom(cls)) {
            // on Android the downloader's service runs in its own process with its own message flow;
            // in this one JVM the app's side gets the flow back once the service has taken it
            MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        }
        // The binder is registered for this intent's component, so every bind to it gets this
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.get().onBind(intent));
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> cls) {
        for (ServiceController<? extends Service> s : services) {
            if (cls.isInstance(s.get())) {
                return (T) s.get();
            }
        }
        return null;
    }

    private boolean follow() {
        boolean moved = false;
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            // Intents without a component go to external and are never started.
            if (next.getComponent() == null) {
                external.add(next);
                continue;
            }
            start(next);
            moved = true;
        }
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            startService(next);
        }
        // Finishing activities below the top are destroyed and dropped from the stack.
        for (ActivityController<? extends Activity> a : new ArrayList<>(activities)) {
            if (a != current && a.get().isFinishing() && !a.get().isDestroyed()) {
                a.destroy();
                activities.remove(a);
            }
        }
        // When the top finishes, the one beneath comes back through restart, start and resume, as
        // on returning to it.
        if (current != null && current.get().isFinishing()) {
            current.pause().stop().destroy();
            activities.remove(current);
            current = activities.isEmpty() ? null : activities.get(activities.size() - 1);
            if (current != null) {
                current.restart().start().resume();
            }
            moved = true;
        }
        return moved;
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) {
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException | NullPointerException e) {
            throw new IllegalStateException("no activity for " + intent, e);
        }
        // The order follows Android: the old activity is paused, the new one is set up through
        // resume, and only then is the old one stopped.
        if (current != null) {
            current.pause();
        }
        ActivityController<? extends Activity> next = Robolectric.buildActivity(cls, intent).setup();
        if (current != null) {
            // An activity that called finish() before starting the next one is destroyed and
            // removed.
            if (current.get().isFinishing()) {
                current.stop().destroy();
                activities.remove(current);
            } else {
                current.stop();
            }
        }
        activities.add(next);
        current = next;
        return next.get();
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        // A start for a service that is already running goes to the existing instance.
        for (ServiceController<? extends Service> s : services) {
            if (s.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                s.withIntent(intent).startCommand(0, services.size());
                return;
            }
        }
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // The first start of a new service uses start ID 1.
            services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no service for " + intent, e);
        }
    }

    /** Draws the top activity and any dialog shown over it into a PNG. */
    public File screenshot(File dir, String name) throws IOException {
        View root = activity().getWindow().getDecorView();
        // At least 1×1, since createBitmap rejects a zero size and an unlaid-out view has zero
        // width and height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) {
                continue;
            }
            View view = dialog.getWindow().getDecorView();
            // Each shown dialog dims everything beneath it and is drawn centred.
            canvas.drawColor(0x99000000);
            int save = canvas.save();
            canvas.translate((bitmap.getWidth() - view.getWidth()) / 2f, (bitmap.getHeight() - view.getHeight()) / 2f);
            view.draw(canvas);
            // Undoes the translation before the next dialog is drawn.
            canvas.restoreToCount(save);
        }
        dir.mkdirs();
        File out = new File(dir, name + ".png");
        try (OutputStream os = new FileOutputStream(out)) {
            // PNG is lossless; the quality value of 100 has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller.
            Thread.currentThread().interrupt();
        }
    }
}
