/*
 * Binds group members to the grid cells of the group settings screen, one MembersBean per cell,
 * showing a name, an avatar and an owner badge.
 */
package com.zentaria.appnews.chat.group;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaria.appnews.R;
import com.zentaria.common.utils.image.ImageUtils;
import com.zentaria.http.bean.MembersBean;
import com.foxcoon.view.BaseQuickAdapter;
import com.foxcoon.view.viewholder.BaseViewHolder;

import java.util.List;

public class ChatGroupSetMemAdapter extends BaseQuickAdapter<MembersBean, BaseViewHolder> {
    public ChatGroupSetMemAdapter(List<MembersBean> data) {
        super(R.layout.news_item_chatgroupsetting_peos, data);
    }

    @Override
    public void convert(BaseViewHolder holder, MembersBean item) {
        TextView names = holder.getView(R.id.nam);
        ImageView iconv = holder.getView(R.id.head_icon);
        String jid = item.getJid();
        // A member whose jid is exactly "Test" is drawn as an add tile: its name is hidden and a
        // fixed icon is loaded in place of an avatar.
        if (!TextUtils.isEmpty(jid) && jid.equals("Test")) {
            names.setVisibility(View.GONE);
            ImageUtils.loadResource(getContext(), iconv, R.mipmap.group_add_friend);
        } else {
            String faqentry = item.getFaqentry();
            // The owner badge is shown only when faqentry is exactly "owner" and is set to hidden
            // in every other case.
            if (!TextUtils.isEmpty(faqentry) && ("owner").equals(faqentry)) {
                holder.getView(R.id.head_iconQun).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.head_iconQun).setVisibility(View.GONE);
            }
            names.setVisibility(View.VISIBLE);
            names.setText(item.getNickName());
            // Only the part of the url before the first "@" is loaded, so "a/b.png@x" loads
            // "a/b.png" and a url without "@" is used whole; head_default is passed as the default
            // image.
            String reqUrl = item.getUrl().split("@")[0];
            ImageUtils.loadUrl(getContext(), reqUrl, iconv, R.mipmap.head_default);
        }
    }
}
