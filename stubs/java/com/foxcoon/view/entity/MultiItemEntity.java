// Stand-in for the repackaged RecyclerView adapter library (com.foxcoon.view), which is not published; called members only.
package com.foxcoon.view.entity;

public interface MultiItemEntity {
    int getItemType();
}
