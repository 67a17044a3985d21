/*
 * An image button placed over an activity's content frame at the bottom end. It is built hidden
 * and detached. show attaches it on first use and makes it visible, hide only changes visibility,
 * and release detaches it and drops the activity reference.
 */
package com.zentaria.common.views.imageView;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.zentaria.common.R;

/**
 * The floating chat button laid over an activity's content at the bottom right.
 */
public class CFloatChatView extends AppCompatImageView {

    public Activity activity;

    public CFloatChatView(Activity activity) {
        super(activity);
        this.activity = activity;
        setImageResource(R.drawable.base_float_chat);
        // Starts GONE and detached; nothing is added to the window until show.
        setVisibility(View.GONE);
    }

    public void show() {
        // The parent check keeps the view from being added twice; later calls only restore
        // visibility.
        if (getParent() == null) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            // A 56 dp square with 16 dp margins and an 80 dp bottom margin; at density 3 that is
            // 168 px, 48 px and 240 px.
            int size = (int) (56 * getResources().getDisplayMetrics().density);
            int margin = (int) (16 * getResources().getDisplayMetrics().density);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.END);
            params.setMargins(margin, margin, margin, margin * 5);
            content.addView(this, params);
        }
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void release() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // show needs the activity, so it must not be called after release.
        activity = null;
    }
}
