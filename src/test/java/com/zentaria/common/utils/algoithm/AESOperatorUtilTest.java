/*
 * Round-trips a random file through AESOperatorUtil: encryptFile writes a stored copy, then
 * decryptFile and decryptToStream must each give back the original bytes, which holds the file and
 * stream paths to the same format.
 */
package com.zentaria.common.utils.algoithm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AESOperatorUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void receivedFileDecryptsToTheOriginal() throws Exception {
        // larger than one 512 KB buffer, so the stream is read in several blocks
        byte[] original = new byte[700 * 1024 + 3];
        // A fixed seed gives the same bytes on every run; 716 803 bytes are read as 524 288 and
        // then a shorter 192 515.
        new Random(7).nextBytes(original);
        File plain = folder.newFile("photo.jpg");
        Files.write(plain.toPath(), original);
        File stored = new File(folder.getRoot(), "stored.jpg");
        File shown = new File(folder.getRoot(), "shown.jpg");

        AESOperatorUtil aes = AESOperatorUtil.getInstance();
        aes.encryptFile(plain, stored);
        // The stored file must differ from the plain one, so a copy that skipped encryption fails
        // here.
        assertFalse(Arrays.equals(original, Files.readAllBytes(stored.toPath())));

        aes.decryptFile(stored, shown);
        assertArrayEquals(original, Files.readAllBytes(shown.toPath()));

        ByteArrayOutputStream streamed = new ByteArrayOutputStream();
        // decryptToStream takes the stored path and yields plaintext as it is read, here drained
        // in 8 KB chunks.
        try (InputStream in = aes.decryptToStream(stored.getAbsolutePath())) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                streamed.write(buf, 0, n);
            }
        }
        assertArrayEquals(original, streamed.toByteArray());
    }
}
