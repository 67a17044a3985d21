/*
 * Dialog result callback; ZentariaAlertDialog passes true for the right button, false for the
 * left, and no data.
 */
package com.zentaria.baselib.permission;

public interface OnZentariaDialogClick {
    public void onResult(boolean isConfirm,String... data);
}
