/*
 * Edits one text value and submits it through ChangePresenter: the user's own name, a contact's
 * remark, or the phone, department or mail profile field. initData reads the "type" extra from the
 * host ContentActivity's intent, fills the edit box and sets fieldType. The toolbar's right button
 * then sends fieldType 0 to changeUserName, and 1 to 3 to updateProfileField. On success,
 * showModifyResult hands the edited text back to the host as an OK result and finishes it.
 */
package com.zentaria.appprofile.mark;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zentaria.appprofile.ContentActivity;
import com.zentaria.appprofile.R;
import com.zentaria.baselib.GlobalesAppUtil;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.business.mvp.ZentariaFragment;
import com.zentaria.common.utils.KeyBoardUtils;
import com.zentaria.common.utils.ToastUtil;
import com.zentaria.common.views.sortlistview.ClearEditText;

/**
 * The fragment is its own ChangView, so presenter results arrive in showModifyResult.
 */
public class ChangeRemarkFragment extends ZentariaFragment<ChangView, ChangePresenter>
        implements ChangView{

    public ClearEditText nickNameEdit;

    public String groupName;
    public String type;
    /**
     * The id sent with every request. By default it is the cached "username" pref in lower case;
     * it is replaced by the "user" extra when editing someone else's remark.
     */
    public String userName;
    public View tipView;
    /**
     * Stays 0 for the "me" and remark cases, which sends the click to changeUserName.
     */
    public int fieldType = 0; // 1:邮箱 2:部门 3：手机号
    public static ChangeRemarkFragment newInstance() {
        ChangeRemarkFragment fragment = new ChangeRemarkFragment();
        return fragment;
    }

    @Override
    public void initView(View view) {
        Context context = getContext();
        if (context instanceof ContentActivity) {
            ContentActivity contentActivity = (ContentActivity) context;
            // The listener reads nickNameEdit only when clicked, so it can be registered before
            // the edit box is looked up below. The button is wired only when the host is a
            // ContentActivity.
            contentActivity.right.setOnClickListener(view1 -> {
                if(fieldType ==0){
                    presenter.changeUserName(nickNameEdit.getText().toString(),type,userName,groupName);
                }else {
                    presenter.updateProfileField(userName,fieldType,nickNameEdit.getText().toString());
                }
            });
        }
        nickNameEdit = (ClearEditText) view.findViewById(R.id.fragment_changeRemark_nickName);
        tipView =   view.findViewById(R.id.fragment_changeRemark_tip);

    }

    @Override
    public int getLayoutID() {
        return R.layout.me_fragment_changeremark;
    }

    @Override
    public void onDestroyView() {
        // Closes the keyboard while the edit view still exists, before super tears the view down.
        KeyBoardUtils.closeKeyboard(nickNameEdit,getContext());
        super.onDestroyView();
    }

    @Override
    public void initData() {
        String nickName ;
        Context context=getContext();
        ContentActivity contentActivity = null;
        if(context instanceof ContentActivity){
            contentActivity = (ContentActivity) context;
        }
        // Needs a ContentActivity host whose intent carries extras, and initView must already have
        // set nickNameEdit and tipView.
        Bundle bundle = contentActivity.getIntent().getExtras();
        groupName =  bundle.getString("groupName");
        userName = PreferencesUtils.getStringPref(GlobalesAppUtil.appContext, "username");
        // Lower-casing means a cached "Ab12" is sent as "ab12".
        userName=userName.toLowerCase();
        type = bundle.getString("type");

        KeyBoardUtils.openKeyboard(nickNameEdit, contentActivity);
        String title = getString(R.string.modify_name);
        if ("me".equals(type)) {
            title = getString(R.string.modify_name);
            nickName =  bundle.getString("nickName");
            nickNameEdit.setText(nickName);
            // Each named type needs its matching extra, because that string's length() places the
            // cursor after the last character.
            nickNameEdit.setSelection(nickName.length());
        } else if ("phone".equals(type)) {

            title = getString(R.string.modify_phone);
            // The codes match the presenter's: phone 3, department 2, mail 1.
            fieldType = 3;
            nickName =  bundle.getString("phone");
            // The tip view is shown only for the three profile-field types.
            tipView.setVisibility(View.VISIBLE);
            nickNameEdit.setText(nickName);
            nickNameEdit.setSelection(nickName.length());
        } else if ("depart".equals(type)) {

            title = getString(R.string.modify_depart);
            fieldType = 2;
            nickName =  bundle.getString("depart");
            tipView.setVisibility(View.VISIBLE);
            nickNameEdit.setText(nickName);
            nickNameEdit.setSelection(nickName.length());
        } else if ("mail".equals(type)) {

            title = getString(R.string.modify_mail);
            fieldType = 1;
            nickName =  bundle.getString("mail");
            tipView.setVisibility(View.VISIBLE);
            nickNameEdit.setText(nickName);
            nickNameEdit.setSelection(nickName.length());
        } else {
            title = getString(R.string.modify_remark);
            // Any other type, including null, edits a remark: the target id comes from the "user"
            // extra and replaces the cached username.
            userName = bundle.getString("user");
            nickName =  bundle.getString("nickName");
            nickNameEdit.setText(nickName);
            // Here the cursor uses the edit box's length, so a missing nickName extra gives
            // position 0 rather than a null dereference.
            nickNameEdit.setSelection(nickNameEdit.length());
        }


        contentActivity.setToolbarTitle(title);

    }

    @Override
    public ChangePresenter createPresenter() {
        return new ChangePresenter();
    }


    @Override
    public void showModifyResult(boolean success, int fieldType) {
        if (success) {
            ToastUtil.showShortToast(getString(R.string.modify_success));
            Context context = getContext();
            if (context instanceof ContentActivity) {
                ContentActivity contentActivity = (ContentActivity) context;
                Intent intent = new Intent();
                // The host gets whatever text is still in the edit box under "userName", whichever
                // field was edited.
                intent.putExtra("userName",nickNameEdit.getText().toString());
                contentActivity.setResult(Activity.RESULT_OK,intent);
                contentActivity.finish();
            }
        } else {
            // On failure the screen stays open so the user can try again.
            ToastUtil.showShortToast(getString(R.string.modify_fail));
        }
    }
}
