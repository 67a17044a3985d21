/*
 * Screen contract that ExpandPresenter drives: it shows the grouped app list (flag true when the
 * list comes from cache), prompts for downloads, runs the download progress dialog and reports
 * form submission results by row position.
 */
package com.zentaria.ipebg.meet.pluginfragment;

import com.zentaria.baselib.bean.AppInfo;
import com.zentaria.business.mvp.ZentariaView;
import com.zentaria.ipebg.meet.pluginfragment.group.bean.ExpandableGroupEntity;

import java.util.List;

public interface ExpandView extends ZentariaView {

    void showAppList(List<ExpandableGroupEntity> infoList,boolean rwType);
    void showNeedDownload(final AppInfo data);
    void showDownloadDialog();
    void updateDownloadProgress(int soFarBytes, int totalBytes);
    void dismissDownloadDialog();

    void onSubmitResult(boolean result, int position);
}
