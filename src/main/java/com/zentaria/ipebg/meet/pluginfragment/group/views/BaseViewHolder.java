/*
 * RecyclerView holder that caches child-view lookups by id and offers chainable setters for text
 * and text color.
 */
package com.zentaria.ipebg.meet.pluginfragment.group.views;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The first call per id runs findViewById and stores the result for reuse; the cast to T is
     * unchecked, so a wrong expected type throws where the result is assigned.
     */
    public <T extends View> T getView(int id) {
        View v = views.get(id);
        if (v == null) {
            v = itemView.findViewById(id);
            views.put(id, v);
        }
        return (T) v;
    }

    public BaseViewHolder setText(int id, CharSequence txt) {
        TextView tv = getView(id);
        tv.setText(txt);
        return this;
    }
    public BaseViewHolder setTextColor(int id, int textColor) {
        TextView tv = getView(id);
        tv.setTextColor(textColor);
        return this;
    }

}
