/*
 * Acts as a short-lived launcher for a PDF viewer: it reads a file path from the intent, makes
 * sure storage permission is granted, then hands the file to the MuPDF DocumentActivity and
 * finishes itself. The permission result callback resumes the open once the user answers. On
 * destroy it clears the shared cache directory on a background thread.
 */
package com.zentaria.ipebg.meet.preview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.artifex.mupdf.viewer.DocumentActivity;
import com.zentaria.baselib.permission.CheckPermission;
import com.zentaria.baselib.permission.PermissionUtils;
import com.zentaria.baselib.utils.ZentariaThreadExecutor;
import com.zentaria.business.mvp.ZentariaActivity;
import com.zentaria.common.utils.ToastUtil;
import com.zentaria.common.utils.files.FileUtils;
import com.zentaria.ipebg.meet.R;

import java.io.File;

@Route(path = "/chat/pdf")
public class PDFActivity extends ZentariaActivity<PreView, PrePresenter> implements PreView {

    public String fileUrl = "";
    public PermissionUtils permissionUtils;

    @Override
    public int getTitleLeftDrawable() {
        return R.mipmap.icon_back;
    }

    @Override
    public int getTitleRightDrawable() {
        return R.mipmap.gengduo;
    }

    @Override
    public int getLayoutID() {
        return R.layout.main_activity_pdf;
    }

    @Override
    public void initView() {
        fileUrl = getIntent().getExtras().getString("fileUrl");
        //check storage permission
        permissionUtils = PermissionUtils.getInstance();

        // These are the storage permissions still denied; if any remain, opening waits for
        // onRequestPermissionsResult with request code 1.
        String[] permission = permissionUtils.getDeniedPermissions(this,
                permissionUtils.storagePermissions);
        if (permission != null && permission.length != 0) {
            permissionUtils.requestPermissions(this, permission, 1);
        } else {
            // An empty path toasts and finishes; an existing file opens at once, otherwise
            // loadAndOpenPdf is used.
            if (!TextUtils.isEmpty(fileUrl)) {
                if (new File(fileUrl).exists()) {
                    openPdf(fileUrl);
                } else {
                    loadAndOpenPdf();
                }
            } else {
                ToastUtil.showShortToast(getString(R.string.file_not_exist));
                finish();
            }
        }

    }

    /**
     * Passes through the executor and back onto the UI thread, where it calls dismissDialog before
     * openPdf.
     */
    public final void loadAndOpenPdf() {
        ZentariaThreadExecutor.getExecutor().execute(() -> {
            runOnUiThread(() -> {
                dismissDialog();
                openPdf(fileUrl);
            });
        });
    }

    /**
     * Launches DocumentActivity with a file URI typed application/pdf, or toasts when the file is
     * gone; either way this activity finishes, so back returns past it.
     */
    public final void openPdf(String pdfPath) {
        File pdf = new File(pdfPath);
        if (pdf.exists()) {
            Intent intent = new Intent(PDFActivity.this, DocumentActivity.class);
            // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET lets the viewer be dropped when the task is
            // reset from the launcher.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(pdf), "application/pdf");
            startActivity(intent);
        } else {
            ToastUtil.showShortToast(getString(R.string.file_not_exist));
        }
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches the one used in initView; on grant the path is rechecked and
        // opened directly, on denial CheckPermission.checkStoragePermission takes over.
        permissionUtils.handlePermissionResult(requestCode, grantResults, 1, isGranted -> {
            if (isGranted) {
                if (fileUrl == null || fileUrl.equals("")) {
                    ToastUtil.showShortToast(getString(R.string.file_not_exist));
                    finish();
                } else {
                    openPdf(fileUrl);
                }
            } else {
                CheckPermission.checkStoragePermission((Context) PDFActivity.this);
            }
        });
    }

    @Override
    public void onClickTitleLeft() {
        finish();
    }

    @Override
    public void initData() {

    }

    @Override
    public PrePresenter createPresenter() {
        return new PrePresenter();
    }

    @Override
    public boolean isAddWatermark() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Clears the cache directory on the executor so file removal stays off the UI thread.
            ZentariaThreadExecutor.getExecutor().execute(() -> FileUtils.clearDirectory(FileUtils.cachePath));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
