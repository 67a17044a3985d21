/*
 * Checks groups of runtime permissions through PermissionUtils and, when some are missing, shows a
 * confirm dialog whose confirm button opens the system settings page for the app. Each check
 * returns at once: true when nothing is denied, or false right after the dialog is shown. It does
 * not wait for the user's choice and does not request the permissions itself. The settings Intent
 * comes from buildAppSettingsIntent, reached through openAppSettingsIntent.
 */
package com.zentaria.baselib.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class CheckPermission {

    public static Intent openAppSettingsIntent() {
        return buildAppSettingsIntent();
    }



    /**
     * 检查相机以及存储卡权限
     */
    public static boolean checkCameraAndStorage(final Activity context) {
        PermissionUtils permissionUtils = PermissionUtils.getInstance();
        // The form String[] name[] declares a String[][], one row per permission group, passed as
        // the varargs of getDeniedPermissions.
        String[] permissionCameras[] = {permissionUtils.storagePermissions,
                permissionUtils.cameraPermissions};
        String[] deniedPermissions = permissionUtils.getDeniedPermissions(
                context, permissionCameras);
        // getDeniedPermissions returns null both below Android M and when every permission is
        // granted, so both cases count as granted.
        if (deniedPermissions == null || deniedPermissions.length == 0) {
            return true;
        } else {
            ZentariaAlertDialog zentariaAlertDialog = new ZentariaAlertDialog();
            zentariaAlertDialog.showAlert(context, "提示", "所需权限不足，请开启拍照以及存储相关的权限，去开启？",
                    new OnZentariaDialogClick() {
                        @Override
                        public void onResult(boolean result, String... data) {
                            if (result) {
                                context.startActivity(openAppSettingsIntent());
                            }
                        }
                    });
            // Returned while the dialog is still open, so the result says nothing about the user's
            // answer.
            return false; // 权限不够
        }
    }

    /**
     * 跳转到权限设置界面
     */
    public static Intent buildAppSettingsIntent() {
        Intent intent = new Intent();

        // Needed because checkStoragePermission may start this Intent from a plain Context rather
        // than an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The two branches cover API 9 and up and API 8 and below, so one of them always runs.
        // Both target the fixed package name in the string, not the calling Context's package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package",
                    "com.zentaria.ipebg.meet", null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";
            final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";
            final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";

            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName(APP_DETAILS_PACKAGE_NAME,
                    APP_DETAILS_CLASS_NAME);
            intent.putExtra(APP_PKG_NAME_21, "com.zentaria.ipebg.meet");
        }
        return intent;
    }


    /**
     * 检测音频权限
     */
    public static boolean checkAudioPermission(final Activity context) {
        PermissionUtils permissionUtils = PermissionUtils.getInstance();
        // Audio is checked together with storage, so a missing storage permission also triggers
        // the recording prompt.
        String[] permissionStorages[] = {permissionUtils.audioPermissions,//音频权限
                permissionUtils.storagePermissions};//存储权限
        String[] deniedPermissions = permissionUtils
                .getDeniedPermissions(context, permissionStorages);
        if (deniedPermissions == null || deniedPermissions.length == 0) {
            return true;
        } else {

            ZentariaAlertDialog zentariaAlertDialog = new ZentariaAlertDialog();
            zentariaAlertDialog.showAlert(context, "提示", "所需权限不足，请开启錄音相关的权限，去开启？", new OnZentariaDialogClick() {
                @Override
                public void onResult(boolean result, String... data) {
                    if (result) {
                        context.startActivity(openAppSettingsIntent());
                    }
                }
            });
            return false; // 权限不够
        }
    }


    /**
     * 检查存储权限
     */
    public static boolean checkStoragePermission(final Context context) {
        // Takes a Context rather than an Activity. Showing the dialog from a non-Activity context
        // can fail; showAlert catches that, so false is still returned.
        PermissionUtils permissionUtils = PermissionUtils.getInstance();
        String[] permissionStorages[] = {permissionUtils.storagePermissions};
        String[] deniedPermissions = permissionUtils
                .getDeniedPermissions(context, permissionStorages);
        if (deniedPermissions == null || deniedPermissions.length == 0) {
            return true;
        } else {
            ZentariaAlertDialog zentariaAlertDialog = new ZentariaAlertDialog();
            zentariaAlertDialog.showAlert(context, "提示", "所需权限不足，请开启存储相关的权限，去开启？",
                    new OnZentariaDialogClick() {
                        @Override
                        public void onResult(boolean result, String... data) {
                            if (result) {
                                context.startActivity(openAppSettingsIntent());
                            }
                        }
                    });
            return false; // 权限不够
        }
    }

    /**
     * 定位权限
     */
    public static boolean checkLocationPermission(final Activity context) {
        PermissionUtils permissionUtils = PermissionUtils.getInstance();
        // Location uses the generic prompt text and is checked together with storage, so a missing
        // permission in either group shows the prompt.
        String[] permissionLocations[] = {permissionUtils.locationPermissions,//定位权限
                permissionUtils.storagePermissions};//存储权限
        String[] deniedPermissions = permissionUtils
                .getDeniedPermissions(context, permissionLocations);
        if (deniedPermissions == null || deniedPermissions.length == 0) {
            return true;
        } else {
            ZentariaAlertDialog zentariaAlertDialog = new ZentariaAlertDialog();
            zentariaAlertDialog.showAlert(context, "提示", "所需权限不足，请开启相关权限，去开启？",
                    new OnZentariaDialogClick() {
                        @Override
                        public void onResult(boolean result, String... data) {
                            if (result) {
                                context.startActivity(openAppSettingsIntent());
                            }
                        }
                    });
            return false; // 权限不够
        }
    }

}
