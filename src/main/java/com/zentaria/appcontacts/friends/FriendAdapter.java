/*
 * Binds contact rows with a letter header, display name, avatar and tap handling. A header shows
 * only on the first row of each sort letter, found by positionOfCatalog. It never shows on the
 * contact whose user number contains the R.string.jui_config text, and that contact is also
 * skipped when looking for the first row of a letter.
 */
package com.zentaria.appcontacts.friends;

import android.view.View;
import android.widget.ImageView;

import com.zentaria.appcontacts.R;
import com.zentaria.baselib.AppUtils;
import com.zentaria.business.listener.OnItemClickListener;
import com.zentaria.business.utils.UserNameUtil;
import com.zentaria.common.utils.image.ImageUtils;
import com.zentaria.common.views.sortlistview.SortModel;
import com.foxcoon.view.BaseQuickAdapter;
import com.foxcoon.view.viewholder.BaseViewHolder;

import java.util.List;

public class FriendAdapter extends BaseQuickAdapter<SortModel, BaseViewHolder> {

    public OnItemClickListener itemClickListener;

    public FriendAdapter(List<SortModel> dbDatas, OnItemClickListener listener) {
        super(R.layout.contact_friend_item, dbDatas);
        this.itemClickListener = listener;
    }

    @Override
    public void a(BaseViewHolder helper, SortModel item) {
        int index = helper.getAdapterPosition();
        // 获取小惠的username
        String username = AppUtils.getAppContext().getString(R.string.jui_config);
        if(item.getUserNo().contains(username)){
            helper.getView(R.id.catalog).setVisibility(View.GONE);
        }else {
            // Example: letters [A (that contact), A, A, B] put headers on rows 1 and 3 only.
            if (index == positionOfCatalog(item.getSortLetters())) {
                helper.getView(R.id.catalog).setVisibility(View.VISIBLE);
                helper.setText(R.id.catalog, item.getSortLetters());
            } else {
                helper.getView(R.id.catalog).setVisibility(View.GONE);
            }
        }

        String userName = UserNameUtil.resolveUserName(item.getUsername(), item.getUserNick());
        helper.setText(R.id.contact_list_item_name, userName);
        // 获取头像链接前缀
        String imgUrl = item.getUserNo().split("@")[0];
        ImageView icon = helper.getView(R.id.icon);
        ImageUtils.loadAvatar(e(), imgUrl, icon, R.mipmap.head_default);

        helper.getView(R.id.itemRelativeLayout).setOnClickListener(v -> {
            if (itemClickListener != null) {
                // Uses the position captured when the row was bound.
                itemClickListener.onItemClick(index);
            }
        });
    }

    // 匹配完全相同索引
    public int positionOfCatalog(String catalog) {
        // Scans the list returned by f() from the start and returns -1 when no other row has this
        // letter; the scan runs once per bind and once per side-bar touch.
        List<SortModel> sourceDateList = f();
        for (int i = 0; i < sourceDateList.size(); i++) {
            SortModel sm = sourceDateList.get(i);
            if (!sm.getSortLetters().equals(catalog)) {
                continue;
            }
            if (!sm.getUserNo().contains(e().getString(R.string.jui_config))) {
                return i;
            }
        }
        return -1;
    }
}
