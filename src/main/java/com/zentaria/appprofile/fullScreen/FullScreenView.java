/*
 * View contract that also receives the absolute path of a finished download.
 */
package com.zentaria.appprofile.fullScreen;

import com.zentaria.business.mvp.ZentariaView;

public interface FullScreenView extends ZentariaView {

    void onFileDownloaded(String path);
}
