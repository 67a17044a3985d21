/*
 * Gives every RecyclerView item the same four offsets, read from a map of dp values keyed by side
 * and converted to pixels on each call.
 */
package com.zentaria.common.views;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;

/**
 * Adds the spaces named in the map ("left_space", "top_space", "right_space", "bottom_space", in
 * dp) around each item.
 */
public class CommonItemDecoration extends RecyclerView.ItemDecoration {

    public Map<String, Integer> spaceMap;

    public CommonItemDecoration(Map<String, Integer> spaceMap) {
        this.spaceMap = spaceMap;
    }

    /**
     * A missing key gives 0. Otherwise dp is scaled by density and rounded to the nearest pixel: 5
     * dp at density 2.75 is 13.75 + 0.5, which truncates to 14 px.
     */
    public final int space(View view, String key) {
        Integer dp = spaceMap.get(key);
        if (dp == null) {
            return 0;
        }
        return (int) (dp * view.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = space(view, "left_space");
        outRect.top = space(view, "top_space");
        outRect.right = space(view, "right_space");
        outRect.bottom = space(view, "bottom_space");
    }
}
