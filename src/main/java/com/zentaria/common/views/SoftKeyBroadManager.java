/*
 * Infers soft keyboard visibility from each global layout pass of a root view and tells registered
 * listeners when it changes. onGlobalLayout compares the root height with the visible window
 * frame. It flips isSoftKeyboardOpened only on a transition, so each listener gets one opened or
 * closed call per change.
 */
package com.zentaria.common.views;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the root view's visible height to tell when the soft keyboard opens or closes.
 */
public class SoftKeyBroadManager implements ViewTreeObserver.OnGlobalLayoutListener {

    public final List<SoftKeyboardStateListener> listeners = new ArrayList<>();
    public final View activityRootView;
    public boolean isSoftKeyboardOpened;

    public SoftKeyBroadManager(View activityRootView) {
        this.activityRootView = activityRootView;
        // Registration happens in the constructor, so layout checks start as soon as the manager
        // exists. Listeners added later hear only later transitions.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        activityRootView.getWindowVisibleDisplayFrame(r);
        // Hidden height is the root height minus the visible frame. A 2000 px root with a 1200 px
        // visible frame gives 800, which is over the 500 px quarter, so listeners get
        // onKeyboardOpened(800).
        int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
        // More than a quarter of the screen hidden counts as the keyboard.
        if (!isSoftKeyboardOpened && heightDiff > activityRootView.getRootView().getHeight() / 4) {
            isSoftKeyboardOpened = true;
            // Listeners run in the order they were added.
            for (SoftKeyboardStateListener listener : listeners) {
                listener.onKeyboardOpened(heightDiff);
            }
        } else if (isSoftKeyboardOpened && heightDiff < activityRootView.getRootView().getHeight() / 4) {
            isSoftKeyboardOpened = false;
            for (SoftKeyboardStateListener listener : listeners) {
                listener.onKeyboardClosed();
            }
        }
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        listeners.add(listener);
    }

    public interface SoftKeyboardStateListener {
        void onKeyboardOpened(int keyboardHeightInPx);

        void onKeyboardClosed();
    }
}
