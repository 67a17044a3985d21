/*
 * Shows one chat message full screen inside ContentActivity. initData reads type, content and
 * msgId from the activity's intent extras and shows plain text, an emoji image, or a file card.
 * Tapping the file button asks the presenter to download the file, and progress comes back through
 * showProgress. The flow ends in onFileDownloaded or onError. On success the file is encrypted to
 * a second location, the message's filePath is updated, a preview route is picked from the file
 * suffix, and the activity closes. initData must run before the button or the callbacks, because
 * they read receiveFileBean and msgId.
 */
package com.zentaria.appprofile.fullScreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;

import com.zentaria.appprofile.ContentActivity;
import com.zentaria.appprofile.R;
import com.zentaria.baselib.ResourceUtil;
import com.zentaria.baselib.utils.json.JsonUtils;
import com.zentaria.business.bean.MediaEntry;
import com.zentaria.business.bean.MsgBean;
import com.zentaria.business.bean.ReceiveFileBean;
import com.zentaria.business.bean.SendMsgBean;
import com.zentaria.business.mvp.ZentariaFragment;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.common.utils.ToastUtil;
import com.zentaria.common.utils.algoithm.AESOperatorUtil;
import com.zentaria.common.utils.files.FileUtils;
import com.zentaria.emoji.utils.EmojiImageUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 查看文字和图片的Fragment
 */
public class FullScreenMsgFragment extends ZentariaFragment<FullScreenView, FullScreenPresenter> implements FullScreenView {

    public TextView messageTextView;
    public TextView fileNameTextView;
    public TextView fileSizeTextView;
    public ImageView imageView;
    public Button fileButton;
    /**
     * Set only for the "file" type by parsing the content extra; while it is null the file button
     * does nothing.
     */
    public ReceiveFileBean receiveFileBean;
    public View frameLayout;
    public ContentLoadingProgressBar progressBar;
    /**
     * Stays empty until initData handles a file message, then holds the msgId extra used for the
     * filePath update and the media preview's MsgBean.
     */
    public String msgId = "";


    /**
     * Takes no arguments because initData reads everything from the hosting activity's intent, not
     * from fragment arguments.
     */
    public static FullScreenMsgFragment newInstance() {
        return new FullScreenMsgFragment();
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initView(View view) {
        final Context context = getContext();
        // Returning true on ACTION_DOWN consumes a touch that reaches the root layout and closes
        // the activity at once; other actions return false.
        view.findViewById(R.id.rootFrameLayout).setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (context instanceof ContentActivity) {
                        ((ContentActivity) context).finish();
                    }
                    return true;
            }
            return false;
        });
        frameLayout = view.findViewById(R.id.fragmentFullScreenMsgFrameLayout);
        messageTextView = view.findViewById(R.id.fragmentFullScreenMsgTextView);
        imageView = view.findViewById(R.id.fragmentFullScreenMsgImageView);
        fileNameTextView = view.findViewById(R.id.fragmentFullScreenMsgFileNameTextView);
        fileSizeTextView = view.findViewById(R.id.fragmentFullScreenMsgFileSizeTextView);
        fileButton = view.findViewById(R.id.fragmentFullScreenMsgFileButton);
        progressBar = view.findViewById(R.id.fragmentFullScreenMsgFileProgress);
        fileButton.setOnClickListener(v -> {
            if (receiveFileBean != null) {
                progressBar.setVisibility(View.VISIBLE);
                // The button is hidden while the download runs so it can't start a second one;
                // onError makes it visible again.
                fileButton.setVisibility(View.GONE);
                // Progress is preset to 2 until the first showProgress call replaces it.
                progressBar.setProgress(2);
                // Arguments follow the presenter's order, with the to-user in the sender slot and
                // the from-user in the receiver slot; the name is reduced to its last segment so
                // the file lands directly in the download directory.
                presenter.downloadFriendFile(
                        receiveFileBean.getTransferUploadId(),
                        receiveFileBean.getToUserName(),
                        receiveFileBean.getFromUserName(),
                        receiveFileBean.getWhichClient(),
                        localFileName(receiveFileBean.getFileName()));
            }
        });
    }

    @Override
    public FullScreenPresenter createPresenter() {
        return new FullScreenPresenter();
    }

    @Override
    public void showProgress(int progress) {
        // Posted to the bar's queue so the update runs on the UI thread, whichever thread the
        // download listener calls from.
        progressBar.post(() -> progressBar.setProgress(progress));
    }

    @Override
    public int getLayoutID() {
        return R.layout.me_fragment_fullscreenmsg;
    }

    /**
     * 文件下载成功
     *
     * @param path 本地下载路径
     */
    @Override
    public void onFileDownloaded(final String path) {
        final Context context = getContext();
        progressBar.setVisibility(View.GONE);
        try {
            // The copy goes into FileUtils.juhuiPath under the same base name; a failure is only
            // printed, and the preview below still opens the downloaded path.
            AESOperatorUtil.getInstance().encryptFile(new File(path), new File(FileUtils.juhuiPath + localFileName(receiveFileBean.getFileName())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        //更新消息filePath
        SendMsgBean sendMsgBean = new SendMsgBean();
        // The message record gets the bare file name, for example a.pdf, not the full download
        // path.
        sendMsgBean.filePath = localFileName(receiveFileBean.getFileName());
        sendMsgBean.msgId = msgId;
        // No result listener is passed, so the outcome of the update is not checked.
        ARouterUtils.requestData("UpdateMsgFileAction", sendMsgBean, null);
        Bundle bundle = new Bundle();
        bundle.putString("fileUrl", path);
        // This is a plain substring test on the whole path; any path containing "cache" is marked
        // as an incoming file.
        if (path.contains("cache")) {
            //对方的文件
            bundle.putString("isComing", "1");
        } else {
            //我的文件
            bundle.putString("isComing", "0");
        }
        // endsWith is case-sensitive, so report.PDF skips this branch and is decided by the later
        // tests, ending in the generic preview if none match.
        if (path.endsWith(".pdf")) {
            ARouterUtils.navigateWithBundle(context, "/chat/pdf", bundle);
        } else if (path.endsWith(".doc") || path.endsWith(".docx")) {
            ARouterUtils.navigateWithBundle(context, "/chat/preview", bundle);
        } else if (path.endsWith(".xls") || path.endsWith(".xlsx")) {
            ARouterUtils.navigateWithBundle(context, "/chat/preview", bundle);
        } else if (path.endsWith(".ppt") || path.endsWith(".pptx")) {
            ARouterUtils.navigateWithBundle(context, "/chat/preview", bundle);
        } else if (path.endsWith(".mp3") || path.endsWith(".wav")) {
            ARouterUtils.navigateWithBundle(context, "/news/music", bundle);
        } else if (FileUtils.isVideoFile(path) || FileUtils.isImageFile(path)) {
            MediaEntry entry = new MediaEntry();
            if (FileUtils.isVideoFile(path)) {
                entry.setType(1);
            } else {
                entry.setType(0);
            }
            entry.setMediaLocalPath(path);
            // the pager reads the message and its sender; the file is already downloaded here
            MsgBean msgBean = new MsgBean();
            msgBean.setMsgId(msgId);
            msgBean.setFromUser(receiveFileBean.getFromUserName());
            // The message is always marked incoming here, whatever isComing was set to above.
            msgBean.setIsComing(1);
            entry.setMsgBean(msgBean);
            ArrayList<MediaEntry> entries = new ArrayList<>();
            entries.add(entry);
            bundle.putParcelableArrayList("entries", entries);
            bundle.putString("fromUser", receiveFileBean.getFromUserName());
            ARouterUtils.navigateWithBundle(context, "/chat/mmpreview", bundle);
        } else {
            ARouterUtils.navigateWithBundle(context, "/chat/preview", bundle);
        }
        // The activity closes after the preview route is started, so going back skips this screen.
        if (context instanceof ContentActivity) {
            ((ContentActivity) context).finish();
        }
    }

    /**
     * 取文件名的最后一段，不含目录部分
     */
    private static String localFileName(String fileName) {
        // A null name gives null; a Windows-style name like C:\docs\a.pdf first becomes
        // C:/docs/a.pdf and then a.pdf.
        if (fileName == null) {
            return null;
        }
        return new File(fileName.replace('\\', '/')).getName();
    }

    @Override
    public void onError(String err) {
        // Hides the bar and shows the button again so the user can retry.
        progressBar.setVisibility(View.GONE);
        ToastUtil.showShortToast(err);
        fileButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        final Context context = getContext();
        // The fragment is meant to be hosted by ContentActivity, because the extras come from its
        // intent.
        ContentActivity activity = context instanceof ContentActivity ? (ContentActivity) context : null;
        Intent intent = activity.getIntent();
        Bundle bundle = intent.getExtras();
        //文字还是文件
        String type = bundle.getString("type");
        //消息内容
        String content = bundle.getString("content");
        //消息方向
        String isComing = bundle.getString("isComing");
        // The "img" type currently shows nothing.
        if (type.equals("text")) {
            if (content.contains("#03#")) {
                //查看表情
                imageView.setVisibility(View.VISIBLE);
                // Builds the resource name by removing "#03#" and ".gif" and lower-casing the
                // prefix, so "#03#general_Face12.gif" becomes "general_face12".
                EmojiImageUtils.loadEmoji(context, ResourceUtil.getResourceId(content.replace("#03#", "").replace(".gif", "").replace("general_Face", "general_face")), imageView);
            } else {
                //查看文字
                messageTextView.setVisibility(View.VISIBLE);
                messageTextView.setText(content);
            }
        } else if (type.equals("img")) {
            //查看图片
        } else if (type.equals("file")) {
            //下载并预览文件
            msgId = bundle.getString("msgId");
            frameLayout.setVisibility(View.VISIBLE);
            // Tints the indeterminate drawable with the app's primary color.
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.primary), PorterDuff.Mode.MULTIPLY);
            // Removes "#30#" first and then every remaining '#' before parsing the JSON into
            // ReceiveFileBean.
            receiveFileBean = JsonUtils.fromJson2(content.replace("#30#", "").replace("#", ""), ReceiveFileBean.class);
            fileNameTextView.setText(receiveFileBean.getFileName());
            // getFileSizeInBytes is in bytes and is formatted for display.
            fileSizeTextView.setText(FileUtils.formatFileSize(receiveFileBean.getFileSizeInBytes()));
            //文件大小 单位B
        }
    }
}
