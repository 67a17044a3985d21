/*
 * Lazily created shared instance that holds fixed permission groups. Its helpers list which
 * permissions are not granted, request them, and turn the grant results into one pass or fail
 * callback. Requests and results are matched by request code: requestPermissions sends the code,
 * and handlePermissionResult reacts only when the code it receives matches the expected one.
 */
package com.zentaria.baselib.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 权限操作工具类。
 * </p>
 *
 */
public class PermissionUtils {

    public static PermissionUtils instance;
    public final String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public final String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    public final String[] cameraPermissions = {Manifest.permission.CAMERA};
    public final String[] audioPermissions = {Manifest.permission.RECORD_AUDIO};

    public static PermissionUtils getInstance() {
        if (instance == null) {
            instance = new PermissionUtils();
        }
        return instance;
    }

    /**
     * 返回未授权的权限
     *
     * @param permissions 权限组
     * @return 返回未授权的权限组
     */
    public String[] getDeniedPermissions(Context context, String[]... permissions) {
        // Below Android M permissions are granted at install, so nothing is reported. Null also
        // means none are denied; an empty array is never returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }

        List<String> deniedPermissionsList = new ArrayList<>();
        // A permission listed in two groups is checked twice and, if denied, added twice.
        for (String[] permission : permissions) {
            for (String p : permission) {
                // 权限是否已经 授权 GRANTED---授权  DENIED---拒绝
                int result = ContextCompat.checkSelfPermission(context, p);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Log.e("permission", "应申请的权限：" + p);
                    deniedPermissionsList.add(p);
                }
            }
        }

        if (deniedPermissionsList.size() > 0) {
            return deniedPermissionsList.toArray(new String[deniedPermissionsList.size()]);
        }

        return null;
    }

    synchronized public void requestPermissions(Activity context, String[] permissions, int requestCode) {

        // Both paths request the full array with the same code; the rationale check only decides
        // whether the loop stops early.
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
                ActivityCompat.requestPermissions(context, permissions, requestCode);
                return;
            }
        }
        ActivityCompat.requestPermissions(context, permissions, requestCode);
    }


    public void handlePermissionResult(int requestCode, int[] grantResults, int expectPermissionRequestCode, permissionCallBack mPermissionCallBack) {
        // A different request code leaves the callback uncalled; when the codes match,
        // mPermissionCallBack must be non-null.
        if (requestCode == expectPermissionRequestCode) {
            // Granted only if every entry equals PERMISSION_GRANTED; for {0, -1}, the second entry
            // makes it false. An empty grantResults array leaves it true.
            boolean isGranted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    isGranted = false;
                    break;
                }
            }
            if (isGranted) {
                mPermissionCallBack.onResult(true);
            } else {
                mPermissionCallBack.onResult(false);
            }
        }
    }

    public interface permissionCallBack {
        void onResult(boolean isSuccess);
    }
}
