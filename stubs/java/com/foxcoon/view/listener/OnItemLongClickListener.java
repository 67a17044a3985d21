// Stand-in for the repackaged RecyclerView adapter library (com.foxcoon.view), which is not published; called members only.
package com.foxcoon.view.listener;

import android.view.View;

import com.foxcoon.view.BaseQuickAdapter;

public interface OnItemLongClickListener {
    boolean onItemLongClick(BaseQuickAdapter<?, ?> adapter, View view, int position);
}
