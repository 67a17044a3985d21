/*
 * Shows one tab of protocols, signed or unsigned, chosen by the type passed to newInstance.
 * onCreate reads the type back from the arguments. initView reads the uppercased user name and
 * builds the list, and initData asks the presenter to load by type. The presenter replies through
 * showProtocols, which switches between the list and an empty-state label. Tapping a row opens the
 * protocol detail route with the chosen protocol and the user name.
 */
package com.zentaria.appprofile.protocol;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.appprofile.R;
import com.zentaria.baselib.AppUtils;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.business.mvp.ZentariaFragment;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.http.bean.ProtocolInfo;

import java.util.ArrayList;
import java.util.List;

public class ProtocolFragment extends ZentariaFragment<ProtocolView, ProtocolPresenter> implements ProtocolView {

    public TextView emptyView;

    public String username;
    public RecyclerView recyclerView;
    public ProtocolAdapter adapter;
    public LinearLayoutManager layoutManager;
    public String protocolType;

    public static ProtocolFragment newInstance(String protocolType) {
        Bundle bundle = new Bundle();
        // The key matches what onCreate reads, so the type survives when the system recreates the
        // fragment from its arguments.
        bundle.putString("FLAG_PROTOCOL", protocolType);
        ProtocolFragment fragment = new ProtocolFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutID() {
        return R.layout.fragment_protocol_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments protocolType stays null: loadProtocols then loads nothing, and only
        // the signed load in initView runs.
        if (arguments != null) {
            this.protocolType = arguments.getString("FLAG_PROTOCOL");
        }
    }

    @Override
    public void initData() {
        // If initView has not yet set username, the name is null and the presenter skips the
        // request.
        getPresenter().loadProtocols(username, protocolType);
    }


    @Override
    public ProtocolPresenter createPresenter() {
        return new ProtocolPresenter();
    }

    @Override
    public void initView(View rootView) {
        // The stored name is uppercased here and used in that form for both requests and the
        // detail screen.
        username = PreferencesUtils.getStringPref(AppUtils.getContext(), "username").toUpperCase();
        emptyView = rootView.findViewById(R.id.tv_no_data);
        // The label stays hidden until a load reports a null or empty list.
        emptyView.setVisibility(View.GONE);
        //初始化列表
        initRecyclerView(rootView);
        // Signed protocols load here unless the type is unsigned, and initData may load them again.
        // Which result is shown depends on response order.
        if (!"2".equals(protocolType)) {
            getPresenter().loadSignedProtocols(username);
        }
    }


    public final void initRecyclerView(View rootView) {
        Context context = getContext();
        recyclerView = rootView.findViewById(R.id.rv_protocol_list);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        //初始化适配器
        List<ProtocolInfo> contents = new ArrayList<>();
        adapter = new ProtocolAdapter(contents);
        recyclerView.setAdapter(adapter);
        // The lambda captures the context read in initRecyclerView, so navigation uses the context
        // the fragment had when its view was built.
        adapter.setOnItemClickListener((position) -> {

            ProtocolInfo protocol = (ProtocolInfo) adapter.f().get(position);
            Bundle bundle = new Bundle();
            bundle.putSerializable("protocolInfo", protocol);
            bundle.putString("username", username);
            ARouterUtils.navigateWithBundle(context,
                    "/profile/protocolDetail", bundle);
        });
    }


    @Override
    public void showProtocols(List<ProtocolInfo> protocols) {
        // A null result and a list of zero protocols both hide the list and show the empty-state
        // label.
        if (protocols == null || protocols.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            adapter.a(protocols);
        }
    }
}
