/*
 * A grid layout manager whose vertical scrolling can be turned off at runtime through a public
 * flag.
 */
package com.zentaria.business.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

public class CommonGridLayoutManager extends GridLayoutManager {
    public boolean isVerticalScrollEnabled = true;

    public CommonGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean canScrollVertically() {
        // Both conditions must hold. Clearing the flag blocks vertical scrolling, but setting it
        // cannot make a horizontal grid scroll vertically.
        return isVerticalScrollEnabled && super.canScrollVertically();
    }
}
