/*
 * Hosts one profile screen, chosen by the "tag" string extra of the launching intent, and is
 * reached through the /profile/settings route. initView maps the tag to a fragment and puts it in
 * the content frame. getTitleName and getTitleRightDrawable map the same tag to a toolbar title
 * (or a hidden toolbar) and a right-hand value. Each of the three re-reads the tag from the extras
 * into the shared tag field, so their results do not depend on which one runs first. Successful
 * results for request codes 1000 and 1001 are forwarded as a local broadcast.
 */
package com.zentaria.appprofile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentaria.appprofile.chat.ChatGroupContractsFragment;
import com.zentaria.appprofile.chat.ChatGroupNameFragment;
import com.zentaria.appprofile.detail.FriendDetailFragment;
import com.zentaria.appprofile.fullScreen.FullScreenMsgFragment;
import com.zentaria.appprofile.mark.ChangeRemarkFragment;
import com.zentaria.appprofile.protocol.ProtocolFragment;
import com.zentaria.appprofile.qr.QRCodeFragment;
import com.zentaria.appprofile.search.SearchFragment;
import com.zentaria.appprofile.settings.SettingsFragment;
import com.zentaria.appprofile.userInfo.UserInfoFragment;
import com.zentaria.appprofile.video.VideoRoomFragment;
import com.zentaria.business.mvp.ZentariaActivity;
import com.zentaria.business.mvp.ZentariaFragment;

@Route(path = "/profile/settings")
public class ContentActivity extends ZentariaActivity<ContentView, ContentPresenter> implements ContentView {
    /**
     * Holds the last tag read from the intent extras.
     */
    public String tag = "";

    /**
     * Shows the toolbar and sets its title, for example after getTitleName has hidden it. Does
     * nothing when there is no toolbar.
     */
    public void setToolbarTitle(String title) {
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar_title.setText(title);
        }
    }

    @Override
    public int getLayoutID() {
        return R.layout.me_content;
    }

    @Override
    public int getTitleLeftDrawable() {
        return R.mipmap.icon_back;
    }

    @Override
    public String getTitleName() {
        String title = "";
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            tag = extras.getString("tag");
        }
        // Unlisted tags and qrCode get an empty title. The search, fullScreen, chat group and
        // changeRemarks tags hide the toolbar instead of giving it a title.
        switch (tag) {
            case "roomMeeting":
                title = getString(R.string.contact_meeting);
                break;
            case "set":
                title = getString(R.string.setting);
                break;
            case "userInfo":
                title = getString(R.string.info);
                break;
            case "aboutMe":
                title = getString(R.string.about);
                break;
            case "search":
            case "fullScreen":
            case "chatGroupFriends":
            case "chatGroupName":
            case "changeRemarks":
                if (toolbar != null) {
                    toolbar.setVisibility(View.GONE);
                }
                break;
            case "friendDetail":
                title = getString(R.string.account_info);
                break;
            case "qrCode":
                break;
            case "protocolList":
                title = getString(R.string.me_protocols);
                break;
        }
        return title;
    }

    @Override
    public int getTitleRightDrawable() {
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            tag = extras.getString("tag");
        }
        // Only changeRemarks gets its own right-hand value; every other tag falls back to the base
        // class.
        if (tag.equals("changeRemarks")) {
            return -7;
        }
        return super.getTitleRightDrawable();
    }

    @Override
    public void initView() {
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            tag = extras.getString("tag");
        }
        // The two chat group tags also read their arguments from the same extras. chatGroupFriends
        // takes a group id, a member list and messages; chatGroupName takes a group id and a name.
        ZentariaFragment fragment;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        switch (tag) {
            case "roomMeeting":
                fragment = VideoRoomFragment.newInstance();
                break;
            case "set":
                fragment = SettingsFragment.newInstance();
                break;
            case "userInfo":
                fragment = UserInfoFragment.newInstance();
                break;
            case "aboutMe":
                fragment = AboutMeFragment.newInstance();
                break;
            case "search":
                fragment = SearchFragment.newInstance();
                break;
            case "fullScreen":
                fragment = FullScreenMsgFragment.newInstance();
                break;
            case "changeRemarks":
                fragment = ChangeRemarkFragment.newInstance();
                break;
            case "friendDetail":
                fragment = FriendDetailFragment.newInstance();
                break;
            case "qrCode":
                fragment = QRCodeFragment.newInstance();
                break;
            case "chatGroupFriends":
                fragment = ChatGroupContractsFragment.newInstance(extras.getString("groupId"),
                        extras.getStringArrayList("memberInfo"),extras.getParcelableArrayList("msg"));
                break;
            case "chatGroupName":
                fragment = ChatGroupNameFragment.newInstance(extras.getString("groupId"),
                        extras.getString("groupName"));
                break;
            case "protocolList":
                fragment = ProtocolFragment.newInstance("1");
                break;
            // An unknown tag fails at once with IllegalStateException. Any new tag therefore needs
            // a case here, and a title case in getTitleName if it should have a title.
            default:
                throw new IllegalStateException("Unexpected value: " + tag);
        }
        // replace removes any fragment already in the frame before adding this one.
        ft.replace(R.id.meContentFrameLayout, fragment);
        ft.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results for request codes 1000 and 1001 are forwarded; every other
        // result goes no further than the base class.
        if (resultCode == Activity.RESULT_OK &&
                (requestCode == 1000 ||
                        requestCode == 1001)) {
            // Posting through toolbar_title runs the broadcast on the main thread 500 ms later.
            // The result extras are copied unchanged onto a FriendDetailFragmentRequestAction
            // intent that is delivered only within this app.
            toolbar_title.postDelayed(() -> {
                Intent myIntent = new Intent("FriendDetailFragmentRequestAction");
                myIntent.putExtras(data.getExtras());
                LocalBroadcastManager.getInstance(this).sendBroadcast(myIntent);
            }, 500);
        }
    }

    @Override
    public void onClickTitleLeft() {
        finish();
    }

    @Override
    public ContentPresenter createPresenter() {
        return new ContentPresenter();
    }

    @Override
    public void initData() {

    }

    @Override
    public boolean isAddWatermark() {
        return false;
    }
}
