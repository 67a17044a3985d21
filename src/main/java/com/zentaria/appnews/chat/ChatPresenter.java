/*
 * Drives a chat screen: it builds query and send beans from the screen's input, hands each one to
 * a named action through ARouterUtils.requestData, and reports results to the attached ChatView.
 * Voice, video, image and other-file sends all follow the same shape. A RecordBean describes the
 * file and carries a quote-stripped UploadFileComment. It is serialized to JSON and sent as
 * SendMsgAction with the local path and a server-adjusted time from getCurrentTime. uploadFile
 * posts a file over HTTP, rebuilds a SendFileResultBean from the untyped response map and passes
 * it through sendFileRecord to resendUploadedFile. That method either updates the stored message
 * or, for a video whose thumbnail went first, uploads the video and loops back through uploadFile.
 * Callbacks that touch the view first check getView() for null.
 */
package com.zentaria.appnews.chat;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zentaria.baselib.AppUtils;
import com.zentaria.baselib.CLogUtil;
import com.zentaria.baselib.GlobalesAppUtil;
import com.zentaria.baselib.bean.SendFileResultBean;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.baselib.utils.json.JsonUtils;
import com.zentaria.business.bean.ChatQueryBean;
import com.zentaria.business.bean.MsgBean;
import com.zentaria.business.bean.SendMsgBean;
import com.zentaria.business.bean.UploadFileComment;
import com.zentaria.business.bean.UserEntityInfo;
import com.zentaria.business.listener.OnDataResultListener;
import com.zentaria.business.mvp.ZentariaPresenter;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.common.utils.TimeUtil;
import com.zentaria.common.utils.files.FileUtils;
import com.zentaria.common.utils.image.ImageUtils;
import com.zentaria.http.ZentariaHttpClient;
import com.zentaria.http.bean.HttpResult;
import com.zentaria.http.interfaces.OnFileProgressListener;
import com.zentaria.http.utils.ErrorHandler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ChatPresenter extends ZentariaPresenter<ChatView> {


    /**
     * 上传完成后处理文件记录
     */
    public static void sendFileRecord(ChatPresenter chatPresenter, SendFileResultBean fileResultBean, String msgId, String userName, String peerUserName, String currentTime, boolean isGroup) {
        // A static entry point used from uploadFile's anonymous listener; it forwards its
        // arguments unchanged to the given presenter's resendUploadedFile.
        chatPresenter.resendUploadedFile(fileResultBean, msgId, userName, peerUserName, currentTime, isGroup);
    }


    /**
     * Queries one page of a conversation starting at sequenceId and appends the result to the
     * view.
     */
    public void loadChat(String mMsgId, String peerUserName, String userName, int sequenceId, boolean isGroup) {

        ChatQueryBean chatQueryBean = new ChatQueryBean();
        chatQueryBean.fromUser = peerUserName;
        chatQueryBean.IAccount = userName;
        chatQueryBean.offset = sequenceId;
        chatQueryBean.ifGroup = isGroup;
        // Here systemMsgType carries the message id; resetUnread puts the user name in the same
        // field.
        chatQueryBean.systemMsgType = mMsgId;

        ARouterUtils.requestData("LoadChatAction", chatQueryBean, (OnDataResultListener<List<MsgBean>>) msgBean -> {
            if (getView() != null) {
                getView().appendMessages(msgBean);
            }
        });
    }


    /**
     * 读取历史数据
     */
    public void loadChatMessages(String mMsgId, String peerUserName, String userName, int pSequenceId, boolean isGroup) {
        // Builds the same query as loadChat, but the returned list goes to showHistory instead of
        // appendMessages.
        ChatQueryBean chatQueryBean = new ChatQueryBean();
        chatQueryBean.fromUser = peerUserName;
        chatQueryBean.IAccount = userName;
        chatQueryBean.offset = pSequenceId;
        chatQueryBean.ifGroup = isGroup;
        chatQueryBean.systemMsgType = mMsgId;
        ARouterUtils.requestData("LoadChatAction", chatQueryBean, msgBeans -> {
            if (getView() != null) {
                // This callback is untyped, so the result is cast to List<MsgBean> before it is
                // displayed.
                List<MsgBean> list = (List<MsgBean>) msgBeans;
                getView().showHistory(list);
            }
        });

        // MsgListAction is fired with the same query, and its result is only logged.
        ARouterUtils.requestData("MsgListAction", chatQueryBean, (Object beans) -> {
            CLogUtil.log("Test", "====Test===");
        });
    }

    /***
     * 发送语音消息
     */
    public void sendVoice(String userAudioFileName, String userName, String peerUserName, int voiceLength, boolean isGroup) {
        //录音文件
        File voiceFile = new File(userAudioFileName);
        // When the recording file is missing, nothing is sent and the view gets no callback.
        if (voiceFile.exists()) {
            //语音文件发送
            SendFileResultBean.RecordBean record = new SendFileResultBean.RecordBean();
            record.setFileName(voiceFile.getName());
            record.setFilePath(voiceFile.getAbsolutePath());
            // The long file length is narrowed to int, the type the record setter takes.
            record.setFileSizeInBytes((int) voiceFile.length());
            record.setFromUserName(userName);
            // A voice clip has no image, so both dimensions are the string "0".
            record.setImageWidth("0");
            record.setImageHeight("0");
            record.setToUserName(peerUserName);
            record.setToUserIsGroup(false);
            record.setValid(true);
            record.setWhichClient("Android");
            //标识文件类型
            UploadFileComment comment = new UploadFileComment();
            comment.setFileType("voice");
            //设置语音时长
            comment.setDuration(voiceLength + "");
            // All double quotes are removed, so a serialized {"fileType":"voice"} becomes
            // {fileType:voice}. The hand parser in resendUploadedFile reads keys in this form.
            record.setComment(JsonUtils.toJson2(comment).replace("\"", ""));
            String fileStr = JsonUtils.toJson2(record);

            SendMsgBean sendMsgBean = new SendMsgBean();
            sendMsgBean.json = fileStr;
            sendMsgBean.msgType = "msg_type_voice";
            sendMsgBean.filePath = voiceFile.getAbsolutePath();
            sendMsgBean.IAccount = userName;
            sendMsgBean.YOU = peerUserName;
            sendMsgBean.isGroup = isGroup;
            sendMsgBean.time = getCurrentTime();
            // The comment is passed along with the result so the view knows the file type and the
            // duration.
            ARouterUtils.requestData("SendMsgAction", sendMsgBean, (OnDataResultListener<MsgBean>) msgBean -> {
                if (getView() != null) {
                    getView().onFileMessageSent(msgBean, comment);
                }
            });

        }

    }

    /**
     * 发送视频
     */
    public void sendVideo(File file, String username, String peerUserName, boolean isGroup) {

        SendFileResultBean.RecordBean record = new SendFileResultBean.RecordBean();
        record.setFileName(file.getName());
        record.setFilePath(file.getAbsolutePath());
        record.setFileSizeInBytes((int) file.length());
        record.setFromUserName(username);

        record.setToUserName(peerUserName);
        record.setToUserIsGroup(false);
        record.setValid(true);
        record.setWhichClient("Android");
        //是视频的话，需要取封面
        String localDynamicVideoCover = file.getAbsolutePath();

        String imgWidth = "";
        String imgHeight = "";
        String filePath = null;
        // A thumbnail is made only when FileUtils.isVideoFile accepts the path; otherwise the
        // width and height stay empty strings and no thumbnail path is set.
        if (!TextUtils.isEmpty(localDynamicVideoCover) && FileUtils.isVideoFile(localDynamicVideoCover)) {
            // The dimensions are fixed at "200" rather than measured from the video.
            imgWidth = "200";
            imgHeight = "200";
            // The MICRO_KIND frame is saved under a name with a compact timestamp, and the saved
            // path is used as the cover.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(localDynamicVideoCover, MediaStore.Images.Thumbnails.MICRO_KIND);
            String filename = "thumbnail" + TimeUtil.getCompactTimestamp();
            filePath = FileUtils.saveBitmap(bitmap, filename);
        }

        UploadFileComment comment = new UploadFileComment();
        comment.setImgHeight(imgHeight);
        comment.setImgWidth(imgWidth);
        comment.setFileType("video");
        //标识文件类型
        record.setComment(JsonUtils.toJson2(comment).replace("\"", ""));
        String fileStr = JsonUtils.toJson2(record);

        SendMsgBean sendMsgBean = new SendMsgBean();
        sendMsgBean.time = getCurrentTime();
        sendMsgBean.json = fileStr;
        // Video, image and other files all use msg_type_file and are told apart by the comment's
        // fileType; only voice uses msg_type_voice.
        sendMsgBean.msgType = "msg_type_file";
        sendMsgBean.filePath = file.getAbsolutePath();

        // The thumbnail path is attached only when saveBitmap returned a non-empty path.
        if (!TextUtils.isEmpty(filePath)) {
            //视频文件封面
            File coverFile = new File(filePath);
            sendMsgBean.thumbNailPath = coverFile.getAbsolutePath();
        }
        sendMsgBean.IAccount = username;
        sendMsgBean.YOU = peerUserName;
        sendMsgBean.isGroup = isGroup;
        ARouterUtils.requestData("SendMsgAction", sendMsgBean, (OnDataResultListener<MsgBean>) msgBean -> {
            if (getView() != null) {
                getView().onFileMessageSent(msgBean, comment);
            }
        });


    }

    /**
     * 按服务器时间偏移计算当前时间
     */
    public final String getCurrentTime() {
        //手机系统时间 + 服务器时间偏移
        long hostTime = System.currentTimeMillis() + PreferencesUtils.getLongPref(AppUtils.getContext(), "serverDateAsync");

        // Adds the stored serverDateAsync offset in milliseconds to the device clock. For example,
        // a device time of 10,000 with an offset of -2,500 gives 7,500 before formatting. The
        // pattern puts the milliseconds after a colon. A new SimpleDateFormat is made on each call
        // because that class is not thread-safe.
        String tempTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault()).format(new Date(hostTime));
        CLogUtil.log("loadSendTime", "=====loadSendTime====="+tempTime);
        return tempTime;

    }

    /**
     * 发送文本消息
     */
    public void sendText(String editText, String userName, String peerUserName, boolean isGroup, boolean isLastMsg) {

        // One timestamp feeds both the send bean and the local echo, so the echo's msgId and date
        // equal the sent time.
        String currentTime = getCurrentTime();

        SendMsgBean sendMsgBean = new SendMsgBean();
        sendMsgBean.json = editText;
        sendMsgBean.msgType = "msg_type_text";
        sendMsgBean.IAccount = userName;
        sendMsgBean.YOU = peerUserName;
        sendMsgBean.time = currentTime;
        sendMsgBean.isGroup = isGroup;

        // A local copy of the message is shown right away only when isLastMsg is false and a view
        // is attached. sendTextMessage also calls onMessageSent with the action's result, so the
        // view may be told twice about the same text.
        if (!isLastMsg && getView() != null) {
            String currentAccountId = PreferencesUtils.getStringPref(GlobalesAppUtil.context, "username");
            // The username preference must be stored, because toLowerCase is called on it without
            // a null check.
            currentAccountId = currentAccountId.toLowerCase();

            MsgBean msg = new MsgBean();
            msg.setIsComing(1);
            msg.setType(sendMsgBean.msgType);
            msg.setContent(editText);
            msg.setCurrentAccountId(currentAccountId);
            msg.setFromUser(peerUserName);
            msg.setMsgId(currentTime);
            msg.setDate(currentTime);
            getView().onMessageSent(msg);
        }

        // The message is sent whether or not the local echo was shown.
        sendTextMessage(sendMsgBean);


    }

    /**
     * 发送其他格式的文件
     */
    public void sendOtherFile(File file, String username, String peerUserName, boolean isGroup) {

        // Other files carry no image dimensions; only fileType "other" is written to the comment.
        SendFileResultBean.RecordBean record = new SendFileResultBean.RecordBean();
        record.setFileName(file.getName());
        record.setFilePath(file.getAbsolutePath());
        record.setFileSizeInBytes((int) file.length());
        record.setFromUserName(username);
        record.setToUserName(peerUserName);
        record.setToUserIsGroup(false);
        record.setValid(true);
        record.setWhichClient("Android");
        UploadFileComment comment = new UploadFileComment();
        comment.setFileType("other");
        //标识文件类型
        record.setComment(JsonUtils.toJson2(comment).replace("\"", ""));
        String fileStr = JsonUtils.toJson2(record);

        //发送文件
        SendMsgBean sendMsgBean = new SendMsgBean();
        sendMsgBean.json = fileStr;
        sendMsgBean.msgType = "msg_type_file";
        sendMsgBean.filePath = file.getAbsolutePath();
        sendMsgBean.IAccount = username;
        sendMsgBean.YOU = peerUserName;
        sendMsgBean.time = getCurrentTime();
        sendMsgBean.isGroup = isGroup;
        ARouterUtils.requestData("SendMsgAction", sendMsgBean, (OnDataResultListener<MsgBean>) msgBean -> {
            if (getView() != null) {
                getView().onFileMessageSent(msgBean, comment);
            }
        });

    }

    public void addMessage(MsgBean msg) {
        // The message goes to the view's failure handler only when the view is both present and
        // attached.
        if (getView() != null && isViewAttached()) {
            getView().onMessageFailed(msg);
        }
    }


    public void sendImage(boolean fromCamera, String userImgFileName, String userName, String peerUserName, boolean isGroup) {
        // Same as sendImageMessage; sendImageAsFile is the variant that passes fromCamera as
        // false.
        sendImageMessage(fromCamera, userImgFileName, userName, peerUserName, isGroup);
    }

    /**
     * 根据userName加载用户信息
     */
    public void loadUserInfo(String userName) {
        // Only the first returned user is shown; a null or empty list leaves the view unchanged.
        ARouterUtils.requestData("LoadUserDataAction", userName, (OnDataResultListener<List<UserEntityInfo>>) beans -> {
            if (beans != null && beans.size() > 0) {
                UserEntityInfo userEntityInfo = beans.get(0);
                if (getView() != null) {
                    getView().showUserInfo(userEntityInfo);
                }

            }
        });
    }

    public final void sendTextMessage(SendMsgBean sendMsgBean) {
        // Text goes through SendTextMsgAction, unlike files, which use SendMsgAction. sendText and
        // resendMessage both call this method.
        ARouterUtils.requestData("SendTextMsgAction", sendMsgBean, (OnDataResultListener<MsgBean>) o -> {
            if (getView() != null) {
                getView().onMessageSent(o);
            }
        });
    }

    public void sendImageAsFile(String fileName, String username, String peerUserName, boolean isGroup) {
        sendImageMessage(false, fileName, username, peerUserName, isGroup);
    }

    public final void sendImageMessage(boolean fromCamera, String userImgFileName, String userName, String peerUserName, boolean isGroup) {
        String fileInfo = ImageUtils.getImageInfo(fromCamera, userImgFileName);
        // getImageInfo's result is read as "width,height,path". For example, "720,1280,/x/a.jpg"
        // gives width "720", height "1280" and path /x/a.jpg. Fewer than three comma-separated
        // parts throws ArrayIndexOutOfBoundsException.
        String fileStrPath = fileInfo.split(",")[2];
        File file = new File(fileStrPath);
        CLogUtil.log("ll", "fileinfo==" + fileInfo);
        String imgWidth = fileInfo.split(",")[0];
        String imgHeight = fileInfo.split(",")[1];
        SendFileResultBean.RecordBean record = new SendFileResultBean.RecordBean();
        record.setFileName(file.getName());
        record.setFilePath(file.getAbsolutePath());
        record.setFileSizeInBytes((int) file.length());
        record.setFromUserName(userName);
        record.setImageWidth(imgWidth);
        record.setImageHeight(imgHeight);
        record.setToUserName(peerUserName);
        record.setToUserIsGroup(false);
        record.setValid(true);
        record.setWhichClient("Android");

        UploadFileComment comment = new UploadFileComment();
        //标识当前图片的宽度和高度
        comment.setImgWidth(imgWidth);
        comment.setImgHeight(imgHeight);
        comment.setFileType("image");
        //标识文件类型
        record.setComment(JsonUtils.toJson2(comment).replace("\"", ""));
        String fileStr = JsonUtils.toJson2(record);
        String currentTime = getCurrentTime();
        //发送文件
        SendMsgBean sendMsgBean = new SendMsgBean();
        sendMsgBean.json = fileStr;
        sendMsgBean.msgType = "msg_type_file";
        sendMsgBean.filePath = file.getAbsolutePath();
        sendMsgBean.IAccount = userName;
        sendMsgBean.YOU = peerUserName;
        sendMsgBean.isGroup = isGroup;
        sendMsgBean.time = currentTime;
        ARouterUtils.requestData("SendMsgAction", sendMsgBean, (OnDataResultListener<MsgBean>) msgBean -> {
            if (getView() != null) {
                getView().onFileMessageSent(msgBean, comment);
            }
        });
    }

    /**
     * 上传文件的操作
     *
     * @param file             要上传的文件
     * @param fileName         显示的文件名
     * @param comment          文件说明
     */
    public void uploadFile(File file, String time, String fileName, String fromUserName, String toUserName, String toUserIsGroup, String isEncrypt, String comment, String transferUploadId, String msgId) {
        CLogUtil.log("sendMsgText", "===sendMsgText==file=" + comment);

        // isEncrypt, transferUploadId and comment are passed as given, with "Android" as the
        // client. Upload progress is forwarded to the view through onProgress.
        ZentariaHttpClient.getInstance().getUploadClient().uploadFile("fileTransfer/transferFileToFriend", fileName, fromUserName, toUserName, toUserIsGroup, "Android", isEncrypt, transferUploadId, comment, file, new OnFileProgressListener<HttpResult>() {
            @Override
            public void onSuccess(HttpResult response) {
                // Only the code SUCCESS-COMM-1000 counts as success; any other code shows the
                // response message through onError.
                if (response.getCode().equals("SUCCESS-COMM-1000")) {
                    CLogUtil.log("OkHttp", "===END HTTP===");
                    SendFileResultBean fileResultBean = null;
                    try {
                        fileResultBean = new SendFileResultBean();
                        //用Map接收，再取出必要的值转到实体SendFileResultBean
                        Map<String, Object> data = (Map<String, Object>) response.getData();
                        // Image dimensions are copied both from the top level of data and from
                        // inside record, into separate beans.
                        Object imageHeight = data.get("imageHeight");
                        if (imageHeight != null) {
                            fileResultBean.setImageHeight(imageHeight.toString());
                        }

                        Object imageWidth = data.get("imageWidth");
                        if (imageWidth != null) {
                            fileResultBean.setImageWidth(imageWidth.toString());
                        }

                        Map<String, Object> record = (Map<String, Object>) data.get("record");
                        SendFileResultBean.RecordBean recordBean = new SendFileResultBean.RecordBean();

                        Object comment = record.get("comment");
                        if (comment != null) {
                            recordBean.setComment(comment.toString());
                        }

                        Object transferUploadId = record.get("transferUploadId");
                        if (transferUploadId != null) {
                            recordBean.setTransferUploadId(transferUploadId.toString());
                        }

                        Object fromUserName = record.get("fromUserName");
                        if (fromUserName != null) {
                            recordBean.setFromUserName(fromUserName.toString());
                        }

                        Object toUserName = record.get("toUserName");
                        if (toUserName != null) {
                            recordBean.setToUserName(toUserName.toString());
                        }
                        Object fileName = record.get("fileName");

                        if (fileName != null) {
                            recordBean.setFileName(fileName.toString());
                        }
                        Object fileNameGenerated = record.get("fileNameGenerated");
                        if (fileNameGenerated != null) {
                            recordBean.setFileNameGenerated(fileNameGenerated.toString());
                        }

                        Object filePath = record.get("filePath");
                        if (filePath != null) {
                            recordBean.setFilePath(filePath.toString());
                        }

                        Object imageWidth1 = record.get("imageWidth");
                        if (imageWidth1 != null) {
                            recordBean.setImageWidth(imageWidth1.toString());
                        }

                        Object imageHeight1 = record.get("imageHeight");
                        if (imageHeight1 != null) {
                            recordBean.setImageHeight(imageHeight1.toString());
                        }

                        Object fileSizeInBytes = record.get("fileSizeInBytes");
                        if (fileSizeInBytes != null) {
                            // The size is parsed as a double and then cut to int, so both "2048"
                            // and "2048.0" give 2048.
                            recordBean.setFileSizeInBytes((int) Double.parseDouble(fileSizeInBytes.toString()));

                        }

                        Object whichClient = record.get("whichClient");
                        if (whichClient != null) {
                            recordBean.setWhichClient(whichClient.toString());
                        }

                        Object valid = record.get("valid");
                        if (valid != null) {
                            // Boolean.parseBoolean gives true only for "true", ignoring case; any
                            // other text gives false.
                            recordBean.setValid(Boolean.parseBoolean(valid.toString()));
                        }

                        Object toUserIsGroup = record.get("toUserIsGroup");
                        if (toUserIsGroup != null) {
                            recordBean.setToUserIsGroup(Boolean.parseBoolean(toUserIsGroup.toString()));
                        }

                        fileResultBean.setRecord(recordBean);

                    } catch (Exception e) {
                        e.printStackTrace();
                        if (getView() != null) {
                            getView().onError("發送文件:" + ErrorHandler.describeError(e));
                        }
                        return;
                    }
                    // This uses the method's own toUserIsGroup argument, not the response. Any
                    // value other than exactly "false", such as "true" or "", counts as a group.
                    boolean isGroup = !toUserIsGroup.equals("false");
                    // The caller's msgId and time are passed on, so the update targets the
                    // original local message.
                    sendFileRecord(ChatPresenter.this, fileResultBean, msgId, fromUserName, toUserName, time, isGroup);
                } else {
                    if (getView() != null) {
                        getView().onError(response.getMsg());
                    }

                }

            }

            @Override
            public void onError(Throwable errorMessage) {
                // Transport failures are described by ErrorHandler and shown with the same
                // file-send prefix.
                String errorMsg = ErrorHandler.describeError(errorMessage);
                if (getView() != null) {
                    getView().onError("發送文件:" + errorMsg);
                }

            }

            @Override
            public void onProgress(int progress) {
                //上传进度
                if (getView() != null) {
                    getView().showProgress(progress);
                }
            }
        });
    }

    /**
     * 文件上传完成后更新消息，视频缺少封面上传ID时再上传视频文件
     */
    public final void resendUploadedFile(SendFileResultBean fileResultBean, String msg_id, String userName, String toUserName, String currentTime, boolean isGroup) {
        if (fileResultBean != null) {
            String tempComment = fileResultBean.getRecord().getComment();
            //{“fileType”:”image”,”imgWidth”:”720”,”imgHeight”:”720”}
            String[] array = tempComment.replace("{", "").replace("}", "").split(",");
            //解析fileType、imgWidth、imgHeight
            String imgWidth = "";String imgHeight = "";String fileType = "";

            // The comment is parsed by hand. {fileType:video,imgWidth:200,imgHeight:200} loses its
            // braces and splits on commas into three pieces, and each piece has its key prefix
            // removed, giving video, 200 and 200. Quoted keys are stripped too; any leftover
            // quotes in values are removed before reuse below.
            for (String stringInfo : array) {
                if (stringInfo.contains("fileType")) {
                    String splitAfter = stringInfo.replace("fileType:", "").replace("\"fileType\":", "");
                    fileType = splitAfter;
                }
                if (stringInfo.contains("imgWidth")) {
                    String splitAfter = stringInfo.replace("imgWidth:", "").replace("\"imgWidth\":", "");
                    imgWidth = splitAfter;
                }
                if (stringInfo.contains("imgHeight")) {
                    String splitAfter = stringInfo.replace("imgHeight:", "").replace("\"imgHeight\":", "");
                    imgHeight = splitAfter;
                }

            }

            //这边判断是否是视频重发类型，则需要先上传视频的封面
            if (fileType.contains("video") && !fileResultBean.getRecord().getComment().contains("videoThumbnailUploadId")) {
                String finalImgWidth = imgWidth;
                String finalImgHeight = imgHeight;
                // LoadMsgById returns the local file path stored for msg_id, which is cast to
                // String below.
                ARouterUtils.requestData("LoadMsgById", msg_id, (filePath) -> {
                    //上传第一个视频的封面是image，第二个上传的视频文件是file
                    UploadFileComment comment = new UploadFileComment();
                    comment.setFileType("video");
                    // The returned transferUploadId, which belongs to the thumbnail, goes into the
                    // new comment. The next pass takes the else branch only if the returned
                    // comment contains videoThumbnailUploadId.
                    comment.setVideoThumbnailUploadId(fileResultBean.getRecord().getTransferUploadId());
                    comment.setImgWidth(finalImgWidth.replace("\"", ""));
                    comment.setImgHeight(finalImgHeight.replace("\"", ""));
                    String fileStr = JsonUtils.toJson2(comment);

                    File videoFile = new File(((String) filePath));

                    // isGroup is turned back into "true" or "false" for uploadFile's string check,
                    // and transferUploadId and isEncrypt are sent empty.
                    uploadFile(videoFile, currentTime, videoFile.getName(), userName, toUserName, String.valueOf(isGroup), "", fileStr, "", msg_id);
                });

            } else {
                //这边需要将数据转化
                SendMsgBean bean = new SendMsgBean();
                // Otherwise the server's record replaces the stored message through
                // UpdateMsgAction, and the updated message is delivered to onMessageReceived.
                bean.msgId = msg_id;
                bean.record = fileResultBean.getRecord();
                bean.YOU = userName;
                bean.IAccount = toUserName;
                bean.isGroup = isGroup;
                bean.time = currentTime;
                ARouterUtils.requestData("UpdateMsgAction", bean, (OnDataResultListener<MsgBean>) msgBean -> {
                    if (getView() != null) {
                        getView().onMessageReceived(msgBean);
                    }
                });
            }


        }
    }

    /**
     * 删除聊天数据
     */
    public void deleteMessage(String id) {
        // A single id is wrapped in a list for DelMsgAction; no callback is given, so the view is
        // not told.
        List<String> ids = new ArrayList<>();
        ids.add(id);
        ARouterUtils.requestData("DelMsgAction", ids, null);
    }

    public void resetUnread(String userName, String peerUserName) {
        ChatQueryBean chatQueryBean = new ChatQueryBean();
        chatQueryBean.fromUser = peerUserName;
        // For this action the user name goes in systemMsgType, next to the peer in fromUser.
        chatQueryBean.systemMsgType = userName;
        ARouterUtils.requestData("ResetUnReadMsgAction", chatQueryBean, null);
    }


    public void recallMessage(MsgBean msg, String peerUserName, boolean isGroup) {

        // Recall takes two steps: look up the server's id for the local message id, then send the
        // recall.
        final String finalMsgId = msg.getMsgId();
        ARouterUtils.requestData("LoadServerMsgId", finalMsgId, o -> {
            CLogUtil.log("finalMsgId", o + "=前面是serverMsgId===" + finalMsgId);
            String json = o.toString();
            // An empty server id ends the recall with no view callback. Otherwise the server id
            // with #40# in front is sent as the payload, so server id 88 gives #40#88.
            if (!TextUtils.isEmpty(json)) {

                //消息撤回
                String jsonString = "#40#" + json;

                SendMsgBean sendMsgBean = new SendMsgBean();
                sendMsgBean.json = jsonString;
                sendMsgBean.YOU = peerUserName;
                sendMsgBean.isGroup = isGroup;
                ARouterUtils.requestData("RecallMsgAction", sendMsgBean, (OnDataResultListener<String>) string -> {
                    if (!TextUtils.isEmpty(string)) {
                        //1.将消息更新
                        if (getView() != null) {
                            // The view is updated before the database, and only when
                            // RecallMsgAction returns a non-empty string.
                            getView().onMessageRevoked(msg);
                        }

                        //2.更新数据库
                        msg.setMsgId(o.toString());
                        // The MsgBean passed in is changed in place: its msgId becomes the server
                        // id before UpdateChatAction stores it, so the caller's object holds the
                        // new id afterwards.
                        ARouterUtils.requestData("UpdateChatAction", msg, null);

                    }

                });
            }
        });
    }

    /**
     * 再次发送消息
     */
    public void resendMessage(MsgBean msg, String userName, String peerUserName, boolean isGroup) {
        // The stored content, thumbnail, type and original date are reused, so a resent message
        // keeps its first local time instead of calling getCurrentTime.
        SendMsgBean sendMsgBean = new SendMsgBean();
        sendMsgBean.json = msg.getContent();
        sendMsgBean.thumbNailPath = msg.getThumbnail();
        sendMsgBean.msgType = msg.getType();
        sendMsgBean.IAccount = userName;
        sendMsgBean.YOU = peerUserName;
        sendMsgBean.time = msg.getDate();//这边重发的是自己本地时间
        sendMsgBean.isGroup = isGroup;
        // Text goes to SendTextMsgAction; every other type is treated as file JSON and rebuilt by
        // sendParsedMessage.
        if ("msg_type_text".equals(msg.getType()))//发送文本消息
        {
            sendTextMessage(sendMsgBean);
        } else {
            sendParsedMessage(sendMsgBean);
        }

    }


    /**
     * 相当于语音，图片，视频，其它文件等实体构建
     */
    public final void sendParsedMessage(SendMsgBean sendMsgBean) {
        // The #30# marker is removed first and then every remaining '#', so "#30#{...}" becomes
        // "{...}", and any other '#' in the text is dropped as well.
        String json = sendMsgBean.json
                .replace("#30#", "")
                .replace("#", "");
        // The record is read from the cleaned JSON, and the comment from the record's own comment
        // string, for the view callback.
        SendFileResultBean.RecordBean recordBean = JsonUtils.fromJson2(json, SendFileResultBean.RecordBean.class);
        UploadFileComment comment = JsonUtils.fromJson2(recordBean.getComment(), UploadFileComment.class);
        //这边需要改两个参数
        sendMsgBean.json = json;
        sendMsgBean.filePath = recordBean.getFilePath();
        ARouterUtils.requestData("SendMsgAction", sendMsgBean, (OnDataResultListener<MsgBean>) msgBean -> {
            if (getView() != null) {
                getView().onFileMessageSent(msgBean, comment);
            }
        });
    }


}
