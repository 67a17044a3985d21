// Stand-in for Tencent TBS/X5 QbSdk (X5 core loader and QQ-browser file reader): not served on Maven Central and its native core cannot run on this host; hands files to the system viewer instead.
package com.tencent.smtt.sdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;

import java.io.File;
import java.util.HashMap;

public class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    /** No X5 core is ever loaded: the system WebView is used, as X5 does when its core is missing. */
    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }

    /** Version of the installed mini QQ browser; none is installed here. */
    public static int getMiniQBVersion(Context context) {
        return 0;
    }

    /**
     * Opens the local file in whatever app views its type. Returns 1 when a viewer was started,
     * -1 when the file is missing or no viewer exists; the callback gets the outcome.
     */
    public static int openFileReader(Context context, String filePath, HashMap<String, String> params,
                                     ValueCallback<String> callback) {
        File file = filePath == null ? null : new File(filePath);
        if (file == null || !file.exists()) {
            if (callback != null) callback.onReceiveValue("fileNotExist");
            return -1;
        }
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext == null ? "" : ext.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            if (callback != null) callback.onReceiveValue("noViewer");
            return -1;
        }
        if (callback != null) callback.onReceiveValue("openFileReader");
        return 1;
    }
}
