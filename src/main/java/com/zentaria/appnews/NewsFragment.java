/*
 * Shows the list of chat sessions in a RecyclerView backed by MessageAdapter, with
 * pull-to-refresh, search, an add menu and a network-error icon. NewsPresenter loads sessions and
 * hands them back through showMsgList. That method rebuilds the list and keeps topSession first
 * when the loaded data lacks its sender. prependSessionIfAbsent sets topSession and inserts it
 * right away, and onDestroyView clears it. Each onResume schedules a reload after one second and a
 * title reset after two. Taps open a chat or answer a friend request, and long presses delete a
 * session.
 */
package com.zentaria.appnews;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zentaria.baselib.CLogUtil;
import com.zentaria.baselib.permission.ZentariaAlertDialog;
import com.zentaria.business.adapter.MessageAdapter;
import com.zentaria.business.bean.MsgSessionBean;
import com.zentaria.business.listener.OnImageViewLoadListener;
import com.zentaria.business.mvp.ZentariaFragment;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.business.utils.UserNameUtil;
import com.zentaria.business.view.SmoothScrollLayoutManager;
import com.zentaria.common.utils.TimeUtil;
import com.zentaria.common.utils.ToastUtil;
import com.zentaria.common.utils.image.ImageUtils;
import com.zentaria.common.views.pop.PopupWindowUtils;
import com.zentaria.nineavatar.WeChatGroupAvatarHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Use the {@link NewsFragment#newInstance} factory
 * method to create an instance of this fragment.
 */
public class NewsFragment extends ZentariaFragment<NewsView, NewsPresenter> implements NewsView {

    public MessageAdapter adapter;
    public RecyclerView recyclerView;
    public ImageView netImageView;
    public TextView titleTextView;
    public ProgressBar progressBar;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Pinned session set by prependSessionIfAbsent and reused by showMsgList. It is null until set
     * and again after onDestroyView.
     */
    public MsgSessionBean topSession = null;
    public LinearLayoutManager layoutManager;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment NewsFragment.
     */
    public static NewsFragment newInstance() {
        return new NewsFragment();
    }

    /**
     * Does nothing before initView has created the adapter. Sessions are matched by fromUser.
     */
    public void prependSessionIfAbsent(final MsgSessionBean session) {
        if (null == session || null == adapter) {
            return;
        }
        // topSession is replaced even when the sender is already listed, so later reloads still
        // keep it.
        topSession = session;
        boolean exists = false;
        for (final MsgSessionBean item : adapter.getData()) {
            if (item.getFromUser().equals(session.getFromUser())) {
                exists = true;
                break;
            }
        }
        if (!exists) {
            // With rows A, B and a new session C, the list becomes C, A, B. The scroll to the top
            // runs 300 ms later.
            adapter.addData(0, topSession);
            recyclerView.postDelayed(() -> layoutManager.scrollToPositionWithOffset(0, 0), 300);
        }
    }

    @Override
    public void showMsgList(List<MsgSessionBean> sessionBeanList) {
        // A new list is built, so the caller's list is not modified. With topSession C and
        // incoming A, B the result is C, A, B. With incoming A, C it stays A, C.
        List<MsgSessionBean> msgList = new ArrayList<>();
        if (topSession != null) {
            boolean exists = false;
            for (MsgSessionBean profileBean : sessionBeanList) {
                if (profileBean.getFromUser().equals(topSession.getFromUser())) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                msgList.add(topSession);
            }
        }
        msgList.addAll(sessionBeanList);
        // The spinner stops 50 ms later. The new data is set through recyclerView.post, which runs
        // it on the UI thread.
        refreshLayout.postDelayed(() -> refreshLayout.setRefreshing(false), 50);
        recyclerView.post(() -> adapter.setNewData((Collection<? extends MsgSessionBean>) msgList));
    }

    @Override
    public int getLayoutID() {
        return R.layout.news_layout;
    }

    @Override
    public void onDestroyView() {
        // Cleared so a recreated view does not pin a session from the previous one.
        topSession = null;
        super.onDestroyView();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Two delayed steps run on the title view. At 1 s the progress bar shows, the title reads
        // "loading" and sessions reload. At 2 s the title is restored, the progress bar hides and
        // the test-server check runs.
        try {
            titleTextView.postDelayed(() -> {
                // Each step has its own try block, so a failure in one does not stop the next.
                // getString, for example, throws when the fragment is no longer attached.
                try {
                    progressBar.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    titleTextView.setText(getString(R.string.message_loading));
                    reloadSessions();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }, 1000);
            titleTextView.postDelayed(() -> {
                try {
                    titleTextView.setText(getString(R.string.message));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                presenter.checkTestServer();
            }, 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {
        // Sets up the group-avatar helper with a loader that fetches each member avatar through
        // ImageUtils.loadBitmap.
        WeChatGroupAvatarHelper.getInstance().init(getContext(), avatar -> ImageUtils.loadBitmap(getContext(), avatar));
    }


    /**
     * handle滚动至第一条未读消息后的第一条位置
     */
    public void scrollToUnreadMessage() {
        if (adapter == null) {
            CLogUtil.log("handleScrollToUnreadMsgPosition", "==position==adapter == null");
            return;
        }
        // The adapter supplies the index. An offset of 0 aligns that row with the top of the list.
        int position = adapter.getFirstUnreadIndex();
        CLogUtil.log("handleScrollToUnreadMsgPosition", "==position==" + position);
        layoutManager.scrollToPositionWithOffset(position, 0);
    }

    public void reloadSessions() {
        // Called from onResume and from pull-to-refresh. It does nothing while no presenter
        // exists.
        if (presenter != null) {
            presenter.loadMessageSessions();
        }
    }

    @Override
    public void initView(View rootView) {

        Context context = getContext();

        netImageView = rootView.findViewById(R.id.fragmentNewNetImageView);

        //toolbar
        rootView.findViewById(R.id.toolbar).setOnClickListener(v -> {
            // The network-check screen opens only while the error icon is visible. The presenter
            // is notified on every tap.
            if (netImageView.getVisibility() == View.VISIBLE) {
                ARouterUtils.navigate(context, "/profile/netCheck");
            }
            presenter.onCheckPostClick();
        });
        //查找
        LinearLayout searchLayout = rootView.findViewById(R.id.fragment_news_search);
        searchLayout.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            // The settings route receives tag "search" and opens its search screen.
            bundle.putString("tag", "search");
            ARouterUtils.navigateWithBundle(context, "/profile/settings", bundle);
        });

        //Message List
        recyclerView = rootView.findViewById(R.id.lv_news);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        titleTextView = rootView.findViewById(R.id.newsTitleBar);
        progressBar = rootView.findViewById(R.id.newsTitleBarProgress);

        layoutManager = new SmoothScrollLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        List<MsgSessionBean> sessionBeanList = new ArrayList<>();
        adapter = new MessageAdapter(sessionBeanList, false);
        recyclerView.setAdapter(adapter);
        // Avatar loading for each row is delegated to the presenter, which gets the image view,
        // the image id and the session.
        adapter.setOnImageViewLoadListener((OnImageViewLoadListener<MsgSessionBean>) (view, imageId, profileBean) -> presenter.loadGroupAvatar(view, imageId, profileBean));
        adapter.setOnItemClickListener(position -> {
            // Rapid repeat taps and position -1 are ignored before the list is indexed.
            if (TimeUtil.isRapidTap())
                return;
            if (position == -1) {
                return;
            }
            MsgSessionBean bean = adapter.getData().get(position);
            // For friend requests an empty isdispose does nothing and "1" shows the already-agreed
            // toast. Any other value offers a one-item dialog that calls addUserAndGroup.
            if (bean.getType() != null && bean.getType().equals("msg_type_add_friend")) {
                if (!TextUtils.isEmpty(bean.getIsdispose())) {
                    //true 1不进入添加好友界面
                    if (!bean.getIsdispose().equals("1")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setItems(new String[]{getString(R.string.agree)},
                                (dialog, which) -> presenter.addUserAndGroup(bean));
                        builder.create().show();
                    } else {
                        ToastUtil.showToast(getString(R.string.already_agree));
                    }
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("from", bean.getFromUser());
                bundle.putString("fromName", UserNameUtil.resolveUserName(bean.getFromName(), bean.getFromNickName()));
                // For system messages, the text between the first 【 and the first 】 is passed on
                // as systemMsgType. "【Notice】hi" gives "Notice".
                if ("msg_type_system".equals(bean.getType())) {
                    String content = bean.getContent();
                    int index = content.indexOf("】");
                    if (index != -1) {
                        // If 】 is present but 【 is not, indexOf returns -1, so the substring
                        // starts at index 0.
                        String systemMsgType = content.substring(content.indexOf("【") +1, index);
                        bundle.putString("systemMsgType", systemMsgType);
                    }
                }

                ARouterUtils.navigateWithBundle(context, "/news/chat", bundle);
            }
        });
        adapter.setOnItemLongClickListener(position -> {
            ZentariaAlertDialog dialog = new ZentariaAlertDialog();
            // The session is captured when the long press happens. Its row, if still listed, is
            // removed locally right after asking the presenter to delete the chat.
            MsgSessionBean bean = adapter.getData().get(position);
            dialog.showDialog(context, getString(R.string.tip), getString(R.string.del_chat_tip), (positiveButton, input) -> {
                if (positiveButton) {
                    presenter.deleteChat(bean.getId());
                    int index = adapter.getData().indexOf(bean);
                    if (index != -1) {
                        adapter.remove(index);
                    }
                }
            });
        });
        refreshLayout = rootView.findViewById(R.id.swipeLayout);
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        refreshLayout.setOnRefreshListener(this::reloadSessions);
        FrameLayout addFrameLayout = rootView.findViewById(R.id.fragment_news_add);
        addFrameLayout.setOnClickListener(v -> {
            PopupWindowUtils menuWindow = new PopupWindowUtils(context);
            View inflate = View.inflate(context, R.layout.pop_new_add, null);
            // This item opens the friend screen but leaves the popup open. The scan item dismisses
            // it first.
            inflate.findViewById(R.id.pop_new_add_friend).setOnClickListener(v1 -> ARouterUtils.navigate(context, "/news/friend"));
            inflate.findViewById(R.id.pop_new_add_scan).setOnClickListener(v2 -> {
                menuWindow.dismiss();
                if (context != null) {
                    // Scanning is requested by a local broadcast with this action. Whatever
                    // receiver is registered for it handles the request.
                    Intent intent = new Intent("com.android.qq.qrPermission");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            });
            inflate.findViewById(R.id.pop_new_add_creategroup).setOnClickListener(v3 -> {
                Bundle bundle = new Bundle();
                bundle.putString("tag", "chatGroupFriends");
                bundle.putString("groupId", "new");
                // Starts group creation through the settings route, with groupId "new" and request
                // code 101.
                ARouterUtils.navigateForResultWithBundle(context, "/profile/settings", bundle, 101);
            });
            menuWindow.setContentView(inflate);
            menuWindow.showAsDropDown(addFrameLayout, 0, 0);
        });

    }

    @Override
    public NewsPresenter createPresenter() {
        return new NewsPresenter();
    }

    @Override
    public void setConnectionError(boolean isError) {
        CLogUtil.log("showNetError", "=======" + isError);
        try {
            // The icon is toggled on the UI thread. If the fragment has no activity, the null from
            // getActivity() throws and the catch absorbs it.
            getActivity().runOnUiThread(() -> {
                if (isError) {
                    netImageView.setVisibility(View.VISIBLE);
                } else {
                    netImageView.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUserAdded(MsgSessionBean profileBean) {
        // Moves the session to the front. Rows A, B, C with B added become B, A, C. If no equal
        // row exists, the session is simply prepended.
        recyclerView.post(() -> {
            List<MsgSessionBean> sessionBeanList = adapter.getData();
            sessionBeanList.remove(profileBean);
            sessionBeanList.add(0, profileBean);
            adapter.setNewData((Collection<? extends MsgSessionBean>) sessionBeanList);
        });
    }
}
