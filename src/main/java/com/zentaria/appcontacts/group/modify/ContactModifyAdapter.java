/*
 * Binds each GroupBean to a row of the contact_modify_group_item layout, showing its group name,
 * and passes row taps to the OnItemClickListener given at construction as the row's adapter
 * position.
 */
package com.zentaria.appcontacts.group.modify;

import com.zentaria.appcontacts.R;
import com.zentaria.business.bean.GroupBean;
import com.zentaria.business.listener.OnItemClickListener;
import com.foxcoon.view.BaseQuickAdapter;
import com.foxcoon.view.viewholder.BaseViewHolder;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public
class ContactModifyAdapter extends BaseQuickAdapter<GroupBean, BaseViewHolder> {

    public         OnItemClickListener listener;


    public ContactModifyAdapter(
            @Nullable List<GroupBean> data,
            OnItemClickListener listener) {
        super(R.layout.contact_modify_group_item, data);
        this.listener = listener;
    }


    // Shows the group name and reports clicks on the row by position
    @Override
    public void a(@NotNull BaseViewHolder baseViewHolder, GroupBean item) {
        baseViewHolder.setText(R.id.contactItemTextView, item.getGroupName());

        // The click listener is set again on every bind, replacing the one a recycled row held,
        // and the position is read when the tap happens rather than when the row was bound.
        baseViewHolder.getView(R.id.itemRelativeLayout)
                      .setOnClickListener(v -> {
                          if (listener != null)
                              listener.onItemClick(baseViewHolder.getAdapterPosition());
                      });

    }

}
