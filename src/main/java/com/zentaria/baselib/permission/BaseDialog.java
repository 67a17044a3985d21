/*
 * Base for dialogs with a title, two buttons and a sub-container, all looked up by fixed ids in
 * the layout that a subclass names through getLayoutId. The constructor inflates that layout and
 * wires both buttons to onClick, which routes a tap to the left or right listener. The fluent
 * setters then fill in text and content before show. A click never dismisses the dialog on its
 * own, so a listener must call dismiss.
 */
package com.zentaria.baselib.permission;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentaria.baselib.R;

public abstract class BaseDialog extends Dialog implements View.OnClickListener {

    /**
     * These are read only once, in the constructor, so changing the fields afterwards has no
     * effect; call setCancelable or setTouchOutsideCancelable instead.
     */
    public boolean cancelable = false;
    public boolean canceledOnTouchOutside = false;
    public TextView titleView;
    public Button leftButton, rightButton;
    public LinearLayout subContainer;

    /**
     * getLayoutId runs here, inside the superclass constructor and before any subclass field
     * initializers, so it must return a constant. The layout must contain both button ids, since
     * setOnClickListener is called on them without a null check.
     */
    public BaseDialog(Context context) {
        super(context, R.style.basedialog);
        LayoutInflater.from(context);
        setContentView(getLayoutId());
        titleView = (TextView) findViewById(R.id._basedialog_title);
        leftButton = (Button) findViewById(R.id._basedialog_leftbutton);
        rightButton = (Button) findViewById(R.id._basedialog_rightbutton);
        subContainer = (LinearLayout) findViewById(R.id._basedialog_subcontainer);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    public abstract int getLayoutId();

    /**
     * Changes only the touch-outside rule; back-button cancellation stays as the constructor set
     * it.
     */
    public BaseDialog setTouchOutsideCancelable(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public BaseDialog setLeftButtonText(CharSequence text) {
        if (leftButton != null) {
            leftButton.setText(text);
        }
        return this;
    }

    public BaseDialog setRightButtonText(CharSequence text) {
        if (rightButton != null) {
            rightButton.setText(text);
        }
        return this;
    }


    public BaseDialog setTitleText(CharSequence text) {
        if (titleView != null) {
            titleView.setText(text);
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        // Any other view id is ignored.
        int id = v.getId();
        if (id == R.id._basedialog_leftbutton) {
            onLeftClick(v);
        } else if (id == R.id._basedialog_rightbutton) {
            onRightClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 设置子布局
     */
    public BaseDialog setSubContent(View subView) {
        // Clears earlier content so only one view shows at a time, then centers subView in a
        // RelativeLayout that fills the container with weight 1. subView must not have a parent
        // yet, or addView throws.
        if (subContainer != null) {
            if (subContainer.getChildCount() > 0) {
                subContainer.removeAllViews();
            }
            subContainer.setVisibility(View.VISIBLE);
            RelativeLayout relativeLayout = new RelativeLayout(getContext());
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            relativeLayout.addView(subView, relativeLayoutParams);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            subContainer.addView(relativeLayout, layoutParams);
        }
        return this;
    }


    public RightClickListener rightClickListener;
    public LeftClickListener leftClickListener;

    /**
     * Final, so subclasses cannot change the dispatch; with no listener set, the tap does nothing.
     */
    public final void onRightClick(View v) {
        if (rightClickListener != null) {
            rightClickListener.onRightClick(v);
        }
    }

    public final void onLeftClick(View v) {
        if (leftClickListener != null) {
            leftClickListener.onLeftClick(v);
        }
    }

    public BaseDialog setLeftClickListener(LeftClickListener listener) {
        leftClickListener = listener;
        return this;
    }

    public BaseDialog setRightClickListener(RightClickListener listener) {
        rightClickListener = listener;
        return this;
    }

    public static interface RightClickListener {
        public void onRightClick(View v);
    }

    public static interface LeftClickListener {
        public void onLeftClick(View v);
    }
}
