/*
 * Binds group search results, each a MsgSessionBean showing its group name, in one of two modes
 * fixed at construction. In selectable mode a row tap toggles both the check box and the bean's
 * check flag, then broadcasts the group as a SortModel through LocalBroadcastManager. Otherwise
 * the tap goes to the listener set by setOnItemClickListener, together with the row's adapter
 * position.
 */
package com.zentaria.appprofile.search;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zentaria.appprofile.R;
import com.zentaria.business.bean.MsgSessionBean;
import com.zentaria.business.listener.OnItemClickListener;
import com.zentaria.common.views.sortlistview.SortModel;
import com.foxcoon.view.BaseQuickAdapter;
import com.foxcoon.view.viewholder.BaseViewHolder;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SearchGroupAdapter extends BaseQuickAdapter<MsgSessionBean, BaseViewHolder> {

    /**
     * When no listener is set, taps in non-selectable mode do nothing.
     */
    public OnItemClickListener itemClickListener;
    /**
     * Decides the binding mode in convert; only the two-argument constructor sets it to true.
     */
    public boolean selectable = false;

    public SearchGroupAdapter(@Nullable List<MsgSessionBean> datas) {
        super(R.layout.me_search_group, datas);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public SearchGroupAdapter(@Nullable List<MsgSessionBean> datas, boolean selectable) {
        super(R.layout.me_search_group, datas);
        this.selectable = selectable;
    }

    /**
     * 取消指定用户的选择
     */
    public void clearCheck(String mFromUser) {
        // Clears the flag on every bean whose fromUser matches, then redraws all rows so the check
        // boxes follow.
        List<MsgSessionBean> list = getData();
        for (MsgSessionBean bean : list) {
            if (bean.getFromUser().equals(mFromUser)) {
                bean.setIfCheck(false);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void convert(@NotNull BaseViewHolder helper, MsgSessionBean item) {
        View convertView = helper.getView(R.id.itemRelativeLayout);
        String userName = item.getFromName();
        helper.setText(R.id.user_name, userName);
        CheckBox checkBox = helper.getView(R.id.meCheck);
        if (selectable) {
            checkBox.setVisibility(View.VISIBLE);
            // The listener is removed before setChecked so that restoring a recycled row's state
            // triggers no stale listener.
            checkBox.setOnCheckedChangeListener(null);
            // The check state comes from the bean because row views are reused for other items.
            checkBox.setChecked(item.getIfCheck());
            convertView.setOnClickListener(view -> {
                // The new state is the opposite of the box's current state and is written to the
                // bean too, so a rebind shows the same state.
                boolean checked = checkBox.isChecked();
                checkBox.setChecked(!checked);
                item.setIfCheck(!checked);
                SortModel mSortModel = new SortModel();
                mSortModel.setChecked(item.getIfCheck());
                mSortModel.setName(item.getFromName());
                mSortModel.setDisplayName(item.getFromName());
                mSortModel.setId(item.getFromUser());
                mSortModel.setUserName(item.getFromUser());
                mSortModel.setUserNo(item.getFromUser());
                mSortModel.setType("group");
                // The receiver must listen for exactly this action string; the extras carry
                // "currentItem" 1 and the group as a SortModel of type "group".
                Intent intent = new Intent("com.android.qq.profile.search.all.select");
                intent.putExtra("currentItem", 1);
                intent.putExtra("data", mSortModel);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            });
        } else {
            //自带监听item的点击事件
            convertView.setOnClickListener(view -> {
                if (itemClickListener != null) {
                    // The position is read at tap time rather than at bind time, because rows can
                    // move after binding.
                    itemClickListener.onItemClick(helper.getAdapterPosition());
                }
            });
        }

    }
}
