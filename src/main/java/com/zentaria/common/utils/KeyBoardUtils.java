/*
 * Hides or shows the soft keyboard for an EditText, falling back to the application context when
 * no context is given. The open and close methods forward to show and hide.
 */
package com.zentaria.common.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zentaria.baselib.AppUtils;

/**
 * 软键盘控制
 */
public class KeyBoardUtils {

    public static void hideKeyboard(final EditText view, final Context context) {
        // A null view is ignored, and the hide request is sent only if the input method manager
        // reports itself active.
        if (view == null) {
            return;
        }
        Context ac = context == null ? AppUtils.getContext() : context;
        InputMethodManager inputManager = (InputMethodManager) ac.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager.isActive()) {
            inputManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

    public static void closeKeyboard(EditText view, Context context) {
        hideKeyboard(view, context);
    }

    public static void openKeyboard(EditText editText, Context context) {
        showKeyboard(editText, context);
    }

    public static void showKeyboard(EditText editText, Context context) {
        final Context ac = context == null ? AppUtils.getContext() : context;
        // Runs 100 ms later on the view's queue, making the field focusable and focused before
        // asking for the keyboard. editText must be non-null, because it is used without a check.
        editText.postDelayed(() -> {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            InputMethodManager imm =
                    (InputMethodManager) ac.getSystemService(Context.INPUT_METHOD_SERVICE); //得到InputMethodManager的实例
            imm.showSoftInput(editText, 0);
        }, 100);
    }
}
