/*
 * Renders a conversation's messages as chat rows: one layout for others' messages, one for the
 * user's own, and one for system or recall notices. a(...) picks the path by view type;
 * bindFromMessage and bindSelfMessage then fill the avatar, date header and body. The body kind
 * comes from the message's type string and from markers inside its content: "#03#" marks an emoji,
 * "#41#" marks a scheme link, and "#30#" wraps a JSON file payload whose comment field is split by
 * hand to get image size, file type or voice duration. Taps go through OnChatItemClick to media
 * preview, file opening or audio playback, and long presses open a popup menu. Delete, resend and
 * recall are delegated to the presenter, while updateSendState and updateMessageIdAfterSend change
 * list items found by message id and refresh only the matching row.
 */
package com.zentaria.appnews.chat;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentaria.appnews.R;
import com.zentaria.appnews.chat.utils.ChatUtils;
import com.zentaria.baselib.AppUtils;
import com.zentaria.baselib.CLogUtil;
import com.zentaria.baselib.GlobalesAppUtil;
import com.zentaria.baselib.ResourceUtil;
import com.zentaria.baselib.SPUtils;
import com.zentaria.baselib.config.Constants;
import com.zentaria.baselib.permission.ZentariaAlertDialog;
import com.zentaria.baselib.utils.ZentariaThreadExecutor;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.baselib.utils.json.JsonUtils;
import com.zentaria.business.bean.MediaEntry;
import com.zentaria.business.bean.MsgBean;
import com.zentaria.business.bean.ReceiveFileBean;
import com.zentaria.business.bean.UserEntityInfo;
import com.zentaria.business.config.ActivityResultConfig;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.business.router.FoxSchemeUtil;
import com.zentaria.business.utils.FileDecodeUtils;
import com.zentaria.common.utils.TextUtil;
import com.zentaria.common.utils.TimeUtil;
import com.zentaria.common.utils.ToastUtil;
import com.zentaria.common.utils.algoithm.AESOperatorUtil;
import com.zentaria.common.utils.files.FileUtils;
import com.zentaria.common.utils.image.ImageUtils;
import com.zentaria.common.views.pop.PopupWindowUtils;
import com.zentaria.emoji.utils.EmojiImageUtils;
import com.zentaria.http.ZentariaHttpClient;
import com.zentaria.http.interfaces.OnAppResultListener;
import com.foxcoon.view.BaseMultiItemQuickAdapter;
import com.foxcoon.view.viewholder.BaseViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天 适配器
 */

public class ChatAdapter extends BaseMultiItemQuickAdapter<MsgBean, BaseViewHolder> {

    /**
     * Font size for message text. a(...) reloads it from the "PHONE_TEXTSIZE" preference (default
     * "14") before every bind, so 14 only holds until the first row is bound.
     */
    public float textSize = 14;
    /**
     * Drives several choices: whether sender names are shown, which path-decoding mode is used for
     * received media, and whether a server access check runs before a file or voice message is
     * opened.
     */
    public boolean isGroupChat;//是否是群聊
    /**
     * Only read when a recall is confirmed, where it is passed to presenter.recallMessage together
     * with isGroupChat.
     */
    public String conversationId;
    /**
     * Receives the resend (send-indicator tap), delete and recall requests raised from the rows
     * and the popup menu.
     */
    public ChatPresenter presenter;

    /**
     * Pairs each ChatAdapterViewItem index with its row layout: others' messages, own messages,
     * and system or recall notices. All other state comes from the arguments.
     */
    public ChatAdapter(List<MsgBean> list, String conversationId, boolean isGroupChat, ChatPresenter presenter) {
        super(list);
        this.presenter = presenter;
        this.isGroupChat = isGroupChat;
        this.conversationId = conversationId;
        a(ChatAdapterViewItem.FROM_USER.index, R.layout.new_item_from_user);
        a(ChatAdapterViewItem.FROM_SELF.index, R.layout.new_item_from_self);
        a(ChatAdapterViewItem.FROM_SYS_OR_RECALL.index, R.layout.new_item_from_sys);
    }

    //绑定自己发信息
    public final void bindSelfMessage(BaseViewHolder helper, MsgBean msgEntity) {

        // Logs the sender, content and date each time an own message is bound.
        CLogUtil.log("showAdapterTime", msgEntity.getFromName() + "==" + msgEntity.getContent() + "======" + "initWithSelf" + "==============" + msgEntity.getDate());
        final TextView chatView = helper.getView(R.id.chatto_content);
        chatView.setTextSize(textSize);
        // Passes the adapter position so setDateHeader can compare this message's date with the
        // previous row's and hide the header when both fall in the same five-minute span.
        setDateHeader(helper.getAdapterPosition(), msgEntity.getDate(), helper.getView(R.id.chat_time));
        // The user's own avatar is looked up by the stored "username" preference in lower case,
        // not by any field of the message.
        final String userNo = PreferencesUtils.getStringPref(GlobalesAppUtil.appContext, "username").toLowerCase();
        ImageUtils.loadImage(e(), userNo, (ImageView) helper.getView(R.id.chatto_icon), R.mipmap.head_default);
        // Sets the send-state icon and its resend click before the body is filled.
        bindSendIndicator(helper, msgEntity);//绑定发信息结果

        // Maps the type string to a branch code. The numbering differs from bindFromContent: here
        // location is 4 and voice is 3, while there file is 2, location is 3 and voice is 4. Any
        // unknown type gets -1, which leaves the body views as they were last set.
        int type = msgEntity.getType().equals("msg_type_text") ? 0
                : msgEntity.getType().equals("msg_type_system") ? 1
                : msgEntity.getType().equals("msg_type_location") ? 4
                : msgEntity.getType().equals("msg_type_file") ? 2
                : msgEntity.getType().equals("msg_type_voice") ? 3
                : -1;

        // Each branch sets the visibility of every body view, not just the one it uses, because a
        // recycled holder would otherwise still show the views of the message it was last bound
        // to.
        switch (type) {
            case 0:
            case 1:
                helper.getView(R.id.conversation_item_audio_send).setVisibility(View.GONE);
                helper.getView(R.id.chatto_location).setVisibility(View.GONE);
                helper.getView(R.id.chatto_file).setVisibility(View.GONE);
                helper.getView(R.id.chatToPreView).setVisibility(View.GONE);
                // Text and system messages share this branch. The content may be an emoji
                // reference or plain text with line breaks.
                String content = msgEntity.getContent();
                // For an emoji, the marker and ".gif" are stripped and the rest is used as a
                // resource name. For example, "#03#general_Face1.gif" becomes "general_face1",
                // because the capital F is folded to lower case before the lookup.
                if (content.contains("#03#")) {
                    //表情图片
                    chatView.setVisibility(View.GONE);
                    String remoteFileName = content.replace("#03#", "").replace(".gif", "");
                    remoteFileName = remoteFileName.replace("general_Face", "general_face");
                    // Names containing "general" go to the small emoji view. Any other sticker
                    // name goes to the large image view, and the unused view is hidden.
                    if (remoteFileName.contains("general")) {
                        helper.getView(R.id.chatto_img).setVisibility(View.VISIBLE);
                        helper.getView(R.id.chatto_imgbig).setVisibility(View.GONE);
                        EmojiImageUtils.loadEmoji(e(), ResourceUtil.getResourceId(remoteFileName),
                                (ImageView) helper.getView(R.id.chatto_img));

                    } else {
                        helper.getView(R.id.chatto_img).setVisibility(View.GONE);
                        helper.getView(R.id.chatto_imgbig).setVisibility(View.VISIBLE);
                        EmojiImageUtils.loadEmoji(e(), ResourceUtil.getResourceId(remoteFileName),
                                (ImageView) helper.getView(R.id.chatto_imgbig));
                    }
                } else {
                    chatView.setVisibility(View.VISIBLE);
                    helper.getView(R.id.chatto_img).setVisibility(View.GONE);
                    helper.getView(R.id.chatto_imgbig).setVisibility(View.GONE);
                    // Raw "\n" and "\r" are turned into "<br/>" because Html.fromHtml treats them
                    // as whitespace and would join the lines. The HTML is applied before Linkify
                    // so that Linkify adds its URL, email and phone spans to the final text.
                    String news = content.replace("\n", "<br/>");
                    news = news.replace("\r", "<br/>");
                    chatView.setText(Html.fromHtml(news));
                    Linkify.addLinks(chatView, Linkify.ALL);
                }
                break;
            case 2:
                //文件
                helper.getView(R.id.conversation_item_audio_send).setVisibility(View.GONE);
                helper.getView(R.id.chatto_location).setVisibility(View.GONE);
                helper.getView(R.id.chatto_file).setVisibility(View.GONE);
                helper.getView(R.id.chatto_img).setVisibility(View.GONE);
                helper.getView(R.id.chatto_imgbig).setVisibility(View.GONE);
                // A file message uses the preview container. The inner image, play icon and file
                // card views are then turned on according to the detected kind.
                helper.getView(R.id.chatToPreView).setVisibility(View.VISIBLE);
                chatView.setVisibility(View.GONE);

                String fileType = "";
                String imgWidth = "";
                String imgHeight = "";

                String contentFile = msgEntity.getContent();
                // Strips the "#30#" marker and then every remaining '#', so a '#' inside the file
                // name or JSON is removed as well, before the payload is parsed into
                // ReceiveFileBean.
                contentFile = contentFile.replace("#30#", "").replace("#", "");

                ReceiveFileBean fileContent = JsonUtils.fromJson2(contentFile, ReceiveFileBean.class);
                String fileName = fileContent.getFileName();
                // The comment is parsed by hand: braces are dropped, the text is split on commas,
                // and each piece is matched by substring, with the last match winning. For
                // example, {"imgWidth":640,"fileType":"image/png"} gives imgWidth "640" and
                // fileType "\"image/png\"", which still contains "image".
                if (fileContent.getComment() != null) {
                    String comment = fileContent.getComment();
                    comment = comment.replace("{", "").replace("}", "");
                    String[] sourceStrArray = comment.split(",");
                    for (String s : sourceStrArray) {
                        if (s.contains("imgWidth")) {
                            imgWidth = s.replace("imgWidth:", "").replace("\"imgWidth\":", "");
                        }
                        if (s.contains("imgHeight")) {
                            imgHeight = s.replace("imgHeight:", "").replace("\"imgHeight\":", "");
                        }
                        if (s.contains("fileType")) {
                            fileType = s.replace("fileType:", "").replace("\"fileType\":", "");
                        }
                    }
                }
                // A file counts as an image either when its declared fileType contains "image" or,
                // for a non-empty file name, when FileUtils treats the extension as an image.
                if (fileType.contains("image") || (TextUtils.isEmpty(fileName) ? false : FileUtils.isImageFile(fileName))) {
                    helper.getView(R.id.chatto_imageView).setVisibility(View.VISIBLE);
                    helper.getView(R.id.chatto_start_iv).setVisibility(View.GONE);
                    int imWidth;
                    int imHeight;
                    // Leftover quotes are removed before parsing. Parsing as a double and casting
                    // truncates, so "640.7" becomes 640. An empty or malformed value throws, and
                    // 400 wide by 300 high is used instead.
                    try {
                        imWidth = (int) Double.parseDouble(imgWidth.replace("\"", ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                        imWidth = 400;
                    }
                    try {
                        imHeight = (int) Double.parseDouble(imgHeight.replace("\"", ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                        imHeight = 300;

                    }

                    // The own-side image path has its prefix removed with the group flag fixed to
                    // false, unlike the received side, which passes isGroupChat.
                    String legalPath = msgEntity.getFilePath();
                    legalPath = FileDecodeUtils.stripImagePrefix(legalPath, false);

                    // A decodable file is decrypted to a Bitmap on the shared executor, off the UI
                    // thread. The result is posted back through itemView so the ImageView is only
                    // touched on the UI thread. On failure the placeholder is shown instead.
                    if (FileDecodeUtils.isDecodable(legalPath)) {
                        final int width = imWidth;
                        final int height = imHeight;
                        final String resultPath = legalPath;
                        ZentariaThreadExecutor.getExecutor().execute(() -> {
                            try {
                                File decodeFile = new File(resultPath);
                                Bitmap bitmap = AESOperatorUtil.getInstance().decryptToBitmap(decodeFile);

                                helper.itemView.post(() -> {
                                    ImageUtils.loadImage(e(), bitmap, width, height, (ImageView) helper.getView(R.id.chatto_imageView), R.mipmap.image_ph);
                                });

                            } catch (Exception e) {
                                e.printStackTrace();
                                helper.itemView.post(() -> {
                                    ImageUtils.loadImage(e(), (Object) null, (ImageView) helper.getView(R.id.chatto_imageView), R.mipmap.image_ph);
                                });
                            }
                        });
                    } else {
                        // A path that is not decodable is handed to the image loader directly,
                        // with the sizes parsed from the comment.
                        ImageUtils.loadImage(e(), legalPath, imWidth, imHeight, (ImageView) helper.getView(R.id.chatto_imageView), R.mipmap.image_ph);
                    }
                } else {
                    // A video shows its preview with the play icon. The thumbnail is loaded at a
                    // fixed 400 by 300 and only when the message carries one.
                    if (fileType.contains("video")) {
                        helper.getView(R.id.chatto_imageView).setVisibility(View.VISIBLE);
                        helper.getView(R.id.chatto_start_iv).setVisibility(View.VISIBLE);

                        if (msgEntity.getThumbnail() != null) {
                            CLogUtil.log("ChatAdapter", "msgEntity.getThumbnail()==" + msgEntity.getThumbnail());

                            ImageUtils.loadImage(e(), (Object) msgEntity.getThumbnail(), 400, 300, (ImageView) helper.getView(R.id.chatto_imageView), R.mipmap.image_ph);
                        }
                    } else {
                        // Any other file shows the file card with an icon picked by extension. The
                        // first matching suffix wins, the test is case-sensitive, and an empty or
                        // unmatched name gets the unknown icon.
                        helper.getView(R.id.chatto_imageView).setVisibility(View.VISIBLE);
                        helper.getView(R.id.chatto_start_iv).setVisibility(View.VISIBLE);
                        helper.getView(R.id.chatto_file).setVisibility(View.VISIBLE);
                        ImageView imageView = helper.getView(R.id.chatto_fileTypeImg);
                        if (TextUtils.isEmpty(fileName)) {
                            imageView.setImageDrawable(e().getResources().getDrawable(R.mipmap.file_unknown));
                        } else {
                            if (fileName.endsWith(".pdf")) {
                                imageView.setImageDrawable(e().getResources().getDrawable(R.mipmap.file_pdf));
                            } else if (fileName.endsWith(".doc") || fileName.endsWith(".docx")) {
                                imageView.setImageDrawable(e().getResources().getDrawable(R.mipmap.file_doc));
                            } else if (fileName.endsWith(".txt")) {
                                imageView.setImageDrawable(e().getResources().getDrawable(R.mipmap.file_t));
                            } else if (fileName.endsWith(".ppt") || fileName.endsWith(".pptx")) {
                                imageView.setImageDrawable(e().getResources().getDrawable(R.mipmap.file_ppt));
                            } else if (fileName.endsWith(".xls") || fileName.endsWith(".xlsx")) {
                                imageView.setImageDrawable(e().getResources().getDrawable(R.mipmap.file_xls));
                            } else if (fileName.endsWith(".mp3") || fileName.endsWith(".wav")) {
                                imageView.setImageDrawable(e().getResources().getDrawable(R.mipmap.file_music));
                            } else if (fileName.endsWith(".zip") || fileName.endsWith(".7z")) {
                                imageView.setImageDrawable(e().getResources().getDrawable(R.mipmap.file_zip));
                            } else if (fileName.endsWith(".bt")) {
                                imageView.setImageDrawable(e().getResources().getDrawable(R.mipmap.file_bt));
                            } else if (FileUtils.isVideoFile(fileName)) {
                                imageView.setImageDrawable(e().getResources().getDrawable(R.mipmap.file_video));
                            } else {
                                imageView.setImageDrawable(e().getResources().getDrawable(R.mipmap.file_unknown));
                            }
                        }
                        // The size line is formatted from the byte count in the payload, and the
                        // name line shows the raw file name.
                        helper.setText(R.id.chatto_fileSize, FileUtils.formatFileSize(fileContent.getFileSizeInBytes()));
                        helper.setText(R.id.chatto_fileName, fileName);
                    }
                }
                break;
            // An own voice message shows only the send-side audio bubble, with its duration text
            // taken from the payload comment.
            case 3:
                //自己发的语音
                helper.getView(R.id.conversation_item_audio_send).setVisibility(View.VISIBLE);
                helper.getView(R.id.chatto_location).setVisibility(View.GONE);
                helper.getView(R.id.chatto_file).setVisibility(View.GONE);
                helper.getView(R.id.chatto_img).setVisibility(View.GONE);
                helper.getView(R.id.chatto_imgbig).setVisibility(View.GONE);
                helper.getView(R.id.chatToPreView).setVisibility(View.GONE);
                chatView.setVisibility(View.GONE);
                String contentAudioSend = msgEntity.getContent();
                contentAudioSend = contentAudioSend.replace("#30#", "").replace("#", "");
                ReceiveFileBean textSend = JsonUtils.fromJson2(contentAudioSend, ReceiveFileBean.class);

                String durationT = "";
                // The duration is the comment piece containing "duration", with the key prefix
                // removed. The remaining text is shown exactly as it is.
                String comment = textSend.getComment();
                comment = comment.replace("{", "").replace("}", "");
                String[] sourceStrArray = comment.split(",");
                for (String s : sourceStrArray) {
                    if (s.contains("duration")) {
                        durationT = s.replace("duration:", "").replace("\"duration\":\"", "");
                    }
                }
                helper.setText(R.id.durationTextViewSend, durationT);
                break;
            // A location message shows the location view, filled with the default head drawable.
            // No coordinates from the message are used here.
            case 4:
                //发送的位置
                helper.getView(R.id.conversation_item_audio_send).setVisibility(View.GONE);
                helper.getView(R.id.chatto_location).setVisibility(View.VISIBLE);
                helper.getView(R.id.chatto_file).setVisibility(View.GONE);
                helper.getView(R.id.chatto_img).setVisibility(View.GONE);
                helper.getView(R.id.chatto_imgbig).setVisibility(View.GONE);
                helper.getView(R.id.chatToPreView).setVisibility(View.GONE);
                chatView.setVisibility(View.GONE);
                ImageUtils.loadImage(e(), (ImageView) helper.getView(R.id.chatto_location), R.mipmap.head_default);

                break;
            default:
                break;
        }
        //文字聊天信息点击事件
        chatView.setOnClickListener(new OnChatItemClick(msgEntity));
        //表情聊天信息点击事件
        helper.getView(R.id.chatto_img).setOnClickListener(new OnChatItemClick(msgEntity));
        //大表情聊天信息点击事件
        helper.getView(R.id.chatto_imgbig).setOnClickListener(new OnChatItemClick(msgEntity));
        //图片聊天点击事件
        helper.getView(R.id.chatto_imageView).setOnClickListener(new OnChatItemClick(msgEntity));
        //语音点击事件
        helper.getView(R.id.audioContentLayoutSend).setOnClickListener(new OnChatItemClick(msgEntity));
        //描述性文件点击监听
        helper.getView(R.id.chatto_file).setOnClickListener(new OnChatItemClick(msgEntity));


        //文字消息长按监听
        chatView.setOnLongClickListener(new OnChatItemLongClick(msgEntity));
        //表情消息长按监听
        helper.getView(R.id.chatto_img).setOnLongClickListener(new OnChatItemLongClick(msgEntity));
        //表情消息长按监听
        helper.getView(R.id.chatto_imgbig).setOnLongClickListener(new OnChatItemLongClick(msgEntity));
        //文件消息长按监听
        helper.getView(R.id.chatto_imageView).setOnLongClickListener(new OnChatItemLongClick(msgEntity));
        //语音消息长按监听
        helper.getView(R.id.audioContentLayoutSend).setOnLongClickListener(new OnChatItemLongClick(msgEntity));

        //文件消息长按监听
        helper.getView(R.id.chatto_file).setOnLongClickListener(new OnChatItemLongClick(msgEntity));

    }


    /**
     * 设置消息发送状态
     *
     * @param holder
     * @param msgBean
     */
    public final void bindSendIndicator(BaseViewHolder holder, MsgBean msgBean) {
        // In state 0 the indicator shows only while the message id still contains ':'.
        // updateMessageIdAfterSend looks up rows whose id equals the bundle's "date", so such an
        // id is one that has not yet been swapped for the server's id. Every other state keeps the
        // icon visible. Tapping it passes the message to presenter.addMessage again.
        ImageView indicateIV = holder.getView(R.id.chatIndicateImageView);
        if (msgBean.sendState == 0) {
            if (msgBean.getMsgId().contains(":")) {
                indicateIV.setVisibility(View.VISIBLE);
            } else {
                indicateIV.setVisibility(View.INVISIBLE);
            }

        } else if (msgBean.sendState == 1) {
            indicateIV.setVisibility(View.VISIBLE);
        } else {
            indicateIV.setVisibility(View.VISIBLE);
        }

        //重新发送
        indicateIV.setOnClickListener(v -> presenter.addMessage(msgBean));


    }

    //绑定聊天消息

    public final void bindFromMessage(final BaseViewHolder helper, final MsgBean msgEntity) {
        // Binds a message from someone else: the avatar and its tap action, the date header, the
        // sender name in groups, then the body through bindFromContent, and finally the click and
        // long-press listeners.
        CLogUtil.log("showAdapterTime", msgEntity.getFromName() + "==" + msgEntity.getContent() + "======" + "initWithFrom" + "==============" + msgEntity.getDate());
        final TextView chatView = helper.getView(R.id.chatfrom_content);
        chatView.setTextSize(textSize);

        // Messages from the fixed system account get a category icon instead of a user avatar.
        // Their category is read from the message text.
        if (msgEntity.getFromUser().equals("admin@openfire.main.server")) {
            String name = msgEntity.getContent();

            // A "#41#" system message is first reduced to its display title, so the category below
            // is read from the title rather than the raw link text.
            String prefix = "#41#";
            if (name.contains(prefix)) {
                name = name.replace(prefix, "");
                name = FoxSchemeUtil.getInstance().getTitle(name);
            }

            // The category is the text between the first character and "】". For example,
            // "【Notice】body" gives "Notice". Without "】", the default type string resource is
            // used.
            int index = name.indexOf("】");
            String msgType = AppUtils.getApp().getString(R.string.systemDefaultMsgType);
            if (index != -1) {
                msgType = name.substring(1, index);
            }
            //获取系统消息icon
            String iconName = PreferencesUtils
                    .getStringPref(e(), msgType);

            // When no icon name is stored under the category key, the built-in system notification
            // drawable is shown.
            if (TextUtils.isEmpty(iconName)) {

                ImageUtils.loadImage(e(), (Object) "", (ImageView) helper.getView(R.id.chatfrom_icon), R.mipmap.notification_sys);

            } else {
                // The icon URL is the configured host prefix with the stored icon file name
                // appended. The "innerNet" preference is read first, defaulting to -1.
                int net = SPUtils.getInstance(e()).getInt("innerNet", -1);
                if (net == 1) {
                    ImageUtils.loadImage(e(), Uri.parse(Constants.host("http://203.0.113.10:7070/api/hr/appIcon/") + iconName), (ImageView) helper.getView(R.id.chatfrom_icon), R.mipmap.notification_sys);

                } else {
                    ImageUtils.loadImage(e(), Uri.parse(Constants.host("http://203.0.113.10:7070/api/hr/appIcon/") + iconName), (ImageView) helper.getView(R.id.chatfrom_icon), R.mipmap.notification_sys);
                }
            }

        } else {

            //用户头像
            String userName = msgEntity.getFromUser().split("@")[0];
            // A regular sender's avatar is keyed by the part of the sender id before "@".
            ImageUtils.loadImage(e(), userName, (ImageView) helper.getView(R.id.chatfrom_icon), R.mipmap.head_default);
        }

        //跳转到用户详情页面
        helper.getView(R.id.chatfrom_icon).setOnClickListener(v -> {
            // Tapping the avatar does nothing for senders whose id contains "admin". Otherwise the
            // sender's details are packed into a UserEntityInfo and the profile route is opened
            // for result with the DEL_FRIEND_ACTION code.
            String fromUser = msgEntity.getFromUser();
            if (!TextUtils.isEmpty(fromUser) && fromUser.contains("admin"))
                return;
            Bundle bundle = new Bundle();
            UserEntityInfo entity = new UserEntityInfo();
            entity.setUserNO(fromUser);
            entity.setUsername(msgEntity.getFromName());
            entity.setGroupName(msgEntity.getFromGroup());
            entity.setIsFromChatAdapter(1);
            bundle.putParcelable("userEntity", entity);
            bundle.putString("tag", "friendDetail");
            ARouterUtils.navigateForResultWithBundle(e(), "/profile/settings", bundle, ActivityResultConfig.DEL_FRIEND_ACTION.index);
        });
        // The date header follows the same five-minute rule as on the own-message side.
        setDateHeader(helper.getAdapterPosition(), msgEntity.getDate(), helper.getView(R.id.chat_time));

        // 群聊
        TextView groupName
                = helper.getView(R.id.chatfrom_name);
        // Sender names appear only in group chats. In one-to-one chats the text is also cleared,
        // so a recycled row cannot show an old name.
        if (isGroupChat) {
            groupName.setVisibility(View.VISIBLE);
            groupName.setText(msgEntity.getFromName());
        } else {
            groupName.setText("");
            groupName.setVisibility(View.GONE);
        }
        // The body is filled after the header and name, and before listeners are attached, so the
        // listeners refer to the message just bound.
        bindFromContent(msgEntity, helper);
        //文字聊天信息点击事件
        chatView.setOnClickListener(new OnChatItemClick(msgEntity));
        //表情聊天信息点击事件
        helper.getView(R.id.chatfrom_img).setOnClickListener(new OnChatItemClick(msgEntity));
        //大表情聊天信息点击事件
        helper.getView(R.id.chatfrom_imgbig).setOnClickListener(new OnChatItemClick(msgEntity));
        //图片聊天点击事件
        helper.getView(R.id.chatfrom_imageView).setOnClickListener(new OnChatItemClick(msgEntity));

        //语音点击事件
        helper.getView(R.id.audioContentLayoutReceive).setOnClickListener(new OnChatItemClick(msgEntity));
        //描述性文件点击监听
        helper.getView(R.id.chatfrom_file).setOnClickListener(new OnChatItemClick(msgEntity));

        //文字消息长按监听
        chatView.setOnLongClickListener(new OnChatItemLongClick(msgEntity));
        //表情消息长按监听
        helper.getView(R.id.chatfrom_img).setOnLongClickListener(new OnChatItemLongClick(msgEntity));
        //表情消息长按监听
        helper.getView(R.id.chatfrom_imgbig).setOnLongClickListener(new OnChatItemLongClick(msgEntity));
        //文件消息长按监听
        helper.getView(R.id.chatfrom_imageView).setOnLongClickListener(new OnChatItemLongClick(msgEntity));
        //语音消息监听
        helper.getView(R.id.audioContentLayoutReceive).setOnLongClickListener(new OnChatItemLongClick(msgEntity));
        //描述性文件消息监听
        helper.getView(R.id.chatfrom_file).setOnLongClickListener(new OnChatItemLongClick(msgEntity));
    }


    /**
     * Finds the first row whose message id equals the given message's id and stores the new state
     * on that list item rather than on the argument. Only that row is redrawn. If no id matches,
     * nothing changes.
     */
    public void updateSendState(MsgBean msgBean, int state) {
        List<MsgBean> list = f();
        int index = -1;
        for (int i = 0, size = list.size(); i < size; i++) {
            MsgBean bean = list.get(i);
            if (msgBean.getMsgId().equals(bean.getMsgId())) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            list.get(index).sendState = state;
            notifyItemChanged(index);
        }
    }

    /**
     * Replaces a temporary id with the server's id: the row whose current id equals the bundle's
     * "date" gets "msgId" and send state 0, and only that row is redrawn. A bundle without "date"
     * makes duplicateId null, and the equals call then throws.
     */
    public void updateMessageIdAfterSend(Bundle bundle) {
        String msgId = bundle.getString("msgId");
        String duplicateId = bundle.getString("date");
        List<MsgBean> list = f();
        int index = -1;
        for (int i = 0, size = list.size(); i < size; i++) {
            MsgBean bean = list.get(i);
            if (duplicateId.equals(bean.getMsgId())) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            MsgBean bean = list.get(index);
            bean.setMsgId(msgId);
            bean.sendState = 0;
            notifyItemChanged(index);
        }
    }

    /**
     * 按条目类型绑定消息
     *
     * @param helper
     * @param msg
     */
    @Override
    public void a(BaseViewHolder helper, MsgBean msg) {
        // Dispatches on the holder's view type: others' messages, own messages, or otherwise a
        // recall notice. The notice reads "you" when the message is marked recalled, and the
        // sender's name otherwise.
        int type = helper.getItemViewType();
        // Re-read on every bind, so a changed text-size setting applies to rows as they are
        // rebound. A stored value that is not a number makes parseFloat throw.
        textSize = Float.parseFloat(SPUtils.getInstance(e()).getString("PHONE_TEXTSIZE", "14"));
        if (type == ChatAdapterViewItem.FROM_USER.ordinal()) {
            bindFromMessage(helper, msg);
        } else if (type == ChatAdapterViewItem.FROM_SELF.ordinal()) {
            bindSelfMessage(helper, msg);
        } else {
            // The recall notice uses the self template with the "you" string when the message is
            // flagged recalled, and the generic template with the sender name otherwise.
            if (msg.isRecalled()) {
                String username = e().getString(R.string.news_you);
                helper.setText(R.id.newsSysContentText, e().getString(R.string.msg_already_recall_self_template, username));
            } else {
                String username = msg.getFromName();
                helper.setText(R.id.newsSysContentText, e().getString(R.string.msg_already_recall_template, username));
            }
        }
    }

    //根据情况显示收到消息的每个时间点的标题
    public final void setDateHeader(int pos, String dateTime, TextView dateText) {

        // From the second row on, the header is hidden when the previous row's date and this one
        // fall in the same five-minute span. The first row always shows its date.
        if (pos >= 1) {
            MsgBean lastMsg = f().get(pos - 1);
            long interval = TimeUtil.fiveMinuteSpansBetween(lastMsg.getDate(), dateTime);
            if (interval == 0) {
                dateText.setVisibility(View.GONE);
                return;
            }
            setDateText(dateText, dateTime);

        } else {
            setDateText(dateText, dateTime);
        }
    }

    public final void setDateText(TextView dateText, String dateTime) {

        CLogUtil.log("dateTime", "=====dateTime====" + dateTime);
        // Cuts the text at the last ':' twice, which drops both the seconds and the minutes. A
        // "yyyy-MM-dd HH:mm:ss" value becomes "yyyy-MM-dd HH", and for today's date only " HH"
        // remains. The value needs at least two colons, or substring gets a negative end.
        String currentDate = TimeUtil.formatCurrentTime("yyyy-MM-dd");
        int minuteIndex = dateTime.lastIndexOf(":");
        String temp = dateTime.substring(0, minuteIndex);
        int secondIndex = temp.lastIndexOf(":");
        temp = temp.substring(0, secondIndex);

        if (temp.contains(currentDate)) {
            temp = temp.replace(currentDate, "");
        }
        dateText.setText(temp);
        dateText.setVisibility(View.VISIBLE);

    }

    //绑定聊天内容信息
    public final void bindFromContent(MsgBean msgEntity, final BaseViewHolder helper) {

        // These branch codes are not the ones used in bindSelfMessage. Changes to the type mapping
        // have to be made in both places.
        int type = msgEntity.getType().equals("msg_type_text") ? 0
                : msgEntity.getType().equals("msg_type_system") ? 1
                : msgEntity.getType().equals("msg_type_file") ? 2
                : msgEntity.getType().equals("msg_type_location") ? 3
                : msgEntity.getType().equals("msg_type_voice") ? 4
                : -1;

        // As on the own side, each branch resets the visibility of every sibling body view,
        // because holders are reused across messages.
        switch (type) {
            case 0://用户文字消息
            case 1://系统通知消息
                helper.getView(R.id.conversation_item_audio_receive).setVisibility(View.GONE);
                helper.getView(R.id.chatfrom_location).setVisibility(View.GONE);
                helper.getView(R.id.chatfrom_file).setVisibility(View.GONE);
                helper.getView(R.id.progress_load).setVisibility(View.GONE);
                helper.getView(R.id.chatFromPreView).setVisibility(View.GONE);
                //文字消息
                String content = msgEntity.getContent();
                // Emoji handling matches the own side: strip "#03#" and ".gif", fold
                // "general_Face" to "general_face", then choose the small or large view by whether
                // the name contains "general".
                if (content.contains("#03#")) {
                    //表情消息
                    helper.getView(R.id.chatfrom_content).setVisibility(View.GONE);

                    String remoteFileName = content.replace("#03#", "").replace(".gif", "");
                    remoteFileName = remoteFileName.replace("general_Face", "general_face");

                    if (remoteFileName.contains("general")) {
                        helper.getView(R.id.chatfrom_img).setVisibility(View.VISIBLE);
                        helper.getView(R.id.chatfrom_imgbig).setVisibility(View.GONE);
                        EmojiImageUtils.loadEmoji(e(), ResourceUtil.getResourceId(remoteFileName),
                                (ImageView) helper.getView(R.id.chatfrom_img));

                    } else {
                        helper.getView(R.id.chatfrom_img).setVisibility(View.GONE);
                        helper.getView(R.id.chatfrom_imgbig).setVisibility(View.VISIBLE);
                        EmojiImageUtils.loadEmoji(e(), ResourceUtil.getResourceId(remoteFileName),
                                (ImageView) helper.getView(R.id.chatfrom_imgbig));
                    }
                } else if (content.contains("#41#")) {
                    helper.getView(R.id.chatfrom_content).setVisibility(View.VISIBLE);
                    helper.getView(R.id.chatfrom_img).setVisibility(View.GONE);
                    helper.getView(R.id.chatfrom_imgbig).setVisibility(View.GONE);
                    String text = content.replace("#41#", "");
                    if (FoxSchemeUtil.getInstance().hasNoUrls(text)) {
                        text = FoxSchemeUtil.getInstance().buildDisplayTitle(text);
                        text = text.replace("\n", "<br/>");
                        text = text.replace("\r", "<br/>");
                    } else {
                        text = FoxSchemeUtil.getInstance().buildDisplayTitle(text);
                    }
                    helper.setText(R.id.chatfrom_content, Html.fromHtml(text));
                } else {
                    //文字消息
                    helper.getView(R.id.chatfrom_content).setVisibility(View.VISIBLE);
                    // Plain received text gets the same line-break conversion and Linkify pass as
                    // own text.
                    helper.getView(R.id.chatfrom_img).setVisibility(View.GONE);
                    helper.getView(R.id.chatfrom_imgbig).setVisibility(View.GONE);
                    String news = content.replace("\n", "<br/>");
                    news = news.replace("\r", "<br/>");
                    helper.setText(R.id.chatfrom_content, Html.fromHtml(news));
                    Linkify.addLinks((TextView) helper.getView(R.id.chatfrom_content), Linkify.ALL);
                }
                break;
            // A received file shows the preview container. The image, play icon and file card are
            // switched on below according to the file kind.
            case 2:
                //文件消息
                helper.getView(R.id.conversation_item_audio_receive).setVisibility(View.GONE);
                helper.getView(R.id.chatfrom_location).setVisibility(View.GONE);
                helper.getView(R.id.progress_load).setVisibility(View.GONE);
                helper.getView(R.id.chatfrom_content).setVisibility(View.GONE);
                helper.getView(R.id.chatfrom_img).setVisibility(View.GONE);
                helper.getView(R.id.chatfrom_imgbig).setVisibility(View.GONE);
                helper.getView(R.id.chatFromPreView).setVisibility(View.VISIBLE);
                helper.getView(R.id.chatfrom_file).setVisibility(View.GONE);

                String fileType = "";

                String contentFile = msgEntity.getContent();
                // The same marker stripping as elsewhere: "#30#" first, then every other '#',
                // before the payload is parsed into ReceiveFileBean.
                contentFile = contentFile.replace("#30#", "").replace("#", "");

                CLogUtil.log("ChatAdapter", "content==" + contentFile);
                CLogUtil.log("ChatAdapter", "content==" + msgEntity.getFilePath());
                ReceiveFileBean fileContent = JsonUtils.fromJson2(contentFile, ReceiveFileBean.class);
                String fileName = fileContent.getFileName();

                String width = "";
                String height = "";
                String comment = fileContent.getComment();
                int imWidth;
                int imHeight;

                // Received images default to 300 by 300, both when the comment is empty and when a
                // size fails to parse, unlike the 400 by 300 used for own images.
                if (!TextUtils.isEmpty(comment)) {
                    comment = comment.replace("{", "").replace("}", "");
                    String[] sourceStrArray = comment.split(",");
                    for (String s : sourceStrArray) {
                        if (s.contains("imgWidth")) {
                            width = s.replace("imgWidth:", "").replace("\"imgWidth\":", "");
                        }
                        if (s.contains("imgHeight")) {
                            height = s.replace("imgHeight:", "").replace("\"imgHeight\":", "");
                        }
                        if (s.contains("fileType")) {
                            fileType = s.replace("fileType:", "").replace("\"fileType\":", "");
                        }
                    }
                    try {
                        imWidth = (int) Double.parseDouble(width.replace("\"", ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                        imWidth = 300;
                    }
                    try {
                        imHeight = (int) Double.parseDouble(height.replace("\"", ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                        imHeight = 300;
                    }

                } else {
                    imWidth = 300;
                    imHeight = 300;
                }


                // Received images are always decrypted on the executor, with the path prefix
                // handling following isGroupChat. The Bitmap or the placeholder is posted back to
                // the item view.
                if (fileType.contains("image") || (TextUtils.isEmpty(fileName) ? false : FileUtils.isImageFile(fileName))) {
                    helper.getView(R.id.chatfrom_imageView).setVisibility(View.VISIBLE);
                    helper.getView(R.id.chatfrom_start_iv).setVisibility(View.GONE);
                    CLogUtil.log("ChatAdapter", "====== Bitmap bitmap ==========" + msgEntity.getFilePath());

                    final int finalWidth = imWidth;
                    final int finishHeight = imHeight;

                    ZentariaThreadExecutor.getExecutor().execute(() -> {
                        try {
                            String legalPath = FileDecodeUtils.stripImagePrefix(msgEntity.getFilePath(), isGroupChat);

                            Bitmap bitmap = AESOperatorUtil.getInstance().decryptToBitmap(new File(legalPath));

                            helper.itemView.post(() -> {
                                ImageUtils.loadImage(e(), bitmap, finalWidth, finishHeight, (ImageView) helper.getView(R.id.chatfrom_imageView), R.mipmap.image_ph);
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                            helper.itemView.post(() -> {
                                ImageUtils.loadImage(e(), (Object) null, (ImageView) helper.getView(R.id.chatfrom_imageView), R.mipmap.image_ph);
                            });
                        }

                    });

                } else {
                    // A received video's thumbnail is resolved and decrypted in the background and
                    // shown at 400 by 300. If that throws, the exception is only printed and the
                    // image view is left as it was.
                    if (fileType.contains("video")) {
                        helper.getView(R.id.chatfrom_start_iv).setVisibility(View.VISIBLE);
                        helper.getView(R.id.chatfrom_imageView).setVisibility(View.VISIBLE);

                        ZentariaThreadExecutor.getExecutor().execute(() -> {
                            try {
                                String thumbnailPath = FileDecodeUtils.getPathFromString(msgEntity.getThumbnail(), isGroupChat);
                                Bitmap bitmap = AESOperatorUtil.getInstance().decryptToBitmap(new File(thumbnailPath));

                                helper.itemView.post(() -> {
                                    ImageUtils.loadImage(e(), bitmap, 400, 300, (ImageView) helper.getView(R.id.chatfrom_imageView), R.mipmap.image_ph);
                                });

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        });


                    } else {
                        // A received generic file hides the preview image and play icon and shows
                        // the file card, using the same extension-to-icon order as the own side.
                        helper.getView(R.id.chatfrom_start_iv).setVisibility(View.GONE);
                        helper.getView(R.id.chatfrom_imageView).setVisibility(View.GONE);
                        helper.getView(R.id.chatfrom_file).setVisibility(View.VISIBLE);
                        ImageView imageView = helper.getView(R.id.chatfrom_fileTypeImg);
                        if (TextUtils.isEmpty(fileName)) {
                            imageView.setImageDrawable(e().getResources().getDrawable(R.mipmap.file_unknown));
                        } else {
                            if (fileName.endsWith(".pdf")) {
                                imageView.setImageDrawable(e().getResources().getDrawable(R.mipmap.file_pdf));
                            } else if (fileName.endsWith(".doc") || fileName.endsWith(".docx")) {
                                imageView.setImageDrawable(e().getResources().getDrawable(R.mipmap.file_doc));
                            } else if (fileName.endsWith(".txt")) {
                                imageView.setImageDrawable(e().getResources().getDrawable(R.mipmap.file_t));
                            } else if (fileName.endsWith(".ppt") || fileName.endsWith(".pptx")) {
                                imageView.setImageDrawable(e().getResources().getDrawable(R.mipmap.file_ppt));
                            } else if (fileName.endsWith(".xls") || fileName.endsWith(".xlsx")) {
                                imageView.setImageDrawable(e().getResources().getDrawable(R.mipmap.file_xls));
                            } else if (fileName.endsWith(".mp3") || fileName.endsWith(".wav")) {
                                imageView.setImageDrawable(e().getResources().getDrawable(R.mipmap.file_music));
                            } else if (fileName.endsWith(".zip") || fileName.endsWith(".7z")) {
                                imageView.setImageDrawable(e().getResources().getDrawable(R.mipmap.file_zip));
                            } else if (fileName.endsWith(".bt")) {
                                imageView.setImageDrawable(e().getResources().getDrawable(R.mipmap.file_bt));
                            } else if (FileUtils.isVideoFile(fileName)) {
                                imageView.setImageDrawable(e().getResources().getDrawable(R.mipmap.file_video));
                            } else {
                                imageView.setImageDrawable(e().getResources().getDrawable(R.mipmap.file_unknown));
                            }
                        }
                        // The size and name lines come straight from the parsed payload.
                        helper.setText(R.id.chatfrom_fileSize, FileUtils.formatFileSize(fileContent.getFileSizeInBytes()));
                        helper.setText(R.id.chatfrom_fileName, fileName);
                    }
                }

                break;

            // A received location shows the location view, filled with the default head drawable,
            // and hides every other body view.
            case 3:
                //位置消息
                helper.getView(R.id.conversation_item_audio_receive).setVisibility(View.GONE);
                helper.getView(R.id.chatfrom_location).setVisibility(View.VISIBLE);
                helper.getView(R.id.progress_load).setVisibility(View.GONE);
                helper.getView(R.id.chatfrom_content).setVisibility(View.GONE);
                helper.getView(R.id.chatfrom_img).setVisibility(View.GONE);
                helper.getView(R.id.chatfrom_imgbig).setVisibility(View.GONE);
                helper.getView(R.id.chatFromPreView).setVisibility(View.GONE);
                helper.getView(R.id.chatfrom_file).setVisibility(View.GONE);
                ImageUtils.loadImage(e(), (ImageView) helper.getView(R.id.chatfrom_location), R.mipmap.head_default);
                break;
            // For a received voice message, only the receive-side audio bubble is shown, and its
            // duration is taken from the comment. The branch has no break and falls into default,
            // which only breaks.
            case 4:
                //语音消息
                helper.getView(R.id.conversation_item_audio_receive).setVisibility(View.VISIBLE);
                helper.getView(R.id.chatfrom_location).setVisibility(View.GONE);
                helper.getView(R.id.chatfrom_file).setVisibility(View.GONE);
                helper.getView(R.id.progress_load).setVisibility(View.GONE);
                helper.getView(R.id.chatFromPreView).setVisibility(View.GONE);
                helper.getView(R.id.chatfrom_content).setVisibility(View.GONE);
                helper.getView(R.id.chatfrom_img).setVisibility(View.GONE);
                helper.getView(R.id.chatfrom_imgbig).setVisibility(View.GONE);
                String contentAudioFrom = msgEntity.getContent();
                contentAudioFrom = contentAudioFrom.replace("#30#", "").replace("#", "");
                ReceiveFileBean textFrom = JsonUtils.fromJson2(contentAudioFrom, ReceiveFileBean.class);
                String durationT = "";
                String audioComment = textFrom.getComment();
                audioComment = audioComment.replace("{", "").replace("}", "");
                String[] audioStrArray = audioComment.split(",");
                for (String s : audioStrArray) {
                    if (s.contains("duration")) {
                        durationT = s.replace("duration:", "").replace("\"duration\":\"", "");
                    }
                }
                helper.setText(R.id.durationTextViewReceive, durationT);

            default:
                break;
        }

    }

    /**
     * 预览图片、视频
     *
     * @param msgEntity
     */
    public final void previewImagesAndVideos(MsgBean msgEntity, boolean isGroupChat) {
        // Collects every image and video message in the list, in list order, into preview entries
        // and opens the media preview at the tapped one. For example, with rows [text, image A,
        // pdf, video B], tapping B gives entries [A, B] with "current" 1. Along the way it nulls
        // both avatar fields on every message.
        CLogUtil.log("previewImageAndVideo", "=====msgBean=======id=======" + msgEntity.getMsgId());
        ArrayList<MediaEntry> listPreview = new ArrayList<>();
        int currentPos = -1;
        List<MsgBean> data = f();
        int finalPosition = 0;
        for (int i = 0; i < data.size(); i++) {
            MsgBean msgBean = data.get(i);

            msgBean.setFromHeadImg(null);
            msgBean.setToHeadImg(null);

            // Messages with a file path get a local media path on their entry. Messages without
            // one are handled in the else branch.
            if (!TextUtils.isEmpty(msgBean.getFilePath())) {
                MediaEntry entry = new MediaEntry();
                String fileTypeImg = "";
                String contentFile = msgBean.getContent();
                contentFile = contentFile.replace("#30#", "").replace("#", "");

                // Unlike the else branch, this parse has no try, so anything thrown here ends the
                // whole method.
                ReceiveFileBean fileContent = JsonUtils.fromJson2(contentFile, ReceiveFileBean.class);
                if (fileContent.getComment() != null) {
                    String comment = fileContent.getComment();
                    comment = comment.replace("{", "").replace("}", "");
                    String[] sourceStrArray = comment.split(",");
                    for (String s : sourceStrArray) {
                        if (s.contains("fileType")) {
                            fileTypeImg = s.replace("fileType:", "").replace("\"fileType\":", "");
                        }
                    }
                }

                fileTypeImg = this.resolveFileType(fileTypeImg, fileContent);

                // Only video or image entries count toward currentPos. currentPos starts at -1, so
                // the first media entry gets index 0.
                if (fileTypeImg.contains("video") || fileTypeImg.contains("image")) {
                    if (fileTypeImg.contains("video")) {
                        currentPos++;
                        entry.setType(1);
                        String localThumbnailPath = FileDecodeUtils.getPathFromString(msgBean.getThumbnail(), isGroupChat);
                        entry.setThumbnail(localThumbnailPath);
                        entry.setMsgBean(msgBean);
                        // When getIsComing is non-zero, the video path is always resolved.
                        // Otherwise it is set only if the stored path itself looks like a video
                        // file, so some entries can lack a local path.
                        if (msgBean.getIsComing() != 0) {
                            String localVideoPath = FileDecodeUtils.getPathFromString(msgBean.getFilePath(), isGroupChat);
                            entry.setMediaLocalPath(localVideoPath);
                        } else {
                            if (FileUtils.isVideoFile(msgBean.getFilePath())) {

                                entry.setMediaLocalPath(FileDecodeUtils.getPathFromString(msgBean.getFilePath(), isGroupChat));
                            }
                        }

                        listPreview.add(entry);
                    } else {
                        currentPos++;
                        entry.setType(0);
                        entry.setMsgBean(msgBean);
                        entry.setMediaLocalPath(FileDecodeUtils.getPathFromString(msgBean.getFilePath(), isGroupChat));

                        listPreview.add(entry);
                    }
                    // When the tapped message is reached, its index among media entries becomes
                    // the start position. If the tapped message is never matched, the preview
                    // opens at 0.
                    if (msgEntity.getMsgId().equals(msgBean.getMsgId())) {
                        finalPosition = currentPos;
                    }

                }

            } else {
                // Messages without a file path still become entries, with a type and the message
                // but no local path. Anything thrown while parsing or reading the payload is
                // caught and logged, and that message is skipped.
                try {
                    MediaEntry entry = new MediaEntry();
                    String fileTypeImg = "";
                    String contentFile = msgBean.getContent();
                    contentFile = contentFile.replace("#30#", "").replace("#", "");
                    ReceiveFileBean fileContent = JsonUtils.fromJson2(contentFile, ReceiveFileBean.class);

                    if (fileContent.getComment() != null) {
                        String comment = fileContent.getComment();
                        comment = comment.replace("{", "").replace("}", "");
                        String[] sourceStrArray = comment.split(",");
                        for (String s : sourceStrArray) {
                            if (s.contains("fileType")) {
                                fileTypeImg = s.replace("fileType:", "").replace("\"fileType\":", "");
                            }
                        }
                    }

                    fileTypeImg = this.resolveFileType(fileTypeImg, fileContent);

                    if (fileTypeImg.contains("video") || fileTypeImg.contains("image")) {
                        currentPos++;
                        if (fileTypeImg.contains("video")) {
                            entry.setType(1);
                        } else {
                            entry.setType(0);

                        }
                        entry.setMsgBean(msgBean);
                        listPreview.add(entry);
                        if (msgEntity.getMsgId().equals(msgBean.getMsgId())) {
                            finalPosition = currentPos;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CLogUtil.log("ChatAdapter", "====不是图片类型====");
                }

            }

        }

        // With no media at all, the preview screen is not opened.
        if (listPreview.isEmpty()) {
            return;
        }

        // Passes the start index, the entry list and the tapped message's sender to the preview
        // route.
        Bundle bundle = new Bundle();
        bundle.putInt("current", finalPosition);
        bundle.putParcelableArrayList("entries", listPreview);
        bundle.putString("fromUser", msgEntity.getFromUser());

        ARouterUtils.navigateWithBundle(e(), "/chat/mmpreview", bundle);
    }

    /**
     * Keeps a declared file type. When none is declared, it returns "image" if the file name has
     * an image extension, so "" with "a.png" gives "image"; otherwise the empty value is returned.
     */
    public final String resolveFileType(String fileType, ReceiveFileBean fileContent) {
        // 未带 fileType 时按文件名后缀识别图片
        return TextUtils.isEmpty(fileType) && FileUtils.isImageFile(fileContent.getFileName()) ? "image" : fileType;
    }

    /**
     * 播放音频
     *
     * @param msgEntity
     * @param holder
     */
    public final void bindAudioIcon(MsgBean msgEntity, View holder) {
        // Plays a voice message. The stored encrypted file is decoded into the cache directory
        // under its own file name, and the decoded copy is passed to ChatUtils.playAudio along
        // with the bubble icon. When getIsComing is 0 the receive-side icon is used, otherwise the
        // send-side icon. If the encrypted file is missing, nothing happens.
        File voiceFileEncryption = FileDecodeUtils.getFileFromPath(msgEntity.getFilePath(), false);
        if (voiceFileEncryption != null && voiceFileEncryption.exists()) {
            String filePathName = msgEntity.getFilePath().substring(msgEntity
                    .getFilePath().lastIndexOf("/") + 1);
            File playFile = new File(FileUtils.cachePath + filePathName);
            playFile = FileDecodeUtils.decodeToFile(voiceFileEncryption.getAbsolutePath(), playFile);
            ImageView imageView = msgEntity.getIsComing() == 0 ? holder.findViewById(R.id.audioImageViewReceive) : holder.findViewById(R.id.audioImageViewSend);
            ChatUtils.playAudio(msgEntity, playFile, imageView);
        }
    }

    /**
     * In group chats, asks the server whether the current user may access the sender's files
     * before opening. The sender number comes from the message, or from the payload's fromUserName
     * when empty, in upper case. An error or a denial shows the same toast. In one-to-one chats
     * the file opens straight away.
     */
    public final void checkAccessAndOpenFile(String path, String content, MsgBean msgEntity, boolean isGroupChat) {
        if (isGroupChat) {
            String userNo = msgEntity.getFromUser().split("@")[0].toUpperCase();
            String username = PreferencesUtils.getStringPref(e(), "username");
            if (TextUtil.isEmpty(userNo)) {
                ReceiveFileBean originBean = JsonUtils.fromJson2(content, ReceiveFileBean.class);
                userNo = originBean.getFromUserName().split("@")[0].toUpperCase();
            }
            String finalUserNo = userNo;
            ZentariaHttpClient.getInstance().getAppClient().checkUserAccessInfo(userNo, username, new OnAppResultListener<Object>() {
                @Override
                public void onError(Throwable throwable) {
                    CLogUtil.log("ChatAdapter", "======checkUserAccessInfo===throwable===" + throwable.getLocalizedMessage());
                    ToastUtil.showShortToast(e().getString(R.string.unaccessimage));
                }

                @Override
                public void onSuccess(Object result) {
                    // The callback result is cast straight to boolean, so the server call must
                    // deliver a Boolean here.
                    boolean isAccess = (boolean) result;
                    CLogUtil.log("ChatAdapter", finalUserNo + "===list===video==isAccess===" + isAccess);
                    if (isAccess) {
                        openFile(path, content, msgEntity);
                    } else {
                        ToastUtil.showShortToast(e().getString(R.string.unaccessimage));
                    }
                }
            });
        } else {
            openFile(path, content, msgEntity);
        }
    }

    /**
     * Resolves the stored path. With no local path, it opens the full-screen file page with the
     * raw payload and message id. With an existing file, it picks a screen by extension. A path
     * that resolves to a file that does not exist leads to no action.
     */
    public final void openFile(String path, String content, MsgBean msgEntity) {
        String filePath = FileDecodeUtils.getPathFromString(path, false);
        if (TextUtils.isEmpty(filePath)) {
            Bundle bundle = new Bundle();
            bundle.putString("tag", "fullScreen");
            bundle.putString("isComing", msgEntity.getIsComing() + "");
            bundle.putString("type", "file");
            bundle.putString("content", content);
            bundle.putString("msgId", msgEntity.getMsgId());
            ARouterUtils.navigateWithBundle(e(), "/profile/settings", bundle);
        } else {
            File finalFile = new File(filePath);
            if (finalFile.exists()) {
                Bundle bundle = new Bundle();
                bundle.putString("fileUrl", filePath);
                bundle.putString("isComing", msgEntity.getIsComing() + "");
                String router = "/chat/web";
                // Route choice by extension: ".pdf" opens the PDF screen, ".mp3" or ".wav" opens
                // the music screen, images and videos open the media preview with one entry, and
                // text, office files or http/https paths open the web screen with "url". For
                // example, "a.mp3" goes to "/news/music".
                if (filePath.endsWith(".pdf")) {
                    router = "/chat/pdf";
                } else if (filePath.endsWith(".mp3") || filePath.endsWith(".wav")) {
                    router = "/news/music";
                } else if (FileUtils.isVideoFile(filePath) || FileUtils.isImageFile(filePath)) {
                    MediaEntry entry = new MediaEntry();
                    if (FileUtils.isVideoFile(filePath)) {
                        entry.setType(1);
                    } else {
                        entry.setType(0);
                    }
                    entry.setMediaLocalPath(filePath);
                    entry.setMsgBean(msgEntity);
                    ArrayList<MediaEntry> entries = new ArrayList<>();
                    entries.add(entry);
                    bundle.putParcelableArrayList("entries", entries);
                    bundle.putString("fromUser", msgEntity.getFromUser());
                    router = "/chat/mmpreview";
                } else if (filePath.endsWith(".txt") || filePath.endsWith(".TXT") || filePath.endsWith(".sh")
                        || filePath.endsWith(".doc") || filePath.endsWith(".docx") || filePath.endsWith(".xls")
                        || filePath.endsWith(".xlsx") || filePath.contains("http://") || filePath.contains("https://")) {
                    bundle.putString("url", filePath);
                } else {
                    // Any other extension only shows a "not authorized" toast naming the file from
                    // the payload, and returns without navigating.
                    ReceiveFileBean originBean = JsonUtils.fromJson2(content, ReceiveFileBean.class);
                    ToastUtil.showShortToast(e().getString(R.string.file_not_authorized_templte, originBean.getFileName()));
                    return;
                }
                ARouterUtils.navigateWithBundle(e(), router, bundle);
            }
        }
    }

    /**
     * 长按显示PopupWindow
     *
     * @param view 内容view
     */
    public final void showPopupMenu(View view, MsgBean msgBean) {
        // Link ("#41#") and emoji ("#03#") messages get no popup. Delete is always offered; copy
        // is offered for text and system messages only; recall is offered only for own messages.
        String content = msgBean.getContent();
        if (content.contains("#41#")) return;
        if (content.contains("#03#")) return;
        Context context = e();
        // Closes the chat screen's emoji popup first, when the context is that activity, so the
        // two popups do not overlap.
        if (context instanceof ChatActivity) {
            ((ChatActivity) context).dismissEmojiPopup();
        }
        PopupWindowUtils popupWindow = new PopupWindowUtils(e(), LinearLayout.VERTICAL);
        View conentView = View.inflate(e(), R.layout.news_pop_chat_news, null);

        TextView deleteTV = conentView.findViewById(R.id.pop_chat_news_delete);
        TextView copyTV = conentView.findViewById(R.id.pop_chat_news_copy);
        TextView resendTV = conentView.findViewById(R.id.pop_chat_news_resend);
        TextView recallSplitLine = conentView.findViewById(R.id.pop_chat_recall_line);
        TextView recallTV = conentView.findViewById(R.id.pop_chat_news_recall);
        TextView view_line = conentView.findViewById(R.id.pop_chat_news_line);
        LinearLayout popItemLayout = conentView.findViewById(R.id.pop_chat_news_root);


        // The menu items are aligned to the start when getIsComing is 0 and to the end otherwise,
        // matching the side the bubble sits on.
        if (msgBean.getIsComing() == 0) {
            popItemLayout.setGravity(Gravity.START);
        } else {
            popItemLayout.setGravity(Gravity.END);
        }
        if (msgBean.getItemType() == ChatAdapterViewItem.FROM_SELF.index) {
            // Recall appears only for own messages whose skew value from getServerClockSkew is at
            // most 60 * 1000 = 60000 ms. A larger value leaves the recall item and its divider in
            // their layout state.
            long interval = TimeUtil.getServerClockSkew(msgBean.getDate());
            if (interval <= 60 * 1000) {
                recallSplitLine.setVisibility(View.VISIBLE);
                recallTV.setVisibility(View.VISIBLE);
            }

        }

        if ((msgBean.getType()).equals("msg_type_text") ||
                msgBean.getType().equals("msg_type_system")) {
            view_line.setVisibility(View.VISIBLE);
            copyTV.setVisibility(View.VISIBLE);
        }

        // Delete tells the presenter by id, removes the message object from the list, and
        // refreshes the whole list, because positions after it shift.
        deleteTV.setOnClickListener(view1 -> {
            popupWindow.dismiss();
            presenter.deleteMessage(msgBean.getMsgId());
            f().remove(msgBean);
            notifyDataSetChanged();
        });
        //set copy listener
        copyTV.setOnClickListener(view12 -> {
            popupWindow.dismiss();
            // modify the clip broad content
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(msgBean.getContent());
        });
        // Recall waits for the user to confirm in a dialog. Only a positive answer passes the
        // message, conversation id and group flag to the presenter.
        recallTV.setOnClickListener(v -> {
            popupWindow.dismiss();
            new ZentariaAlertDialog()
                    .showAlert(e(), e().getString(R.string.tip), e().getString(R.string.msg_recall_msg), (isPos, dialog) -> {
                        if (isPos) {
                            presenter.recallMessage(msgBean, conversationId, isGroupChat);
                        }
                    });
        });
        // Resend opens the forward screen with this single message in "msg". "groupId" and
        // "memberInfo" are put as null.
        resendTV.setOnClickListener(v -> {
            popupWindow.dismiss();
            Bundle bundle = new Bundle();
            bundle.putString("tag", "chatGroupFriends");
            bundle.putString("groupId", null);
            bundle.putParcelableArrayList("memberInfo", null);
            ArrayList<MsgBean> messages = new ArrayList<>();
            messages.add(msgBean);
            bundle.putParcelableArrayList("msg", messages);
            ARouterUtils.navigateWithBundle(context, "/profile/settings", bundle);
        });

        // The content is measured unconstrained to learn its height, so the popup can be placed
        // above the pressed view. For example, a view top at 500 px and a height of 120 px gives y
        // = 500 - 120 + 20 = 400.
        popupWindow.setContentView(conentView);
        conentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int height = conentView.getMeasuredHeight();
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        popupWindow.showAtLocation(view, 0, location[0], location[1] - height + 20);

    }

    /**
     * Long-press handler for any body view of a row. It opens the popup menu for the message
     * captured when the row was bound.
     */
    public class OnChatItemLongClick implements View.OnLongClickListener {
        public MsgBean message;

        private OnChatItemLongClick(MsgBean message) {
            this.message = message;
        }

        @Override
        public boolean onLongClick(View v) {
            showPopupMenu(v, message);
            // Returning true consumes the long press, so the view's click listener does not also
            // fire.
            return true;
        }
    }


    /**
     * Click handler for a row's body views. It dispatches on the captured message's type string:
     * files open the preview or the file, voice plays audio, and anything else opens a link or the
     * full-screen text.
     */
    public class OnChatItemClick implements View.OnClickListener {

        public MsgBean message;

        public OnChatItemClick(MsgBean message) {
            this.message = message;
        }


        @Override
        public void onClick(final View view) {

            final String content = message.getContent();
            String path = "";
            String fileType = "";
            String msgType = message.getType();
            switch (msgType) {
                // File messages whose fileType contains "image" or "video", or whose name has an
                // image extension, open the preview of all media in the chat. Other files go
                // through the access check, with the payload stripped of markers.
                case "msg_type_file":
                    String contentTemp = content.replace("#30#", "").replace("#", "");
                    ReceiveFileBean originBean = JsonUtils.fromJson2(contentTemp, ReceiveFileBean.class);

                    if (originBean.getComment() != null) {
                        String comment = originBean.getComment();
                        comment = comment.replace("{", "").replace("}", "");
                        String[] sourceStrArray = comment.split(",");
                        for (String s : sourceStrArray) {
                            if (s.contains("fileType")) {
                                fileType = s.replace("fileType:", "").replace("\"fileType\":", "");
                            }
                        }
                    }
                    path = message.getFilePath();

                    if (fileType.contains("image") || fileType.contains("video") || (TextUtils.isEmpty(originBean.getFileName()) ? false : FileUtils.isImageFile(originBean.getFileName()))) {
                        previewImagesAndVideos(message, isGroupChat);
                    } else {
                        checkAccessAndOpenFile(path, contentTemp, this.message, isGroupChat);
                    }
                    break;
                case "msg_type_location":
                    PreferencesUtils.getStringPref(e(), "location_adr_detail");

                    CLogUtil.log("ttt", "====address====");
                    break;
                // Voice messages in group chats run the same sender-access check as files before
                // playing. Denial or an error shows the same toast; one-to-one chats play straight
                // away.
                case "msg_type_voice":
                    if (isGroupChat) {
                        String userNo = this.message.getFromUser().split("@")[0].toUpperCase();
                        String username = PreferencesUtils.getStringPref(e(), "username");
                        ZentariaHttpClient.getInstance().getAppClient().checkUserAccessInfo(userNo, username, new OnAppResultListener<Object>() {
                            @Override
                            public void onError(Throwable throwable) {
                                CLogUtil.log("ChatAdapter", "======checkUserAccessInfo===throwable===" + throwable.getLocalizedMessage());
                                ToastUtil.showShortToast(e().getString(R.string.unaccessimage));
                            }

                            @Override
                            public void onSuccess(Object result) {
                                boolean isAccess = (boolean) result;
                                CLogUtil.log("ChatAdapter", userNo + "===list===video==isAccess===" + isAccess);
                                if (isAccess) {
                                    bindAudioIcon(message, view);
                                } else {
                                    ToastUtil.showShortToast(e().getString(R.string.unaccessimage));

                                }
                            }
                        });
                    } else {
                        bindAudioIcon(message, view);
                    }
                    break;
                default:
                    // A "#41#" message opens its link text through FoxSchemeUtil, using e() cast
                    // to Activity. Any other text opens the full-screen text page with the raw
                    // content.
                    if (content.contains("#41#")) {
                        String newsText = content.replace("#41#", "");
                        FoxSchemeUtil.getInstance().openUriString(((Activity) e()), newsText);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("tag", "fullScreen");
                        bundle.putString("type", "text");
                        bundle.putString("content", content);
                        ARouterUtils.navigateWithBundle(e(), "/profile/settings", bundle);
                    }

                    break;
            }
        }
    }

}
