/*
 * Drives the preview route with a Bundle carrying fileUrl and waits for PreviewActivity through
 * AppHost.runUntil. The first test writes a plain text file, encrypts it with AESOperatorUtil into
 * FileUtils.juhuiPath, and expects the activity's filePath to name the same file under
 * FileUtils.cachePath, with a TextView holding the original text somewhere in the reader view,
 * located by findText. The second test passes a path that was never created and expects the
 * file_not_exist toast while the activity keeps running.
 */
package com.zentaria.ipebg.meet.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentaria.business.router.ARouterUtils;
import com.zentaria.common.utils.algoithm.AESOperatorUtil;
import com.zentaria.common.utils.files.FileUtils;
import com.zentaria.ipebg.meet.AppHost;
import com.zentaria.ipebg.meet.NullTextToastShadow;
import com.zentaria.ipebg.meet.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** /chat/preview: a document the app keeps encrypted is decrypted into the cache and shown by the reader; a missing one is reported. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToastShadow.class)
public class DocumentPreviewTest {

    /**
     * Each test gets a fresh directory that JUnit deletes afterwards; the encrypted copy under
     * juhuiPath is outside it and is deleted by hand.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void storedDocumentIsDecryptedAndShown() throws Exception {
        AppHost host = new AppHost();
        Application app = host.app;
        File plain = folder.newFile("會議紀要.txt");
        Files.write(plain.toPath(), "第四季度工作計劃".getBytes(StandardCharsets.UTF_8));
        // kept as the app keeps a received file: encrypted under its name in the app's folder
        File stored = new File(FileUtils.juhuiPath, "會議紀要.txt");
        stored.getParentFile().mkdirs();
        // Only the encrypted file sits where the app keeps files, so the text can reach the reader
        // only by being decrypted.
        AESOperatorUtil.getInstance().encryptFile(plain, stored);

        Bundle bundle = new Bundle();
        bundle.putString("fileUrl", stored.getPath());
        ARouterUtils.navigateWithBundle(app, "/chat/preview", bundle);
        PreviewActivity preview = host.runUntil(PreviewActivity.class, 10000);
        assertNotNull(preview);
        // The expected path keeps the stored file's name and swaps only the folder, so the
        // decrypted copy must be written as cachePath plus the same name.
        assertEquals(new File(FileUtils.cachePath, "會議紀要.txt").getAbsolutePath(), preview.filePath);
        assertTrue(preview.readerView.isShown());
        assertNotNull("the reader shows the document's text", findText(preview.readerView, "第四季度工作計劃"));
        // Runs only when every assertion above passed; a failing run leaves the encrypted file
        // under juhuiPath.
        stored.delete();
    }

    @Test
    public void missingDocumentIsReportedAndTheScreenStays() {
        AppHost host = new AppHost();
        Bundle bundle = new Bundle();
        // The name sits under the temporary root but no file is ever created there, so the path
        // cannot exist.
        bundle.putString("fileUrl", new File(folder.getRoot(), "不存在.docx").getPath());
        ARouterUtils.navigateWithBundle(host.app, "/chat/preview", bundle);
        PreviewActivity preview = host.runUntil(PreviewActivity.class, 10000);
        assertNotNull(preview);
        assertEquals(preview.getString(R.string.file_not_exist), ShadowToast.getTextOfLatestToast());
        // Reporting the missing file must leave the screen open rather than finish it.
        assertFalse(preview.isFinishing());
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the string exactly, or
     * null when no view matches; contentEquals compares against any CharSequence, so styled text
     * matches too.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
