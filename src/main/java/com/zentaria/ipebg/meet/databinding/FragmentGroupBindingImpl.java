/*
 * Binding for a layout whose root LinearLayout holds a RecyclerView with id rv. It has no
 * variables or observed fields, so binding state is just a dirty flag. The constructor maps the
 * views, tags the root and calls invalidateAll. The resulting rebind runs executeBindings, which
 * only clears that flag.
 */
package com.zentaria.ipebg.meet.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.ipebg.meet.R;

public class FragmentGroupBindingImpl extends FragmentGroupBinding  {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Slot 1 in the bindings array is the view with id rv; slot 0 is the root.
        sViewsWithIds.put(R.id.rv, 1);
    }
    // views
    public final LinearLayout mboundView0;

    public FragmentGroupBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings fills a two-element array, with index 0 the root and index 1 the
        // RecyclerView, matching the slot given in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    public FragmentGroupBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (RecyclerView) bindings[1]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the tag that mapping relied on, so the root view no longer carries it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    // marks everything dirty and schedules a rebind
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value makes hasPendingBindings() report that a rebind is pending.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    // clears the dirty flags; there is nothing to bind
    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // Accepts any variable id and stores nothing, since the layout declares no variables.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields are registered (the field count passed up is 0), so no change ever
        // triggers a rebind from here.
        return false;
    }

    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
