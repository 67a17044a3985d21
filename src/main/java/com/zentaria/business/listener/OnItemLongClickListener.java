/*
 * Callback that receives the position of a long-pressed item.
 */
package com.zentaria.business.listener;

public interface OnItemLongClickListener {
    void onItemLongClick(int position);
}
