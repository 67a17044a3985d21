// Stand-in for Tencent TBS TbsReaderView (in-app office/PDF renderer of the X5 core): not served on Maven Central and needs the native X5 core; a plain renderer showing the file's name, size and, for text files, its text.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public class TbsReaderView extends ScrollView {

    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    private static final List<String> SUPPORTED = Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx",
            "pdf", "txt", "epub");
    private static final List<String> TEXT = Arrays.asList("txt");
    private static final int MAX_TEXT = 512 * 1024;

    private final ReaderCallback callback;
    private final TextView titleView;
    private final TextView bodyView;
    private String ext;

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
        this.callback = callback;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        titleView.setTextSize(16);
        bodyView = new TextView(context);
        bodyView.setTextSize(14);
        content.addView(titleView);
        content.addView(bodyView);
        addView(content);
    }

    /** True when this renderer can show files of the given extension. */
    public boolean preOpen(String fileExt, boolean isDownload) {
        ext = fileExt == null ? "" : fileExt.toLowerCase();
        return SUPPORTED.contains(ext);
    }

    /** Bundle keys as the X5 reader takes them: "filePath" (the file) and "tempPath" (unused here). */
    public void openFile(Bundle bundle) {
        File file = new File(bundle.getString("filePath", ""));
        if (!file.exists()) {
            titleView.setText(file.getName());
            notifyAction(-1, file.getPath());
            return;
        }
        titleView.setText(file.getName() + "  (" + file.length() + " B)");
        if (TEXT.contains(ext)) {
            try (FileInputStream in = new FileInputStream(file)) {
                byte[] buf = new byte[(int) Math.min(file.length(), MAX_TEXT)];
                int n = 0;
                while (n < buf.length) {
                    int r = in.read(buf, n, buf.length - n);
                    if (r < 0) break;
                    n += r;
                }
                bodyView.setText(new String(buf, 0, n, StandardCharsets.UTF_8));
            } catch (Exception e) {
                bodyView.setText(e.toString());
            }
        } else {
            bodyView.setText(ext.toUpperCase());
        }
        notifyAction(0, file.getPath());
    }

    public void onStop() {
        removeAllViews();
    }

    private void notifyAction(int type, Object args) {
        if (callback != null) callback.onCallBackAction(type, args, null);
    }
}
