/*
 * Lists the current user's friend-request history, opened through the route that the contacts
 * screen navigates to. initView builds an adapter over an empty list. initData shows a progress
 * dialog and asks the presenter for the history keyed by the lowercased username.
 * showFriendHistory closes the dialog and fills the adapter on the main thread.
 */
package com.zentaria.appcontacts.add;

import android.text.TextUtils;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentaria.appcontacts.R;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.business.adapter.CommonAdapter;
import com.zentaria.business.bean.AddFriendEntityInfo;
import com.zentaria.business.mvp.ZentariaActivity;
import com.zentaria.business.utils.AvatarUtils;
import com.zentaria.business.utils.UserNameUtil;
import com.zentaria.common.utils.image.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe:新朋友界面
 */
@Route(path = "/contact/addFriendsHistory")
public class AddFriendHistoryActivity extends ZentariaActivity<AddView, AddPresenter> implements AddView {

    /**
     * Created in initView and filled in showFriendHistory, so initView must run before results
     * arrive.
     */
    public CommonAdapter adapter;

    @Override
    public int getLayoutID() {
        return R.layout.contact_activity_addfriendhistory;
    }

    @Override
    public boolean isAddWatermark() {
        return false;
    }

    @Override
    public int getTitleLeftDrawable() {
        return R.mipmap.icon_back;
    }

    @Override
    public String getTitleName() {
        return getString(R.string.new_friend);
    }

    @Override
    public void initData() {
        // toLowerCase requires a stored username, and the dialog shown here stays until
        // showFriendHistory runs.
        String ycumsriUId = PreferencesUtils.getStringPref(this, "username").toLowerCase();
        showDialog();
        //刷新好友
        presenter.loadFriendHistory(ycumsriUId);
    }


    @Override
    public void initView() {
        RecyclerView listView = findViewById(R.id.act_addfriendhistory_lv);
        // 创建一个线性布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // 设置布局管理器
        listView.setLayoutManager(layoutManager);
        listView.setNestedScrollingEnabled(false);
        listView.setHasFixedSize(true);
        List<AddFriendEntityInfo> strings = new ArrayList<>();
        adapter = new CommonAdapter<AddFriendEntityInfo>(R.layout.business_addfriend_lv_item, strings, (holder, item) -> {
            // The display name comes from UserNameUtil, and when that is empty it falls back to
            // userNO.
            String name = UserNameUtil.resolveUserName(item.fromName, item.username);
            if (TextUtils.isEmpty(name)) {
                name = item.userNO;
            }
            holder.setText(R.id.addfriend_lv_item_name, name);
            // A state of "1" shows the agree text and any other value shows disagree. state must
            // not be null, since equals is called on it.
            if (item.state.equals("1")) {
                holder.setText(R.id.addfriend_lv_item_state, getString(R.string.agree));
            } else {
                holder.setText(R.id.addfriend_lv_item_state, getString(R.string.disagree));
            }

            String imgURL = AvatarUtils.getInstance().getAvatar(item.headimgStr);
            ImageView imageView = holder.getView(R.id.addFriendImageView);
            // Loads the avatar URL into the row, with head_default as the placeholder image.
            ImageUtils.loadImage(this, imageView, imgURL, R.mipmap.head_default);
        });
        listView.setAdapter(adapter);
    }

    @Override
    public void onClickTitleLeft() {
        finish();
    }

    @Override
    public AddPresenter createPresenter() {
        return new AddPresenter();
    }

    @Override
    public void showFriendHistory(List<AddFriendEntityInfo> data) {
        // Touches the dialog and adapter on the main thread, whatever thread delivers the result.
        runOnUiThread(() -> {
            dismissDialog();
            adapter.setData(data);
        });
    }
}
