/*
 * Builds a confirmation dialog that previews one message and lists its recipients before the
 * message is resent. createResendDialog inflates the layout and fills a text or image preview
 * according to the message type. It then sets up a horizontal recipient list, wires the two
 * buttons and sizes the window through fitWidthToScreen. Encrypted images are decrypted on a
 * background executor and posted back to the image view. The returned dialog is not shown yet, so
 * the caller must call show().
 */
package com.zentaria.business.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.baselib.ResourceUtil;
import com.zentaria.baselib.permission.OnZentariaDialogClick;
import com.zentaria.baselib.utils.ZentariaThreadExecutor;
import com.zentaria.baselib.utils.json.JsonUtils;
import com.zentaria.business.R;
import com.zentaria.business.adapter.BusinessUsersAdapter;
import com.zentaria.business.bean.MsgBean;
import com.zentaria.business.bean.ReceiveFileBean;
import com.zentaria.business.utils.FileDecodeUtils;
import com.zentaria.common.utils.algoithm.AESOperatorUtil;
import com.zentaria.common.utils.files.FileUtils;
import com.zentaria.common.utils.image.ImageUtils;
import com.zentaria.common.views.sortlistview.SortModel;
import com.zentaria.emoji.utils.EmojiImageUtils;

import java.util.List;

/**
 * 数据重发的dialog
 */

public class MyLayoutDialog extends Dialog {


    public MyLayoutDialog(Activity context, int theme) {
        super(context, theme);
    }

    /**
     * Changes only the window width and keeps the height from the current attributes. It must run
     * after the content view is set, because it overrides the window width that the content view
     * would otherwise give.
     */
    public static void fitWidthToScreen(Activity mActivity, Dialog mDialog) {
        Window dialogWindow = mDialog.getWindow();
        Display d = mActivity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // The width is truncated to an int. For example, a 1080 px wide display gives 864 px.
        p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        dialogWindow.setAttributes(p);
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Returns a cancellable-by-button dialog. The callback is told only about confirmation, never
     * about cancellation. Message types other than text, file and voice leave both preview views
     * untouched.
     */
    public static MyLayoutDialog createResendDialog(final Activity mActivity, final MsgBean msgBean, List<SortModel> users, final OnZentariaDialogClick onZentariaDialogClick) {

        // 设置弹出框的样式
        LinearLayout view = (LinearLayout) View.inflate(mActivity, R.layout.business_dialog_resend, null);
        Button okDeleteBt = view.findViewById(R.id.dialog_send_ok);
        Button cancleDeleteBt = view.findViewById(R.id.dialog_send_cancle);
        RecyclerView rv = view.findViewById(R.id.dialog_send_users);
        TextView tv_content = view.findViewById(R.id.dialog_send_content);
        ImageView iv_content = view.findViewById(R.id.dialog_send_contentiv);

        String content = msgBean.getContent();

        switch (msgBean.getType()) {
            case "msg_type_text":
                // Text holding this marker is shown as an animated emoji instead of plain text.
                // The preview is forced to 80 by 80 px.
                if (content.contains("#03#")) {
                    iv_content.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams layoutParams = iv_content.getLayoutParams();
                    layoutParams.width = 80;
                    layoutParams.height = 80;
                    iv_content.setLayoutParams(layoutParams);
                    //动图
                    EmojiImageUtils.loadEmoji(mActivity, ResourceUtil.getResourceId(content.replace("#03#", "").replace(".gif", "").replace("general_Face", "general_face")), iv_content);
                } else {
                    tv_content.setVisibility(View.VISIBLE);
                    tv_content.setText(content);
                }
                break;
            case "msg_type_file":
                //判断文件类型
                String fileType = "";
                // Removes the "#30#" marker and then every remaining "#" before parsing the rest
                // as JSON.
                ReceiveFileBean receiveFileBean = JsonUtils.fromJson2(content.replace("#30#", "").replace("#", ""), ReceiveFileBean.class);
                if (receiveFileBean.getComment() != null) {
                    // Strips the braces, splits on commas and keeps the piece naming fileType, so
                    // the last matching piece wins. For example, {"fileType":"image","size":3}
                    // yields "\"image\"". The quotes stay, but contains("image") below still
                    // matches.
                    String replace = receiveFileBean.getComment()
                            .replace("{", "")
                            .replace("}", "");
                    String[] split = replace.split(",");
                    for (String str : split) {
                        if (str.contains("fileType")) {
                            fileType = str.replace("fileType:", "").replace("\"fileType\":", "");
                        }
                    }
                }
                // When the comment gives no type, only an image-like file name promotes the file
                // to "image". Any other file keeps the empty type and falls to the text branch.
                if (TextUtils.isEmpty(fileType)) {
                    if (FileUtils.isImageFile(receiveFileBean.getFileName())) {
                        fileType = "image";
                    }
                }
                if (fileType.contains("image") ||
                        fileType.contains("video")) {
                    iv_content.setVisibility(View.VISIBLE);
                } else {
                    tv_content.setVisibility(View.VISIBLE);
                    // Shows only the last path segment, so "/a/b/report.pdf" becomes
                    // "[文件]report.pdf". A path without "/" is shown whole, because lastIndexOf
                    // returns -1.
                    tv_content.setText("[文件]" + msgBean.getFilePath().substring(msgBean.getFilePath().lastIndexOf("/") + 1));
                }
                if (fileType.contains("image")) {
                    iv_content.setVisibility(View.VISIBLE);

                    // Decodable paths go through AES decryption on the shared executor. Any other
                    // path is loaded directly. Both paths are resized to 200 by 200 px with the
                    // same placeholder.
                    String filePath = FileDecodeUtils.stripImagePrefix(msgBean.getFilePath(), false);

                    if (FileDecodeUtils.isDecodable(filePath)) {

                        ZentariaThreadExecutor.getExecutor().execute(() -> {
                            try {
                                Bitmap bitmap = AESOperatorUtil.getInstance().decryptToBitmap(new java.io.File(filePath));
                                // The bitmap is produced off the main thread, so it is handed back
                                // to the view's thread before it is loaded into the view.
                                iv_content.post(() -> {
                                    ImageUtils.loadResizedImage(mActivity, bitmap, 200, 200, iv_content, R.mipmap.image_ph);

                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                // If decryption throws, a null source is loaded so the view falls
                                // back to the placeholder image.
                                iv_content.post(() -> {
                                    ImageUtils.loadImage((Context) mActivity, (Object) null, iv_content, R.mipmap.image_ph);

                                });
                            }
                        });
                    } else {

                        ImageUtils.loadResizedImage(mActivity, filePath, 200, 200, iv_content, R.mipmap.image_ph);

                    }

                }
                break;
            case "msg_type_voice":
                tv_content.setVisibility(View.VISIBLE);
                // Voice messages are previewed as a label plus the file name, taken the same way
                // as for files.
                tv_content.setText("[語音]" + msgBean.getFilePath().substring(msgBean.getFilePath().lastIndexOf("/") + 1));
                break;
        }
        LinearLayoutManager manager = new LinearLayoutManager(mActivity);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv.setLayoutManager(manager);
        // Disables nested scrolling so the horizontal recipient strip does not take part in the
        // dialog's vertical scroll handling.
        rv.setNestedScrollingEnabled(false);
        rv.setAdapter(new BusinessUsersAdapter(users));

        // 创建自定义样式的Dialog
        MyLayoutDialog dialog = new MyLayoutDialog(mActivity, R.style.loading_dialog);

        // 为按钮绑定点击事件监听器
        okDeleteBt.setOnClickListener(v -> {
            // The dialog is cancelled before the callback runs, so the callback can open other UI
            // without this dialog on top.
            dialog.cancel();
            onZentariaDialogClick.onResult(true);
        });

        // 为按钮绑定点击事件监听器
        cancleDeleteBt.setOnClickListener(v -> {
            dialog.cancel();

        });

        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        fitWidthToScreen(mActivity, dialog);
        return dialog;
    }
}
