/*
 * Dialog variant whose body is a single gray 16sp message text, shown beneath BaseDialog's title
 * and above its buttons and sub-container.
 */
package com.zentaria.baselib.permission;

import android.content.Context;
import android.widget.TextView;

import com.zentaria.baselib.R;

public class AppDialg extends BaseDialog {


    public AppDialg(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_appdialog;
    }


    /**
     * Builds a new TextView on each call; setSubContent clears the container first, so only the
     * latest message is shown.
     */
    public void setMessage(CharSequence text) {
        TextView messageView = new TextView(getContext());
        messageView.setText(text);
        messageView.setTextSize(16f);
        messageView.setTextColor(getContext().getResources().getColor(R.color.color_font_gray1));
        setSubContent(messageView);
    }

}
