/*
 * Screen at route "/profile/news" that lists chat sessions and deletes the ones the user checks.
 * initView installs an empty adapter, then initData shows a progress dialog and asks the presenter
 * for sessions. The presenter answers through showMessages, which hides the dialog and hands the
 * list to the adapter. Pressing OK passes the checked sessions to the presenter, shows a success
 * toast and closes without waiting for any result.
 */
package com.zentaria.appprofile.news;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentaria.appprofile.R;
import com.zentaria.business.adapter.MessageAdapter;
import com.zentaria.business.bean.MsgSessionBean;
import com.zentaria.business.mvp.ZentariaActivity;
import com.zentaria.common.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/profile/news")
public class NewsSelectActivity extends ZentariaActivity<NewsView, NewsPresenter> implements NewsView {

    public RecyclerView recyclerView;
    public MessageAdapter adapter;

    @Override
    public boolean isAddWatermark() {
        return false;
    }

    @Override
    public int getLayoutID() {
        return R.layout.me_activity_news_select;
    }

    @Override
    public void initData() {
        // The dialog stays up until showMessages runs, which is the only place in this screen that
        // dismisses it.
        showDialog();
        presenter.loadMessageList();
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.act_newsselct_lv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        List<MsgSessionBean> messageItemVOList = new ArrayList<>();
        // The adapter starts empty; rows arrive later through showMessages, and checked rows are
        // read back through getCheckedItems.
        adapter = new MessageAdapter(messageItemVOList, true);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.act_newsselct_back).setOnClickListener((v) -> {
            finish();
        });
        findViewById(R.id.act_newsselct_ok).setOnClickListener((v) -> {
            List<MsgSessionBean> msgSessionBeans = adapter.getCheckedItems();
            presenter.deleteChats(msgSessionBeans);
            // The toast and finish run right after the request is sent, since deleteChats reports
            // no outcome.
            ToastUtil.showShortToast(getString(R.string.del_success));
            finish();
        });
    }

    @Override
    public NewsPresenter createPresenter() {
        return new NewsPresenter();
    }

    @Override
    public void showMessages(List<MsgSessionBean> messageItemVOList) {
        // Posting to the RecyclerView runs the dialog and adapter updates on the UI thread,
        // whichever thread the presenter called from.
        recyclerView.post(() -> {
            dismissDialog();
            adapter.a(messageItemVOList);
        });
    }
}
