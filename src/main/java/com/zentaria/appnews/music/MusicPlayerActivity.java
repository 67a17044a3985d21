/*
 * Plays one audio file passed in the intent extras with a MediaPlayer, showing play and pause
 * buttons, an m:ss position and a seek bar. initView reads fileUrl and isComing; for isComing "0"
 * the file is first decoded into the cache directory on a worker thread and prepareAndPlay then
 * runs on the UI thread, otherwise it plays fileUrl directly. startPlayback sets the bar's range
 * once and starts progressUpdater, which refreshes every 100 ms through handlerRef. Leaving the
 * screen pauses playback, and destroying it stops the updates, releases the player and empties the
 * cache directory.
 */
package com.zentaria.appnews.music;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentaria.appnews.R;
import com.zentaria.appnews.qr.QrPresenter;
import com.zentaria.appnews.qr.QrView;
import com.zentaria.baselib.AppUtils;
import com.zentaria.baselib.utils.ZentariaThreadExecutor;
import com.zentaria.business.mvp.ZentariaActivity;
import com.zentaria.business.utils.FileDecodeUtils;
import com.zentaria.common.utils.ToastUtil;
import com.zentaria.common.utils.files.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Reached through the /news/music route.
 */
@Route(path = "/news/music")
public class MusicPlayerActivity extends ZentariaActivity<QrView, QrPresenter> implements QrView {
    public TextView currentTimeView; //当前时间
    public TextView durationView; //总时间
    public MediaPlayer mediaPlayer;
    public SeekBar seekBar; //进度条
    public Handler handler;
    /**
     * Both the updater and startPlayback post through this reference.
     */
    public WeakReference<Handler> handlerRef;
    public String fileUrl;
    public ImageButton playButton, pauseButton; //播放按钮，暂停按钮

    /**
     * Playback position in milliseconds.
     */
    public double currentPosition = 0;
    public int durationSet = 0; //进度条最大值是否已设置

    @Override
    public int getLayoutID() {
        return R.layout.news_activity_music_player;
    }

    @Override
    public void initView() {
        currentTimeView = (TextView) this.findViewById(R.id.textView1);
        durationView = (TextView) this.findViewById(R.id.textView2);
        seekBar = (SeekBar) this.findViewById(R.id.seekBar1);
        playButton = (ImageButton) this.findViewById(R.id.imageButton1);
        pauseButton = (ImageButton) this.findViewById(R.id.imageButton2);

        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        // The intent must carry extras; fileUrl is the path or URL handed to the player.
        fileUrl = bundle.getString("fileUrl");
        String isComing = bundle.getString("isComing");

        // Handler created on the UI thread, so the progress updates run there.
        // The handler itself is held here; the weak reference alone lets it be collected.
        handler = new Handler();
        handlerRef = new WeakReference<>(handler);
        mediaPlayer = new MediaPlayer();

        playButton.setOnClickListener(v -> startPlayback());
        findViewById(R.id.act_music_back).setOnClickListener(v -> finish());
        pauseButton.setOnClickListener(v -> pausePlayback());

        // The bar only displays progress.
        seekBar.setClickable(false);
        // On completion the buttons go back to the play state.
        mediaPlayer.setOnCompletionListener(mp -> {
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
        });
        if ("0".equals(isComing)) {
            ZentariaThreadExecutor.getInstance().execute(() -> {
                // The cache file takes the last path segment of fileUrl: for .../x/abc.amr it is
                // cachePath plus abc.amr.
                File localFile = new File(FileUtils.cachePath + fileUrl.substring(fileUrl.lastIndexOf("/") + 1));
                // fileUrl is replaced by the path decodeToPath returns, which prepareAndPlay then
                // opens.
                fileUrl = FileDecodeUtils.decodeToPath(fileUrl, localFile);
                AppUtils.runOnUiThread(() -> {
                    // The decode may finish after the activity is gone, so playback only starts
                    // while it is alive.
                    if (!isDestroyed()) {
                        prepareAndPlay();
                    }
                });
            });
        } else {
            prepareAndPlay();
        }
    }

    public Runnable progressUpdater = new Runnable() {
        @Override
        @SuppressLint("SetTextI18n")
        public void run() {
            currentPosition = mediaPlayer.getCurrentPosition();
            // Milliseconds become m:ss: 125000 ms gives 2 minutes and 125 % 60 = 5 seconds, shown
            // as 2:05.
            currentTimeView.setText(String.format("%d:%02d", TimeUnit.MILLISECONDS.toMinutes((long) currentPosition),
                    TimeUnit.MILLISECONDS.toSeconds((long) currentPosition) % 60));
            seekBar.setProgress((int) currentPosition);
            // Reposts itself every 100 ms, so the display keeps refreshing until the activity is
            // destroyed.
            handlerRef.get().postDelayed(this, 100);
        }
    };

    /**
     * The base activity is typed on QrView and QrPresenter, so one is created here and the QrView
     * methods below are left empty.
     */
    @Override
    public QrPresenter createPresenter() {
        return new QrPresenter();
    }

    @Override
    public boolean isAddWatermark() {
        return false;
    }

    @Override
    public void showScanResult(String result) {

    }

    @Override
    public void openUserProfile(JSONObject json) {

    }

    @Override
    public void openScanConfirm(String json) {

    }

    @Override
    public void openWebPage(String json) {

    }

    @Override
    public void showInvalidQr() {

    }

    @Override
    public void showQrExpired() {

    }

    @Override
    public void initData() {

    }

    public void pausePlayback() {
        ToastUtil.showShortToast(getString(R.string.pausing_sound));
        mediaPlayer.pause();
        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);
    }

    @SuppressLint("SetTextI18n")
    public void startPlayback() {
        mediaPlayer.start();
        int duration = mediaPlayer.getDuration();
        currentPosition = mediaPlayer.getCurrentPosition();
        // The seek bar's maximum is set only on the first start, from the duration in
        // milliseconds.
        if (durationSet == 0) {
            seekBar.setMax(duration);
            durationSet = 1;
        }
        currentTimeView.setText(String.format("%d:%02d", TimeUnit.MILLISECONDS.toMinutes((long) currentPosition),
                TimeUnit.MILLISECONDS.toSeconds((long) currentPosition) % 60));
        durationView.setText(String.format("%d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration) % 60));
        seekBar.setProgress((int) currentPosition);

        // Starts the 100 ms refresh loop.
        handlerRef.get().postDelayed(progressUpdater, 100);
        pauseButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the updater first keeps it from reading the player after release.
        handler.removeCallbacks(progressUpdater);
        mediaPlayer.release();
        try {
            // The cache is emptied on a worker thread; the catch covers only errors from
            // submitting the task.
            ZentariaThreadExecutor.getInstance().execute(() -> FileUtils.clearDirectory(FileUtils.cachePath));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pause of the screen pauses the player and shows the pausing toast, even if nothing
        // was playing.
        pausePlayback();
    }

    /**
     * Sets the source, prepares synchronously on the calling thread and starts at once; an
     * IOException shows a can't-play toast instead.
     */
    public final void prepareAndPlay() {
        try {
            mediaPlayer.setDataSource(fileUrl);
            mediaPlayer.prepare();
            startPlayback();
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.showShortToast(getString(R.string.file_cannot_play));
        }
    }

}
