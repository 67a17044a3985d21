/*
 * Checks that PDFActivity asks for storage access before doing anything, then hands the file to
 * the mupdf DocumentActivity. Both permissions are denied first, a small three-page PDF is
 * written, and the activity is built with its path in fileUrl. The only intent started at that
 * point must be the permission request. After the grant, onRequestPermissionsResult is called
 * directly. The next intent must target DocumentActivity with the file's URI, PDFActivity must be
 * finishing, and the viewer's first content child must show the name, byte size and page count.
 */
package com.zentaria.ipebg.meet.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.artifex.mupdf.viewer.DocumentActivity;
import com.zentaria.ipebg.meet.AppHost;
import com.zentaria.ipebg.meet.NullTextToastShadow;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/** /chat/pdf asks for storage first; once granted, the PDF goes to the viewer, which shows its name, size and pages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToastShadow.class)
public class PdfAfterGrantTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pdfOpensAfterTheStoragePermissionIsGranted() throws Exception {
        // Only the application is used from the host.
        Application app = new AppHost().app;
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File pdf = folder.newFile("報告.pdf");
        // The page tree lists three Kids with /Count 3, which gives the "3 pages" the viewer must
        // show at the end.
        Files.write(pdf.toPath(), ("%PDF-1.4\n1 0 obj <</Type /Catalog /Pages 2 0 R>> endobj\n"
                + "2 0 obj <</Type /Pages /Kids [3 0 R 4 0 R 5 0 R] /Count 3>> endobj\n"
                + "3 0 obj <</Type /Page /Parent 2 0 R>> endobj\n4 0 obj <</Type/Page /Parent 2 0 R>> endobj\n"
                + "5 0 obj <</Type /Page /Parent 2 0 R>> endobj\ntrailer <</Root 1 0 R>>\n%%EOF\n").getBytes());

        Intent intent = new Intent(app, PDFActivity.class).putExtra("fileUrl", pdf.getPath());
        PDFActivity screen = Robolectric.buildActivity(PDFActivity.class, intent).setup().get();
        // getNextStartedActivity removes the intent it returns, so the second call sees only what
        // was started after the request.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).getNextStartedActivity().getAction());
        assertEquals("nothing opens before the grant", null, shadowOf(screen).getNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result is delivered by hand with both permissions granted, in the same order as they
        // were requested.
        screen.onRequestPermissionsResult(1,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertNotNull("the viewer starts after the grant", viewer);
        assertEquals(DocumentActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives a file URI built from the same path that was passed in fileUrl.
        assertEquals(Uri.fromFile(pdf), viewer.getData());
        // PDFActivity finishes once it has handed the file over.
        assertTrue(screen.isFinishing());

        // The intent that PDFActivity started is used as is to build the viewer.
        DocumentActivity shown = Robolectric.buildActivity(DocumentActivity.class, viewer).setup().get();
        TextView info = (TextView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        // The size line comes from the file's actual length, so the expected text follows whatever
        // bytes were written, followed by " B".
        assertEquals("報告.pdf\n" + pdf.length() + " B\n3 pages", info.getText().toString());
    }
}
