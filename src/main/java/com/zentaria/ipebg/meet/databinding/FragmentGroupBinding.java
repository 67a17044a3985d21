/*
 * Abstract data-binding base for a layout that contains a RecyclerView; its constructor passes the
 * binding component, root view and observed-field count up to ViewDataBinding.
 */
package com.zentaria.ipebg.meet.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class FragmentGroupBinding extends ViewDataBinding {

    public FragmentGroupBinding(Object _bindingComponent, View _root, int _localFieldCount
        , RecyclerView rv
        ) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
