/*
 * Robolectric tests that drive the news module's screens inside an AppHost: the QR login scan,
 * chat and group settings, camera capture, audio playback and friend search. Each test checks the
 * result on screen and through form POSTs to a local HTTP API on port 7070. setUp builds a fresh
 * host before each test, initialises ARouter on its application, grants camera, audio and storage
 * permissions, and stores the lower-cased user number as the username preference; tearDown closes
 * the host. Tests poll with waitFor, which runs the host in 100 ms steps until a condition holds
 * or a wall-clock deadline passes. The post helper sets up backend state, reads it back, and
 * undoes it in finally blocks.
 */
package com.zentaria.appnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zentaria.appnews.add.AddFriendActivity;
import com.zentaria.appnews.camera.TakePhotoActivity;
import com.zentaria.appnews.chat.ChatSettingsActivity;
import com.zentaria.appnews.music.MusicPlayerActivity;
import com.zentaria.appnews.chat.group.ChatGroupSettingActivity;
import com.zentaria.appnews.qr.ScanQRCodeActivity;
import com.zentaria.appnews.qr.ScanQrConfirmActivity;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.camera.JCameraView;
import com.zentaria.common.utils.algoithm.AESOperatorUtil;
import com.zentaria.common.utils.files.FileUtils;
import com.zentaria.ipebg.meet.AppHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** News screens that talk to the backend stand-in only: QR scan and login confirm, chat settings, camera. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsScreensTest {

    /**
     * Employee number used for backend logins. It is lower-cased wherever a userNo field or a
     * preference key is built, and kept upper-case for empNo, owner and group account fields.
     */
    private static final String USER = "F1000001";
    /**
     * XMPP domain appended to user numbers to form bare JIDs, and appended after 'conference.' to
     * form group room addresses.
     */
    private static final String DOMAIN = "openfire.main.server";

    /**
     * A new host is created in setUp and closed in tearDown, so no screen or preference state
     * carries from one test to the next through this field.
     */
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        // ARouter is initialised on the host's application so that path navigation, such as
        // '/news/friend' in the add-friend test, can resolve.
        ARouter.init(host.app);
        // Granted up front, so screens that open the camera, record audio or touch storage do not
        // stop at a runtime permission prompt.
        host.grantAll(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Stored lower-cased, which matches the keys the tests later read, such as
        // 'isMuteMsg:f1000001' and 'isChatTopMsg:f1000001'.
        PreferencesUtils.putStringPref(host.app, "username", USER.toLowerCase());
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void scannedLoginCodeIsConfirmedOnTheBackend() throws Exception {
        // Logs the user in on the backend before the scan. The password is sent as md5's 32-digit
        // hex digest.
        post("plugins/ssoLogin/login", "empNo=" + USER + "&pwd=" + md5("Zt#1001") + "&token=t&device=Smack&ip=127.0.0.1&sysCode=Smack");
        String uuid = UUID.randomUUID().toString();
        // The code is stamped with the current time, so it counts as fresh;
        // expiredLoginCodeIsRefused uses a time 120 000 ms old instead.
        String code = loginCode(uuid, System.currentTimeMillis());

        ScanQRCodeActivity scanner = (ScanQRCodeActivity) host.launch(ScanQRCodeActivity.class);
        SurfaceView surface = scanner.findViewById(R.id.surfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Robolectric's fake holder never creates a surface on its own, so each registered
        // callback is told that one was created; the next assertion expects the scanner to have
        // opened its camera in response.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera camera = scanner.captureHelper.camera;
        assertNotNull("the scanner opens the camera", camera);
        // The frame is built at the preview size the camera reports, because the NV21 buffer
        // length and layout depend on width and height.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Hands one preview frame that holds the code to the scanner's preview callback, as a real
        // camera would.
        shadowOf(camera).invokePreviewCallback(frame(code, size.width, size.height));

        // Gives decoding up to 5 s to start the confirm screen.
        ScanQrConfirmActivity confirm = host.runUntil(ScanQrConfirmActivity.class, 5000);
        assertNotNull("a login code opens the confirm screen", confirm);
        confirm.findViewById(R.id.newsConfirmLogin).performClick();
        // Waits up to 15 s for the confirm screen to finish after the click, then checks that the
        // success toast is the latest one.
        assertTrue(waitFor(confirm::isFinishing, 15000));
        assertEquals(confirm.getString(R.string.scan_auth_ok), ShadowToast.getTextOfLatestToast());
        // Querying the same uuid again must report it as already used ('二維碼已使用'), which shows that
        // the confirmation reached the backend.
        assertTrue("the backend took the login", post("plugins/ssoLogin/qrCode", "userNo=" + USER.toLowerCase() + "&uuid=" + uuid).contains("二維碼已使用"));
    }

    @Test
    public void expiredLoginCodeIsRefused() throws Exception {
        ScanQRCodeActivity scanner = (ScanQRCodeActivity) host.launch(ScanQRCodeActivity.class);
        // Feeds a code 120 000 ms old straight to the presenter, skipping the camera; the second
        // argument is null.
        scanner.getPresenter().handleScanResult(loginCode(UUID.randomUUID().toString(), System.currentTimeMillis() - 120_000), null);
        // Runs the host for 200 ms so that the toast is posted before it is read.
        host.run(200);
        assertEquals(scanner.getString(R.string.qr_expire), ShadowToast.getTextOfLatestToast());
        // No confirm screen opens: the scanner is still the current activity.
        assertTrue(host.activity() instanceof ScanQRCodeActivity);
    }

    @Test
    public void loginCodeInAReceivedImageIsRead() throws Exception {
        // received files are stored AES-encrypted under the app's own folder
        File plain = new File(host.app.getFilesDir(), "qr.png");
        // The encoded QR matrix is drawn pixel by pixel into a 400×400 bitmap, black where a
        // module is set and white elsewhere, then saved as PNG.
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        BitMatrix matrix = new QRCodeWriter().encode(loginCode(UUID.randomUUID().toString(), System.currentTimeMillis()), BarcodeFormat.QR_CODE, 400, 400);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        try (OutputStream out = new FileOutputStream(plain)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The encrypted copy goes into a JUHUI folder under the files directory. The plain PNG
        // serves only as the input to encryptFile.
        File received = new File(host.app.getFilesDir(), "JUHUI/received_qr.png");
        received.getParentFile().mkdirs();
        AESOperatorUtil.getInstance().encryptFile(plain, received);

        ScanQRCodeActivity scanner = (ScanQRCodeActivity) host.launch(ScanQRCodeActivity.class);
        // Passes the encrypted file's path. The assertion below passes only if the presenter
        // decrypts the file before reading the code.
        scanner.getPresenter().decodeQrImage(received.getAbsolutePath());
        assertNotNull("the decrypted code opens the confirm screen", host.runUntil(ScanQrConfirmActivity.class, 10000));
    }

    @Test
    public void mutingAPeerLeavesALongerNamedEntryAlone() throws Exception {
        // The peer's bare JID, in the form the settings screen receives as 'from'.
        String peer = "f1000002@" + DOMAIN;
        // This user's mute list, kept as JIDs each followed by ';'.
        String key = "isMuteMsg:" + USER.toLowerCase();
        // Seeds an entry that ends with the peer's JID but is longer ('x' + peer), so a plain
        // substring test would find the peer inside it.
        PreferencesUtils.putStringPref(host.app, key, "xf1000002@" + DOMAIN + ";");
        Activity settings = startWith(new Intent(host.app, ChatSettingsActivity.class).putExtra("from", peer));
        Switch mute = settings.findViewById(R.id.personalMuteNotification);
        try {
            // The switch must start off even though the peer's JID appears inside the seeded
            // entry.
            assertFalse("another user's entry does not mute this peer", mute.isChecked());
            mute.setChecked(true);
            // Turning mute on appends 'peer;' after the existing entry and leaves that entry
            // intact.
            assertTrue(waitFor(() -> PreferencesUtils.getStringPref(host.app, key).equals("xf1000002@" + DOMAIN + ";" + peer + ";"), 15000));
            mute.setChecked(false);
            // Turning mute off must remove only the peer's own entry, leaving exactly the seeded
            // string.
            assertTrue(waitFor(() -> PreferencesUtils.getStringPref(host.app, key).equals("xf1000002@" + DOMAIN + ";"), 15000));
        } finally {
            // Unmutes the peer on the backend (isUnMute=1) whether or not the assertions passed.
            post("hr/updateMuteInfo", "userNo=" + USER.toLowerCase() + "&empNos=" + peer + "&isUnMute=1&sysCode=juhui");
        }
    }

    @Test
    public void personalMuteAndPinReachTheBackendAndTheLists() throws Exception {
        String peer = "f1000002@" + DOMAIN;
        // Clears any mute and pin left on the backend for this peer before the screen loads its
        // state.
        post("hr/updateMuteInfo", "userNo=" + USER.toLowerCase() + "&empNos=" + peer + "&isUnMute=1&sysCode=juhui");
        post("hr/updateChatTop", "userNo=" + USER.toLowerCase() + "&empNos=" + peer + "&isDelTop=1&sysCode=juhui");
        Intent intent = new Intent(host.app, ChatSettingsActivity.class).putExtra("from", peer);
        Activity settings = startWith(intent);
        try {
            ((Switch) settings.findViewById(R.id.personalMuteNotification)).setChecked(true);
            ((Switch) settings.findViewById(R.id.personalTopNotification)).setChecked(true);
            // Both switches update the local lists; the peer's JID must appear in both the pin
            // list and the mute list within 15 s.
            assertTrue(waitFor(() -> PreferencesUtils.getStringPref(host.app, "isChatTopMsg:" + USER.toLowerCase()).contains(peer)
                    && PreferencesUtils.getStringPref(host.app, "isMuteMsg:" + USER.toLowerCase()).contains(peer), 15000));
            // The backend's settings must now hold values that begin with the peer's JID in both
            // muteInfo and chatTopInfo.
            String remote = post("hr/loadChatSettingsInfo", "userNo=" + USER.toLowerCase());
            assertTrue(remote, remote.contains("\"muteInfo\":\"" + peer));
            assertTrue(remote, remote.contains("\"chatTopInfo\":\"" + peer));

            ((Switch) settings.findViewById(R.id.personalTopNotification)).setChecked(false);
            // Unpinning removes the peer from the local pin list, after which the backend's
            // chatTopInfo must no longer begin with it.
            assertTrue(waitFor(() -> !PreferencesUtils.getStringPref(host.app, "isChatTopMsg:" + USER.toLowerCase()).contains(peer), 15000));
            assertFalse(post("hr/loadChatSettingsInfo", "userNo=" + USER.toLowerCase()).contains("\"chatTopInfo\":\"" + peer));
        } finally {
            // the friend is not left muted: the news tab counts its unread messages
            post("hr/updateMuteInfo", "userNo=" + USER.toLowerCase() + "&empNos=" + peer + "&isUnMute=1&sysCode=juhui");
        }
    }

    @Test
    public void groupSettingsShowTheMembersAndPinTheRoom() throws Exception {
        String created = post("plugins/ssoLogin/group", "action=createGroup&owner=" + USER + "&groupName=" + URLEncoder.encode("新聞群", "UTF-8"));
        // The createGroup reply carries the new id as its "msg" value. The regex keeps only that
        // value and expects it to contain no quote.
        String groupId = created.replaceAll(".*\"msg\":\"([^\"]+)\".*", "$1");
        post("plugins/ssoLogin/group", "action=addAccount&groupId=" + groupId + "&account=F1000002");
        // The room JID, in the form the pin list is expected to store for a group.
        String room = groupId + "@conference." + DOMAIN;
        try {
            ChatGroupSettingActivity settings = (ChatGroupSettingActivity) startWith(
                    new Intent(host.app, ChatGroupSettingActivity.class).putExtra("from", groupId));
            RecyclerView grid = settings.findViewById(R.id.group_peo);
            // Three grid items: the owner, F1000002, and a trailing add cell.
            assertTrue("owner, member and the add cell", waitFor(() -> grid.getAdapter().getItemCount() == 3, 15000));
            assertEquals("新聞群", ((TextView) settings.findViewById(R.id.tv_groupnam)).getText().toString());
            // The dissolve label appears because the test user owns the group.
            assertEquals(settings.getString(R.string.dis_group), ((TextView) settings.findViewById(R.id.but_disperser)).getText().toString());

            ((Switch) settings.findViewById(R.id.fragmentTopNotification)).setChecked(true);
            assertTrue("the pin list holds the room as the session list names it",
                    waitFor(() -> PreferencesUtils.getStringPref(host.app, "isChatTopMsg:" + USER.toLowerCase()).contains(room), 15000));
        } finally {
            // Unpins the room on the backend first, then deletes the group.
            post("hr/updateChatTop", "userNo=" + USER.toLowerCase() + "&empNos=" + room + "&isDelTop=1&sysCode=juhui");
            post("plugins/ssoLogin/group", "action=deleteGroup&owner=" + USER + "&groupId=" + groupId);
        }
    }

    @Test
    public void cameraPhotoComesBackAsAFile() throws Exception {
        Bitmap scene = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        scene.eraseColor(Color.rgb(30, 136, 229));
        // Sets the still image the camera device shows; the finally block calls show(null, null)
        // so later tests see nothing left over.
        JCameraView.CameraDevice.show(scene, null);
        try {
            TakePhotoActivity camera = (TakePhotoActivity) host.launch(TakePhotoActivity.class);
            // The shutter is found by its exact label '拍攝', anywhere in the camera view's tree.
            View shutter = findText(camera.cameraView, "拍攝");
            assertNotNull(shutter);
            shutter.performClick();
            assertTrue(waitFor(camera::isFinishing, 10000));
            // The result intent must set take_photo and give a path to a non-empty .png file.
            Intent result = shadowOf(camera).getResultIntent();
            assertTrue(result.getBooleanExtra("take_photo", false));
            File photo = new File(result.getStringExtra("path"));
            assertTrue(photo.getName().endsWith(".png"));
            assertTrue(photo.length() > 0);
        } finally {
            JCameraView.CameraDevice.show(null, null);
        }
    }

    @Test
    public void receivedAudioFileIsDecryptedAndPlayed() throws Exception {
        File plain = new File(host.app.getFilesDir(), "voice.mp3");
        try (OutputStream out = new FileOutputStream(plain)) {
            // 4096 zero bytes are enough, because Robolectric's media player does not decode the
            // file; its duration comes from the media info registered below.
            out.write(new byte[4096]);
        }
        File received = new File(host.app.getFilesDir(), "JUHUI/voice.mp3");
        received.getParentFile().mkdirs();
        AESOperatorUtil.getInstance().encryptFile(plain, received);
        // The path where the decrypted copy is expected. It keeps the received file's name under
        // FileUtils.cachePath.
        File decoded = new File(FileUtils.cachePath + "voice.mp3");
        // Registers media info for that path: a duration of 65 000 ms and no preparation delay.
        // The duration label formats this as '1:05'.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(decoded.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(65000, 0));

        Activity player = startWith(new Intent(host.app, MusicPlayerActivity.class)
                .putExtra("fileUrl", received.getAbsolutePath()).putExtra("isComing", "0"));
        // imageButton2 becoming visible marks that playback has started.
        assertTrue("playing", waitFor(() -> player.findViewById(R.id.imageButton2).getVisibility() == View.VISIBLE, 10000));
        assertTrue(decoded.exists());
        // Decryption must give back exactly as many bytes as the 4096-byte plain file.
        assertEquals(plain.length(), decoded.length());
        assertEquals(View.GONE, player.findViewById(R.id.imageButton1).getVisibility());
        assertEquals("1:05", ((TextView) player.findViewById(R.id.textView2)).getText().toString());
        // Advances the main looper by 62 s. The position label then reads 1:01 or 1:02, depending
        // on when the last progress update ran.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
        String position = ((TextView) player.findViewById(R.id.textView1)).getText().toString();
        assertTrue(position, position.matches("1:0[12]"));

        // The pause click shows the pausing toast and brings imageButton1 back into view.
        player.findViewById(R.id.imageButton2).performClick();
        assertEquals(player.getString(R.string.pausing_sound), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, player.findViewById(R.id.imageButton1).getVisibility());

        // closing the screen stops the progress updates and frees the player
        MusicPlayerActivity music = (MusicPlayerActivity) player;
        music.finish();
        host.run(300);
        // Once the screen has finished, no progressUpdater callbacks remain queued and the shadow
        // player is in END, the MediaPlayer state after release().
        assertFalse(music.handler.hasCallbacks(music.progressUpdater));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music.mediaPlayer).getState());
    }

    @Test
    public void addFriendSearchFindsUsersBySimplifiedName() throws Exception {
        // Opens the add-friend screen by router path, which needs the ARouter set up in setUp.
        ARouterUtils.navigate(host.app, "/news/friend");
        AddFriendActivity search = host.runUntil(AddFriendActivity.class, 5000);
        assertNotNull(search);
        EditText key = search.findViewById(R.id.act_search_key);
        // A single character is refused with the length hint toast, and no search runs.
        key.setText("陈");
        search.findViewById(R.id.act_search_btn).performClick();
        assertEquals(search.getString(R.string.search_csize_hint), ShadowToast.getTextOfLatestToast());

        // The full name in simplified characters must find exactly one user. That user's row shows
        // the traditional-character name with the number and the department.
        key.setText("陈志明");
        search.findViewById(R.id.act_search_btn).performClick();
        RecyclerView list = search.findViewById(R.id.act_search_list);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 1, 15000));
        host.run(200);
        assertNotNull(findText(list, "陳志明(F1000001)資訊部"));
    }

    /**
     * Starts the screen from the application context, which needs FLAG_ACTIVITY_NEW_TASK, runs the
     * host 300 ms, and returns whatever activity is current at that point.
     */
    private Activity startWith(Intent intent) {
        host.app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.run(300);
        return host.activity();
    }

    /**
     * Builds the JSON that the scanner reads as a web login request: type scan_login, the time as
     * a string of milliseconds, the uuid, and fixed project and IP fields.
     */
    private static String loginCode(String uuid, long time) throws Exception {
        JSONObject code = new JSONObject();
        code.put("type", "scan_login");
        code.put("time", String.valueOf(time));
        code.put("uuid", uuid);
        code.put("projectCode", "WEB");
        code.put("projectName", "網頁版");
        code.put("userIp", "127.0.0.1");
        return code.toString();
    }

    /** A camera preview frame (NV21) showing the code. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // The square code uses the shorter side. For example, a 640×480 preview gets a 480×480
        // code centred at left = 80, top = 0.
        int side = Math.min(width, height);
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds width×height luma bytes followed by half as many interleaved chroma bytes, so
        // a 640×480 frame needs 460 800 bytes.
        byte[] data = new byte[width * height * 3 / 2];
        // Fills the buffer with 255; the loop then writes only the luma plane, setting 0 for dark
        // modules, so the code reads dark on white.
        java.util.Arrays.fill(data, (byte) 255);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                data[(top + y) * width + left + x] = matrix.get(x, y) ? 0 : (byte) 255;
            }
        }
        return data;
    }

    /**
     * Checks the condition and runs the host 100 ms between checks until it holds or the
     * wall-clock deadline passes. The final check decides the result, so a condition that becomes
     * true during the last run still counts.
     */
    private boolean waitFor(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            host.run(100);
        }
        return done.getAsBoolean();
    }

    /**
     * Depth-first search for the first TextView whose text equals the string exactly, Buttons
     * included, or null if there is none.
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

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // BigInteger with signum 1 reads the digest as unsigned, and '%032x' pads with leading
        // zeros so the hex string is always 32 digits.
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static String post(String path, String form) throws Exception {
        // Every backend call goes to the local API root on port 7070 as a form-encoded POST.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:7070/api/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Reads the reply body as UTF-8. HttpURLConnection throws here on an HTTP error status,
        // which fails the calling test.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
