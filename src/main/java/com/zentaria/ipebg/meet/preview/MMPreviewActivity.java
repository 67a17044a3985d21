/*
 * Shows chat media in a swipeable tabbed pager, one fragment page per entry, starting at the index
 * passed in the launching intent, and sends each tab selection as a local broadcast carrying the
 * page position. Video playback runs in two stages: loadVideo decodes the file into the cache
 * directory off the UI thread, then playVideo swaps the page to a VideoView until completion or
 * error restores the photo through showPhotoView. updateMediaPath records the
 * original-or-compressed image choice in the stored message, and onDestroy empties the cache
 * directory.
 */
package com.zentaria.ipebg.meet.preview;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentaria.baselib.CLogUtil;
import com.zentaria.baselib.utils.ZentariaThreadExecutor;
import com.zentaria.business.bean.MediaEntry;
import com.zentaria.business.mvp.ZentariaActivity;
import com.zentaria.business.utils.FileDecodeUtils;
import com.zentaria.common.utils.ToastUtil;
import com.zentaria.common.utils.files.FileUtils;
import com.zentaria.common.views.photo.CPhotoView;
import com.zentaria.ipebg.meet.ZentariaApplication;
import com.zentaria.ipebg.meet.R;
import com.zentaria.ipebg.meet.db.MsgEntity;
import com.google.android.material.tabs.TabLayout;
import com.ping.greendao.gen.MsgEntityDao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/chat/mmpreview")
public class MMPreviewActivity extends ZentariaActivity<PreView, PrePresenter> implements PreView {

    public ArrayList<MediaEntry> entries;
    public String fromUser;
    public int currentIndex;
    public MsgEntityDao msgEntityDao;

    @Override
    public int getLayoutID() {
        return R.layout.main_activity_mm_preview;
    }

    @Override
    public void initView() {

        // Expects the intent extras to carry the entry list under "entries", the sender under
        // "fromUser" and the start page under "current".
        Bundle bundle = getIntent().getExtras();
        entries = bundle.getParcelableArrayList("entries");
        fromUser = bundle.getString("fromUser");
        currentIndex = bundle.getInt("current");

        msgEntityDao = ZentariaApplication.getAppInstance().getDaoSession().getMsgEntityDao();

        // Keeps only the part before the first @, upper-cased: "abc@host" becomes "ABC".
        if (fromUser.contains("@")) {
            fromUser = fromUser.split("@")[0].toUpperCase();
        }

        TabLayout tabLayout = findViewById(R.id.fragment_friend_title);
        ViewPager viewPager = findViewById(R.id.viewPager);
        MMPagerAdapter mmPagerAdapter = new MMPagerAdapter(getSupportFragmentManager(), entries);
        viewPager.setAdapter(mmPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.setCurrentItem(currentIndex);
        // Retains every page instead of the default one on each side, so swiping away never
        // destroys a page's views; memory grows with the entry count.
        viewPager.setOffscreenPageLimit(entries.size());

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                int tag = tab.getPosition();
                Intent intent = new Intent("com.android.qq.preView");
                intent.putExtra("position", tag);
                // Receivers registered with LocalBroadcastManager for this action learn which page
                // index is now selected.
                LocalBroadcastManager.getInstance(MMPreviewActivity.this).sendBroadcast(intent);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    @Override
    public void initData() {

    }

    @Override
    public PrePresenter createPresenter() {
        return new PrePresenter();
    }

    @Override
    public boolean isAddWatermark() {
        return false;
    }

    public ArrayList<MediaEntry> getEntries() {
        return entries;
    }

    /**
     * Starts empty and is not filled in this class; getFiles hands out this same list instance.
     */
    public List<File> files = new ArrayList<>();

    public List<File> getFiles() {
        return files;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void loadVideo(final View view, final MediaEntry entry) {
        ZentariaThreadExecutor.getExecutor().execute(() -> {
            // The cache copy is named after the last path segment: "/x/y/clip.mp4" becomes
            // cachePath + "clip.mp4".
            File video = new File(FileUtils.cachePath + entry.getMediaLocalPath().substring(entry.getMediaLocalPath().lastIndexOf("/") + 1));
            final String videoPath = FileDecodeUtils.decodeToPath(entry.getMediaLocalPath(), video);
            // post runs playVideo on the view's UI thread, since the decode above happened on an
            // executor thread.
            view.post(() -> playVideo(view, videoPath));
        });
    }

    /**
     * Expects the page view to contain videoView, photoView, btnVideo and loading; all but the
     * VideoView are hidden before playback starts from the beginning.
     */
    public void playVideo(View view, String uri) {

        final VideoView videoView = view.findViewById(R.id.videoView);
        videoView.setVisibility(View.INVISIBLE);
        ((CPhotoView) view.findViewById(R.id.photoView)).setVisibility(View.GONE);
        ((ImageView) view.findViewById(R.id.btnVideo)).setVisibility(View.GONE);
        ((ProgressBar) view.findViewById(R.id.loading)).setVisibility(View.GONE);

        view.findViewById(R.id.loading).setVisibility(View.GONE);

        videoView.setVisibility(View.VISIBLE);
        MediaController mediaController = new MediaController(this);
        videoView.setVideoPath(uri);
        videoView.setMediaController(mediaController);
        videoView.seekTo(0);
        videoView.requestFocus();

        // Returning true marks the error handled, so VideoView shows no default error dialog and
        // the page falls back to the photo.
        videoView.setOnErrorListener((mp, what, extra) -> {
            ToastUtil.showShortToast("play error");
            showPhotoView(view);
            return true;
        });

        videoView.setOnCompletionListener(mp -> {
            showPhotoView(view);
        });

        videoView.start();

    }

    /**
     * Reverses playVideo: shows the photo and play button, hides loading, stops playback and
     * leaves the VideoView invisible.
     */
    public final void showPhotoView(View view) {
        CPhotoView photoView = view.findViewById(R.id.photoView);
        ProgressBar loading = view.findViewById(R.id.loading);
        ImageView loadVideo = view.findViewById(R.id.btnVideo);
        VideoView videoView = view.findViewById(R.id.videoView);

        photoView.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
        loadVideo.setVisibility(View.VISIBLE);
        videoView.stopPlayback();
        videoView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (entries != null) {
                entries = null;
            }
            // Runs on the executor so clearing the cache directory, where loadVideo writes decoded
            // copies, does not block the UI thread.
            ZentariaThreadExecutor.getExecutor().execute(() -> FileUtils.clearDirectory(FileUtils.cachePath));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getFromUser() {
        return fromUser;
    }

    /**
     * Toggles the _IMAGEPrefix marker on the entry's local path and stores it in bak1 of the
     * matching message: isOrigin true turns "/a/b.jpg" into "/a/b.jpg_IMAGEPrefix", false turns it
     * back; the entry itself is not changed.
     */
    public String updateMediaPath(MediaEntry entry, boolean isOrigin) {
        String path = entry.getMediaLocalPath();
        if (isOrigin) {
            //原图
            if (!path.contains("_IMAGEPrefix")) {
                path = path + "_IMAGEPrefix";
            }
        } else {
            //压缩原图
            if (path.contains("_IMAGEPrefix")) {
                path = path.replace("_IMAGEPrefix", "").trim();
            }
        }

        List<MsgEntity> list = msgEntityDao.queryBuilder().where(MsgEntityDao.Properties.MsgId.eq(entry.getMsgBean().getMsgId()))
                .list();

        CLogUtil.log("PREVIEWIMAGE", "===list====update====" + list.size());

        // Only the first matching row is rewritten; with no match nothing is saved, but the
        // computed path is still returned.
        if (list.size() > 0) {
            MsgEntity msgEntity = list.get(0);
            msgEntity.setBak1(path);
            msgEntityDao.insertOrReplaceInTx(msgEntity);
        }

        return path;
    }
}
