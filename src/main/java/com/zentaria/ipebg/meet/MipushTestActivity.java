/*
 * Handles push notification clicks by showing the splash screen and routing to the chat screen
 * when a message arrives. onCreate draws the splash image from stored preferences. onMessage logs
 * the push and starts navigation.
 */
package com.zentaria.ipebg.meet;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.Postcard;
import com.zentaria.baselib.CLogUtil;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.common.utils.image.ImageUtils;
import com.umeng.message.UmengNotifyClickActivity;

public class MipushTestActivity extends UmengNotifyClickActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Hides the welcome text so only the image shows.
        findViewById(R.id.textWelCome).setVisibility(android.view.View.GONE);
        // The image source is the string saved under the "image" preference, with R.mipmap.splash
        // also passed to the loader.
        ImageUtils.loadImage(MipushTestActivity.this, PreferencesUtils.getStringPref(this,"image"), (ImageView) findViewById(R.id.splashImageView), R.mipmap.splash);
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        CLogUtil.log("PushNN","======mi-----");
        // finish runs inside the navigation callback, so the activity stays open until routing
        // reports back.
        ARouterUtils.navigateWithListener(MipushTestActivity.this,"/chat/main", (Postcard postcard) -> finish());
    }
}
