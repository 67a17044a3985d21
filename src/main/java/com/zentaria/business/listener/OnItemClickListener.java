/*
 * Callback that receives the position of a clicked item.
 */
package com.zentaria.business.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
