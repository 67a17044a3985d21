/*
 * Starts a voice file on the shared audio player and animates the given ImageView from its start,
 * pause and stop callbacks, acting only on reports for this file's Uri.
 */
package com.zentaria.appnews.chat.utils;

import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.zentaria.appnews.R;
import com.zentaria.baselib.AppUtils;
import com.zentaria.business.bean.MsgBean;
import com.zentaria.common.utils.audio.AudioPlayManager;
import com.zentaria.common.utils.audio.IAudioPlayListener;

import java.io.File;

public class ChatUtils {

    public static void playAudio(MsgBean bean, File file, ImageView imageView) {
        Uri fileUri = Uri.fromFile(file);
        AudioPlayManager.getInstance().startPlay(AppUtils.getContext(), fileUri, new IAudioPlayListener() {
            @Override
            public void onPlayStart(Uri uri) {
                // The player is shared, so each callback checks the Uri before touching this view.
                if (fileUri.equals(uri)) {
                    imageView.setBackground(null);
                    // isComing 0 picks the left-side animation, anything else the right.
                    if (bean.getIsComing() == 0) {
                        imageView.setBackgroundResource(R.drawable.audio_animation_left_list);
                    } else {
                        imageView.setBackgroundResource(R.drawable.audio_animation_right_list);
                    }
                    ((AnimationDrawable) imageView.getBackground()).start();
                    // For isComing 0 the file is deleted once playback has started.
                    if (bean.getIsComing() == 0) {
                        file.delete();
                    }
                }
            }

            @Override
            public void onPlayPause(Uri uri) {
                if (fileUri.equals(uri)) {
                    // Setting the resource again installs a new drawable that is not started, so
                    // the animation stays still while paused.
                    imageView.setBackground(null);
                    if (bean.getIsComing() == 0) {
                        imageView.setBackgroundResource(R.drawable.audio_animation_left_list);
                    } else {
                        imageView.setBackgroundResource(R.drawable.audio_animation_right_list);
                    }
                }
            }

            @Override
            public void onPlayStop(Uri uri) {
                if (fileUri.equals(uri)) {
                    // Assumes the background is still the AnimationDrawable set in onPlayStart or
                    // onPlayPause.
                    AnimationDrawable drawable = (AnimationDrawable) imageView.getBackground();
                    if (drawable.isRunning()) {
                        drawable.stop();
                    }
                }
            }
        });
    }
}
