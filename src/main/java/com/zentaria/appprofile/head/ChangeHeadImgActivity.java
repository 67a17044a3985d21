/*
 * Lets the signed-in user replace their avatar. Tapping the head area checks storage and camera
 * permissions and either shows PopPhotoWin or requests the missing ones with request code 1. The
 * chosen photo comes back through onActivityResult to the popup. compressAndUploadHead then
 * re-encodes the photo as JPEG, overwrites the source file and sends it through a router action.
 * On success the compressed bytes are saved in preferences as headImg and the new bitmap is shown.
 * photoWindow is created lazily and must exist before onActivityResult can handle a result.
 */
package com.zentaria.appprofile.head;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentaria.appprofile.MePresenter;
import com.zentaria.appprofile.MeView;
import com.zentaria.appprofile.R;
import com.zentaria.baselib.permission.CheckPermission;
import com.zentaria.baselib.permission.PermissionUtils;
import com.zentaria.baselib.utils.ZentariaThreadExecutor;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.business.bean.MsgSessionBean;
import com.zentaria.business.listener.OnDataResultListener;
import com.zentaria.business.mvp.ZentariaActivity;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.common.utils.BitmapUtil;
import com.zentaria.common.utils.ToastUtil;
import com.zentaria.common.utils.image.ImageUtils;
import com.zentaria.common.views.pop.PopPhotoWin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

@Route(path = "/profile/changeHead")
public class ChangeHeadImgActivity extends ZentariaActivity<MeView, MePresenter> implements MeView {

    public ImageView headImageView;
    public String username;
    public PermissionUtils permissionUtils;
    public PopPhotoWin photoWindow;

    @Override
    public int getLayoutID() {
        return R.layout.me_activity_change_head_img;
    }

    @Override
    public void initData() {
        // Lower-cased so the same key is used to load the current head and as fromUser in the
        // upload.
        username = PreferencesUtils.getStringPref(this, "username").toLowerCase();
        ImageUtils.loadHead(this, username, headImageView, R.mipmap.head_default);
    }

    @Override
    public void initView() {
        headImageView = findViewById(R.id.headChangeImageView);
        ((TextView) findViewById(R.id.headChangeTextView)).setText(getString(R.string.change_avatar));
        findViewById(R.id.headChangeFrameLayout).setOnClickListener(view -> {
            permissionUtils = PermissionUtils.getInstance();

            // 检查缺失权限
            String[] deniedPermissions = permissionUtils.getDeniedPermissions(this,
                    new String[][]{
                            permissionUtils.storagePermissions,
                            permissionUtils.cameraPermissions
                    });

            // Null or an empty array means nothing is denied.
            if (deniedPermissions == null || deniedPermissions.length == 0) {
                if (photoWindow == null) {
                    photoWindow = new PopPhotoWin(this);
                }
                // The popup is created once and reused on later taps.
                photoWindow.showAt(headImageView);
            } else {
                // 请求权限
                permissionUtils.requestPermissions(this, deniedPermissions, 1);
            }
        });
        findViewById(R.id.headChangeLinearLayout).setOnClickListener(view -> finish());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are ignored unless they are RESULT_OK and a popup exists; the popup reads
        // requestCode and data and supplies the photo path.
        if (resultCode == RESULT_OK && photoWindow != null) {
            photoWindow.onPhotoResult(requestCode, data, (path, uri) -> {
                // The progress dialog opens before the existence check and is dismissed on every
                // exit: here, or in the upload callbacks.
                showDialog();
                if (!new File(path).exists()) {
                    dismissDialog();
                    ToastUtil.showShortToast(getString(R.string.fail_capture));
                    return;
                }
                compressAndUploadHead(path);
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (photoWindow != null) {
            // Passed to the popup before super so it can keep its portrait orientation.
            photoWindow.forcePortrait(newConfig);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches the requestPermissions call in initView.
        permissionUtils.handlePermissionResult(requestCode, grantResults, 1, allGranted -> {
            if (allGranted) {
                // 所有权限已授予
                if (photoWindow == null) {
                    photoWindow = new PopPhotoWin(this);
                    photoWindow.showAt(headImageView);
                }
            } else {
                // 有权限被拒绝，提供友好的提示信息
                CheckPermission.checkCameraAndStorage(this);
            }
        });
    }

    public final void compressAndUploadHead(final String imagePath) {
        // Decoding, compression and file writing run on the executor thread; UI changes go back
        // through headImageView.post.
        ZentariaThreadExecutor.getExecutor().execute(() -> {
            //先压缩照片，再发送
            final Bitmap bitmap = BitmapUtil.decodeSampledFile(imagePath);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            //质量压缩方法，把压缩后的数据存放到baos中 (100表示不压缩，0表示压缩到最小)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 10, baos);
            //将bitmap保存到本地
            try {
                // Overwrites the original file at imagePath with the compressed bytes so the
                // upload sends the smaller file; a write failure is only printed and the upload
                // still goes ahead.
                File dir = new File(imagePath);
                FileOutputStream fos = new FileOutputStream(dir);
                fos.write(baos.toByteArray());
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            MsgSessionBean bean = new MsgSessionBean();
            bean.setFromUser(username);
            // The bean carries the file path, not the image bytes.
            bean.setContent(imagePath);
            ARouterUtils.requestData("ChangeUserHeadActionWithFile", bean, (OnDataResultListener<String>) result -> {
                if ("success".equals(result)) {
                    // Stores the same compressed JPEG bytes as Base64 with DEFAULT flags, which
                    // inserts line breaks into the string.
                    PreferencesUtils.putStringPref(ChangeHeadImgActivity.this, "headImg", Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
                    headImageView.post(() -> {
                        dismissDialog();
                        ToastUtil.showShortToast(getString(R.string.change_avatar_success));
                        // Shows the decoded in-memory bitmap rather than reading the compressed
                        // file again.
                        ImageUtils.loadBitmap(ChangeHeadImgActivity.this, bitmap, headImageView, R.mipmap.ic_launcher);
                    });
                } else {
                    // Any result other than "success", including null, goes down this failure
                    // path.
                    String error = "";
                    if ("pic".equals(result)) {
                        error = getString(R.string.change_avatar_fail_net);
                    } else {
                        error = getString(R.string.change_avatar_fail_net);
                    }
                    final String errorMsg = error;
                    headImageView.post(() -> {
                        dismissDialog();
                        ToastUtil.showShortToast(errorMsg);
                    });
                }
            });
        });
    }

    @Override
    public MePresenter createPresenter() {
        return new MePresenter();
    }

    @Override
    public boolean isAddWatermark() {
        // No watermark is drawn on this screen.
        return false;
    }
}
