/*
 * Search screen for adding contacts, routed at /news/friend. On start it loads the current user's
 * friend list. Each search, from the button or the keyboard's search action, clears the shown
 * results and asks AddFriendPresenter to search. Results arrive through showSearchResults and are
 * appended to the adapter. The title's right button sends invitations for the checked rows, and
 * showInviteResult reports the outcome as a toast. Both view callbacks post to the RecyclerView,
 * so their UI work runs on the main thread.
 */
package com.zentaria.appnews.add;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentaria.appnews.R;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.business.bean.MsgSessionBean;
import com.zentaria.business.mvp.ZentariaActivity;
import com.zentaria.common.utils.KeyBoardUtils;
import com.zentaria.common.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 添加好友/聯系人搜索
 */
@Route(path = "/news/friend")
public class AddFriendActivity extends ZentariaActivity<AddFriendView, AddFriendPresenter> implements AddFriendView {

    public RecyclerView resultList;
    public AddFriendAdapter adapter;
    public String searchKeyword;
    public EditText searchInput;
    /**
     * Lowercased login name, set in initData and passed to sendFriendInvitations so the user
     * cannot invite their own account.
     */
    public String username;

    @Override
    public int getLayoutID() {
        return R.layout.news_activity_search;
    }

    @Override
    public String getTitleName() {
        return getString(R.string.add_friend);
    }

    @Override
    public int getTitleLeftDrawable() {
        return R.mipmap.icon_back;
    }

    @Override
    public int getTitleRightDrawable() {
        return -5;
    }

    @Override
    public boolean isAddWatermark() {
        return false;
    }

    @Override
    public void initData() {
        // The friend list is requested up front so later invitations can be checked against it.
        username = PreferencesUtils.getStringPref(this, "username").toLowerCase();
        presenter.loadFriendList(username);
    }

    @Override
    public void initView() {
        searchInput = (EditText) findViewById(R.id.act_search_key);
        resultList = (RecyclerView) findViewById(R.id.act_search_list);

        resultList.setLayoutManager(new LinearLayoutManager(this));
        resultList.setHasFixedSize(true);
        resultList.setNestedScrollingEnabled(false);
        resultList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // This list is handed to the adapter, and both search handlers clear it and call
        // notifyDataSetChanged before starting a new search.
        List<MsgSessionBean> list = new ArrayList<>();
        adapter = new AddFriendAdapter(list);
        resultList.setAdapter(adapter);

        findViewById(R.id.act_search_btn).setOnClickListener((View v) -> {
            searchKeyword = searchInput.getText().toString();
            // Empty input does nothing, so the previous results stay shown.
            if (TextUtils.isEmpty(searchKeyword)) return;
            list.clear();
            adapter.notifyDataSetChanged();
            presenter.searchUsers(searchKeyword);
        });
        searchInput.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            // Only the keyboard's search action starts a search. An empty field returns true and
            // keeps the current results.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchKeyword = searchInput.getText().toString();
                if (TextUtils.isEmpty(searchKeyword)) return true;
                list.clear();
                adapter.notifyDataSetChanged();
                presenter.searchUsers(searchKeyword);
            }
            return false;
        });

        KeyBoardUtils.openKeyboard(searchInput, this);
    }

    @Override
    public void onClickTitleLeft() {
        finish();
    }

    @Override
    public void onClickTitleRight() {
        // Only rows whose check flag is set are sent. With none checked, a toast asks the user to
        // choose.
        List<MsgSessionBean> list = adapter.getCheckedSessions();
        if (list.size() > 0) {
            presenter.sendFriendInvitations(list, username);
        } else {
            ToastUtil.showShortToast(getString(R.string.choose_add_count));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //隱藏軟鍵盤
        KeyBoardUtils.closeKeyboard(searchInput, AddFriendActivity.this);
    }

    @Override
    public AddFriendPresenter createPresenter() {
        return new AddFriendPresenter();
    }

    @Override
    public void showSearchResults(List<MsgSessionBean> list) {
        // Posted to the list so that dismissing the dialog and updating the adapter run on the
        // main thread. New results are appended with addData rather than replacing the data.
        resultList.post(() -> {
            dismissDialog();
            if (list.size() > 0) {
                adapter.addData(list);
            } else {
                ToastUtil.showShortToast(getString(R.string.find_no_info));
            }
        });
    }

    @Override
    public void showInviteResult(int code) {
        resultList.post(() -> {
            // The presenter passes 2 for a successful invite and 1 for a failure. Any value other
            // than 2 shows the failure toast.
            if (code == 2) {
                ToastUtil.showShortToast(getString(R.string.send_invitation));
            } else {
                ToastUtil.showShortToast(getString(R.string.send_invitation_fail));
            }
        });
    }
}
