// Stand-in for the MuPDF viewer's DocumentActivity (com.artifex.mupdf:viewer, not on Maven Central): shows the PDF it is handed, page by page, with Android's PdfRenderer.
package com.artifex.mupdf.viewer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class DocumentActivity extends Activity {

    public PdfRenderer renderer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout pages = new LinearLayout(this);
        pages.setOrientation(LinearLayout.VERTICAL);
        pages.setBackgroundColor(Color.LTGRAY);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(pages);
        setContentView(scrollView);

        Uri uri = getIntent().getData();
        TextView title = new TextView(this);
        title.setText(uri == null ? "" : uri.getLastPathSegment());
        pages.addView(title);
        if (uri == null) {
            return;
        }
        try {
            ParcelFileDescriptor fd = getContentResolver().openFileDescriptor(uri, "r");
            renderer = new PdfRenderer(fd);
            int width = getResources().getDisplayMetrics().widthPixels;
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                page.close();
                ImageView imageView = new ImageView(this);
                imageView.setImageBitmap(bitmap);
                imageView.setAdjustViewBounds(true);
                pages.addView(imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
            title.append("\n" + e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        if (renderer != null) {
            renderer.close();
        }
        super.onDestroy();
    }
}
