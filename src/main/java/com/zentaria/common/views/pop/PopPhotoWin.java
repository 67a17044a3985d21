/*
 * Builds a bottom popup with a take-photo row, a choose-photo row unless captureOnly is set, and a
 * cancel row, and starts the camera or the gallery for a result. The host activity must pass its
 * results to onPhotoResult or onActivityResult, which turn the camera file or the picked Uri into
 * a path and Uri for the callback. The chosen flag is reset on each show and set by the two
 * picking rows. It lets the dismiss listener tell a pick from a cancel, so the cancel callback
 * fires only for the cancel row or an outside touch.
 */
package com.zentaria.common.views.pop;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.zentaria.common.R;
import com.zentaria.common.interfaces.OnCommonViewClickListener;
import com.zentaria.common.utils.CommonUtil;
import com.zentaria.common.utils.files.FileUtils;

import java.io.File;

/**
 * Bottom popup offering "take a photo" and "choose from the album"; it starts the camera or the
 * gallery itself and turns the result into a file path and Uri.
 */
public class PopPhotoWin {

    /**
     * Request codes the host's result handler must forward; onPhotoResult matches on them.
     */
    public static final int REQUEST_CAMERA = 1101;
    public static final int REQUEST_ALBUM = 1102;

    public Activity activity;
    public boolean captureOnly;
    public PopupWindowUtils popupWindow;
    public OnCommonViewClickListener cancelListener;
    /**
     * Set by takePhoto before the camera starts and read when the camera result comes back; it is
     * not cleared afterwards.
     */
    public File cameraFile;
    /**
     * True once a picking row is tapped; the dismiss listener reads it to skip the cancel
     * callback.
     */
    public boolean chosen;

    public PopPhotoWin(Activity activity) {
        this(activity, false);
    }

    public PopPhotoWin(Activity activity, boolean captureOnly) {
        this.activity = activity;
        this.captureOnly = captureOnly;
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundResource(R.drawable.base_pop_bg);
        content.addView(createItem(R.string.base_take_photo, v -> {
            // chosen is set before dismiss because dismissing leads to the dismiss listener, which
            // would otherwise report a cancel.
            chosen = true;
            popupWindow.dismiss();
            takePhoto();
        }));
        if (!captureOnly) {
            content.addView(createItem(R.string.base_choose_photo, v -> {
                chosen = true;
                popupWindow.dismiss();
                chooseFromAlbum();
            }));
        }
        // The cancel row leaves chosen false, so dismissing reports a cancel.
        content.addView(createItem(R.string.base_dialog_cancel, v -> popupWindow.dismiss()));
        popupWindow = new PopupWindowUtils(activity).setContentView(content);
        // Overrides the wrap-content width so the rows span the screen.
        popupWindow.popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        // Any dismissal without a pick, including an outside touch, calls cancelListener with 0.
        popupWindow.popupWindow.setOnDismissListener(() -> {
            if (!chosen && cancelListener != null) {
                cancelListener.onClick(0);
            }
        });
    }

    public final TextView createItem(int text, View.OnClickListener listener) {
        TextView item = new TextView(activity);
        // 14 dp padding on every side.
        int padding = (int) (14 * activity.getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding, padding, padding);
        item.setGravity(Gravity.CENTER);
        item.setTextSize(16f);
        item.setText(text);
        item.setOnClickListener(listener);
        return item;
    }

    public void showAt(View anchor) {
        show(anchor, null);
    }

    public void show(View anchor, OnCommonViewClickListener onCancel) {
        cancelListener = onCancel;
        // Reset on each show, so a pick from an earlier showing does not hide this showing's
        // cancel.
        chosen = false;
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public final void takePhoto() {
        // The photo directory is created on demand before the file is named.
        File dir = new File(FileUtils.photoPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A name taken from the current time in milliseconds keeps successive captures apart.
        cameraFile = new File(dir, System.currentTimeMillis() + ".jpg");
        // The authority is the package name plus ".fileProvider". It must match a FileProvider
        // declared for the app, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The grant flags let the camera app write the picture into the provider Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public final void chooseFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * Hands the picked or captured picture to the callback; other request codes are ignored.
     */
    public void onPhotoResult(int requestCode, Intent data, OnPhotoResultListener listener) {
        // The camera branch relies only on cameraFile, because the camera writes to the
        // EXTRA_OUTPUT file and returns no data. The album branch needs data that holds a Uri.
        if (requestCode == REQUEST_CAMERA && cameraFile != null) {
            listener.onResult(cameraFile.getAbsolutePath(), Uri.fromFile(cameraFile));
        } else if (requestCode == REQUEST_ALBUM && data != null && data.getData() != null) {
            Uri uri = data.getData();
            String path = CommonUtil.getRealPathFromUri(activity, uri);
            // A path that cannot be resolved is passed as "" while the Uri is still given, so
            // callers can fall back to the Uri.
            listener.onResult(path == null ? "" : path, uri);
        }
    }

    /**
     * Same as onPhotoResult, under the activity callback's name.
     */
    public void onActivityResult(int requestCode, Intent data, OnPhotoResultListener listener) {
        onPhotoResult(requestCode, data, listener);
    }

    /**
     * The popup stays in portrait: a landscape configuration is rewritten as portrait.
     */
    public void forcePortrait(Configuration newConfig) {
        // Only the passed Configuration object is rewritten; the activity's actual orientation is
        // not set here.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        forcePortrait(newConfig);
    }

    public interface OnPhotoResultListener {
        void onResult(String path, Uri uri);
    }
}
