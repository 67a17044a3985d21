/*
 * Search screen that looks up users, group chats and message sessions at once as the user types.
 * Each edit or press of the search key calls refreshResults, which clears all three sections when
 * the key is blank and otherwise asks SearchPresenter.searchAll. Answers come back through
 * showUserResults, showGroupResults and showMessageResults, possibly off the main thread, so each
 * posts its UI work through title1. The groups and messages sections show at most three rows, and
 * their full lists, kept in groupSessions and msgSessions, are passed to SearchMoreActivity
 * through the "more" rows. Tapping a row opens a profile or a chat by ARouter path.
 */
package com.zentaria.appprofile.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.appprofile.ContentActivity;
import com.zentaria.appprofile.R;
import com.zentaria.business.adapter.BusinessSearchAdapter;
import com.zentaria.business.adapter.MessageAdapter;
import com.zentaria.business.bean.MsgSessionBean;
import com.zentaria.business.bean.UserEntityInfo;
import com.zentaria.business.listener.OnItemClickListener;
import com.zentaria.business.mvp.ZentariaFragment;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.business.router.FoxSchemeUtil;
import com.zentaria.business.utils.UserNameUtil;
import com.zentaria.common.utils.KeyBoardUtils;
import com.zentaria.common.views.sortlistview.ClearEditText;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends ZentariaFragment<SearchView, SearchPresenter> implements SearchView {

    public ClearEditText searchEdit;
    public BusinessSearchAdapter userAdapter;
    public MessageAdapter messageAdapter;
    public SearchGroupAdapter groupAdapter;
    public View moreLayout;
    public View msgLayout;

    /**
     * Full result lists from the last showMessageResults and showGroupResults calls, not just the
     * three rows on screen; both are null until the first results arrive.
     */
    public List<MsgSessionBean> msgSessions, groupSessions;
    /**
     * title1 heads the users section, title2 the messages section and groupTitle the groups
     * section.
     */
    public TextView title1, title2, groupTitle;

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public void initView(View view) {
        final Context context = getContext();
        // The cancel button closes the screen only when the host is a ContentActivity.
        view.findViewById(R.id.fragment_earch_cancle).setOnClickListener(view12 -> {
            if (context instanceof ContentActivity) {
                ((ContentActivity) context).finish();
            }
        });
        title1 = (TextView) view.findViewById(R.id.fragment_search_title1);
        title2 = (TextView) view.findViewById(R.id.fragment_search_title2);
        groupTitle = (TextView) view.findViewById(R.id.fragment_search_titleGroup);
        msgLayout = view.findViewById(R.id.fragment_search_rlMsg);
        moreLayout = view.findViewById(R.id.fragment_search_rlMore);
        // Index 0 tells SearchMoreActivity to list messages; the text is trimmed but not
        // lower-cased.
        view.findViewById(R.id.fragment_search_rlMsgClick).setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("content", searchEdit.getText().toString().trim());
            bundle.putInt("index", 0);
            bundle.putParcelableArrayList("data", (ArrayList<? extends Parcelable>) msgSessions);
            ARouterUtils.navigateWithBundle(getActivity(), "/profile/searchMore", bundle);
        });
        view.findViewById(R.id.fragment_search_rlMoreClick).setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("content", searchEdit.getText().toString().trim());
            // Index 1 selects the groups list in SearchMoreActivity.
            bundle.putInt("index", 1);
            bundle.putParcelableArrayList("data", (ArrayList<? extends Parcelable>) groupSessions);
            ARouterUtils.navigateWithBundle(getActivity(), "/profile/searchMore", bundle);
        });
        searchEdit = (ClearEditText) view
                .findViewById(R.id.fragment_earch_edit);
        // The keyboard opens at once, so the user can type without tapping the field first.
        KeyBoardUtils.openKeyboard(searchEdit, getContext());
        //人
        RecyclerView recyclerView = view.findViewById(R.id.fragment_search_rl);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // Users appear in one horizontal strip, unlike the vertical group and message lists below.
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        List<UserEntityInfo> userEntityInfoList = new ArrayList<>();
        userAdapter = new BusinessSearchAdapter(userEntityInfoList, "user", 0);
        recyclerView.setAdapter(userAdapter);
        // The row is read from the adapter's current data, which showUserResults replaces with
        // each new answer.
        userAdapter.setOnItemClickListener(position -> {
            List<UserEntityInfo> datastrs = userAdapter.getData();
            Bundle bundle = new Bundle();
            bundle.putParcelable("userEntity", (Parcelable) datastrs.get(position));
            bundle.putString("tag", "friendDetail");
            ARouterUtils.navigateWithBundle(getContext(), "/profile/settings", bundle);
        });
        //群
        RecyclerView recyclerViewGroup = view.findViewById(R.id.fragment_search_lvGroup);
        // Vertical scrolling is turned off, so this short list of at most three rows does not
        // scroll inside the page.
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerViewGroup.setLayoutManager(layoutManager1);
        recyclerViewGroup.setHasFixedSize(true);
        recyclerViewGroup.setNestedScrollingEnabled(false);
        List<MsgSessionBean> groupSearchList = new ArrayList<>();
        groupAdapter = new SearchGroupAdapter(groupSearchList);
        recyclerViewGroup.setAdapter(groupAdapter);
        groupAdapter.setOnItemClickListener(position -> {
            Bundle bundle = new Bundle();
            bundle.putString("from", groupSearchList.get(position).getFromUser());
            bundle.putString("fromName", groupSearchList.get(position).getFromName());
            ARouterUtils.navigateWithBundle(context, "/news/chat", bundle);
        });
        //會話
        RecyclerView recyclerViewMsg = view.findViewById(R.id.fragment_search_lv);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerViewMsg.setLayoutManager(layoutManager2);
        recyclerViewMsg.setHasFixedSize(true);
        recyclerViewMsg.setNestedScrollingEnabled(false);
        List<MsgSessionBean> msgSearchList = new ArrayList<>();
        messageAdapter = new MessageAdapter(msgSearchList, false);
        recyclerViewMsg.setAdapter(messageAdapter);
        // The cast picks the OnItemClickListener overload of setOnItemClickListener for this
        // lambda.
        messageAdapter.setOnItemClickListener((OnItemClickListener) position -> {
            Bundle bundle = new Bundle();
            MsgSessionBean bean = msgSearchList.get(position);
            bundle.putString("from", bean.getFromUser());
            bundle.putString("fromName", UserNameUtil.resolveUserName(bean.getFromUser(), bean.getFromNickName()));
            // For system messages the chat title comes from the message text rather than from the
            // sender's name.
            if ("msg_type_system".equals(bean.getType())) {
                String content = bean.getContent();
                // For content such as "【Notice】text", start is the index of "】" and substring(1,
                // start) gives "Notice"; a "#41#" link gives the title in its query instead.
                int start = content.indexOf("】");
                if (start != -1) {
                    content = content.substring(1, start);
                    bundle.putString("systemMsgType", content);
                }
                // When no 】 was found, content is still the full message; text marked with "#41#"
                // has the marker removed and is handed to FoxSchemeUtil for a title.
                String title = content.contains("#41#") ? FoxSchemeUtil.getInstance().getTitle(content.replace("#41#", "")) : content;
                // Strips any remaining brackets, so for example an unmatched "【Hi" becomes "Hi".
                title = title.replace("【", "").replace("】", "").trim();
                bundle.putString("fromName", title);
            }
            ARouterUtils.navigateWithBundle(context, "/news/chat", bundle);
        });


        // The search key runs a search and closes the keyboard; returning true consumes the
        // action, and any other action is left to the field.
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                refreshResults(userEntityInfoList, groupSearchList, msgSearchList);
                KeyBoardUtils.closeKeyboard(searchEdit, getContext());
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
                // Every edit, deletions included, re-runs the search, so clearing the field hides
                // all results.
                refreshResults(userEntityInfoList, groupSearchList, msgSearchList);
            }
        });
    }

    /**
     * Works on the three lists created in initView. The key is trimmed and lower-cased, so "  Bob
     * " becomes "bob". A blank key clears and hides all sections here at once. Any other key only
     * starts the presenter, and the sections change later when the show callbacks arrive.
     */
    public final void refreshResults(List<UserEntityInfo> userEntityInfoList, List<MsgSessionBean> groupSearchList, List<MsgSessionBean> msgSearchList) {
        String key = searchEdit.getText().toString().trim().toLowerCase();
        if (TextUtils.isEmpty(key)) {
            title1.setVisibility(View.GONE);
            userEntityInfoList.clear();
            userAdapter.setList(userEntityInfoList);
            groupTitle.setVisibility(View.GONE);
            groupSearchList.clear();
            groupAdapter.setList(groupSearchList);
            title2.setVisibility(View.GONE);
            msgSearchList.clear();
            messageAdapter.setList(msgSearchList);
            msgLayout.setVisibility(View.GONE);
            moreLayout.setVisibility(View.GONE);
        } else {
            presenter.searchAll(key);
        }
    }

    @Override
    public int getLayoutID() {
        return R.layout.me_fragment_search;
    }

    @Override
    public void initData() {
    }

    @Override
    public SearchPresenter createPresenter() {
        return new SearchPresenter();
    }

    @Override
    public void showUserResults(List<UserEntityInfo> userEntityInfoList) {
        // Results may arrive off the main thread, because SearchPresenter.searchGroups calls back
        // from its executor; posting moves the UI work onto the view's thread.
        title1.post(()->{
            title1.setVisibility(View.VISIBLE);
            userAdapter.setList(userEntityInfoList);
        });
    }

    @Override
    public void showGroupResults(List<MsgSessionBean> groupSearchList) {
        // The full list is stored before the three-row trim, so the "more" row can pass on all the
        // results.
        groupSessions = groupSearchList;
        title1.post(()->{
            if (groupSearchList.size() == 0) {
                groupTitle.setVisibility(View.GONE);
            } else {
                groupTitle.setVisibility(View.VISIBLE);
            }
            // E.g. five groups show the first three rows plus the "more" row, while three groups
            // show all three rows and hide the row; subList takes indices 0 to 2.
            if (groupSearchList.size() > 3) {
                moreLayout.setVisibility(View.VISIBLE);
                groupAdapter.setList(groupSearchList.subList(0, 3));
            } else {
                moreLayout.setVisibility(View.GONE);
                groupAdapter.setList(groupSearchList);
            }
        });

    }

    @Override
    public void showMessageResults(List<MsgSessionBean> msgSearchList) {
        // Kept in full for the "more messages" row opened from msgLayout.
        msgSessions = msgSearchList;
        title1.post(()->{
            if (msgSearchList.size() == 0) {
                title2.setVisibility(View.GONE);
            } else {
                title2.setVisibility(View.VISIBLE);
            }
            // msgLayout is the "more messages" row, shown only when more than three sessions
            // match.
            if (msgSearchList.size() > 3) {
                msgLayout.setVisibility(View.VISIBLE);
                List<MsgSessionBean> firstResults = msgSearchList.subList(0, 3);
                messageAdapter.setList(firstResults);
            } else {
                msgLayout.setVisibility(View.GONE);
                messageAdapter.setList(msgSearchList);
            }
        });

    }


    @Override
    public void onPause() {
        super.onPause();
        // Closes the keyboard opened in initView when the screen leaves the foreground.
        KeyBoardUtils.closeKeyboard(searchEdit, getContext());
    }
}
