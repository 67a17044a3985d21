/*
 * Binds letter-sorted contacts to checkable rows and shows a section header only on the first row
 * of each letter. The header check maps a row's first sort letter to the first row whose
 * uppercased first letter matches it. Tapping a row flips both its check box and the model's
 * checked flag, then broadcasts the model with currentItem 0 under the select action.
 * uncheckByUserNo clears the flag for one user number and redraws every row.
 */
package com.zentaria.appprofile.chat;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zentaria.appprofile.R;
import com.zentaria.business.utils.AvatarUtils;
import com.zentaria.business.utils.UserNameUtil;
import com.zentaria.common.utils.image.ImageUtils;
import com.zentaria.common.views.sortlistview.SortModel;
import com.foxcoon.view.BaseQuickAdapter;
import com.foxcoon.view.viewholder.BaseViewHolder;

import java.util.List;

public class GroupChatSortAdapter extends BaseQuickAdapter<SortModel, BaseViewHolder> {

    public GroupChatSortAdapter(List<SortModel> sortModelList) {
        super(R.layout.me_item_chatgroup_sort_listview, sortModelList);
    }

    /**
     * 根据列表的当前位置获取分类的首字母的Char ascii值
     */
    public final int getSectionForPosition(int position) {
        // getSortLetters must be non-empty here, or charAt(0) throws.
        return f().get(position).getSortLetters().charAt(0);
    }

    /**
     * 根据分类首字母获取其第一次出现的位置，没有则返回-1
     */
    public int getPositionForSection(int section) {
        List<SortModel> sortModels = f();
        for (int i = 0, length = sortModels.size(); i < length; i++) {
            // The stored letter is uppercased before the comparison, so a row with sort letter a
            // matches section 65, the value of A; the loop returns the first match.
            if (sortModels.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }


    public void uncheckByUserNo(String userNo) {
        List<SortModel> sortModels = f();
        for (SortModel model : sortModels) {
            // Every model with this user number is unchecked, not only the first one.
            if (model.getUserNo().equals(userNo)) {
                model.setChecked(false);
            }
        }
        // Redraws all rows because the positions that changed are not tracked.
        notifyDataSetChanged();
    }

    @Override
    public void a(BaseViewHolder helper, SortModel item) {
        int position = helper.getAdapterPosition();
        int section = getSectionForPosition(position);
        // Example: rows with letters A, A, B give sections 65, 65 and 66; rows 0 and 2 are the
        // first rows of their letter and show the header, while row 1 hides it.
        if (position == getPositionForSection(section)) {
            ((TextView) helper.getView(R.id.catalog)).setVisibility(View.VISIBLE);
            ((TextView) helper.getView(R.id.catalog)).setText(item.getSortLetters());
        } else {
            ((TextView) helper.getView(R.id.catalog)).setVisibility(View.GONE);
        }
        String name = item.getName();
        String pingyin = item.getPinyin();
        helper.setText(R.id.title, UserNameUtil.resolveUserName(name, pingyin));
        String imageUrl = item.getImageUrl();
        imageUrl = AvatarUtils.getInstance().getAvatar(imageUrl);
        ImageView imageView = helper.getView(R.id.sort_lv_icon);
        ImageUtils.loadImage(e(), imageView, imageUrl, R.mipmap.head_default);
        CheckBox checkBox = helper.getView(R.id.meCheck);
        // The listener is cleared before setChecked so that restoring a recycled row's state fires
        // no earlier handler.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(item.isChecked());
        View parent = helper.getView(R.id.itemRelativeLayout);
        // The tap updates the model as well as the view, so the state survives rebinding; the
        // broadcast then carries the whole model under data, with currentItem 0.
        parent.setOnClickListener(v -> {
            boolean check = checkBox.isChecked();
            checkBox.setChecked(!check);
            item.setChecked(!check);
            Intent intent = new Intent("com.android.qq.profile.search.all.select");
            intent.putExtra("currentItem", 0);
            intent.putExtra("data", item);
            LocalBroadcastManager.getInstance(e()).sendBroadcast(intent);
        });
    }

}
