/*
 * Shows one page of a media preview hosted by MMPreviewActivity: a photo or a video thumbnail
 * taken from a MediaEntry, with that entry's position passed in through arguments. newInstance
 * stores the entry and position, onCreate reads them back, getLayoutID picks the layout from the
 * entry type, and initView wires the controls and starts loading. For messages whose isComing is
 * 0, only the page whose position matches the activity's current index asks the server through
 * checkUserAccessInfo whether the viewer may see the media. Other pages show a placeholder until a
 * local broadcast carrying their position reloads them. Stored media is AES-encrypted on disk,
 * decrypted to a bitmap on a background executor and posted back to the view, and a long press can
 * hand the shown file's path to the QR presenter.
 */
package com.zentaria.ipebg.meet.preview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zentaria.appnews.qr.QrPresenter;
import com.zentaria.appnews.qr.QrView;
import com.zentaria.baselib.AppUtils;
import com.zentaria.baselib.CLogUtil;
import com.zentaria.baselib.utils.ZentariaThreadExecutor;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.baselib.utils.json.JsonUtils;
import com.zentaria.business.bean.MediaEntry;
import com.zentaria.business.bean.MsgBean;
import com.zentaria.business.bean.ReceiveFileBean;
import com.zentaria.business.bean.SendMsgBean;
import com.zentaria.business.bean.UserEntityInfo;
import com.zentaria.business.mvp.ZentariaFragment;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.business.utils.FileDecodeUtils;
import com.zentaria.common.utils.ToastUtil;
import com.zentaria.common.utils.algoithm.AESOperatorUtil;
import com.zentaria.common.utils.files.FileUtils;
import com.zentaria.common.utils.image.ImageUtils;
import com.zentaria.common.views.photo.CPhotoView;
import com.zentaria.http.ZentariaHttpClient;
import com.zentaria.http.download.DownloadUtil;
import com.zentaria.http.interfaces.OnAppResultListener;
import com.zentaria.http.interfaces.OnFileProgressListener;
import com.zentaria.ipebg.meet.ZentariaApplication;
import com.zentaria.ipebg.meet.R;
import com.zentaria.ipebg.meet.db.MsgEntity;
import com.ping.greendao.gen.MsgEntityDao;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.json.JSONObject;

/**
 * Also acts as the QrView for its own QrPresenter, so the results of decoding a QR code in the
 * shown image come back to the methods below.
 */
public class MMPreViewFragment extends ZentariaFragment<QrView, QrPresenter> implements QrView {
    /**
     * Read from the "mediaEntry" argument in onCreate; type 0 means photo, and any other value is
     * handled as video throughout.
     */
    public MediaEntry mediaEntry;
    /**
     * Index of this page, compared with the activity's current index in initView and with the
     * broadcast "position" extra in the receiver.
     */
    public int position;
    /**
     * Only one of the two is found in the layout, depending on the entry type: photoView for
     * photos, videoPhotoView for videos.
     */
    public CPhotoView photoView, videoPhotoView;
    /**
     * Assigned in initView by casting the context, so the fragment must be attached to an
     * MMPreviewActivity before any loading method runs.
     */
    public MMPreviewActivity activity;
    /**
     * Built lazily on the first long press that finds a tag, then reused for later presses.
     */
    public PopActionWindow popWindow;
    /**
     * Only found in setupPhotoView, so loadPhotoView depends on setupPhotoView having run first.
     */
    public ImageView saveImageView;
    /**
     * Read from preferences in initView and sent as the viewer in checkUserAccessInfo calls.
     */
    public String username;
    public PreViewReceiver receiver;

    @Override
    public QrPresenter createPresenter() {
        return new QrPresenter();
    }

    @Override
    public void showScanResult(String scanResult) {
    }

    @Override
    public void showInvalidQr() {
        ToastUtil.showShortToast(getString(R.string.qr_invalid));
    }

    @Override
    public void showQrExpired() {
        ToastUtil.showShortToast(getString(R.string.qr_expire));
    }

    @Override
    public void openScanConfirm(String qrContent) {
        Bundle bundle = new Bundle();
        bundle.putString("qrContent", qrContent);
        ARouterUtils.navigateForResultWithBundle(activity, "/news/ScanQrConfirm",
                bundle, 1000);
    }

    public void showOpenWebPage() {
        // do nothing
    }

    @Override
    public void openWebPage(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        ARouterUtils.navigateWithBundleAndListener(activity, "/chat/web", bundle, null);
    }

    @Override
    public void openUserProfile(JSONObject userJson) {
        try {
            Bundle bundle = new Bundle();
            UserEntityInfo userEntityInfo = new UserEntityInfo();
            String userNo = userJson.getString("userId");
            userEntityInfo.setUserNO(userNo);
            userEntityInfo.setUsername(userNo);
            bundle.putParcelable("userEntity", userEntityInfo);
            bundle.putString("tag", "friendDetail");
            ARouterUtils.navigateWithBundleAndListener(activity, "/profile/settings", bundle, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用于消息的相应
     */
    public class PreViewReceiver extends BroadcastReceiver {

        private PreViewReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            int currentPosition = extras.getInt("position");
            CLogUtil.log("PREVIEWIMAGE", position + "====onPageSelected===" + "onReceive===" + currentPosition);
            if (currentPosition == position) {
                if (mediaEntry.getType() == 0) {
                    loadPhotoView(true);
                } else {
                    loadVideoThumb(true);
                }
            }
        }
    }

    @Override
    public int getLayoutID() {
        int resID;
        if (this.mediaEntry.getType() == 0) {
            resID = R.layout.main_preview_photo;
        } else {
            resID = R.layout.main_preview_video;
        }
        return resID;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are those set by newInstance, so creating the fragment any other way
        // leaves mediaEntry null and getLayoutID fails.
        mediaEntry = (MediaEntry) getArguments().getParcelable("mediaEntry");
        position = getArguments().getInt("position");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView(View mView) {
        Context context = getContext();
        this.activity = (MMPreviewActivity) context;
        this.username = PreferencesUtils.getStringPref(context, "username");
        // Registered with each new view and unregistered in onDestroyView.
        receiver = new PreViewReceiver();
        IntentFilter filter = new IntentFilter("com.android.qq.preView");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        int type = this.mediaEntry.getType();
        // A page is "visible" only when its position matches the activity's current index at
        // creation. For example, with index 2 and position 3, isVis is false and the protected
        // content waits for the broadcast.
        int currentIndex = activity.getCurrentIndex();
        boolean isVis = currentIndex == this.position;
        if (type == 0) {
            setupPhotoView(mView, this.mediaEntry, isVis);
        } else {
            setupVideoView(mView, this.mediaEntry, isVis);
        }
    }

    /**
     * Puts the entry and position into arguments instead of fields, so they are restored when the
     * system recreates the fragment.
     */
    public static MMPreViewFragment newInstance(MediaEntry entry, int position) {
        MMPreViewFragment mmPreViewFragment = new MMPreViewFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("mediaEntry", entry);
        bundle.putInt("position", position);
        mmPreViewFragment.setArguments(bundle);
        return mmPreViewFragment;
    }


    /**
     * The tag holds the path of the image currently shown. It is only set when the image came from
     * a local or decrypted file, so a page loaded from a remote URL, or one not yet loaded, shows
     * no popup.
     */
    public final void showPopWindow() {
        Object tag = photoView.getTag();
        if (tag == null)
            return;
        if (popWindow == null) {
            // The action sends the tag read on the first press that creates the window, because
            // later presses reuse the same window.
            popWindow = new PopActionWindow(getActivity(), v -> {
                presenter.decodeQrImage(tag.toString());
            });
        }
        popWindow.show(getView());
    }

    /**
     * Passes the message id and new file path to the "UpdateMsgFileAction" router handler, with
     * "IncludeFullPath" in the json field. The handler's effect is not visible here.
     */
    public final void updateMsgFile(String filePath, String msg_id) {
        SendMsgBean sendMsgBean = new SendMsgBean();
        sendMsgBean.msgId = msg_id;
        sendMsgBean.filePath = filePath;
        sendMsgBean.json = "IncludeFullPath";
        ARouterUtils.requestData("UpdateMsgFileAction", sendMsgBean, null);
    }

    /**
     * 显示已下载的文件，并加密另存
     */
    public final void handleDownloadFile(File file, String msgId, String fileName, CPhotoView photoView) {
        CLogUtil.log("previewImageAndVideo", "=====msgBean===handleDownloadFile====id=======" + msgId);
        // Nothing happens when the downloaded file is missing, so the view keeps whatever it
        // showed before.
        if (file.exists()) {
            ZentariaThreadExecutor.getExecutor().execute(() -> {
                try {
                    Uri uri = Uri.parse("file://" + file.getAbsolutePath());
                    // Setting the tag here lets a later long press decode a QR code from the plain
                    // downloaded file.
                    photoView.setTag(file.getAbsolutePath());
                    photoView.post(() -> ImageUtils.loadImage(activity, uri, photoView, R.mipmap.image_ph));
                    // The encrypted copy is written to juhuiPath under the same base name, and the
                    // message is then pointed at that copy with "_IMAGEPrefix" appended. For
                    // example, "a.jpg" is recorded as juhuiPath + "a.jpg_IMAGEPrefix", and
                    // loadPhotoView strips the suffix again before it decrypts.
                    AESOperatorUtil.getInstance().encryptFile(file, new File(FileUtils.juhuiPath + fileName));
                    updateMsgFile(FileUtils.juhuiPath + fileName + "_IMAGEPrefix", msgId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Keeps only the last path element. For example, "dir/sub/a.jpg" becomes "a.jpg", and null
     * stays null, so a server-sent name can't place the file outside the target folder.
     */
    private static String baseFileName(String fileName) {
        return fileName == null ? null : new File(fileName).getName();
    }

    public final void downloadAndShow(MediaEntry mediaEntity, CPhotoView photoView) {
        MsgBean msgBean = mediaEntity.getMsgBean();
        // Every "#30#" and then every remaining '#' is stripped from the message content before
        // parsing it as JSON. For example, "#30#{...}#" becomes "{...}".
        ReceiveFileBean acceptFileBean = JsonUtils.fromJson2(msgBean.getContent().replace("#30#", "").replace("#", ""), ReceiveFileBean.class);
        String transferUploadId = acceptFileBean.getTransferUploadId();
        String fromUserName = acceptFileBean.getFromUserName();
        String toUserName = acceptFileBean.getToUserName();
        String whichClient = acceptFileBean.getWhichClient();
        String fileName = baseFileName(acceptFileBean.getFileName());
        // Downloads into cachePath, passing the recipient before the sender. A failure is only
        // logged, so the photo view keeps its placeholder.
        ZentariaHttpClient.getInstance().getDownloadUtil().downloadFile("fileTransfer/acceptFileFromFriend",
                transferUploadId, toUserName, fromUserName, whichClient, FileUtils.cachePath, fileName,
                new OnFileProgressListener<File>() {
                    @Override
                    public void onSuccess(File file) {
                        CLogUtil.log("PREVIEWIMAGE", "onDownLoadSuccess===" + file.getAbsoluteFile().toString());
                        handleDownloadFile(file, msgBean.getMsgId(), fileName, photoView);
                    }

                    @Override
                    public void onProgress(int progress) {
                        CLogUtil.log("PREVIEWIMAGE", "onProgress===" + progress);
                    }

                    @Override
                    public void onError(Throwable e) {
                        CLogUtil.log("PREVIEWIMAGE", "onDownLoadFail===" + e.getLocalizedMessage());
                    }
                });
    }

    /**
     * Takes one of three paths. Visible pages with isComing 0 check access and decrypt the
     * thumbnail, hidden pages with isComing 0 show the placeholder, and all other messages load
     * the thumbnail path directly without decryption.
     */
    public final void loadVideoThumb(boolean isVis) {
        MsgBean msgBean = mediaEntry.getMsgBean();
        if (msgBean.getIsComing() == 0) {
            if (isVis) {
                // The sender id is the part of fromUser before the first '@', upper-cased. For
                // example, "abc@host" gives "ABC".
                String senderId = msgBean.getFromUser().split("@")[0].toUpperCase();
                CLogUtil.log("PREVIEWIMAGE", senderId + "===list===video=====");
                ZentariaHttpClient.getInstance().getAppClient().checkUserAccessInfo(senderId, username, new OnAppResultListener<Object>() {

                    @Override
                    public void onError(Throwable throwable) {
                        CLogUtil.log("PREVIEWIMAGE", "======checkUserAccessInfo===throwable===" + throwable.getLocalizedMessage());
                        ImageUtils.loadImage((Context) activity, (Object) null, (ImageView) videoPhotoView, R.mipmap.image_ph);
                    }

                    @Override
                    public void onSuccess(Object data) {
                        // The result is unboxed to a boolean, so the callback expects a Boolean
                        // value.
                        boolean isAccess = (boolean) data;
                        CLogUtil.log("PREVIEWIMAGE", senderId + "===list===video==isAccess===" + isAccess);
                        if (isAccess) {
                            ZentariaThreadExecutor.getExecutor().execute(() -> {
                                try {
                                    // updateMediaPath runs before the thumbnail is read, on the
                                    // executor. The bitmap is then posted to the view because the
                                    // decryption runs off the main thread.
                                    activity.updateMediaPath(mediaEntry, false);
                                    Bitmap bitmap = AESOperatorUtil.getInstance().decryptToBitmap(new File(mediaEntry.getThumbnail()));
                                    videoPhotoView.post(() -> videoPhotoView.setImageBitmap(bitmap));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    videoPhotoView.post(() -> ImageUtils.loadImage((Context) activity, (Object) null, (ImageView) videoPhotoView, R.mipmap.image_ph));
                                }
                            });
                        } else {
                            ZentariaThreadExecutor.getExecutor().execute(() -> {
                                // When access is denied, the media path is updated with true in
                                // the background while the toast shows at once. The view keeps
                                // whatever image it already had.
                                activity.updateMediaPath(mediaEntry, true);
                            });
                            ToastUtil.showShortToast(getString(R.string.unaccessimage));
                        }
                    }
                });
            } else {
                // A page that is not current shows only the placeholder; the receiver calls this
                // again with true once the page becomes current.
                ImageUtils.loadImage((Context) activity, (Object) null, (ImageView) videoPhotoView, R.mipmap.image_ph);
            }
        } else {
            ImageUtils.loadImage((Context) activity, (Object) mediaEntry.getThumbnail(), (ImageView) videoPhotoView, R.mipmap.image_ph);
        }
    }

    public final void setupVideoView(View rootView, MediaEntry entry, boolean isVisibility) {
        videoPhotoView = rootView.findViewById(R.id.photoView);
        // The back button closes the whole preview activity, not just this page.
        rootView.findViewById(R.id.backImageView).setOnClickListener(v -> activity.finish());
        // Forwards the message by opening "/profile/settings" with the "chatGroupFriends" tag and
        // a one-element message list. groupId and memberInfo are null.
        rootView.findViewById(R.id.imageViewResend).setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("tag", "chatGroupFriends");
            bundle.putString("groupId", null);
            bundle.putParcelableArrayList("memberInfo", null);
            ArrayList<MsgBean> list = new ArrayList<>();
            list.add(entry.getMsgBean());
            bundle.putParcelableArrayList("msg", list);
            ARouterUtils.navigateWithBundle(activity, "/profile/settings", bundle);
        });
        ImageView saveImageView = rootView.findViewById(R.id.saveImageView);
        ProgressBar progressBar = rootView.findViewById(R.id.loading);
        // Video pages start with no spinner and no save button; the spinner only appears while a
        // download is running.
        progressBar.setVisibility(View.GONE);
        saveImageView.setVisibility(View.GONE);
        ImageView imageViewList = rootView.findViewById(R.id.imageViewList);
        imageViewList.setOnClickListener(v -> {
            Intent intent = new Intent(activity, MMPreviewActivity.class);
            intent.putExtra("entries", activity.getEntries());
            intent.putExtra("fromUser", activity.getFromUser());
            activity.finish();
        });
        ImageView playVideo = rootView.findViewById(R.id.btnVideo);
        playVideo.setVisibility(View.VISIBLE);
        playVideo.setOnClickListener(v -> {
            CLogUtil.log("PREVIEWIMAGE", "entry.getMediaLocalPath" + entry.getMediaLocalPath());
            // An empty local path means the video has not been fetched yet, so the button is
            // hidden and the spinner shown until the download finishes or fails.
            if (TextUtils.isEmpty(entry.getMediaLocalPath())) {
                progressBar.setVisibility(View.VISIBLE);
                playVideo.setVisibility(View.GONE);
                MsgBean bean = entry.getMsgBean();
                CLogUtil.log("PREVIEWIMAGE", "bean.getFilePath   " + bean.getFilePath());
                String content = bean.getContent();
                content = content.replace("#30#", "");
                content = content.replace("#", "");
                ReceiveFileBean acceptFileBean = JsonUtils.fromJson2(content, ReceiveFileBean.class);
                // Only the base name is kept, so the cached file and its encrypted copy land
                // directly in cachePath and juhuiPath.
                String fileName = baseFileName(acceptFileBean.getFileName());
                // Unlike downloadAndShow, the ids here come from the bean fields instead of the
                // parsed JSON: filePath is the transfer id, with the recipient again placed before
                // the sender.
                DownloadUtil.getInstance().downloadFile("fileTransfer/acceptFileFromFriend",
                        bean.getFilePath(), bean.getToUser(), bean.getFromUser(), bean.getWhichClient(),
                        FileUtils.cachePath,
                        fileName, new OnFileProgressListener<File>() {
                            @Override
                            public void onSuccess(File file) {
                                CLogUtil.log("PREVIEWIMAGE", "onDownLoadSuccess===" + file.getAbsoluteFile().toString());
                                if (file.exists()) {
                                    // The activity's file list gets the plain downloaded file.
                                    activity.getFiles().add(file);
                                    ArrayList<MediaEntry> entries = activity.getEntries();
                                    // Without an entries list the handler stops here, before
                                    // playback starts.
                                    if (entries == null)
                                        return;
                                    progressBar.setVisibility(View.GONE);
                                    // Playback starts right away from the plain cached file, while
                                    // the bookkeeping below runs on the executor.
                                    activity.playVideo(rootView, file.getAbsolutePath());
                                    ZentariaThreadExecutor.getExecutor().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Every entry carrying the same message id gets the
                                            // local path, so coming back to this video plays it
                                            // from disk instead of downloading again.
                                            for (int i = 0; i < entries.size(); i++) {
                                                if (entries.get(i).getMsgBean() != null
                                                        && entries.get(i).getMsgBean().getMsgId().equals(
                                                        entry.getMsgBean().getMsgId())) {
                                                    entries.get(i).setMediaLocalPath(file.getAbsolutePath());
                                                }
                                            }

                                            // Finds the stored message row by message id and by
                                            // the current account name lower-cased, so rows
                                            // belonging to other accounts are not touched.
                                            AbstractDao dao = ZentariaApplication.getAppInstance().getDaoSession().getMsgEntityDao();
                                            String currentAccount = PreferencesUtils.getStringPref(activity,
                                                    "username").toLowerCase();
                                            List list = dao.queryBuilder().where(MsgEntityDao.Properties.MsgId.eq(bean.getMsgId())
                                                    , MsgEntityDao.Properties.CurrentAccountId.eq(currentAccount)).list();

                                            try {
                                                // A failed encryption is only printed, and the row
                                                // below is still pointed at the encrypted path.
                                                AESOperatorUtil.getInstance().encryptFile(file, new File(FileUtils.juhuiPath + fileName));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            if (list != null && list.size() > 0) {
                                                MsgEntity msgEntity = (MsgEntity) list.get(0);
                                                // bak1 gets the encrypted copy's path without the
                                                // "_IMAGEPrefix" suffix that photos use.
                                                msgEntity.setBak1(FileUtils.juhuiPath + fileName);
                                                dao.update(msgEntity);
                                                AppUtils.runOnUiThread(() -> {
                                                    // The broadcast goes out on the UI thread, and only
                                                    // after the row has been updated.
                                                    Intent intentMsg = new Intent("com.android.qq.msgoper");
                                                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intentMsg);
                                                });
                                            }
                                            // The play button is shown again after the background
                                            // work ends, whether or not a row was found.
                                            AppUtils.runOnUiThread(() -> {
                                                playVideo.setVisibility(View.VISIBLE);
                                            });
                                        }
                                    });

                                } else {
                                    // A download reported as successful whose file does not exist
                                    // is treated like an error: the spinner is hidden, the button
                                    // is restored and a failure toast shows.
                                    progressBar.setVisibility(View.GONE);
                                    playVideo.setVisibility(View.VISIBLE);
                                    ToastUtil.showShortToast(activity.getString(R.string.download_fail));
                                    return;
                                }
                            }

                            @Override
                            public void onProgress(int progress) {
                                CLogUtil.log("PREVIEWIMAGE", "onProgress===" + progress);
                            }

                            @Override
                            public void onError(Throwable e) {
                                CLogUtil.log("PREVIEWIMAGE", "onDownLoadFail===" + e.getLocalizedMessage());
                                progressBar.setVisibility(View.GONE);
                                playVideo.setVisibility(View.VISIBLE);
                                ToastUtil.showShortToast(activity.getString(R.string.download_fail));
                            }
                        });
            } else {
                // A local path already exists. With isComing 0, a path carrying "_IMAGEPrefix"
                // means access was refused and only the toast shows; otherwise the activity loads
                // the video. Other messages are loaded when forwarded and played directly from the
                // path when not.
                MsgBean msgBean = entry.getMsgBean();
                if (msgBean.getIsComing() == 0) {
                    String mediaLocalPath = entry.getMediaLocalPath();
                    if (mediaLocalPath.contains("_IMAGEPrefix")) {
                        ToastUtil.showShortToast(getString(R.string.unaccessimage));
                    } else {
                        activity.loadVideo(rootView, entry);
                    }
                } else {
                    if (msgBean.isForward()) {
                        activity.loadVideo(rootView, entry);
                    } else {
                        activity.playVideo(rootView, entry.getMediaLocalPath());
                    }
                }
            }
        });
        // Runs after every listener is set, so the thumbnail load is the last step of the setup.
        loadVideoThumb(isVisibility);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (popWindow != null) {
            popWindow.forcePortrait(newConfig);
        }
    }

    /**
     * With a local path, or with no URL, this follows the message: an access check and decryption
     * for isComing 0, and either a download or a direct load for other messages.
     */
    public final void loadPhotoView(boolean isVis) {
        String mediaUrl = mediaEntry.getMediaUrl();
        // A remote URL with no local path is loaded from that URL; the save button shows while
        // photoPath holds no file of the URL's name.
        if (TextUtils.isEmpty(this.mediaEntry.getMediaLocalPath()) && !TextUtils.isEmpty(mediaUrl)) {
            ImageUtils.loadImage((Context) activity, mediaUrl, photoView, R.mipmap.image_ph);
            // The file name is taken from the URL's last segment. For example, a URL ending in
            // "/img/p.png" looks for photoPath/"p.png".
            File file = new File(FileUtils.photoPath, baseFileName(mediaUrl));
            if (file.exists()) {
                saveImageView.setVisibility(View.GONE);
            } else {
                saveImageView.setVisibility(View.VISIBLE);
                saveImageView.setOnClickListener(v -> saveImageView.setVisibility(View.GONE));
            }
        } else {
            // A local path is present, or there is no URL, so the save button is hidden.
            saveImageView.setVisibility(View.GONE);

            MsgBean msgBean = mediaEntry.getMsgBean();
            if (msgBean.getIsComing() == 0) {
                if (isVis) {
                    String senderId = msgBean.getFromUser().split("@")[0].toUpperCase();
                    CLogUtil.log("PREVIEWIMAGE", senderId + "===list===" + username + "=====" + mediaUrl);
                    ZentariaHttpClient.getInstance().getAppClient().checkUserAccessInfo(senderId, username, new OnAppResultListener<Object>() {
                        @Override
                        public void onError(Throwable throwable) {
                            CLogUtil.log("PREVIEWIMAGE", "======checkUserAccessInfo===throwable===" + throwable.getLocalizedMessage());
                            // A timeout shows an extra network toast before the placeholder; other
                            // errors only show the placeholder.
                            if (throwable instanceof SocketTimeoutException) {
                                ToastUtil.showShortToast("连接超時,請檢查網絡");
                            }
                            ImageUtils.loadImage((Context) activity, (Object) null, (ImageView) photoView, R.mipmap.image_ph);
                        }

                        @Override
                        public void onSuccess(Object data) {
                            boolean isAccess = (boolean) data;
                            if (isAccess) {
                                CLogUtil.log("PREVIEWIMAGE", senderId + "===list=====isAccess===");
                                // An empty file path means nothing is stored locally yet, so the
                                // photo is downloaded. Otherwise the path returned by
                                // updateMediaPath(false) is decrypted.
                                if (TextUtils.isEmpty(msgBean.getFilePath())) {
                                    downloadAndShow(mediaEntry, photoView);
                                } else {
                                    ZentariaThreadExecutor.getExecutor().execute(() -> {
                                        try {
                                            String localPath = activity.updateMediaPath(mediaEntry, false);
                                            Bitmap bitmap = AESOperatorUtil.getInstance().decryptToBitmap(new File(localPath));
                                            // The tag is set to the encrypted file's path, and
                                            // that path is what a long press sends to the QR
                                            // decoder.
                                            photoView.setTag(localPath);
                                            photoView.post(() -> ImageUtils.loadImage(activity, bitmap, photoView, R.mipmap.image_ph));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            photoView.post(() -> ImageUtils.loadImage((Context) activity, (Object) null, (ImageView) photoView, R.mipmap.image_ph));
                                        }
                                    });


                                }
                            } else {
                                CLogUtil.log("PREVIEWIMAGE", senderId + "===list=====no===");
                                // Denied access marks the media path with true in the background,
                                // then shows the refusal toast and the placeholder.
                                ZentariaThreadExecutor.getExecutor().execute(() -> {
                                    activity.updateMediaPath(mediaEntry, true);
                                });
                                ToastUtil.showShortToast(activity.getString(R.string.unaccessimage));
                                ImageUtils.loadImage((Context) activity, (Object) null, (ImageView) photoView, R.mipmap.image_ph);
                            }
                        }
                    });
                } else {
                    // A page that is not current waits with a placeholder until the receiver
                    // reloads it with true.
                    ImageUtils.loadImage((Context) activity, (Object) null, (ImageView) photoView, R.mipmap.image_ph);
                }
            } else {
                // For other messages, an empty local path starts a download, and an existing path
                // is shown without an access check.
                String mediaLocalPath = mediaEntry.getMediaLocalPath();
                if (TextUtils.isEmpty(mediaLocalPath)) {
                    downloadAndShow(mediaEntry, photoView);
                } else {
                    // Paths that FileDecodeUtils accepts as decodable are AES-decrypted into a
                    // bitmap on the executor; every other path is loaded as an ordinary image
                    // file.
                    if (FileDecodeUtils.isDecodable(mediaLocalPath)) {
                        String decodePath = mediaLocalPath;
                        // Removes the marker that handleDownloadFile appends. For example,
                        // juhuiPath + "a.jpg_IMAGEPrefix" becomes juhuiPath + "a.jpg", the real
                        // encrypted file.
                        if (mediaLocalPath.contains("_IMAGEPrefix")) {
                            decodePath = mediaLocalPath.replace("_IMAGEPrefix", "").trim();
                        }
                        String finalDecodePath = decodePath;
                        ZentariaThreadExecutor.getExecutor().execute(() -> {
                            try {
                                Bitmap bitmap = AESOperatorUtil.getInstance().decryptToBitmap(new File(finalDecodePath));
                                photoView.setTag(finalDecodePath);
                                photoView.post(() -> ImageUtils.loadImage(activity, bitmap, photoView, R.mipmap.image_ph));
                            } catch (Exception e) {
                                e.printStackTrace();
                                photoView.post(() -> ImageUtils.loadImage((Context) activity, (Object) null, (ImageView) photoView, R.mipmap.image_ph));
                            }
                        });

                    } else {
                        // A plain file path is also stored as the tag, so a long press works for
                        // undecoded images too.
                        photoView.setTag(mediaLocalPath);
                        ImageUtils.loadImage((Context) activity, (Object) mediaLocalPath, (ImageView) photoView, R.mipmap.image_ph);
                    }
                }
            }
        }

    }

    public final void setupPhotoView(View rootView, MediaEntry entry, boolean isVisibility) {
        photoView = rootView.findViewById(R.id.photoView);
        photoView.setLongClickable(true);
        // A long press opens the QR popup, which needs a tag set by one of the loaders.
        photoView.setOnLongClickListener(v -> {
            showPopWindow();
            return false;
        });
        // Tapping the photo closes the preview activity.
        photoView.setOnClickListener(v -> activity.finish());
        saveImageView = rootView.findViewById(R.id.saveImageView);
        rootView.findViewById(R.id.imageViewList).setOnClickListener(v -> {
            Intent intent = new Intent(activity, MMPreviewActivity.class);
            intent.putExtra("entries", activity.getEntries());
            intent.putExtra("fromUser", activity.getFromUser());
            activity.finish();
        });
        rootView.findViewById(R.id.imageViewResend).setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("tag", "chatGroupFriends");
            bundle.putString("groupId", null);
            bundle.putParcelableArrayList("memberInfo", null);
            ArrayList<MsgBean> list = new ArrayList<>();
            list.add(entry.getMsgBean());
            bundle.putParcelableArrayList("msg", list);
            ARouterUtils.navigateWithBundle(activity, "/profile/settings", bundle);
        });
        // Runs last, once photoView and saveImageView are found, since loadPhotoView uses both.
        loadPhotoView(isVisibility);
    }
}
