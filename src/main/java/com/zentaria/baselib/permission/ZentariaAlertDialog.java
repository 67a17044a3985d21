/*
 * Builds and shows an AppDialg with a title and message, and reports which button was tapped to an
 * OnZentariaDialogClick. Any exception while building or showing the dialog is printed and
 * swallowed, and in that case the callback never fires.
 */
package com.zentaria.baselib.permission;

import android.content.Context;
import android.view.View;

public class ZentariaAlertDialog {


    public ZentariaAlertDialog() {

    }

    public void showAlert(Context context, String title, String message, OnZentariaDialogClick callback) {
        try {
            final AppDialg dialog = new AppDialg(context);
            dialog.setMessage(message);
            dialog.setTitleText(title);
            // Right reports true and left reports false; each dismisses first, because BaseDialog
            // clicks do not close the dialog.
            dialog.setRightClickListener(new BaseDialog.RightClickListener() {
                @Override
                public void onRightClick(View v) {
                    dialog.dismiss();
                    callback.onResult(true);
                }
            });
            dialog.setLeftClickListener(new BaseDialog.LeftClickListener() {
                @Override
                public void onLeftClick(View v) {
                    dialog.dismiss();
                    callback.onResult(false);
                }
            });
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Same behavior as showAlert under another name.
     */
    public void showDialog(Context context, String title, String message, OnZentariaDialogClick callback) {
        showAlert(context, title, message, callback);
    }

    public void showSingleButtonAlert(Context context, String title, String message, OnZentariaDialogClick callback) {
        try {
            final AppDialg dialog = new AppDialg(context);
            dialog.setMessage(message);
            dialog.setTitleText(title);
            dialog.setRightClickListener(new BaseDialog.RightClickListener() {
                @Override
                public void onRightClick(View v) {
                    // Here the callback runs before dismiss, the reverse of the order in
                    // showAlert.
                    callback.onResult(true);
                    dialog.dismiss();
                }
            });
            // INVISIBLE rather than GONE, so the left button still takes its layout space. Because
            // BaseDialog makes the dialog non-cancelable, only the right button closes it.
            dialog.leftButton.setVisibility(View.INVISIBLE);
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
