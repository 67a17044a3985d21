/*
 * Draws the current user's own QR code. The code encodes a JSON ScanBean that carries the
 * lower-cased username joined to a fixed server domain and the action "scan_addFriend", and the
 * stored head image is passed in as the logo. Reading preferences, decoding and generating the QR
 * code all run on the shared executor, and only setting the bitmap is posted back to the image
 * view. The presenter and initData do no work for this screen.
 */
package com.zentaria.appprofile.qr;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.zentaria.appprofile.MePresenter;
import com.zentaria.appprofile.MeView;
import com.zentaria.appprofile.R;
import com.zentaria.baselib.utils.ZentariaThreadExecutor;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.baselib.utils.json.JsonUtils;
import com.zentaria.business.bean.ScanBean;
import com.zentaria.business.mvp.ZentariaFragment;
import com.zentaria.common.utils.BitmapUtil;
import com.zentaria.common.utils.QrGenerateUtils;

public class QRCodeFragment extends ZentariaFragment<MeView, MePresenter> implements MeView {

    public QRCodeFragment() {
    }

    public static QRCodeFragment newInstance() {
        return new QRCodeFragment();
    }

    @Override
    public void initView(View view) {
        final Context context = getContext();
        final ImageView imageView = (ImageView) view
                .findViewById(R.id.fragment_myqrcode_iv);
        ZentariaThreadExecutor.getExecutor().execute(() -> {
            // The head image is stored in preferences as Base64 text under "headImg" and is
            // decoded to bytes and then to a Bitmap.
            Bitmap ph = BitmapUtil.bytesToBitmap(Base64.decode(
                    PreferencesUtils.getStringPref(context, "headImg"), Base64.DEFAULT));
            String username = PreferencesUtils.getStringPref(context, "username").toLowerCase();
            String useridAndHost = username + "@openfire.main.server";
            ScanBean ed = new ScanBean(useridAndHost, "scan_addFriend");
            final String eds = JsonUtils.toJson2(ed);
            try {
                Bitmap bm = QrGenerateUtils.createQrCodeWithLogo(eds, ph);
                // Views must not be touched from the executor thread, so the finished bitmap is
                // posted to the image view.
                imageView.post(() -> imageView.setImageBitmap(bm));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public int getLayoutID() {
        return R.layout.me_fragment_myqrcode;
    }

    @Override
    public void initData() {

    }

    @Override
    public MePresenter createPresenter() {
        return new MePresenter();
    }

}
