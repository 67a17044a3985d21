/*
 * Callbacks SettingsPresenter calls for updates: a server version that differs or matches, and the
 * start of a download.
 */
package com.zentaria.appprofile.settings;

import com.zentaria.business.mvp.ZentariaView;
import com.zentaria.http.bean.VersionBean;

public interface SettingsView extends ZentariaView {

    /**
     * 有新版本
     */
    void showNewVersion(VersionBean versionBean);

    /**
     * 最新版本
     */
    void showLatestVersion();

    /**
     * 开始下载apk版本
     */
    void showDownloading();
}
