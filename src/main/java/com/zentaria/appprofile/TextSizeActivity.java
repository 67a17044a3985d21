/*
 * Lets the user preview and save a text size. The saved PHONE_TEXTSIZE value, or 14 when unset,
 * sizes three sample texts and sets the slider. Moving the slider resizes the samples and updates
 * textSize. The OK button stores textSize as a string and closes the screen; cancel closes it
 * without saving.
 */
package com.zentaria.appprofile;

import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentaria.baselib.SPUtils;
import com.zentaria.business.mvp.ZentariaActivity;
import com.zentaria.common.utils.ToastUtil;
import com.ljx.view.FontResizeView;

@Route(path = "/profile/textSize")
public class TextSizeActivity extends ZentariaActivity<MeView, MePresenter> implements MeView {
    public float textSize = 14;

    @Override
    public int getLayoutID() {
        return R.layout.me_activity_text_size;
    }

    @Override
    public void initView() {
        findViewById(R.id.act_textsize_cancle).setOnClickListener(v -> TextSizeActivity.this.finish());
        // The OK listener reads textSize when clicked, so it saves the latest slider value even
        // though it is registered before the stored size is loaded.
        findViewById(R.id.act_textsize_ok).setOnClickListener(v -> {
            SPUtils.getInstance(TextSizeActivity.this).putString("PHONE_TEXTSIZE", "" + textSize);
            ToastUtil.showShortToast(getString(R.string.set_success));
            TextSizeActivity.this.finish();
        });
        // The size is stored as a string and parsed back here; a saved 16.0 is written as "16.0"
        // and reads back as 16.0.
        textSize = Float.parseFloat(SPUtils.getInstance(TextSizeActivity.this).getString("PHONE_TEXTSIZE", "14"));
        final TextView tv1 = findViewById(R.id.act_textsize_tv1);
        final TextView tv2 = findViewById(R.id.act_textsize_tv2);
        final TextView tv3 = findViewById(R.id.act_textsize_tv3);
        tv1.setTextSize(textSize);
        tv2.setTextSize(textSize);
        tv3.setTextSize(textSize);

        final FontResizeView fontResizeView = findViewById(R.id.font_resize_view);
        fontResizeView.setFontSize(textSize);
        fontResizeView.setOnFontChangeListener(fontSize -> {
            tv1.setTextSize(fontSize);
            tv2.setTextSize(fontSize);
            tv3.setTextSize(fontSize);
            textSize = fontSize;
        });
    }

    @Override
    public MePresenter createPresenter() {
        return new MePresenter();
    }

    @Override
    public void initData() {

    }

    @Override
    public boolean isAddWatermark() {
        return false;
    }
}
