/*
 * Lets the user rename a group chat whose id and current name arrive as fragment arguments.
 * onCreate reads them, and initView prefills the edit box with the current name and opens the
 * keyboard. The add button sends the old name, the new name and the id through
 * NewsPresenter.updateGroupName. The reply arrives through showMessages, which returns the new
 * name to the calling activity as the modifyGroupName extra with RESULT_OK and then finishes it.
 * The back button finishes the activity without setting a result.
 */
package com.zentaria.appprofile.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.zentaria.appprofile.ContentActivity;
import com.zentaria.appprofile.R;
import com.zentaria.appprofile.news.NewsPresenter;
import com.zentaria.appprofile.news.NewsView;
import com.zentaria.business.bean.MsgSessionBean;
import com.zentaria.business.mvp.ZentariaFragment;
import com.zentaria.common.utils.KeyBoardUtils;
import com.zentaria.common.utils.ToastUtil;

import java.util.List;

public class ChatGroupNameFragment extends ZentariaFragment<NewsView, NewsPresenter> implements NewsView {

    public EditText nameEdit;
    public String groupId;
    public String groupName;

    public static ChatGroupNameFragment newInstance(String groupId, String groupName) {
        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupId);
        bundle.putString("groupName", groupName);
        ChatGroupNameFragment fragment = new ChatGroupNameFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initView(View view) {
        Context context = getContext();
        // context is captured once when the view is built, and both click lambdas reuse it.
        view.findViewById(R.id.tv_back).setOnClickListener(v -> {
            if (context instanceof ContentActivity) {
                ((ContentActivity) context).finish();
            }
        });

        view.findViewById(R.id.but_add).setOnClickListener(v -> {
            // An empty name shows a hint toast and sends nothing; a name made only of spaces is
            // not empty and passes this check.
            if (TextUtils.isEmpty(nameEdit.getText().toString())) {
                ToastUtil.showShortToast(getString(R.string.input_group_name_hint));
                return;
            }
            showDialog();
            // The dialog opened just above stays up until showMessages dismisses it.
            presenter.updateGroupName("setGroupInfo", groupName, nameEdit.getText().toString(), groupId);
        });
        // The listeners above read nameEdit only when they are clicked, which is after this
        // assignment has run.
        nameEdit = (EditText) view.findViewById(R.id.group_name);
        if (!TextUtils.isEmpty(groupName)) {
            nameEdit.setText(groupName);
            // Places the cursor after the prefilled name, for example at index 4 for a
            // four-character name.
            nameEdit.setSelection(groupName.length());
        }
        KeyBoardUtils.openKeyboard(nameEdit, context);
    }

    @Override
    public int getLayoutID() {
        return R.layout.me_fragment_chatgroup_name;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments come from newInstance; without them groupId and groupName stay null and the
        // edit box starts empty.
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupId = bundle.getString("groupId");
            groupName = bundle.getString("groupName");
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the keyboard opened in initView so it does not stay on screen after the view is
        // gone.
        KeyBoardUtils.closeKeyboard(nameEdit, getContext());
    }

    @Override
    public NewsPresenter createPresenter() {
        return new NewsPresenter();
    }

    @Override
    public void showMessages(List<MsgSessionBean> sessionRes) {
        dismissDialog();
        Context context = getContext();
        if (context instanceof ContentActivity) {
            Intent intent = new Intent();
            // The name is read from nameEdit when the reply arrives, so the result holds the text
            // as it is at that moment.
            intent.putExtra("modifyGroupName", nameEdit.getText().toString());
            ((ContentActivity) context).setResult(Activity.RESULT_OK, intent);
            ((ContentActivity) context).finish();
        }
    }
}
