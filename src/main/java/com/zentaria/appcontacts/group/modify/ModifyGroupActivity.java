/*
 * Screen for moving a contact to another group: the text field starts with the current group name,
 * the list below shows the user's groups, and tapping a group copies its name into the field. The
 * title-bar right button sends the field's text, the contact's number and name and the old group
 * name to ModifyGroupPresenter, which answers through showGroups and onGroupChanged. On success
 * the screen returns the new name to its caller and closes.
 */
package com.zentaria.appcontacts.group.modify;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentaria.appcontacts.R;
import com.zentaria.baselib.CLogUtil;
import com.zentaria.business.bean.GroupBean;
import com.zentaria.business.mvp.ZentariaActivity;
import com.zentaria.common.utils.ToastUtil;
import com.zentaria.common.views.sortlistview.ClearEditText;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@Route (path = "/contact/modifyGroup")
public
class ModifyGroupActivity extends ZentariaActivity<ModifyGroupView, ModifyGroupPresenter> implements ModifyGroupView {
    // These come from the launching Intent's extras in initData; groupName keeps the old group
    // name and is sent as the previous group when saving.
    public String userNo;
    public String userName;
    public String groupName;

    public ClearEditText nickNameEditText;
    public ContactModifyAdapter adapter;

    @Override
    public
    void showGroups(List<GroupBean> groups) {
        // Replaces the adapter's data with the filtered group list from the presenter, on the main thread.
        runOnUiThread(() -> adapter.a((Collection<GroupBean>) groups));
    }

    @Override
    public
    boolean isAddWatermark() {
        return false;
    }

    @Override
    public
    int getLayoutID() {
        return R.layout.contact_modify_group;
    }

    @Override
    public
    int getTitleLeftDrawable() {
        return R.mipmap.icon_back;
    }

    @Override
    public
    int getTitleRightDrawable() {
        return -3;
    }

    @Override
    public
    String getTitleName() {
        return getString(R.string.modifyGroup);
    }

    @Override
    public
    void initData() {
        // Uses nickNameEditText and the presenter, so it depends on initView having created the
        // field first.
        Bundle bundle = getIntent().getExtras();
        groupName = bundle.getString("groupName");
        userName = bundle.getString("userName");
        userNo = bundle.getString("userNo");
        if (!TextUtils.isEmpty(groupName)) {
            nickNameEditText.setText(groupName);
            // Puts the cursor after the last character so typing continues the prefilled name.
            nickNameEditText.setSelection(groupName.length());
        }
        presenter.loadGroups();
    }

    @Override
    public
    void initView() {
        nickNameEditText = findViewById(R.id.contactNickName);

        RecyclerView groupRecyclerView = findViewById(R.id.contactGroupRecyclerView);
        groupRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        groupRecyclerView.setNestedScrollingEnabled(false);
        groupRecyclerView.setHasFixedSize(true);
        groupRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // The callback reads the adapter field that this same statement assigns, which works
        // because it only runs later, when a row is tapped.
        adapter = new ContactModifyAdapter(new ArrayList<>(), position -> {
            String name = adapter.f().get(position).getGroupName();
            nickNameEditText.setText(name);
            nickNameEditText.setSelection(name.length());
        });
        groupRecyclerView.setAdapter(adapter);

    }

    @Override
    public
    void onClickTitleLeft() {
        finish();
    }

    @Override
    public
    void onClickTitleRight() {
        String newGroupName = nickNameEditText.getText()
                                              .toString();
        // A null or empty field stops here with a toast and sends nothing; whitespace-only text is
        // not empty and is sent.
        if (TextUtils.isEmpty(newGroupName)) {
            ToastUtil.showShortToast(getString(R.string.input_group_name));
            return;
        }
        presenter.changeGroup(userNo, userName, newGroupName, groupName);
    }

    @Override
    public
    ModifyGroupPresenter createPresenter() {
        return new ModifyGroupPresenter();
    }

    @Override
    public
    void onGroupChanged(boolean b) {
        CLogUtil.log("MsgPacketListener", "======" + b);
        // On success the text now in the field is returned as the groupName extra with RESULT_OK;
        // on failure the screen stays open for another try.
        if (b) {
            ToastUtil.showShortToast(getString(R.string.add_group_success));
            Intent mIntent = new Intent();
            mIntent.putExtra("groupName", nickNameEditText.getText()
                                                          .toString());
            setResult(RESULT_OK, mIntent);
            finish();
        } else {
            ToastUtil.showShortToast(getString(R.string.add_group_fail));
        }
    }
}
