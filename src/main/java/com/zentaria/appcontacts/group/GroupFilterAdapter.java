/*
 * Binds search-result SortModel items into friend rows and reports taps, by adapter position, to
 * the listener given at construction.
 */
package com.zentaria.appcontacts.group;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.zentaria.appcontacts.R;
import com.zentaria.business.listener.OnItemClickListener;
import com.zentaria.business.utils.AvatarUtils;
import com.zentaria.business.utils.UserNameUtil;
import com.zentaria.common.utils.image.ImageUtils;
import com.zentaria.common.views.sortlistview.SortModel;
import com.foxcoon.view.BaseQuickAdapter;
import com.foxcoon.view.viewholder.BaseViewHolder;

import java.util.List;

public class GroupFilterAdapter extends BaseQuickAdapter<SortModel, BaseViewHolder> {

    public OnItemClickListener itemClickListener;

    public GroupFilterAdapter(@Nullable List<SortModel> data, OnItemClickListener listener) {
        super(R.layout.contact_friend_item, data);
        itemClickListener = listener;
    }

    @Override
    public void a(BaseViewHolder holder, SortModel t) {
        // The position is read when the row is bound and captured by the click handler, which
        // passes it to the listener. The fragment then uses it as an index into the adapter's
        // data.
        int position = holder.getAdapterPosition();
        // Hides the catalog header view of the shared item layout, since results form a flat list.
        holder.getView(R.id.catalog).setVisibility(View.GONE);
        String userName = UserNameUtil.resolveUserName(t.getName(), t.getNick());
        holder.setText(R.id.contact_list_item_name, userName);
        ImageView imageView = holder.getView(R.id.icon);
        String headImg = t.getHeadImg();
        String avatarUrl = AvatarUtils.getInstance().getAvatar(headImg);
        ImageUtils.loadImage(e(), imageView, avatarUrl, R.mipmap.head_default);
        // The raw headImg value, not the built URL, is kept as the image view's tag under the icon
        // id.
        imageView.setTag(R.id.icon, headImg);
        holder.getView(R.id.itemRelativeLayout).setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position);
            }
        });
    }


}
