/*
 * Replaces the process-wide uncaught exception handler and keeps the previous one to fall back on.
 * On a crash it saves a log in the background, shows a toast on a throwaway looper thread, and
 * pauses. It then either schedules a relaunch of an activity named in preferences and kills the
 * process, or hands the crash to the previous handler when no such activity is stored. The log
 * holds the time, package and build details and the stack trace, and the listener given to init
 * receives its path. init must run before any crash, because the context and listener come only
 * from there.
 */
package com.zentaria.common.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.zentaria.baselib.AppUtils;
import com.zentaria.baselib.CLogUtil;
import com.zentaria.baselib.utils.ZentariaThreadExecutor;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.common.R;
import com.zentaria.common.interfaces.OnCrashUploadListener;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashHandler extends Exception implements Thread.UncaughtExceptionHandler {
    /**
     * The handler that was installed before init; used when this one declines or no restart target
     * is stored.
     */
    public Thread.UncaughtExceptionHandler mDefaultHandler;
    /**
     * Its output names the crash file and forms the file's first line.
     */
    public DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.CHINA);
    public Context mContext;
    public OnCrashUploadListener listener;

    /**
     * Returns the single instance created when the holder class loads.
     */
    public static CrashHandler getInstance() {
        return CrashHandlerHolder.getInstance();
    }

    /**
     * Order matters: the previous default must be read before this object replaces it, or the
     * fallback would point back at this handler.
     */
    public void init(Context context, OnCrashUploadListener listener) {
        mContext = context;
        this.listener = listener;
        // 获取系统默认的UncaughtException处理器
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // 设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static class CrashHandlerHolder {
        public static CrashHandler instance = new CrashHandler();

        public static CrashHandler getInstance() {
            return instance;
        }
    }

    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The first branch needs handleCrash to return false, which happens only for a null
        // throwable, and also needs a previous handler to exist.
        if (!handleCrash(ex) && mDefaultHandler != null) {
            // 延迟2000ms
            try {
                Thread.sleep(2000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // 让系统默认的异常处理器来处理
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            // 延迟1000ms
            try {
                // Together with the pause inside handleCrash, this gives the background save and
                // the toast about two seconds before the process ends.
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // 重新启动程序
            String packageName = PreferencesUtils.getStringPref(mContext, "packageName");
            String packageEntryName = PreferencesUtils.getStringPref(mContext, "packageEntryName");
            // Both values must be non-empty to build the relaunch component. They come from stored
            // preferences, not from init.
            if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(packageEntryName)) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, packageEntryName));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // FLAG_UPDATE_CURRENT with request code 0 reuses any matching pending intent,
                // updated with this intent.
                PendingIntent restartIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                if (mgr != null) {
                    // RTC at the current time fires the relaunch right away. The alarm is held by
                    // the system, so it survives the kill below.
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis(), restartIntent);
                }
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            } else {
                // 没有重启入口时让系统默认的异常处理器来处理
                mDefaultHandler.uncaughtException(thread, ex);
            }
        }
    }

    /**
     * 自定义错误处理,收集错误信息.
     *
     * @param ex 异常
     * @return true:如果处理了该异常信息;否则返回false.
     */
    public final boolean handleCrash(Throwable ex) {
        // Null means there is nothing to handle; any other throwable is reported as handled.
        if (ex == null) {
            return false;
        }
        // Log writing runs on the shared executor, so this thread is not blocked by file I/O.
        ZentariaThreadExecutor.getExecutor().execute(() -> saveCrashLog(ex));
        new Thread() {
            @Override
            public void run() {
                // A Toast needs a Looper on its thread, and loop() keeps this thread alive so the
                // toast can show.
                Looper.prepare();
                Toast.makeText(AppUtils.getContext(), AppUtils.getContext().getString(R.string.common_app_crash), Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }.start();
        // Blocks the crashing thread for one second so the toast has time to appear.
        SystemClock.sleep(1000);
        return true;
    }

    public final void saveCrashLog(Throwable ex) {
        String crashFilePath = null;
        try {
            String time = formatter.format(new Date());
            String fileName = "/crash-" + time + ".txt";
            // Nothing is written unless external storage is mounted; crashFilePath then stays null
            // for the listener.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // The file goes under Android/data/<package> on external storage and is named
                // crash-<formatted time>.txt.
                String path = Environment.getExternalStorageDirectory() + "/Android/data/" + mContext.getPackageName();
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                crashFilePath = path + fileName;
                File crashFile = new File(crashFilePath);
                try {
                    // Layout: time, device details, a blank line, then the stack trace. A failure
                    // here, such as dumpDeviceInfo's lookup error, is only logged.
                    final PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(crashFile)));
                    pw.println(time);
                    dumpDeviceInfo(pw);
                    pw.println();
                    ex.printStackTrace(pw);
                    pw.close();
                } catch (Exception e) {
                    CLogUtil.log("CrashHandler", "dump crash info failed");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CLogUtil.log("CrashHandler", "an error occured while writing file..." + e.getLocalizedMessage());
        }
        // Called in every outcome. The path is null if storage was absent or an error came before
        // it was set, but it is still passed when writing failed.
        if (listener != null) {
            listener.onCrashLogSaved(crashFilePath);
        }
    }

    /**
     * Throws if the app's own package info cannot be read, and saveCrashLog catches that. The
     * version is written as versionName_versionCode.
     */
    public final void dumpDeviceInfo(PrintWriter pw)
            throws PackageManager.NameNotFoundException {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(),
                PackageManager.GET_ACTIVITIES);
        pw.print("App PackageName: ");
        pw.println(pi.packageName);
        pw.print("App Version: ");
        pw.print(pi.versionName);
        pw.print('_');
        pw.println(pi.versionCode);
        pw.print("OS Version: ");
        pw.print(Build.VERSION.RELEASE);
        pw.print("_");
        pw.println(Build.VERSION.SDK_INT);
        pw.print("Vendor: ");
        pw.println(Build.MANUFACTURER);
        pw.print("Model: ");
        pw.println(Build.MODEL);
        pw.print("CPU ABI: ");
        pw.println(Build.CPU_ABI);
    }
}
