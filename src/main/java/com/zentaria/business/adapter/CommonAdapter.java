/*
 * A list adapter with one row layout. The base adapter calls convert for each row, and convert
 * passes the holder and the item to the Binder given by the caller, so all row binding lives in
 * that Binder.
 */
package com.zentaria.business.adapter;

import com.foxcoon.view.BaseQuickAdapter;
import com.foxcoon.view.viewholder.BaseViewHolder;

import java.util.List;

/**
 * 单一布局的通用适配器，由 Binder 绑定每一项
 */
public class CommonAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {

    public interface Binder<T> {
        void bind(BaseViewHolder holder, T item);
    }

    /**
     * Public and mutable. When it is null, convert leaves rows unbound.
     */
    public Binder<T> binder;

    public CommonAdapter(int layoutResId, List<T> data, Binder<T> binder) {
        super(layoutResId, data);
        this.binder = binder;
    }

    /**
     * Replaces the whole list through the base class's setList.
     */
    public void setData(List<T> data) {
        setList(data);
    }

    @Override
    public void convert(BaseViewHolder holder, T item) {
        if (binder != null) {
            binder.bind(holder, item);
        }
    }
}
