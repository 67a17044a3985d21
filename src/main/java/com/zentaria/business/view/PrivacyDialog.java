/*
 * A blocking agreement dialog that shows a single protocol's HTML text (pageType 1) or a numbered
 * list of protocols that open a detail route (pageType 2). setProtocolData must be called before
 * the first show. onCreate then builds the views, runs refreshContent and binds the buttons using
 * the stored data. Back presses and outside touches are disabled, so the dialog closes only
 * through the buttons or code that holds it. The agree and disagree listeners are read when a
 * button is clicked, so they can be set at any time.
 */
package com.zentaria.business.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.business.R;
import com.zentaria.business.adapter.CommonAdapter;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.http.bean.ProtocolDetailInfo;
import com.zentaria.http.bean.ProtocolInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PrivacyDialog extends Dialog {
    /**
     * Holds the context passed at construction. It is used for the list's layout manager and for
     * routing to the protocol detail page.
     */
    public Context context;
    // UI组件
    public TextView tvProtocolTitle;
    public Button btnAgree;
    public Button btnDisagree;
    public ScrollView svProtocolSingle;
    public LinearLayout llProtocolMore;
    public RecyclerView rvProtocolDialog;
    public TextView tvPrivacyProtocol;

    // 数据参数
    public int pageType;
    public ProtocolDetailInfo protocolDetail;
    public List<ProtocolInfo> protocolList;

    // 适配器
    public CommonAdapter adapter;

    // 协议同意/不同意回调接口
    public interface onAgreeClickListener {
        void onAgreeClick();
    }

    public interface onDisAgreeClickListener {
        void onDisAgreeClick();
    }

    // 回调接口
    public onAgreeClickListener agreeListener;
    public onDisAgreeClickListener disAgreeListener;

    /**
     * Applies the basedialog style. Views are not created until onCreate runs on the first show.
     */
    public PrivacyDialog(Context context) {
        super(context, R.style.basedialog);
        this.context=context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_dialog_privacy);
        // 禁止外部点击关闭dialog
        setCanceledOnTouchOutside(false);
        //禁止返回键
        setCancelable(false);


        // 初始化UI
        initViews();

        // 刷新内容（根据参数切换页面样式）
        refreshContent();

        // 绑定点击事件
        bindClickListeners();
    }

    /**
     * 初始化控件
     */
    public final void initViews() {
        // 公共
        tvProtocolTitle = findViewById(R.id.tv_protocol_title);
        btnAgree = findViewById(R.id.btn_agree);
        btnDisagree = findViewById(R.id.btn_disagree);

        // 单协议布局
        svProtocolSingle = findViewById(R.id.sv_protocol_single);
        // 多协议布局
        llProtocolMore = findViewById(R.id.ll_protocol_more);
        rvProtocolDialog = findViewById(R.id.rv_protocol_dialog);

        // 单协议内容
        tvPrivacyProtocol = findViewById(R.id.tv_privacy_protocol);

        // 初始化RecyclerView（多协议列表）
        rvProtocolDialog.setLayoutManager(new LinearLayoutManager(context));
        rvProtocolDialog.setHasFixedSize(true);

        // 初始化协议列表
        if (protocolList == null) {
            protocolList = new ArrayList<>();
        }

        // 初始化适配器
        adapter = new CommonAdapter<ProtocolInfo>(R.layout.business_dialog_privacy_item, protocolList,
                (holder, protocolInfo) -> {
                    if (protocolInfo != null) {
                        TextView tvName = holder.getView(R.id.tv_protocol_name);
                        // The position is 0-based, so the first row reads "1.Name".
                        tvName.setText(holder.getAdapterPosition() + 1 + "." + protocolInfo.getName());
                    }
                });
        adapter.a((adapter, view, position) -> {
            // Looks up the clicked entry by its position in protocolList and passes it under the
            // key "protocolInfo" to the protocol detail route.
            ProtocolInfo protocolInfo = protocolList.get(position);
            Bundle bundle=new Bundle();
            bundle.putSerializable("protocolInfo", protocolInfo);
            ARouterUtils.navigateWithBundle(context, "/profile/protocolDetail", bundle);
        });
        rvProtocolDialog.setAdapter(adapter);
    }

    /**
     * 刷新内容（根据页面类型切换样式）
     */
    public final void refreshContent() {
        // Any pageType other than 1 or 2, including the default 0, leaves the title empty and both
        // layouts at their layout-file visibility.
        if (1 == pageType) {
            // 显示单协议布局
            svProtocolSingle.setVisibility(View.VISIBLE);
            llProtocolMore.setVisibility(View.GONE);

            // 设置协议内容
            String name = protocolDetail.getName();
            // An empty or null name falls back to the default welcome title.
            if (TextUtils.isEmpty(name)) {
                name = "歡迎使用聚慧";
            }
            tvProtocolTitle.setText(name);

            // 处理HTML内容
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvPrivacyProtocol.setText(Html.fromHtml(protocolDetail.getStyledContent(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                tvPrivacyProtocol.setText(Html.fromHtml(protocolDetail.getStyledContent()));
            }
        } else if (2 == pageType) {
            // 显示多协议布局
            tvProtocolTitle.setText("歡迎使用聚慧");
            svProtocolSingle.setVisibility(View.GONE);
            llProtocolMore.setVisibility(View.VISIBLE);

            // 刷新列表
            adapter.a((Collection) protocolList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 绑定点击事件
     */
    public final void bindClickListeners() {
        // Agreeing does not dismiss the dialog; the listener must close it.
        btnAgree.setOnClickListener(v -> {
            if (agreeListener != null) {
                agreeListener.onAgreeClick();
            }
        });

        btnDisagree.setOnClickListener(v -> {
            // Without a disagree listener the click does nothing. With one, the dialog is
            // dismissed before the listener runs.
            if (disAgreeListener != null) {
                dismiss();
                disAgreeListener.onDisAgreeClick();
            }
        });
    }

    /**
     * 设置数据（pageType区分页面，1=单协议 2=多协议）
     */
    public void setProtocolData(int pageType, ProtocolDetailInfo protocolDetail, List<ProtocolInfo> protocolList) {
        // Only stores the values. The views read them in onCreate, so calling this after the first
        // show does not update the dialog unless refreshContent is called again.
        this.pageType = pageType;
        this.protocolDetail = protocolDetail;
        this.protocolList = protocolList;
    }

    /**
     * 设置协议同意回调
     */
    public void setOnAgreeClickListener(onAgreeClickListener listener) {
        this.agreeListener = listener;
    }

    /**
     * 设置协议不同意回调
     */
    public void setOnDisAgreeClickListener(onDisAgreeClickListener listener) {
        this.disAgreeListener = listener;
    }

}
