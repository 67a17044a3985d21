/*
 * Appends log lines to a per-user, per-day file in the app cache, writing on the shared executor.
 * The path is fixed when the holder-created singleton is built. record restarts the file whenever
 * more than ten minutes have passed since the last restart.
 */
package com.zentaria.baselib;

import com.zentaria.baselib.utils.FileRecordUtil;
import com.zentaria.baselib.utils.ZentariaThreadExecutor;
import com.zentaria.baselib.utils.PreferencesUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class LogRecordUtils {
    public static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
    public static long lastLogTime;

    public static long setLastLogTime(long time) {
        lastLogTime = time;
        return time;
    }

    public static long getLastLogTime() {
        return lastLogTime;
    }

    public static String logPath;

    public static String getLogPath() {
        return logPath;
    }

    public static LogRecordUtils getInstance() {
        return LogRecordUtilsHolder.instance;
    }

    public static class LogRecordUtilsHolder {
        public static LogRecordUtils instance = new LogRecordUtils();
    }

    /**
     * Path shape: cacheDir/JUHUI/logs/<lowercased username>_<yyyy-MM-dd>. The date is taken once
     * here, so the file name stays the same for the life of the process, even past midnight.
     */
    private LogRecordUtils() {
        File filespath = new File(GlobalesAppUtil.application.getCacheDir() + "/JUHUI/logs/");
        if (!filespath.exists()) {
            filespath.mkdirs();
        }
        String now = dateFormat.format(System.currentTimeMillis());
        String userName = PreferencesUtils.getStringPref(GlobalesAppUtil.application, "username").toLowerCase();

        logPath = filespath.getAbsolutePath() + "/" + userName + "_" + now.split(" ")[0];
    }

    public String getPath() {
        return logPath;
    }

    public String getRecordFilePath() {
        return getPath();
    }

    public void writeLog(String logInfo) {
        record(logInfo);
    }

    public void record(final String logInfo) {
        ZentariaThreadExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                // lastLogTime starts at 0, so the first record of the process deletes any earlier
                // file at this path. After that, a write more than 600000 ms after the last
                // restart, for example at 600001 ms, deletes the file and starts again at the same
                // path rather than opening a new one.
                if ((currentTime - getLastLogTime()) > 10 * 60 * 1000) {//10分钟换一个文件
                    File log = new File(getLogPath());
                    if (log.exists()) {
                        log.delete();
                    }
                    setLastLogTime(currentTime);
                    CLogUtil.log("postRecordLogs","======record===new=====");
                }
                FileRecordUtil.logToFile(getLogPath(), logInfo);
            }
        });
    }

}
