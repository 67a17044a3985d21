/*
 * Opens the media pager route on one encrypted image and checks what the page does for each
 * sender. setUp grants storage access, stores the username preference, renders a 37 by 23 red PNG
 * and encrypts it into the temporary folder. open wraps that file in a MsgBean and MediaEntry,
 * navigates, and returns the single MMPreViewFragment from the pager's adapter. Success means the
 * photo view's tag becomes the stored path and a drawable appears. Refusal means the unaccessimage
 * toast is shown and the tag stays null; waitFor polls by advancing the host.
 */
package com.zentaria.ipebg.meet.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.business.bean.MediaEntry;
import com.zentaria.business.bean.MsgBean;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.common.utils.algoithm.AESOperatorUtil;
import com.zentaria.ipebg.meet.AppHost;
import com.zentaria.ipebg.meet.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** /chat/mmpreview: a received photo is checked with the backend, decrypted and shown in the pager. */
@RunWith(RobolectricTestRunner.class)
public class MediaPagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit creates a new test instance for each test, so each test runs on its own AppHost.
     */
    private final AppHost host = new AppHost();
    private Application app;
    private File stored;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        host.grantAll(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PreferencesUtils.putStringPref(app, "username", "F1000002");
        Bitmap bitmap = Bitmap.createBitmap(37, 23, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File plain = folder.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(plain)) {
            // PNG is lossless, so the quality value of 100 has no effect; the image only has to be
            // a valid file that can be decoded.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        stored = new File(folder.getRoot(), "stored_photo.png");
        // Only the encrypted file is handed to the pager, so a drawable can appear only after
        // decryption.
        AESOperatorUtil.getInstance().encryptFile(plain, stored);
    }

    private MMPreViewFragment open(String sender) {
        MsgBean msg = new MsgBean();
        // nanoTime gives each opened message a distinct id.
        msg.setMsgId("m-" + System.nanoTime());
        // The account number is lowercased and given the chat domain to form the sender JID, so
        // "F1000001" and "F1000003" become two different senders.
        msg.setFromUser(sender.toLowerCase() + "@openfire.main.server");
        // 0 marks a received message, matching the isComing values that XmppServiceTest checks for
        // received and sent chat messages.
        msg.setIsComing(0);
        msg.setFilePath(stored.getPath());
        MediaEntry entry = new MediaEntry();
        entry.setType(0);
        entry.setMediaLocalPath(stored.getPath());
        entry.setMsgBean(msg);
        ArrayList<MediaEntry> entries = new ArrayList<>();
        entries.add(entry);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("entries", entries);
        bundle.putString("fromUser", msg.getFromUser());
        // Index 0 selects the only entry in the list.
        bundle.putInt("current", 0);
        ARouterUtils.navigateWithBundle(app, "/chat/mmpreview", bundle);
        MMPreviewActivity pager = host.runUntil(MMPreviewActivity.class, 10000);
        assertNotNull(pager);
        // The adapter must hold exactly one page because exactly one entry was passed; its
        // fragments list is then read directly.
        MMPagerAdapter adapter = (MMPagerAdapter) ((androidx.viewpager.widget.ViewPager) pager.findViewById(R.id.viewPager)).getAdapter();
        assertEquals(1, adapter.getCount());
        return adapter.fragments.get(0);
    }

    @Test
    public void receivedImageOpensInThePager() {
        MMPreViewFragment page = open("F1000001");
        assertTrue("access granted by the backend, then decrypted",
                waitFor(() -> stored.getPath().equals(page.photoView.getTag()), 15000));
        // Runs the host another 500 ms so the image can still reach the view after the tag is set.
        host.run(500);
        assertNotNull(page.photoView.getDrawable());
    }

    @Test
    public void refusedSenderShowsThePlaceholder() {
        MMPreViewFragment page = open("F1000003");
        String refused = app.getString(R.string.unaccessimage);
        assertTrue(waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()), 15000));
        // A null tag shows that no image was bound after the refusal.
        assertNull(page.photoView.getTag());
    }

    /**
     * Advances the host 100 ms per round until the condition holds or the time runs out. The
     * condition is checked one last time on return, so a change during the final round still
     * counts.
     */
    private boolean waitFor(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            host.run(100);
        }
        return done.getAsBoolean();
    }
}
