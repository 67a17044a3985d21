// Stand-in for the repackaged RecyclerView adapter library (com.foxcoon.view), which is not published; called members only, under the names the callers use.
package com.foxcoon.view;

import android.util.SparseIntArray;

import com.foxcoon.view.entity.MultiItemEntity;
import com.foxcoon.view.viewholder.BaseViewHolder;

import java.util.List;

public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {

    private final SparseIntArray layouts = new SparseIntArray();

    public BaseMultiItemQuickAdapter(List<T> data) {
        super(0, data);
    }

    /** Registers the layout for a view type (addItemType). */
    public void a(int viewType, int layoutResId) {
        layouts.put(viewType, layoutResId);
    }

    @Override
    public int getItemViewType(int position) {
        return getData().get(position).getItemType();
    }

    @Override
    protected int getLayoutId(int viewType) {
        return layouts.get(viewType);
    }

    public List<T> getMessages() {
        return getData();
    }

    public void setMessages(List<T> messages) {
        setList(messages);
    }

    public void addMessages(int index, List<T> messages) {
        addData(index, messages);
    }

    public void addMessage(T message) {
        addData(message);
    }
}
