// Stand-in for the repackaged RecyclerView adapter library (com.foxcoon.view), which is not published; called members only.
package com.foxcoon.view.listener;

import android.view.View;

import com.foxcoon.view.BaseQuickAdapter;

public interface OnItemClickListener {
    void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position);
}
