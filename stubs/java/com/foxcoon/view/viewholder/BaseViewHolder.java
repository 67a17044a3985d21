// Stand-in for the repackaged RecyclerView adapter library (com.foxcoon.view), which is not published; joined to the app's own view holder.
package com.foxcoon.view.viewholder;

import android.view.View;

public class BaseViewHolder extends com.zentaria.ipebg.meet.pluginfragment.group.views.BaseViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
