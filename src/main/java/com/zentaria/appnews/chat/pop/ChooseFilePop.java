/*
 * Shows an attachment menu as a popup placed exactly where the soft keyboard sits. Showing it
 * focuses the EditText and asks for the keyboard, and the popup is only placed once its height is
 * known. That height comes from a window-insets listener on the activity's decor view, which
 * passes the keyboard height to onKeyboardHeightChanged or reports a close to onKeyboardClosed. If
 * the input method replies that its state did not change, onResult shows the popup instead.
 * pendingShow marks an open request so the insets path places the popup once per request, and the
 * popup is dismissed when the keyboard closes or the anchor view leaves the window.
 */
package com.zentaria.appnews.chat.pop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import com.zentaria.appnews.R;
import com.zentaria.baselib.CLogUtil;
import com.zentaria.emoji.listeners.OnSoftKeyboardCloseListener;
import com.zentaria.emoji.listeners.OnSoftKeyboardOpenListener;
import com.zentaria.emoji.utils.Utils;

public class ChooseFilePop implements ChoosePopReceiver.Receiver {

    /**
     * Last keyboard height seen, in pixels; a change sets a longer delay before the popup appears.
     */
    public int keyboardHeight;
    private static final int KEYBOARD_DELAY = 250;
    public final PopupWindow popupWindow;
    /**
     * When above zero, replaces the keyboard height as the popup height and is added to its y
     * position.
     */
    public int yOffset = 0;

    /**
     * True between a reported keyboard open and close, so the open listener fires once per
     * opening.
     */
    public boolean keyboardOpen;
    /**
     * -1 means the EditText's original IME options have not been recorded yet.
     */
    public int savedImeOptions = -1;

    /**
     * Its callbacks run on the main looper, so onResult can touch the popup directly.
     */
    public final ChoosePopReceiver resultReceiver = new ChoosePopReceiver(
            new Handler(Looper.getMainLooper()));

    public int animationDelay;
    public boolean pendingShow;
    public OnSoftKeyboardCloseListener keyboardCloseListener = null;
    public OnSoftKeyboardOpenListener keyboardOpenListener = null;

    public EditText editText;
    public AppCompatActivity activity;
    public View anchorView;

    public OnSendFileActionListener sendFileListener;

    public ChooseFilePop(AppCompatActivity activity, View anchorView, EditText editText, OnSendFileActionListener listener) {
        this.anchorView = anchorView;
        this.editText = editText;
        this.activity = activity;
        this.sendFileListener = listener;

        // Inflated without a parent; the popup window becomes its container.
        View contentView = LayoutInflater.from(activity).inflate(R.layout.news_chat_add_container, null);

        initItemListeners(contentView);

        popupWindow = new PopupWindow(activity);
        popupWindow.setContentView(contentView);
        // The popup does not interact with the input method, so it can lie over the keyboard area.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), (Bitmap) null));
        popupWindow.setAnimationStyle(R.style.emoji_fade_animation_style);
        // When the anchor is already in a hierarchy the insets listener is installed now;
        // otherwise the attach callback below installs it.
        if (anchorView.getParent() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                listenWindowInsets(activity);
            }
        }
        anchorView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

            @Override
            public void onViewAttachedToWindow(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                    AppCompatActivity activity = (AppCompatActivity) v.getContext();
                    ChooseFilePop.this.listenWindowInsets(activity);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // On detach the popup is closed, the decor's insets listener is cleared and this
                // callback removes itself.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                    cleanupOnDetach();
                }
                popupWindow.setOnDismissListener(null);
                anchorView.removeOnAttachStateChangeListener(this);
            }
        });
    }

    /**
     * Toggles: a closed popup is opened through the keyboard, an open one is dismissed.
     */
    public void show(AppCompatActivity activity) {
        if (!popupWindow.isShowing()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                listenWindowInsets(activity);
            }
            // Requests a fresh inset dispatch so the new listener runs even if the keyboard is
            // already up.
            ViewCompat.requestApplyInsets(activity.getWindow().getDecorView());
            showAndFocus(activity);
        } else {
            dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * Replaces any insets listener the decor view had, so within one activity only the last
     * ChooseFilePop to call this gets keyboard reports.
     */
    public final void listenWindowInsets(AppCompatActivity activity) {
        activity.getWindow().getDecorView().setOnApplyWindowInsetsListener(
                new View.OnApplyWindowInsetsListener() {
                    public int lastBottomInset;

                    @Override
                    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                        int bottomInset;
                        // The system bottom inset minus the stable bottom inset gives the keyboard
                        // height: with a stable inset of 48 and a system inset of 900 it gives
                        // 852. When the system inset is below the stable one, for example 0, the
                        // raw inset is used so the result never goes negative.
                        if (insets.getSystemWindowInsetBottom() <
                                insets.getStableInsetBottom()) {
                            bottomInset = insets.getSystemWindowInsetBottom();
                        } else {
                            bottomInset = insets.getSystemWindowInsetBottom() -
                                    insets.getStableInsetBottom();
                        }

                        // Repeated equal heights are ignored, but zero always passes so every
                        // close report reaches onKeyboardClosed.
                        if (bottomInset != lastBottomInset || bottomInset == 0) {
                            lastBottomInset = bottomInset;

                            // Anything up to 50dp counts as no keyboard.
                            if (bottomInset > Utils.dpToPx(activity, 50.0F)) {
                                onKeyboardHeightChanged(bottomInset, activity);
                            } else {
                                onKeyboardClosed();
                            }
                        }
                        // Hands the insets back to the decor view's own handling so layout still
                        // receives them.
                        return activity.getWindow().getDecorView().onApplyWindowInsets(insets);
                    }
                }
        );
    }

    /**
     * Each item passes its action code: tv_pic 0, tv_camera 1, tv_file 2.
     */
    public final void initItemListeners(View view) {
        view.findViewById(R.id.tv_pic).setOnClickListener(v -> {
            if (sendFileListener == null) return;
            sendFileListener.onSendFileAction(0);
        });
        view.findViewById(R.id.tv_camera).setOnClickListener(v -> {
            if (sendFileListener == null) return;
            sendFileListener.onSendFileAction(1);
        });
        view.findViewById(R.id.tv_file).setOnClickListener(v -> {
            if (sendFileListener == null) return;
            sendFileListener.onSendFileAction(2);
        });
    }

    /**
     * Requires the anchor's context to be an AppCompatActivity, as the cast below assumes.
     */
    public final void cleanupOnDetach() {
        dismiss();
        ((AppCompatActivity) anchorView.getContext()).getWindow().getDecorView().setOnApplyWindowInsetsListener(null);
    }

    public final void showAndFocus(AppCompatActivity activity) {
        if (Utils.shouldOverrideImeOptions(activity, editText)) {
            // Records the original options only the first time, so later calls don't capture the
            // already modified value.
            if (savedImeOptions == -1) savedImeOptions = editText.getImeOptions();
        }
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        showKeyboard(activity);
    }

    public final void showKeyboard(AppCompatActivity activity) {
        pendingShow = true;
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (Utils.shouldOverrideImeOptions(activity, editText)) {
            // ORs in an extra flag bit and restarts input so the keyboard picks up the new
            // options.
            editText.setImeOptions(editText.getImeOptions() | 268435456);
            if (imm != null) imm.restartInput(editText);
        }
        if (imm != null) {
            // The listener is set before the request so the input method's reply reaches onResult.
            resultReceiver.setListener(this);
            imm.showSoftInput(editText, 0, resultReceiver);
        }
    }

    public final void onKeyboardHeightChanged(int height, AppCompatActivity activity) {
        // A positive yOffset wins as the height; otherwise the keyboard height is used, and
        // setHeight is only called on a change.
        if (yOffset > 0 && (popupWindow.getHeight() != yOffset)) {
            popupWindow.setHeight(yOffset);
        } else if (yOffset == 0 && (popupWindow.getHeight() != height)) {
            popupWindow.setHeight(height);
        }
        // A new height waits 250 ms before showing; the same height shows at once.
        if (keyboardHeight != height) {
            keyboardHeight = height;
            animationDelay = KEYBOARD_DELAY;
        } else {
            animationDelay = 0;
        }
        int properWidth = Utils.getProperWidth(activity);
        CLogUtil.log("properWidth", popupWindow.getWidth() + "=======properWidth==" + properWidth);
        if (popupWindow.getWidth() != properWidth) {
            popupWindow.setWidth(properWidth);
        }
        if (!keyboardOpen) {
            keyboardOpen = true;
            if (keyboardOpenListener != null) keyboardOpenListener.onKeyboardOpen(height);
        }
        // Only a pending show request opens the popup; inset changes while it's idle just resize
        // it.
        if (pendingShow) showPopupDelayed();
    }

    public final void showPopupDelayed() {
        pendingShow = false;
        // Posted on the EditText after animationDelay, and placed at x 0 and y getProperHeight
        // plus yOffset.
        editText.postDelayed(() -> popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, Utils.getProperHeight(activity) + yOffset), animationDelay);
    }

    public void dismiss() {
        popupWindow.dismiss();
        // Dropping the listener stops a late input-method reply from reopening the popup.
        resultReceiver.setListener(null);
    }

    public final void onKeyboardClosed() {
        keyboardOpen = false;
        // Called on every report at or below 50dp, including repeated zeros, so listeners may see
        // several closes in a row.
        if (keyboardCloseListener != null) keyboardCloseListener.onKeyboardClose();
        if (isShowing()) dismiss();
    }

    @Override
    public void onResult(int resultCode, Bundle resultData) {
        // When the keyboard was already in the requested state no inset change may follow, so the
        // popup is shown here; unlike the inset path this does not check pendingShow.
        if (resultCode == InputMethodManager.RESULT_UNCHANGED_SHOWN ||
                resultCode == InputMethodManager.RESULT_UNCHANGED_HIDDEN) {
            showPopupDelayed();
        }
    }
}
