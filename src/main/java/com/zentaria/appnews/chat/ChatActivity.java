/*
 * Runs one chat screen, one-to-one or group, as the view half of a presenter pair. initData reads
 * the peer from the intent, works out from stored policy which kinds of message may be sent, and
 * asks the presenter for the first page of history. The presenter answers through the ChatView
 * callbacks, which may arrive off the UI thread, so each one switches to it. Text, emoji, voice,
 * picture, camera and file input all end in presenter send calls, and picker results return
 * through onActivityResult by request code. messageOffset is the shared cursor: it follows how
 * many messages the adapter holds, so swipe-refresh can ask for the next older page.
 */
package com.zentaria.appnews.chat;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentaria.appnews.R;
import com.zentaria.appnews.chat.pop.ChooseFilePop;
import com.zentaria.appnews.chat.pop.PageTransformer;
import com.zentaria.appnews.view.AudioRecorderPanel;
import com.zentaria.baselib.AppUtils;
import com.zentaria.baselib.CLogUtil;
import com.zentaria.baselib.SPUtils;
import com.zentaria.baselib.bean.AppInfo;
import com.zentaria.baselib.permission.CheckPermission;
import com.zentaria.baselib.permission.ZentariaAlertDialog;
import com.zentaria.baselib.permission.PermissionUtils;
import com.zentaria.baselib.utils.ZentariaThreadExecutor;
import com.zentaria.baselib.utils.MD5Utils;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.baselib.utils.json.JsonUtils;
import com.zentaria.business.bean.MsgBean;
import com.zentaria.business.bean.UploadFileComment;
import com.zentaria.business.bean.UserEntityInfo;
import com.zentaria.business.config.ActivityResultConfig;
import com.zentaria.business.mvp.ZentariaActivity;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.business.utils.UserNameUtil;
import com.zentaria.business.view.SmoothScrollLayoutManager;
import com.zentaria.common.utils.KeyBoardUtils;
import com.zentaria.common.utils.TextUtil;
import com.zentaria.common.utils.TimeUtil;
import com.zentaria.common.utils.ToastUtil;
import com.zentaria.common.utils.audio.AudioPlayManager;
import com.zentaria.common.utils.image.ImageUtils;
import com.zentaria.common.views.SoftKeyBroadManager;
import com.zentaria.emoji.EmojiEditText;
import com.zentaria.emoji.EmojiPopup;
import com.zentaria.common.utils.CommonUtil;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.lqr.imagepicker.ImagePicker;
import com.lqr.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reachable through the router at this path. The launching intent must carry extras with a "from"
 * peer JID, and may carry "systemMsgType" and "fromName".
 */
@Route(path = "/news/chat")
public class ChatActivity extends ZentariaActivity<ChatView, ChatPresenter> implements ChatView {

    /**
     * Holds the on-screen messages. Its getMessages() list is also what hasMessage, the recall
     * loop and onMessageSent read and change.
     */
    public ChatAdapter chatAdapter;

    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView messageListView;
    /**
     * Registered for five local actions in initData and unregistered in onDestroy.
     */
    public MsgReceiver msgReceiver;

    public ChooseFilePop chooseFilePop;

    public EmojiEditText inputEditText;
    public AudioRecorderPanel audioRecorderPanel;
    public Button audioButton;
    /**
     * Lower-cased stored user name. initData appends the server domain to it before any send or
     * load call uses it.
     */
    public String selfJid;

    public ProgressDialog progressDialog;

    public LinearLayoutManager layoutManager;

    /**
     * Cap in whole megabytes on videos and other files sent from onActivityResult; images skip the
     * check.
     */
    public int pageSize = 10;

    public TextView sendTextView;

    public EmojiPopup emojiPopup;// 表情

    public ImageView audioToggleView;
    public ImageView faceImageView;
    public ImageView addImageView;
    public View rootLayout;
    public LinearLayout addContainer;
    /**
     * Height of the list measured after its first layout. showHistory pins the list to its end
     * only when the content is taller than this.
     */
    public int listHeight;

    /**
     * Each media flag needs both the global policy switch and a matching entry for this peer, and
     * group chats clear all three.
     */
    public boolean fileAllowed = false;
    public boolean voiceAllowed = false;
    public boolean picAllowed = false;
    /**
     * When false, text sending and the voice, emoji and add buttons all return without acting.
     */
    public boolean canSend = true;
    public PermissionUtils permissionUtils;
    public String fromJid;
    public boolean isGroupChat = false;
    public String systemMsgType;
    /**
     * Number of messages the adapter holds. It is passed as the offset when swipe-refresh asks for
     * older messages, and it is reset to 0 before each full reload and each picker send.
     */
    public int messageOffset = 0;
    public LinearLayout bottomLayout;

    /**
     * Peer JID of the chat in the foreground, set in onResume and cleared in onPause. It is
     * static, so all instances share it.
     */
    public static String currentChatFrom;

    @Override
    public int getLayoutID() {
        return R.layout.news_chat;
    }

    @Override
    public void initData() {
        msgReceiver = new MsgReceiver();
        // The receiver's fallback branch handles this base action by reloading the first page; the
        // other actions each have their own branch in MsgReceiver.
        IntentFilter filter = new IntentFilter("com.android.qq.msgoper");// 过滤的类型
        filter.addAction("com.android.qq.msgoper.unread");
        filter.addAction("com.android.qq.app.install");
        filter.addAction("ACTION_UPDATE_MSG_BY_RESEND");
        filter.addAction("com.android.qq.recallMsg");
        LocalBroadcastManager.getInstance(this).registerReceiver(msgReceiver, filter);

        // Precondition: the intent carries extras with a "from" peer JID, and every step below
        // uses it.
        Bundle bundle = getIntent().getExtras();
        fromJid = bundle.getString("from");
        if(bundle.containsKey("systemMsgType")){
            systemMsgType=bundle.getString("systemMsgType");
        }

        selfJid = PreferencesUtils.getStringPref(this, "username").toLowerCase();

        try {
            // The file-size limit in MB comes from the policy; a missing or non-numeric value
            // throws and leaves the limit at 10 MB.
            pageSize = Integer.parseInt(SPUtils.getInstance(this).getString("MAX_FILE_SIZE", ""));
        } catch (Exception e) {
            e.printStackTrace();
            pageSize = 10;
        }
        boolean allowsUser = false;
        String usersStr =  SPUtils.getInstance(this).getString("PHONE_FILEALLOWUSERS", "");
        // The user part of the peer JID is upper-cased before matching, e.g. "user01@host" becomes
        // "USER01". A JID without "@" is used whole.
        int atIndex = fromJid.indexOf("@");
        String userName = (atIndex >= 0 ? fromJid.substring(0, atIndex) : fromJid).toUpperCase();
        try {
            String[] allowsUsers = usersStr.split(",");
            for (String allowsUsers1 : allowsUsers) {
                // An entry grants access when it contains the upper-cased user part of the peer
                // JID as a whole name and the text "true"; a shorter name embedded in a longer
                // name does not match.
                if (TextUtil.containsName(allowsUsers1, userName) && allowsUsers1.contains("true")) {
                    allowsUser = true;
                    break;
                }
            }
            CLogUtil.log("jj","jsonObjectallowsUsers=="+allowsUser);
        } catch (Exception e) {
            e.printStackTrace();
            CLogUtil.log("jj","jsonObjectallowsUsers=="+e.getMessage());
        }
        CLogUtil.log("jj","allowsUsers=="+allowsUser);

        // Each media right is granted only when the global switch text contains "true" and the
        // peer matched above, so a peer missing from the list gets none of them.
        if (SPUtils.getInstance(this).getString("PHONE_FILEALLOW", "").contains("true") && allowsUser) {
            fileAllowed = true;
        }

        if (SPUtils.getInstance(this).getString("PHONE_VOICEALLOW", "").contains("true") && allowsUser) {
            voiceAllowed = true;
        }
        if (SPUtils.getInstance(this).getString("PHONE_PICALLOW", "").contains("true") && allowsUser) {
            picAllowed = true;
        }
        // Text sending depends only on the global switch, not on the peer list.
        if (!SPUtils.getInstance(this).getString("PHONE_TEXTALLOW", "").contains("true")) {
            canSend = false;
        }
        // Group chats always lose file, picture and voice rights here, whatever the preferences
        // said.
        if (fromJid.contains("@conference")) {
            isGroupChat = true;
            fileAllowed = false;
            picAllowed = false;
            voiceAllowed = false;
        }

        // Sets the icon of the right-hand title control, which opens chat settings through
        // onClickTitleRight.
        ImageUtils.loadImage(this, right, R.mipmap.black_more);

        // Appends the server domain, so selfJid is a full JID from here on.
        selfJid = selfJid + "@openfire.main.server";

        // Starts empty, and showHistory fills it when the first page arrives. This line and those
        // below use views found in initView, so initView must have run first.
        chatAdapter = new ChatAdapter(new ArrayList<>(), fromJid, isGroupChat,presenter);

        messageListView.setAdapter(chatAdapter);

        // The loading dialog stays up until showHistory, onMessageReceived or onFileMessageSent
        // dismisses it.
        showDialog();

        // Clears the unread count for this peer before history is loaded.
        presenter.resetUnread(systemMsgType,fromJid);
        // The admin account and the bare server address get no input bar, so those chats are
        // read-only.
        if (!fromJid.equals("admin@openfire.main.server") && !fromJid.equals("openfire.main.server")) {
            KeyBoardUtils.closeKeyboard(inputEditText, this);
        } else {
            KeyBoardUtils.closeKeyboard(inputEditText, this);
            bottomLayout.setVisibility(View.GONE);
        }
        // Loads the first page from offset 0; the result comes back through showHistory.
        messageOffset = 0;
        presenter.loadChatMessages( systemMsgType,fromJid, selfJid,messageOffset,isGroupChat);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initView() {
        // Runs first because the emoji popup and the listeners set below need rootLayout and
        // inputEditText, which are found there.
        initInputViews();
        swipeRefreshLayout = findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        // Pull-to-refresh asks for the page older than the messageOffset messages already shown,
        // and appendMessages then puts it at the top.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            ChatPresenter presenter=(ChatPresenter) ChatActivity.this.presenter;
            presenter.loadChat(systemMsgType,fromJid, selfJid,messageOffset,isGroupChat);
        });
        messageListView = (RecyclerView) findViewById(R.id.message_chat_listview);
        messageListView.setHasFixedSize(true);
        messageListView.setNestedScrollingEnabled(false);
        layoutManager = new SmoothScrollLayoutManager(this);
        messageListView.setLayoutManager(layoutManager);
        // When the finger lifts, hides the add panel and closes the keyboard. Returning false lets
        // the list still scroll.
        messageListView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (addContainer.getVisibility() == View.VISIBLE) {
                    addContainer.setVisibility(View.GONE);
                }
                KeyBoardUtils.closeKeyboard(inputEditText, this);
            }
            return false;
        });

        SoftKeyBroadManager softKeyBroadManager = new SoftKeyBroadManager(rootLayout);
        softKeyBroadManager.addSoftKeyboardStateListener(new SoftKeyBroadManager.SoftKeyboardStateListener() {

            @Override
            public void onKeyboardOpened(int softKeybardHeight) {
                // Waits 50 ms so the list has shrunk for the keyboard before scrolling to the
                // newest message.
                messageListView.postDelayed(() ->  messageListView.smoothScrollToPosition(chatAdapter.getMessages().size()), 50);
            }

            @Override
            public void onKeyboardClosed() {
            }
        });
        audioToggleView = findViewById(R.id.audioImageView);
        audioButton = findViewById(R.id.audioButton);
        faceImageView = findViewById(R.id.image_face);
        addImageView = findViewById(R.id.image_add);
        addContainer = findViewById(R.id.chat_add_container);
        bottomLayout = findViewById(R.id.bottom);

        sendTextView = (TextView) findViewById(R.id.send_sms);
        // Ignores rapid repeat taps, disabled text sending, and text that is empty or only
        // whitespace, such as three spaces.
        sendTextView.setOnClickListener(v -> {
            if(TimeUtil.isFastClick()){
                return;
            }
            if (!canSend) {
                return;
            }
            String message = inputEditText.getText().toString();
            if (TextUtils.isEmpty(message)) {
                return;
            }
            if (TextUtils.isEmpty(message.trim())) {
                return;
            }
            sendTextMessage(message);
        });

        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable str) {
                // Swaps the add button for the send button as soon as the box holds any text,
                // whitespace included. The send click still rejects whitespace-only text.
                if (TextUtils.isEmpty(str.toString())) {
                    addImageView.setVisibility(View.VISIBLE);
                    sendTextView.setVisibility(View.GONE);
                } else {
                    addImageView.setVisibility(View.GONE);
                    sendTextView.setVisibility(View.VISIBLE);
                }
            }
        });

        // A successful recording is handed to the presenter with its duration; a failure only
        // shows the panel's message.
        audioRecorderPanel = new AudioRecorderPanel(this);
        audioRecorderPanel.setRecordListener(new AudioRecorderPanel.OnRecordListener() {
            @Override
            public void onRecordStateChanged(AudioRecorderPanel.RecordState currentState) {
            }

            @Override
            public void onRecordSuccess(String filePath, int voiceDuration) {
                CLogUtil.log("ll","onRecordSuccess==="+filePath);
                presenter.sendVoice(filePath, selfJid, fromJid, voiceDuration, isGroupChat);
            }

            @Override
            public void onRecordFail(String message) {
                ToastUtil.show(message);
            }
        });

        // 语音或键盘切换
        findViewById(R.id.audioImageView).setOnClickListener(v -> {
            // Checks run in order: text rights, then voice rights with a group-specific message,
            // then audio and storage permissions under request code 2. When those are granted,
            // onRequestPermissionsResult repeats the toggle below.
            if (!canSend) {
                return;
            }
            if (!voiceAllowed) {
                if (isGroupChat) {
                    ToastUtil.show(getResources().getString(R.string.file_group_forbiden));
                } else {
                    ToastUtil.show(getResources().getString(R.string.file_forbiden));
                }
                return;
            }
            permissionUtils = PermissionUtils.getInstance();
            String[] needPermissions = permissionUtils.getDeniedPermissions(this, permissionUtils.audioPermissions, permissionUtils.storagePermissions);
            // A null or empty array means every needed permission is already granted.
            if (needPermissions != null && needPermissions.length != 0) {
                permissionUtils.requestPermissions(this, needPermissions, 2);
            } else {
                // A visible hold-to-talk button means voice mode is on, so a tap returns to the
                // keyboard; otherwise the tap switches to voice mode.
                if (audioButton.isShown()) {
                    // 转为键盘
                    setInputMode(true);
                    inputEditText.requestFocus();
                    KeyBoardUtils.openKeyboard(inputEditText, this);
                } else {
                    // 转为语音
                    setInputMode(false);
                    if (addContainer.getVisibility() == View.VISIBLE) {
                        addContainer.setVisibility(View.GONE);
                    }
                }
            }
        });

        // 显示或隐藏图标按钮页
        findViewById(R.id.image_face).setOnClickListener(v -> {
            if (!canSend) {
                return;
            }
            // Leaves voice mode the way setInputMode(true) does, except that the keyboard is not
            // opened, because the emoji popup is bound to inputEditText.
            if (addContainer.getVisibility() == View.VISIBLE) {
                addContainer.setVisibility(View.GONE);
            }
            if (audioButton.getVisibility() == View.VISIBLE) {
                audioButton.setVisibility(View.GONE);
                audioRecorderPanel.deattch();
                inputEditText.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(inputEditText.getText())) {
                    faceImageView.setVisibility(View.VISIBLE);
                    sendTextView.setVisibility(View.GONE);
                } else {
                    faceImageView.setVisibility(View.GONE);
                    sendTextView.setVisibility(View.VISIBLE);
                }
                audioToggleView.setImageResource(R.mipmap.black_voice);
            }

            // Closes the file chooser first, so that panel and the emoji panel are not shown
            // together.
            if (chooseFilePop != null && chooseFilePop.isShowing()) {
                chooseFilePop.dismiss();
            }
            // Shows the emoji panel if it is hidden and hides it if it is shown.
            emojiPopup.toggle();
        });

        // 显示或隐藏加号按钮页
        findViewById(R.id.image_add).setOnClickListener(v -> {
            if (!canSend) {
                return;
            }
            // Resets the face icon and leaves voice mode before the file chooser opens.
            faceImageView.setImageResource(R.mipmap.black_face);
            if (audioButton.getVisibility() == View.VISIBLE) {
                audioButton.setVisibility(View.GONE);
                audioRecorderPanel.deattch();
                inputEditText.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(inputEditText.getText())) {
                    faceImageView.setVisibility(View.VISIBLE);
                    sendTextView.setVisibility(View.GONE);
                } else {
                    faceImageView.setVisibility(View.GONE);
                    sendTextView.setVisibility(View.VISIBLE);
                }
                audioToggleView.setImageResource(R.mipmap.black_voice);
            }
            showFileChooser();
        });

        // Runs after the list is set up; the height itself is read on the next layout pass.
        captureListHeight();
    }

    public void dismissEmojiPopup() {
        // Used as the emoji panel's backspace handler, so that key closes the panel instead of
        // deleting text.
        emojiPopup.dismiss();
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initInputViews() {
        inputEditText = findViewById(R.id.input_sms);
        rootLayout = findViewById(R.id.rootLinearLayout);
        // The text size in sp comes from stored preferences and defaults to 14.
        float textSize = Float.parseFloat(SPUtils.getInstance(this).getString("PHONE_TEXTSIZE", "14"));
        inputEditText.setTextSize(textSize);
        // Touching the box dismisses the file chooser and the emoji panel so the keyboard can take
        // their place. Returning false keeps normal focus and cursor handling.
        inputEditText.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if ((chooseFilePop != null && chooseFilePop.isShowing())) {
                    chooseFilePop.dismiss();
                }

                if ((emojiPopup != null) && emojiPopup.isShowing()) {
                    emojiPopup.dismiss();
                }
            }
            return false;
        });
        // Every listener is set on the builder before build binds the popup to inputEditText.
        EmojiPopup.Builder builder = EmojiPopup.Builder.fromRootView(rootLayout);
        builder.setOnEmojiBackspaceClickListener(view -> dismissEmojiPopup());

        // The face icon mirrors the panel: a keyboard icon while the panel is shown, the face icon
        // once it is dismissed.
        builder.setOnEmojiPopupShownListener(() -> faceImageView.setImageResource(R.mipmap.black_keyboard));
        builder.setOnSoftKeyboardOpenListener(this::onSoftKeyboardOpened);
        builder.setOnEmojiPopupDismissListener(() -> faceImageView.setImageResource(R.mipmap.black_face));
        builder.setOnSoftKeyboardCloseListener(this::onSoftKeyboardClosed);
        builder.setKeyboardAnimationStyle(R.style.emoji_fade_animation_style);
        // Only the first image name is used. ".gif" is removed, one segment changes case, and the
        // result is sent with the "#03#" prefix, e.g. "general_face01.gif" becomes
        // "#03#general_Face01". onMessageSent keeps any typed draft for messages with that prefix.
        builder.setOnEmojiClickListener((v, emoji) -> {
            List<String> pathList = emoji.getImageNames();
            String path = pathList.get(0);
            path = path.replace(".gif", "");
            path = path.replace("general_face", "general_Face");
            sendTextMessage("#03#" + path);
        });
        builder.setPageTransformer(new PageTransformer());
        emojiPopup = builder.build(inputEditText);
    }

    public final void captureListHeight() {
        // Posted so the height is read after layout; until then listHeight stays 0.
        messageListView.post(() -> listHeight = messageListView.getHeight());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A friend-deleted result code closes the chat, whatever request produced it.
        if (resultCode == ActivityResultConfig.DEL_FRIEND_ACTION.index) {
            finish();
        } else {
            if (resultCode == RESULT_OK && data != null) {
                // Request codes: 444 is a group-settings rename, 101 gallery images, 102 the
                // camera screen, 103 the system file picker.
                if (requestCode == 444) {
                    String groupName = data.getExtras().getString("modifyGroupName");
                    updateToolBarTitleName(groupName);
                } else if (requestCode == 101) {// sendIamgeFiles
                    // Each selected image is sent on the shared executor with no size check.
                    messageOffset = 0;
                    ArrayList<ImageItem> imageItems = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                    for (ImageItem item : imageItems) {
                        final ImageItem finalItem = item;
                        ZentariaThreadExecutor.getExecutor().execute(() -> presenter.sendImage(finalItem.original, finalItem.path, selfJid, fromJid, isGroupChat));
                    }
                } else if (requestCode == 102) {
                    messageOffset = 0;
                    // 选择照片或录视频(path为照片路径或录视频路径)
                    String path = data.getStringExtra("path");
                    if (TextUtils.isEmpty(path)) {
                        ToastUtil.show(getString(R.string.fail_capture_tip));
                        return;
                    }
                    // A missing "take_photo" extra counts as a photo.
                    boolean isTakePhoto = data.getBooleanExtra("take_photo", true);
                    if (isTakePhoto) {
                        ZentariaThreadExecutor.getExecutor().execute(() -> presenter.sendImageAsFile(path, selfJid, fromJid, isGroupChat));
                    } else {
                        File file = new File(path);
                        // Integer division truncates, so the check is in whole megabytes. With a
                        // cap of 10, a 10.9 MB file gives 10 and is sent, while an 11 MB file
                        // gives 11 and is refused.
                        long sizeMB = file.length() / 1024 / 1024;
                        if (sizeMB > pageSize) {
                            ToastUtil.show((getString(R.string.send_file_tip_template, pageSize)));
                            return;
                        }
                        // Videos go to the presenter on the calling thread, unlike images, which
                        // go through the executor.
                        presenter.sendVideo(file, selfJid, fromJid, isGroupChat);
                    }
                }else if (requestCode == 103) {
                    messageOffset = 0;
                    Uri file = data.getData();
                    // The content Uri is turned into a file path, and an empty result ends with a
                    // toast.
                    String path = CommonUtil.getRealPathFromUri(this, file);

                    if (TextUtils.isEmpty(path)) {
                        ToastUtil.show(getString(R.string.choose_file_wrong));
                        return;
                    }

                    File tmpFile = new File(path);
                    String fileExtra = "";
                    try {
                        // For a path with no dot, lastIndexOf returns -1 and substring throws,
                        // which ends the pick with no message.
                        fileExtra = path.substring(path.lastIndexOf("."));
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    long sizeMB = 0;
                    // Dispatch is by extension and the match is case-sensitive, so ".JPG" takes
                    // the default branch and is size-checked as another file.
                    switch (fileExtra) {
                        case ".jpg":
                        case ".png":
                        case ".bmp":
                        case ".jpeg":
                        case ".gif":
                            ZentariaThreadExecutor.getExecutor().execute(() -> presenter.sendImageAsFile(path, selfJid, fromJid, isGroupChat));
                            break;
                        case ".3gp":
                        case ".mp4":
                        case ".mov":
                        case ".avi":
                            sizeMB = tmpFile.length() / 1024 / 1024;
                            if (sizeMB > pageSize) {
                                ToastUtil.show((getString(R.string.send_file_tip_template, pageSize)));
                                return;
                            }
                            presenter.sendVideo(tmpFile, selfJid, fromJid, isGroupChat);
                            break;
                        default:
                            sizeMB = tmpFile.length() / 1024 / 1024;
                            if (sizeMB > pageSize) {
                                ToastUtil.show((getString(R.string.send_file_tip_template, pageSize)));
                                return;
                            }
                            presenter.sendOtherFile(tmpFile, selfJid, fromJid, isGroupChat);
                            break;
                    }
                }
            }
        }
    }

    /**
     * 发送文本消息
     *
     * @param content 消息内容
     */
    public final void sendTextMessage(String content) {
        CLogUtil.log("sendMsgText","===sendMsgText==="+content);
        // Also throttles emoji sends, which do not go through the send button's guard.
        if(TimeUtil.isFastDoubleClick()){
            return;
        }
        presenter.sendText(content, selfJid, fromJid, isGroupChat, false);
    }

    @Override
    public void onClickTitleLeft() {
        finish();
    }

    @Override
    public void onClickTitleRight() {
        // Group settings receive the bare room name with the conference domain removed, and may
        // return a new name under request code 444. Personal settings return nothing.
        if (isGroupChat) {
            Bundle bundle = new Bundle();
            bundle.putString("from", fromJid.replace("@conference.openfire.main.server", ""));
            ARouterUtils.navigateForResultWithBundle(this, "/news/chat_settings", bundle, 444);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("from", fromJid);
            ARouterUtils.navigateWithBundle(this, "/news/chat_personal_settings", bundle);
        }
    }

    @Override
    public void appendMessages(List<MsgBean> messages) {
        // Older messages go in at index 0 and the offset becomes the new total, so the next
        // refresh asks for the page before them. An empty page still stops the spinner and shows a
        // no-more-data toast.
        runOnUiThread(() -> {
            swipeRefreshLayout.setRefreshing(false);
            chatAdapter.addMessages(0, messages);
            messageOffset=chatAdapter.getMessages().size();
            if (messages.size() == 0) {
                ToastUtil.show(getString(R.string.no_more_data));
            }
        });
    }

    @Override
    public void showUserInfo(UserEntityInfo userInfo) {
        // Answers the loadUserInfo call made in onResume by replacing the title with the resolved
        // display name.
        runOnUiThread(() -> {
            // 显示用户名称
            String userName = UserNameUtil.resolveUserName(userInfo.getUsername(), userInfo.getUserNick());
            updateToolBarTitleName(userName);
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KeyBoardUtils.closeKeyboard(inputEditText, this);
        // Pairs with the registration in initData.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(msgReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open add panel, and only the next press leaves. The back key is
        // always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (addContainer.getVisibility() == View.VISIBLE) {
                addContainer.setVisibility(View.GONE);
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any voice playback and clears the foreground-chat marker once the screen leaves
        // the foreground.
        AudioPlayManager.getInstance().stop();
        currentChatFrom = null;
    }

    /**
     * 申请权限结果回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each handler is given the request code it owns: 1 for camera and audio from
        // onFileOptionSelected, 2 for audio and storage from the voice toggle. A refusal shows the
        // matching permission prompt.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionUtils.handlePermissionResult(requestCode, grantResults, 1, granted -> {
            if (granted) {
                ARouterUtils.navigateForResult( ChatActivity.this, "/news/camera", 102);
            } else {
                CheckPermission.checkCameraAndStorage(ChatActivity.this);
            }
        });
        permissionUtils.handlePermissionResult(requestCode, grantResults, 2, granted -> {
            if (granted) {
                if (audioButton.isShown()) {
                    // 转为键盘
                    setInputMode(true);
                    inputEditText.requestFocus();
                    KeyBoardUtils.openKeyboard(inputEditText, ChatActivity.this);
                } else {
                    // 转为语音
                    setInputMode(false);
                    if (addContainer.getVisibility() == View.VISIBLE) {
                        addContainer.setVisibility(View.GONE);
                    }
                }
            } else {
                CheckPermission.checkAudioPermission(ChatActivity.this);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, paired with the clear in onPause. Group chats skip the user lookup,
        // so their title stays the intent's fromName unless a rename returns.
        currentChatFrom = fromJid;
        if (!fromJid.contains("@conference")) {
            presenter.loadUserInfo(fromJid);
        }
    }

    public void onSoftKeyboardClosed() {
        CLogUtil.log("ChatData", "Closed soft keyboard");
    }

    public void onSoftKeyboardOpened(int keyBoardHeight) {
        CLogUtil.log("ChatData", "Opened soft keyboard");
    }

    /**
     * 显示发送图片或视频窗口
     */
    public final void showFileChooser() {
        // Opens the keyboard first. The chooser popup is created once and reused, anchored with
        // rootLayout and the input box.
        KeyBoardUtils.openKeyboard(inputEditText, this);
        if (chooseFilePop == null) {
            chooseFilePop = new ChooseFilePop(this, rootLayout, inputEditText, this::onFileOptionSelected);
        }
        if (emojiPopup.isShowing()) {
            emojiPopup.dismiss();
        }
        chooseFilePop.show(this);
    }

    public final void downloadAndInstallApp(AppInfo appInfo) {
        if (appInfo == null)
            return;
        // Nothing downloads until the user confirms the dialog.
        new ZentariaAlertDialog().showAlert(this, getString(R.string.tip), getString(R.string.not_app_install), (isConfirm, view) -> {
            if (isConfirm) {
                showProgressDialog();

                String downloadUrl = appInfo.getLink();
                // The file name is the link's last path segment, e.g. a link ending in
                // "/app-1.apk" is saved as "app-1.apk" in the public Downloads folder.
                String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
                CLogUtil.log("fileMd5",downloadUrl + "=====downloadUrl====" + appInfo.getMd5());
                final String apkCachePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator
                        + fileName;
                CLogUtil.log("fileMd5",fileName + "===startDownloadApk=check=" + apkCachePath);
                BaseDownloadTask baseDownloadTask = FileDownloader.getImpl().create(appInfo.getLink());
                // false means the path names a file, not a directory.
                baseDownloadTask.setPath(apkCachePath, false);
                // Progress callbacks are capped at 300 per download, and speed is sampled at most
                // every 400 ms.
                baseDownloadTask.setCallbackProgressTimes(300);
                baseDownloadTask.setMinIntervalUpdateSpeed(400);
                baseDownloadTask.setListener(new FileDownloadSampleListener() {
                    @Override
                    public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.pending(task, soFarBytes, totalBytes);
                    }

                    // 下载进度
                    @Override
                    public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.progress(task, soFarBytes, totalBytes);
                        // totalBytes is -1 when the size is unknown, and the bar is left as it is
                        // then.
                        if (totalBytes != -1) {
                            updateProgressBar(soFarBytes, totalBytes);
                        }
                    }

                    // 下载出错
                    @Override
                    public void error(BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                        dismissProgressDialog();
                        ToastUtil.show(getString(R.string.download_error));
                    }

                    @Override
                    public void warn(BaseDownloadTask task) {
                        super.warn(task);
                    }

                    // 下载完成，校验MD5后安装
                    @Override
                    public void completed(BaseDownloadTask task) {
                        super.completed(task);
                        dismissProgressDialog();
                        // Installation starts only when the file's MD5 equals the one in appInfo.
                        // On a mismatch the progress dialog is already closed and nothing else
                        // happens.
                        String fileMD5 = MD5Utils.getFileMd5(apkCachePath);
                        CLogUtil.log("fileMd5",fileMD5 + "==BaseDownloadTask====appInfo.getMd5()=====" + appInfo.getMd5());
                        if (fileMD5.equals(appInfo.getMd5())) {
                            File apkFile = new File(apkCachePath);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // Needed because the install screen is started from the application
                            // context, not from this activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            //兼容7.0
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                //如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24
                                String authority = "com.zentaria.ipebg.meet.fileProvider";
                                // From API 24 a file Uri may not be shared, so a content Uri from
                                // the FileProvider is used and read access is granted. Older
                                // versions use the plain file Uri.
                                Uri apkUri = FileProvider.getUriForFile(AppUtils.getApp(), authority, apkFile);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //对目标应用临时授权该Uri所代表的文件
                                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                            } else {
                                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                            }
                            AppUtils.getApp().startActivity(intent);
                        }
                    }

                    @Override
                    public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.paused(task, soFarBytes, totalBytes);
                    }

                    @Override
                    public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                    }
                });
                baseDownloadTask.start();
            }
        });
    }

    /**
     * 文件选择之后的操作
     *
     * @param option 选择类型
     */
    public final void onFileOptionSelected(int option) {
        // The chooser popup passes 0 for gallery, 1 for camera and 2 for any file. Gallery and
        // camera need picAllowed, files need fileAllowed, and each result returns to
        // onActivityResult under 101, 102 or 103.
        switch (option) {
            case 0:
                if (!picAllowed) {
                    ToastUtil.show(getString(R.string.file_forbiden));
                    return;
                }
                if (emojiPopup.isShowing()) {
                    emojiPopup.dismiss();
                }
                ImagePicker imagePicker = ImagePicker.picker();
                imagePicker.showCamera(true);  //显示拍照按钮
                // Multi-select mode with a limit of 9 images.
                imagePicker.enableMultiMode(9);     //最多选择图片
                Intent intent = imagePicker.buildPickIntent(this);
                startActivityForResult(intent, 101);
                break;
            case 1:
                if (!picAllowed) {
                    ToastUtil.show(getResources().getString(R.string.file_forbiden));
                    return;
                }
                if (emojiPopup.isShowing()) {
                    emojiPopup.dismiss();
                }
                permissionUtils = PermissionUtils.getInstance();
                // The camera needs camera and audio rights. Missing ones are requested under code
                // 1, and once they are granted onRequestPermissionsResult opens the camera.
                String[] needPermissions = permissionUtils.getDeniedPermissions(this, permissionUtils.cameraPermissions, permissionUtils.audioPermissions);
                if (needPermissions != null && needPermissions.length != 0) {
                    permissionUtils.requestPermissions(this, needPermissions, 1);
                } else {
                    ARouterUtils.navigateForResult( ChatActivity.this, "/news/camera", 102);
                }
                break;
            case 2:
                if (!fileAllowed) {
                    ToastUtil.show(getResources().getString(R.string.file_forbiden));
                    return;
                }
                if (emojiPopup.isShowing()) {
                    emojiPopup.dismiss();
                }
                // Accepts any openable document type; the Uri comes back as request 103.
                Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
                fileIntent.setType("*/*");
                fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(fileIntent, 103);
                break;
            default:
                break;
        }
    }

    /**
     * 设置消息发送方式
     *
     * @param toInputMode 是否转为输入状态
     */
    public final void setInputMode(boolean toInputMode) {
        // true returns to typing: it hides the hold-to-talk button, detaches the recorder, and
        // shows the send or face control depending on whether a draft exists. false attaches the
        // recorder to the button, hides the box and closes the keyboard.
        if (toInputMode) {
            audioButton.setVisibility(View.GONE);
            audioRecorderPanel.deattch();
            inputEditText.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(inputEditText.getText())) {
                faceImageView.setVisibility(View.VISIBLE);
                sendTextView.setVisibility(View.GONE);
            } else {
                faceImageView.setVisibility(View.GONE);
                sendTextView.setVisibility(View.VISIBLE);
            }
            audioToggleView.setImageResource(R.mipmap.black_voice);
        } else {
            audioButton.setVisibility(View.VISIBLE);
            audioRecorderPanel.attach(rootLayout, audioButton);
            inputEditText.setVisibility(View.GONE);
            faceImageView.setVisibility(View.VISIBLE);
            sendTextView.setVisibility(View.GONE);
            audioToggleView.setImageResource(R.mipmap.black_keyboard);

            KeyBoardUtils.closeKeyboard(inputEditText, this);
        }
    }

    @Override
    public void showHistory(List<MsgBean> messages) {
        // Replaces the adapter's whole list with the first page and sets the offset to its size.
        // After 200 ms, content taller than the measured list is stacked from the end and scrolled
        // to the last message; a short chat stays top-aligned.
        runOnUiThread(() -> {
            dismissDialog();
            chatAdapter.setMessages(messages);
            messageOffset = chatAdapter.getItemCount();
            swipeRefreshLayout.postDelayed(() -> {
                if (messageListView.computeVerticalScrollRange() > listHeight) {
                    layoutManager.setStackFromEnd(true);
                    layoutManager.scrollToPositionWithOffset(messageOffset, 0);
                }
            }, 200);
        });
    }

    public final void updateProgressBar(int progress, int max) {
        // Ignores progress that arrives after the dialog was dismissed, because
        // dismissProgressDialog sets the field to null.
        if (progressDialog == null) {
            return;
        }
        progressDialog.setMax(max);
        progressDialog.setProgress(progress);
    }

    public final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public final void showProgressDialog() {
        // Closes any earlier dialog first, so only one exists. Cancelling the dialog does not
        // touch the download task.
        dismissProgressDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(getString(R.string.downloading));
        progressDialog.setMessage(getString(R.string.waiting));
        progressDialog.setProgress(0);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.show();
    }

    @Override
    public void onMessageRevoked(MsgBean msg) {
        // Changes the message in place and redraws the whole list, since the message's position is
        // not known here.
        runOnUiThread(() -> {
            // The receiver calls this for the recall broadcast too.
            msg.setIsComing(2);
            msg.setRecalled(true);
            chatAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onMessageSent(MsgBean message) {
        runOnUiThread(() -> {
            // An empty date marks a failed send. The user is told, a "LogoutAction" broadcast goes
            // out through sendBroadcast rather than the local manager, and the message's send
            // state is set to 2.
            if(TextUtils.isEmpty(message.getDate())){
                ToastUtil.show(getString(R.string.send_fail_tip));
                Intent intent = new Intent("LogoutAction");
                sendBroadcast(intent);
                chatAdapter.updateSendState(message,2);
            }else {
                // On success the message is added to the adapter's own list, which is then set
                // back. The offset becomes the new count and the list scrolls to the end.
                List<MsgBean> messages=chatAdapter.getMessages();
                messages.add(message);
                messageOffset = messages.size();
                chatAdapter.setMessages(messages);
                messageListView.smoothScrollToPosition(messageOffset);
                // Emoji messages contain "#03#". They leave the draft alone and only match the add
                // or send button to it, while other sends clear the box.
                if(message.getContent().contains("#03#")){
                    if(TextUtils.isEmpty(inputEditText.getText().toString())){
                        sendTextView.setVisibility(View.GONE);
                        addImageView.setVisibility(View.VISIBLE);
                    }else {
                        sendTextView.setVisibility(View.VISIBLE);
                        addImageView.setVisibility(View.GONE);
                    }
                }else {
                    inputEditText.setText("");
                    sendTextView.setVisibility(View.GONE);
                    addImageView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onMessageReceived(MsgBean message) {
        runOnUiThread(() -> {
            dismissDialog();
            // sendType 0 is treated as success. Any other value takes the same failure path as an
            // undated send in onMessageSent.
            if (message.sendType == 0) {
                appendMessage(message);
            } else {
                ToastUtil.show(getString(R.string.send_fail_tip));
                Intent intent = new Intent("LogoutAction");
                sendBroadcast(intent);
                chatAdapter.updateSendState(message, 2);
            }
        });
    }

    /**
     * 追加原始消息
     */
    public final void appendMessage(MsgBean message) {
        // Skips a message whose id is already listed, so a message reported twice appears once.
        // After it is added, the keyboard reopens after 100 ms.
        boolean hasMessage = hasMessage(message);
        if (hasMessage) {
            return;
        }
        messageOffset = chatAdapter.getItemCount() + 1;
        chatAdapter.addMessage(message);
        messageListView.postDelayed(() -> KeyBoardUtils.openKeyboard(inputEditText, ChatActivity.this), 100);
    }

    /**
     * 追加已发送的消息
     */
    @Override
    public void onFileMessageSent(MsgBean message, UploadFileComment commentObj) {
        // Adds the local copy first, then uploads. The upload is the original file, or the
        // thumbnail for a video that has one. Voice and other files report 0 for height and width,
        // so a voice note with stored dimensions still sends "0" and "0".
        runOnUiThread(() -> {
            dismissDialog();
            appendMessage(message);
            // The comment object goes along as JSON, together with the message date and id, and
            // isGroupChat goes as the text "true" or "false".
            String comment = JsonUtils.toJson2(commentObj);

            String fileType = commentObj.getFileType();
            String filePath = message.getFilePath();
            File file = new File(filePath);
            if (fileType.equals("video")) {
                String thumbnailPath = message.getThumbnail();
                if (!TextUtils.isEmpty(thumbnailPath)) {
                    file = new File(thumbnailPath);
                }
            }
            String imgHeight = commentObj.getImgHeight();
            String imgWidth = commentObj.getImgWidth();
            if (fileType.equals("voice") || fileType.equals("other")) {
                imgHeight = "0";
                imgWidth = "0";
            }
            presenter.uploadFile(file, message.getDate(), file.getName(), fromJid, selfJid, String.valueOf(isGroupChat), imgHeight, comment, imgWidth, message.getMsgId());
        });
    }

    public final boolean hasMessage(MsgBean message) {
        // Linear scan that compares message ids with equals, so its cost grows with the list.
        List<MsgBean> messages = chatAdapter.getMessages();
        for (MsgBean msg : messages) {
            if (msg.getMsgId().equals(message.getMsgId())) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void onMessageFailed(final MsgBean message) {
        // Resends only after the user confirms; cancelling leaves the message as it is.
        new ZentariaAlertDialog().showAlert(this, getString(R.string.message_resend_title), getString(R.string.message_resend), (isConfirm, view) -> {
            if (!isConfirm) {
                return;
            }
            presenter.resendMessage(message, selfJid, fromJid, isGroupChat);
        });
    }

    @Override
    public boolean isAddWatermark() {
        return true;
    }

    @Override
    public ChatPresenter createPresenter() {
        return new ChatPresenter();
    }

    @Override
    public int getTitleLeftDrawable() {
        return R.mipmap.icon_back;
    }

    @Override
    public String getTitleName() {
        // Initial title from the "fromName" extra; showUserInfo or a group rename may replace it
        // later.
        return getIntent().getStringExtra("fromName");
    }

    /**
     * Local broadcasts are delivered on the main thread, so the branches below change the adapter
     * directly.
     */
    public class MsgReceiver extends BroadcastReceiver {
        /**
         * Private, so only the enclosing activity creates it.
         */
        private MsgReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            CLogUtil.log("MsgPacketListener", "====onReceive===");
            String action = intent.getAction();
            // This action is registered in the filter, so recall broadcasts reach this receiver.
            if ("com.android.qq.recallMsg".equals(action)) {
                Bundle mBundle = intent.getExtras();
                // Every listed message with that id is marked recalled; an id that is not in the
                // list changes nothing.
                String msgId = mBundle.getString("messageId");

                List<MsgBean> messages = chatAdapter.getMessages();
                for (MsgBean msg : messages) {
                    if (msg.getMsgId().equals(msgId)) {
                        onMessageRevoked(msg);
                    }
                }
            } else if ("com.android.qq.msgoper.unread".equals(action)) {
                Bundle mBundle = intent.getExtras();
                // The count is stored under the action name as its key.
                int num = mBundle.getInt("com.android.qq.msgoper.unread");
                showUnReadMsg(num);
            } else if ("com.android.qq.app.install".equals(action)) {
                AppInfo appInfo = intent.getParcelableExtra("appInfo");
                downloadAndInstallApp(appInfo);
            } else if ("ACTION_UPDATE_MSG_BY_RESEND".equals(action)) {
                Bundle data = intent.getExtras();
                // The adapter takes the new id from the extras after a resend.
                chatAdapter.updateMessageIdAfterSend(data);
            } else {
                // The only other registered action is the base message action. It reloads the
                // first page from offset 0, and the result arrives through showHistory.
                messageOffset = 0;
                presenter.loadChatMessages(systemMsgType,fromJid, selfJid,messageOffset,isGroupChat);
            }
        }
    }
}
