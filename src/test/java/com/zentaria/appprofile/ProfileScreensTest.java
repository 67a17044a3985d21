/*
 * Opens profile screens through their ARouter routes under Robolectric and checks what each one
 * shows or saves against the backend's HTTP answers. setUp writes only the username preferences,
 * and no HTTP login or chat service is started. Data that a test needs first, such as a signed
 * protocol, a group or an uploaded file, is created directly with post or upload, and results are
 * read back the same way. waitFor runs the AppHost looper in 100 ms slices, so callbacks reach the
 * test thread.
 */
package com.zentaria.appprofile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ljx.view.FontResizeView;
import com.zentaria.appprofile.protocoldetail.ProtocolDetailActivity;
import com.zentaria.baselib.SPUtils;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.http.ZentariaHttpClient;
import com.zentaria.ipebg.meet.AppHost;
import com.zentaria.ipebg.meet.NullTextToastShadow;
import com.zentaria.meeting.MeetingRoomActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * The profile screens that talk to the backend only, opened by their routes as the app opens them,
 * against the backend stand-in (scripts/servers.sh start). Signed in as F1000001.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToastShadow.class)
public class ProfileScreensTest {

    /**
     * Base for the direct backend calls made by post and upload; the screens themselves go through
     * the app's own client.
     */
    private static final String API = "http://127.0.0.1:7070/api/";
    private AppHost host;

    @After
    public void tearDown() {
        host.close();
    }

    @Before
    public void setUp() {
        // The username preferences are the only sign-in state these tests set.
        host = new AppHost();
        PreferencesUtils.putStringPref(host.app, "username", "F1000001");
        PreferencesUtils.putStringPref(host.app, "userName", "陳志明");
    }

    /**
     * Routes the navigation and lets the host run up to 10 s until an activity of the given class
     * is reported. A miss fails with the class and the route.
     */
    private <T extends Activity> T open(String path, Bundle extras, Class<T> screen) {
        ARouterUtils.navigateWithBundle(host.app, path, extras);
        T activity = host.runUntil(screen, 10000);
        assertNotNull("no " + screen.getSimpleName() + " for " + path, activity);
        return activity;
    }

    /**
     * The tag extra chooses which profile screen the shared ContentActivity shows. It changes the
     * caller's bundle.
     */
    private ContentActivity openTag(String tag, Bundle extras) {
        extras.putString("tag", tag);
        return open("/profile/settings", extras, ContentActivity.class);
    }

    /**
     * Same polling as the chat tests: 100 ms host slices, a final check, and false on timeout.
     */
    private boolean waitFor(java.util.function.BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            host.run(100);
        }
        return done.getAsBoolean();
    }

    private static String post(String path, String form) throws Exception {
        // The body is read as one token through the \A delimiter, and an empty body yields an
        // empty string. An error status makes getInputStream throw.
        HttpURLConnection c = (HttpURLConnection) new URL(API + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream os = c.getOutputStream()) {
            os.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream is = c.getInputStream(); Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    @Test
    public void signedProtocolOpensTheServersText() throws Exception {
        // The protocol is signed directly on the backend, so the list has a row to show.
        post("pac/signProtocol", "username=F1000001&pid=p1&sysCode=juhui&device=android");
        ContentActivity list = openTag("protocolList", new Bundle());
        RecyclerView rv = list.findViewById(R.id.rv_protocol_list);
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() > 0, 10000));
        // Gives the RecyclerView time to lay out, because findViewByPosition returns null for rows
        // that are not yet laid out.
        host.run(200);
        View row = rv.getLayoutManager().findViewByPosition(0);
        assertEquals("隱私權政策", ((TextView) row.findViewById(R.id.tv_protocol_name)).getText().toString());
        row.performClick();
        ProtocolDetailActivity detail = host.runUntil(ProtocolDetailActivity.class, 10000);
        assertNotNull(detail);
        TextView text = detail.findViewById(R.id.tv_protocol_detail);
        assertTrue(waitFor(() -> text.getText().toString().contains("本應用僅為提供通訊服務"), 10000));
        assertEquals("隱私權政策", detail.toolbar_title.getText().toString());
    }

    @Test
    public void aboutShowsVersionAndUpdateCheckAnswers() {
        ContentActivity about = openTag("aboutMe", new Bundle());
        assertEquals("1.0.0", ((TextView) about.findViewById(R.id.fragment_bout_version)).getText().toString());
        // The update check answers with an alert dialog, and its message must be the
        // download_update_no string.
        about.findViewById(R.id.updateLayout).performClick();
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestDialog() != null, 10000));
        assertEquals(about.getString(R.string.download_update_no),
                org.robolectric.Shadows.shadowOf((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void ownProfileShowsAndSavesThePhone() throws Exception {
        ContentActivity info = openTag("userInfo", new Bundle());
        TextView phone = info.findViewById(R.id.fragmentUserPhoneTextView);
        // The phone number is loaded from the backend, and the wait ends on its known prefix.
        assertTrue(waitFor(() -> phone.getText().toString().startsWith("0912-"), 10000));
        info.findViewById(R.id.fragmentUserInfoPhoneLayout).performClick();
        assertTrue(waitFor(() -> host.activity() != info, 10000));
        ContentActivity edit = (ContentActivity) host.activity();
        assertEquals(edit.getString(R.string.modify_phone), edit.toolbar_title.getText().toString());
        // A clock-based suffix, for example 1700001234567 mod 1000000 = 234567, giving
        // 0912-234567, makes the saved number new on every run.
        String number = "0912-" + (System.currentTimeMillis() % 1000000);
        ((EditText) edit.findViewById(R.id.fragment_changeRemark_nickName)).setText(number);
        edit.right.performClick();
        assertTrue(waitFor(edit::isFinishing, 10000));
        // The saved number must reach both the backend's user info and the locally cached contacts
        // preference keyed by the lower-case user.
        assertTrue(post("plugins/notification_service/getUserInfos", "usernames=f1000001").contains(number));
        assertEquals(number, PreferencesUtils.getStringPref(host.app, "userName:f1000001:contacts"));
    }

    @Test
    public void renameGroupReachesTheBackend() throws Exception {
        String created = post("plugins/ssoLogin/group", "action=createGroup&owner=F1000001&groupName=old");
        // The group id is taken from the msg field of the raw JSON answer. Without that field,
        // replaceAll leaves the whole text unchanged.
        String groupId = created.replaceAll(".*\"msg\":\"([^\"]+)\".*", "$1");
        Bundle extras = new Bundle();
        extras.putString("groupId", groupId);
        extras.putString("groupName", "old");
        ContentActivity rename = openTag("chatGroupName", extras);
        ((EditText) rename.findViewById(R.id.group_name)).setText("新群名");
        rename.findViewById(R.id.but_add).performClick();
        assertTrue(waitFor(rename::isFinishing, 10000));
        // The rename screen returns RESULT_OK and hands the new name back under modifyGroupName.
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(rename).getResultCode());
        assertEquals("新群名", org.robolectric.Shadows.shadowOf(rename).getResultIntent().getStringExtra("modifyGroupName"));
        assertTrue(post("plugins/ssoLogin/group", "action=getGroupInfo&groupId=" + groupId).contains("新群名"));
    }

    @Test
    public void meetingJoinOpensTheRoomOnAFreeServer() {
        // With MEETING_APPLY set to "true", the apply entry must be visible, as checked below.
        PreferencesUtils.putStringPref(host.app, "MEETING_APPLY", "true");
        ContentActivity video = openTag("roomMeeting", new Bundle());
        com.zentaria.appprofile.video.VideoRoomFragment fragment = (com.zentaria.appprofile.video.VideoRoomFragment)
                video.getSupportFragmentManager().findFragmentById(R.id.meContentFrameLayout);
        // serverList filling up shows that the server list has arrived, which is allowed up to 15
        // s.
        assertTrue(waitFor(() -> !fragment.serverList.isEmpty(), 15000));
        assertEquals(View.VISIBLE, video.findViewById(R.id.fragment_videoroom_apply).getVisibility());
        ((EditText) video.findViewById(R.id.fragment_videoroom_num)).setText("800001");
        ((EditText) video.findViewById(R.id.fragment_videoroom_pwd)).setText("1234");
        ((EditText) video.findViewById(R.id.fragmentVideoRoomName)).setText("志明");
        video.findViewById(R.id.fragment_videoroom_join).performClick();
        MeetingRoomActivity room = host.runUntil(MeetingRoomActivity.class, 10000);
        assertNotNull(room);
        Bundle handed = room.getIntent().getExtras();
        assertEquals("800001", handed.getString("roomId"));
        assertEquals("127.0.0.1", handed.getString("roomIP"));
        // the app's network probe decides the area: 内网會議 serves on 4443, 外网會議 on 4444
        boolean inner = SPUtils.getInstance(host.app).getInt("innerNet", ZentariaHttpClient.NetWorkType.INNER_NET.ordinal())
                == ZentariaHttpClient.NetWorkType.INNER_NET.ordinal();
        // innerNet defaults to the inner ordinal when it is unset, so a run without a probe result
        // expects port 4443.
        assertEquals(inner ? 4443 : 4444, handed.getInt("roomIPPort"));
        assertEquals("志明", handed.getString("nickName"));
    }

    @Test
    public void chatTextSizeIsSavedOnConfirm() {
        TextSizeActivity screen = open("/profile/textSize", new Bundle(), TextSizeActivity.class);
        ((FontResizeView) screen.findViewById(R.id.font_resize_view)).setProgress(4);
        // Dividing the pixel size by scaledDensity turns it back into sp. Progress 4 must give 20
        // sp within 0.01.
        assertEquals(20f, ((TextView) screen.findViewById(R.id.act_textsize_tv1)).getTextSize()
                / screen.getResources().getDisplayMetrics().scaledDensity, 0.01f);
        screen.findViewById(R.id.act_textsize_ok).performClick();
        // The size is saved as the float's string form, so 20f is stored as "20.0".
        assertEquals("20.0", SPUtils.getInstance(host.app).getString("PHONE_TEXTSIZE", ""));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fullScreenFileIsDownloadedAndOpenedByItsType() throws Exception {
        byte[] text = "第三季會議紀要".getBytes(StandardCharsets.UTF_8);
        // The file is placed on the backend as sent by F1000002 to this user, matching the
        // isComing value of "1" below.
        String record = upload("會議紀要.txt", text, "F1000002", "f1000001@openfire.main.server");
        Bundle extras = new Bundle();
        extras.putString("type", "file");
        extras.putString("isComing", "1");
        extras.putString("msgId", "m-fullscreen");
        // The content extra is the #30# marker followed by the upload's record JSON.
        extras.putString("content", "#30#" + record);
        ContentActivity screen = openTag("fullScreen", extras);
        assertEquals("會議紀要.txt", ((TextView) screen.findViewById(R.id.fragmentFullScreenMsgFileNameTextView)).getText().toString());
        screen.findViewById(R.id.fragmentFullScreenMsgFileButton).performClick();
        com.zentaria.ipebg.meet.preview.PreviewActivity preview =
                host.runUntil(com.zentaria.ipebg.meet.preview.PreviewActivity.class, 15000);
        assertNotNull(preview);
        String path = preview.getIntent().getStringExtra("fileUrl");
        assertTrue(path, path.endsWith("會議紀要.txt"));
        // The preview receives a local path whose bytes must match the upload exactly. Handing
        // over to the preview also finishes the full-screen view.
        assertArrayEquals(text, java.nio.file.Files.readAllBytes(new java.io.File(path).toPath()));
        assertTrue(screen.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void myQrCardDecodesToTheAddFriendCode() throws Exception {
        ContentActivity card = openTag("qrCode", new Bundle());
        ImageView qr = card.findViewById(R.id.fragment_myqrcode_iv);
        // The code image appears later, and the wait ends once the ImageView holds a bitmap.
        assertTrue(waitFor(() -> qr.getDrawable() instanceof BitmapDrawable, 10000));
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // The pixels go to ZXing's luminance source and hybrid binarizer. decode throws if no code
        // is found, which fails the test.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // The decoded text must be JSON carrying this user's JID and the add-friend type.
        JsonObject code = com.google.gson.JsonParser.parseString(text).getAsJsonObject();
        assertEquals("f1000001@openfire.main.server", code.get("userId").getAsString());
        assertEquals("scan_addFriend", code.get("type").getAsString());
    }

    /** A file sent from one user to another, as the chat's upload leaves it on the backend; its record as JSON. */
    private static String upload(String name, byte[] data, String from, String to) throws Exception {
        // nanoTime makes the boundary differ on each call.
        String boundary = "----profile" + System.nanoTime();
        HttpURLConnection c = (HttpURLConnection) new URL(API + "fileTransfer/transferFileToFriend").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream os = c.getOutputStream()) {
            StringBuilder head = new StringBuilder();
            // Four plain form fields come first, each as its own part. They are followed by the
            // file part with its file name and octet-stream type, the raw bytes, and the closing
            // boundary with two trailing dashes.
            String[][] fields = {{"fileName", name}, {"fromUserName", from}, {"toUserName", to}, {"whichClient", "Android"}};
            for (String[] field : fields) {
                head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(field[0])
                        .append("\"\r\n\r\n").append(field[1]).append("\r\n");
            }
            head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"multipartFile\"; filename=\"")
                    .append(name).append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            os.write(head.toString().getBytes(StandardCharsets.UTF_8));
            os.write(data);
            os.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream is = c.getInputStream(); Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A")) {
            // Only data.record from the answer is kept, turned back into JSON text for the
            // screen's content extra.
            return com.google.gson.JsonParser.parseString(s.next()).getAsJsonObject()
                    .getAsJsonObject("data").getAsJsonObject("record").toString();
        }
    }
}
