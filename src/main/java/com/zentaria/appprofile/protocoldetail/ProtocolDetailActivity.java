/*
 * Shows one protocol's styled HTML text for the ProtocolInfo passed in the launching intent. The
 * text is cached in preferences under the protocol id joined to its version. initData shows the
 * cached text when it is present and only otherwise asks ProtocolDetaiPresenter to load it. The
 * loaded detail comes back through showProtocolDetail, which stores it and renders it with
 * showHtmlContent. Rendering writes to contentView, which initView sets.
 */
package com.zentaria.appprofile.protocoldetail;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentaria.appprofile.R;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.business.mvp.ZentariaActivity;
import com.zentaria.http.bean.ProtocolDetailInfo;
import com.zentaria.http.bean.ProtocolInfo;

@Route(path = "/profile/protocolDetail")
public class ProtocolDetailActivity extends ZentariaActivity<ProtocolDetailView, ProtocolDetaiPresenter> implements ProtocolDetailView {
    public ProtocolInfo protocolInfo;
    public TextView contentView;

    @Override
    public int getLayoutID() {
        return R.layout.activity_protocol_detail;
    }

    @Override
    public int getTitleLeftDrawable() {
        return R.mipmap.icon_back;
    }

    @Override
    public String getTitleName() {
        return getString(R.string.juhui_protocols);
    }

    @Override
    public void initData() {
        Intent mIntent = getIntent();
        Bundle bundle = mIntent.getExtras();
        // Expects a Serializable ProtocolInfo under "protocolInfo"; a launch without extras or
        // without that entry fails here or on the next line.
        protocolInfo = (ProtocolInfo) bundle.getSerializable("protocolInfo");
        if (!TextUtils.isEmpty(protocolInfo.getName())) {
            // toolbar_title keeps the resource title from getTitleName unless the protocol has a
            // non-empty name.
            toolbar_title.setText(protocolInfo.getName());
        }
        // The cache key is the id followed by the version with no separator, e.g. id "P1" and
        // version "2" give "P12"; a new version therefore misses the cache and triggers a fresh
        // load.
        String styledContent = PreferencesUtils.getStringPref(this,protocolInfo.getProtocolId() + protocolInfo.getVersion());
        if (TextUtils.isEmpty(styledContent)) {
            presenter.loadProtocolDetail(protocolInfo.getProtocolId());
        }else {
            showHtmlContent( styledContent);
        }

    }

    @Override
    public void initView() {
        contentView = findViewById(R.id.tv_protocol_detail);
    }

    @Override
    public void onClickTitleLeft() {
        finish();
    }

    @Override
    public ProtocolDetaiPresenter createPresenter() {
        return new ProtocolDetaiPresenter();
    }

    @Override
    public void showProtocolDetail(ProtocolDetailInfo mProtocolDetail) {
        if (mProtocolDetail != null) {
            // The key is built from the loaded detail's own id and version, which must equal the
            // ProtocolInfo's for the next initData to hit the cache.
            PreferencesUtils.putStringPref(this, mProtocolDetail.getProtocolId() + mProtocolDetail.getVersion(), mProtocolDetail.getStyledContent());
            showHtmlContent(mProtocolDetail.getStyledContent());
        }

    }

    public final void showHtmlContent(String content) {
        // From API 24 the flag-taking fromHtml overload is used; older devices only have the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentView.setText(Html.fromHtml(content,Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_MODE_LEGACY));
        } else {
            contentView.setText(Html.fromHtml(content));
        }
    }



    @Override
    public boolean isAddWatermark() {
        return false;
    }
}
