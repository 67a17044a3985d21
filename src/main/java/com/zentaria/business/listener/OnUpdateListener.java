/*
 * Callback that reports a named progress value and named status changes during an update.
 */
package com.zentaria.business.listener;

public interface OnUpdateListener {
    void onUpdateProgress(String progressName, int progress);
    void onUpdateStatus(String statusName);
}
