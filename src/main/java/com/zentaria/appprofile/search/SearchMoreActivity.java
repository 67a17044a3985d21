/*
 * Full-list screen opened from SearchFragment's "more" rows. It shows either message sessions
 * (index 0) or groups (any other index) and lets the user keep searching that one kind. initData
 * reads the passed list and text, builds the matching adapter and wires up the search box.
 * Restoring the passed text fires the text watcher once, and doSearch skips that call. Later edits
 * ask SearchPresenter for the active kind only, and its answers reach the matching adapter through
 * runOnUiThread.
 */
package com.zentaria.appprofile.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentaria.appprofile.R;
import com.zentaria.baselib.CLogUtil;
import com.zentaria.business.adapter.MessageAdapter;
import com.zentaria.business.bean.MsgSessionBean;
import com.zentaria.business.bean.UserEntityInfo;
import com.zentaria.business.listener.OnItemClickListener;
import com.zentaria.business.mvp.ZentariaActivity;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.business.utils.UserNameUtil;
import com.zentaria.common.utils.KeyBoardUtils;

import java.util.List;

@Route(path = "/profile/searchMore")
public class SearchMoreActivity extends ZentariaActivity<SearchView, SearchPresenter> implements SearchView {

    public EditText searchEdit;
    public RecyclerView recyclerView;
    /**
     * The list passed in the intent; the click handlers index into it by row position.
     */
    public List<MsgSessionBean> sessions;
    public SearchGroupAdapter groupAdapter;
    public MessageAdapter messageAdapter;

    /**
     * 0 selects messages and any other value selects groups; it picks both the adapter and the
     * presenter call.
     */
    public int tabIndex;

    @Override
    public int getLayoutID() {
        return R.layout.me_search_more;
    }

    @Override
    public int getTitleLeftDrawable() {
        return R.mipmap.icon_back;
    }

    /**
     * Uses recyclerView and searchEdit from initView and expects the extras "index", "data" and
     * "content"; a missing "content" fails at setSelection.
     */
    @Override
    public void initData() {
        Intent mIntent = getIntent();
        Bundle bundle = mIntent.getExtras();
        tabIndex = bundle.getInt("index");
        sessions = bundle.getParcelableArrayList("data");
        String content = bundle.getString("content");
        if (tabIndex == 0) {
            //會話
            messageAdapter = new MessageAdapter(sessions, false);
            recyclerView.setAdapter(messageAdapter);
            // The cast picks the OnItemClickListener overload for this lambda.
            messageAdapter.setOnItemClickListener((OnItemClickListener) position -> {
                Bundle bundle1 = new Bundle();
                bundle1.putString("from", sessions.get(position).getFromUser());
                bundle1.putString("fromName", UserNameUtil.resolveUserName(sessions.get(position).getFromUser(),sessions.get(position).getFromNickName()));
                ARouterUtils.navigateWithBundle(this , "/news/chat", bundle1);
            });
        } else {
            //群
            groupAdapter = new SearchGroupAdapter(sessions);
            recyclerView.setAdapter(groupAdapter);
            groupAdapter.setOnItemClickListener(position -> {
                Bundle bundle1 = new Bundle();
                bundle1.putString("from", sessions.get(position).getFromUser());
                bundle1.putString("fromName", sessions.get(position).getFromName());
                ARouterUtils.navigateWithBundle(this , "/news/chat", bundle1);
            });
        }
        // The search key runs doSearch and closes the keyboard; returning true consumes the
        // action.
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                doSearch();
                KeyBoardUtils.closeKeyboard(searchEdit, this);
                return true;
            }
            return false;
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                doSearch();
            }
        });
        // This setText fires afterTextChanged, which is the first doSearch call and is skipped;
        // setSelection then puts the cursor at the end, e.g. at 3 for "bob".
        searchEdit.setText(content);
        searchEdit.setSelection(content.length());
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.searchMoreRecyclerView);
        // A vertical list for whichever kind initData chooses.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        // The toolbar's left view closes the screen.
        findViewById(R.id.toolbarLeftView).setOnClickListener(view -> finish());
        searchEdit = (EditText) findViewById(R.id.fragment_earch_edit);
    }

    // The first text change comes from restoring the passed-in content, so it is skipped
    public boolean isFistSearch = true;

    /**
     * The raw text is sent as typed, neither trimmed nor lower-cased; searchGroups lower-cases
     * both sides itself.
     */
    public final void doSearch() {
        if (isFistSearch) {
            isFistSearch = false;
            return;
        }
        CLogUtil.d("doSearch", "====" + searchEdit.getText());
        if (tabIndex == 0) {
            presenter.searchMessages(searchEdit.getText().toString());
        } else {
            presenter.searchGroups(searchEdit.getText().toString());
        }

    }

    @Override
    public boolean isAddWatermark() {
        return false;
    }

    @Override
    public SearchPresenter createPresenter() {
        return new SearchPresenter();
    }

    /**
     * Left empty because this screen never asks for users; only searchMessages or searchGroups is
     * called.
     */
    @Override
    public void showUserResults(List<UserEntityInfo> userEntityInfoList) {

    }

    @Override
    public void showGroupResults(List<MsgSessionBean> groupSearchList) {
        // Group results come from the presenter's executor thread, so the adapter is updated on
        // the UI thread.
        runOnUiThread(()->{
            groupAdapter.setList(groupSearchList);
        });
    }

    @Override
    public void showMessageResults(List<MsgSessionBean> msgSearchList) {
        runOnUiThread(()->{
            // Reached only when tabIndex is 0, because doSearch asks for messages only then, so
            // messageAdapter is set.
            messageAdapter.setList(msgSearchList);
        });
    }
}
