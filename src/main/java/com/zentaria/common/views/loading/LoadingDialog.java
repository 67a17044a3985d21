/*
 * A dialog whose content is built in code: a centred vertical layout with a progress spinner above
 * a white loading label, on a background drawable and styled by the loading_dialog theme. create
 * is a plain factory around the constructor.
 */
package com.zentaria.common.views.loading;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zentaria.common.R;

/**
 * A small spinner dialog shown while a screen waits for its data.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.loading_dialog);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 16 dp padding on each side, truncated to whole pixels.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundResource(R.drawable.base_loading_bg);
        layout.addView(new ProgressBar(context));
        TextView textView = new TextView(context);
        textView.setText(R.string.base_loading);
        textView.setTextColor(0xFFFFFFFF);
        layout.addView(textView);
        setContentView(layout);
        // Outside touches are ignored. The dialog can still be cancelled with the back key, since
        // setCancelable is left at its default.
        setCanceledOnTouchOutside(false);
    }

    public static LoadingDialog create(Activity activity) {
        return new LoadingDialog(activity);
    }
}
