/*
 * Binds one chat group per row. The title comes from the bound item, and taps pass the row's
 * current adapter position to the listener. The icon is filled asynchronously: each bind asks the
 * server for the group's details under the current user's name, collects up to nine member
 * usernames, and has the shared avatar helper compose them into one bitmap. The item is stored as
 * a tag on the ImageView, so a result that arrives after the view was recycled for another row is
 * dropped.
 */
package com.zentaria.appcontacts.chat;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.zentaria.appcontacts.R;
import com.zentaria.baselib.GlobalesAppUtil;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.business.listener.OnItemClickListener;
import com.zentaria.http.ZentariaHttpClient;
import com.zentaria.http.bean.BaseResultBean;
import com.zentaria.http.bean.CharGroupBean;
import com.zentaria.http.bean.MembersBean;
import com.zentaria.http.interfaces.OnAppResultListener;
import com.zentaria.nineavatar.WeChatGroupAvatarHelper;
import com.zentaria.nineavatar.bean.GroupAvatar;
import com.zentaria.nineavatar.callback.OnWeChatGroupLoaded;
import com.foxcoon.view.BaseQuickAdapter;
import com.foxcoon.view.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ChatGroupAdapter extends BaseQuickAdapter<CharGroupBean, BaseViewHolder> {

    /**
     * Receives the tapped row's adapter position; when it is null, taps do nothing.
     */
    public OnItemClickListener itemClickListener;

    public ChatGroupAdapter(List<CharGroupBean> dbDatas, OnItemClickListener listener) {
        super(R.layout.contact_chat_group_item, dbDatas);
        this.itemClickListener = listener;
    }

    @Override
    public void a(BaseViewHolder helper, CharGroupBean item) {
        helper.setText(R.id.title, item.getNaturalName());
        // The position is read when the tap happens, not at bind time, so it matches the row's
        // place in the adapter even if rows moved after binding.
        helper.getView(R.id.itemLinearLayout).setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(helper.getAdapterPosition());
            }
        });
        final ImageView imageView = helper.getView(R.id.sort_lv_icon);
        // onLoaded compares this tag to the item by reference, so only the exact item object bound
        // last passes.
        imageView.setTag(R.id.sort_lv_icon, item);
        String currentUserNo = PreferencesUtils.getStringPref(GlobalesAppUtil.appContext, "username").toLowerCase();
        // One request per bind, so scrolling back to a row queries the group again; the callback
        // writes into the ImageView captured at bind time only while it still shows this item.
        ZentariaHttpClient.getInstance().getAppClient().getGroupInfo(
                "getGroupInfo", currentUserNo, item.getRoomId(), new OnAppResultListener<BaseResultBean<CharGroupBean>>() {
                    @Override
                    public void onSuccess(BaseResultBean<CharGroupBean> resultBean) {
                        // Any result other than the string "true" leaves the icon as it was bound.
                        if (resultBean.getResult().equals("true")) {
                            CharGroupBean data = resultBean.getMsg();
                            if (data == null) return;
                            List<MembersBean> members = data.getMembers();
                            if (members == null) return;
                            // At most nine usernames are collected, in member order: 5 members
                            // give 5 entries, and 9 or 12 members give the first 9 (indices 0 to
                            // 8).
                            int memberCount = members.size();
                            List<String> images = new ArrayList<>();
                            // 获取头像
                            if(memberCount <9){
                                for (MembersBean bean : members){
                                    images.add(extractUsername(bean.getJid()));
                                }
                            }else {
                                for (int i =0; i<9;i++){
                                    MembersBean bean = members.get(i);
                                    images.add(extractUsername(bean.getJid()));
                                }
                            }

                            int sizeDp = 60; // 每个人的头像大小
                            int margin = 2; // 头像之间的间隙
                            int backgroundColor = Color.parseColor("#efefef");
                            // The helper receives bare usernames, not full addresses;
                            // ChatGroupFragment.initData sets how it turns each one into an image.
                            WeChatGroupAvatarHelper.getInstance().loadGroupAvatar(images, sizeDp, margin, backgroundColor, R.mipmap.head_default,new OnWeChatGroupLoaded() {
                                @Override
                                public void onLoaded(GroupAvatar groupAvatar) {
                                    // The ImageView was captured at bind time; if it has since
                                    // been rebound to another item, the tag differs and this
                                    // bitmap is discarded.
                                    if (imageView.getTag(R.id.sort_lv_icon) != item) return;
                                    Bitmap bitmap = groupAvatar.getBitmap();
                                    imageView.setImageBitmap(bitmap);
                                }

                                @Override
                                public void onFailed() {

                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                }
        );
    }

    /**
     * Keeps the text before the first "@" and upper-cases it, so "ab12@host" gives "AB12"; a value
     * without "@" is upper-cased whole.
     */
    public final String extractUsername(String username){
        String[] users = username.split("@");
        return users[0].toUpperCase();
    }

}
