// Stand-in for the MuPDF viewer's DocumentActivity (com.artifex.mupdf:viewer, not on Maven Central; a renderer): a plain screen showing the PDF it is handed, its name, size and page count, read from the file.
package com.artifex.mupdf.viewer;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DocumentActivity extends Activity {

    /** A page object of the file's page tree: "/Type /Page", not "/Pages". */
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView info = new TextView(this);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        info.setPadding(pad, pad, pad, pad);
        setContentView(info);

        Uri uri = getIntent().getData();
        if (uri == null) {
            return;
        }
        info.setText(uri.getLastPathSegment());
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            int pages = 0;
            Matcher matcher = PAGE.matcher(new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1));
            // Page objects inside compressed object streams are not seen, so such a file can show
            // 0 pages.
            while (matcher.find()) {
                pages++;
            }
            info.append("\n" + bytes.size() + " B\n" + pages + (pages == 1 ? " page" : " pages"));
        } catch (Exception e) {
            info.append("\n" + e);
        }
    }
}
