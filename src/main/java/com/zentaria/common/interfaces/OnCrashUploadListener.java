/*
 * Callback that CrashHandler.saveCrashLog invokes with the crash file path, which may be null.
 */
package com.zentaria.common.interfaces;

public interface OnCrashUploadListener {
    void onCrashLogSaved(String crashLogFilePath);
}
