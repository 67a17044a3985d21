/*
 * Robolectric tests of the chat module, signed in as F1000003. logIn signs in through the app's
 * HTTP client, stores the user's send policy in SPUtils, starts XmppService and waits for its
 * connection to authenticate. It then opens a separate Smack connection as F1000002, whose
 * listener queues every non-empty message from the app user into inbox. Tests drive the real chat,
 * group-settings and add-friend screens and check three places: what the peer receives, what the
 * adapter shows, and the stored history read through the router's LoadChatAction. Uploads are
 * fetched back from the backend's file-transfer API, groups made on the backend are deleted in
 * finally blocks, and tearDown closes the peer before the app's connection and the host.
 */
package com.zentaria.appnews.chat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lqr.imagepicker.ui.ImageGridActivity;
import com.zentaria.appnews.R;
import com.zentaria.baselib.SPUtils;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.business.bean.ChatQueryBean;
import com.zentaria.business.bean.MsgBean;
import androidx.recyclerview.widget.RecyclerView;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.http.ZentariaHttpClient;
import com.zentaria.http.bean.HttpResult;
import com.zentaria.http.interfaces.OnAppResultListener;
import com.zentaria.ipebg.meet.AppHost;
import com.zentaria.ipebg.meet.service.XmppService;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.RosterEntry;
import org.robolectric.shadows.ShadowToast;
import com.zentaria.appnews.add.AddFriendActivity;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The chat screen as the app joins it, logged in as F1000003 (HTTP login, then the chat service),
 * against Prosody and the backend stand-in; a plain Smack client plays F1000002.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatJobsTest {

    private static final String DOMAIN = "openfire.main.server";
    /**
     * The app user's bare JID. The inbox filter matches senders by this prefix, and the upload
     * records must name it as fromUserName.
     */
    private static final String ME = "f1000003@" + DOMAIN;
    /**
     * The peer's bare JID: the chat partner that openChat uses and the fromUser of every history
     * query.
     */
    private static final String PEER = "f1000002@" + DOMAIN;

    private AppHost host;
    /**
     * A second XMPP client acting for F1000002, separate from the app's own XmppService
     * connection.
     */
    private XMPPConnection peer;
    /**
     * Messages from the app user that have a body, in arrival order; tests poll or drain this
     * queue to see what the peer got.
     */
    private BlockingQueue<Message> inbox;

    @Before
    public void logIn() throws Exception {
        host = new AppHost();
        host.grantAll(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The login callback arrives asynchronously, so its result is held in an AtomicReference
        // and polled.
        AtomicReference<HttpResult> login = new AtomicReference<>();
        ZentariaHttpClient.getInstance().getAppClient().login("F1000003", "Zt#1003", "127.0.0.1", "Robolectric",
                new OnAppResultListener<HttpResult>() {
                    @Override
                    public void onSuccess(HttpResult result) {
                        login.set(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error becomes an AssertionError inside the callback; the wait below
                        // fails in any case if no result arrives within 15 s.
                        throw new AssertionError(e);
                    }
                });
        assertTrue(waitFor(() -> login.get() != null, 15000));
        PreferencesUtils.putStringPref(host.app, "username", "F1000003");
        // the user's policy as the main screen stores it
        SPUtils.getInstance().put("PHONE_TEXTALLOW", "true");
        // Policy values are stored as strings: the flags as 'true', and the size as '20'.
        SPUtils.getInstance().put("MAX_FILE_SIZE", "20");
        // Started after the HTTP login and the preferences are in place. The wait then gives the
        // service's connection up to 20 s to authenticate.
        host.app.startService(new Intent(host.app, XmppService.class));
        assertTrue("the chat service logs in", waitFor(() -> {
            XmppService service = host.service(XmppService.class);
            return service != null && service.connection != null && service.connection.isAuthenticated();
        }, 20000));

        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, DOMAIN);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        peer = new XMPPTCPConnection(config);
        peer.connect();
        // The peer's password comes from the users JSON file that xmppPassword reads, and the
        // resource is 'Smack'.
        peer.login("F1000002", xmppPassword("F1000002"), "Smack");
        inbox = new LinkedBlockingQueue<>();
        // Only Message packets reach this listener because of the type filter. It also drops empty
        // bodies and any sender not starting with ME, so any resource of the app user counts.
        peer.addPacketListener(packet -> {
            Message message = (Message) packet;
            if (message.getBody() != null && !message.getBody().isEmpty() && message.getFrom().startsWith(ME)) {
                inbox.add(message);
            }
        }, new PacketTypeFilter(Message.class));
    }

    @After
    public void tearDown() throws Exception {
        // Checks for null because logIn can fail before peer is assigned.
        if (peer != null && peer.isConnected()) {
            peer.disconnect();
        }
        XmppService service = host.service(XmppService.class);
        if (service != null && service.connection != null) {
            // as on leaving the app: this run's connection ends and does not come back
            service.conflictMessage = "test";
            service.connection.disconnect();
        }
        host.close();
    }

    /**
     * Opens a one-to-one chat with the peer, passing its JID and display name, waits up to 5 s for
     * the activity, and then runs 500 ms more so it can load its rows.
     */
    private ChatActivity openChat() {
        Intent intent = new Intent(host.app, ChatActivity.class).putExtra("from", PEER).putExtra("fromName", "林美玲");
        host.app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        ChatActivity chat = host.runUntil(ChatActivity.class, 5000);
        assertNotNull(chat);
        host.run(500);
        return chat;
    }

    @Test
    public void typedTextReachesThePeerAndTheHistory() throws Exception {
        ChatActivity chat = openChat();
        chat.inputEditText.setText("明天開會");
        // The send control must be visible once the input holds text.
        assertEquals(View.VISIBLE, chat.sendTextView.getVisibility());
        chat.sendTextView.performClick();

        // Checks the peer's side first, waiting up to 15 s for the message.
        Message received = inbox.poll(15, TimeUnit.SECONDS);
        assertNotNull(received);
        assertEquals("明天開會", received.getBody());
        // Next, the adapter's last row must show the text. The tests find isComing 1 for messages
        // the user sent, 0 for received ones, and 2 after a recall.
        assertTrue(waitFor(() -> lastMessage(chat) != null && "明天開會".equals(lastMessage(chat).getContent()), 10000));
        assertEquals("", chat.inputEditText.getText().toString());
        List<MsgBean> history = history();
        assertEquals("明天開會", history.get(history.size() - 1).getContent());
        assertEquals(1, history.get(history.size() - 1).getIsComing());
    }

    @Test
    public void sentMessageIsRecalledOnBothSides() throws Exception {
        ChatActivity chat = openChat();
        chat.inputEditText.setText("打錯字了");
        chat.sendTextView.performClick();
        Message sent = inbox.poll(15, TimeUnit.SECONDS);
        assertNotNull(sent);
        assertTrue(waitFor(() -> lastMessage(chat) != null && "打錯字了".equals(lastMessage(chat).getContent()), 10000));

        // Scrolls the last row into view so that the layout manager has a view at that position to
        // long-press.
        int last = chat.chatAdapter.getItemCount() - 1;
        chat.messageListView.scrollToPosition(last);
        host.run(300);
        View bubble = chat.layoutManager.findViewByPosition(last).findViewById(R.id.chatto_content);
        // A long press on the sent bubble opens the popup menu. Recall then asks for confirmation,
        // which the base dialog's right button gives.
        bubble.performLongClick();
        PopupWindow popup = shadowOf(host.app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.pop_chat_news_recall).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(com.zentaria.baselib.R.id._basedialog_rightbutton).performClick();

        Message recall = inbox.poll(15, TimeUnit.SECONDS);
        assertNotNull(recall);
        // The recall travels as '#40#' followed by the packet id of the recalled message.
        assertEquals("#40#" + sent.getPacketID(), recall.getBody());
        // After the recall, both the adapter's last row and the stored last record read isComing
        // 2.
        assertTrue(waitFor(() -> lastMessage(chat).getIsComing() == 2, 10000));
        assertEquals(2, history().get(history().size() - 1).getIsComing());
    }

    @Test
    public void groupChatSendsNoPicturesOrFilesWhateverThePolicy() {
        // Every policy flag that could allow sending is on, and the peer is granted, yet the group
        // room must still refuse both pictures and files.
        SPUtils.getInstance().put("PHONE_PICALLOW", "true");
        SPUtils.getInstance().put("PHONE_FILEALLOW", "true");
        SPUtils.getInstance().put("PHONE_FILEALLOWUSERS", "F1000002:true");
        // The conference address is what makes this chat a group.
        host.app.startActivity(new Intent(host.app, ChatActivity.class).putExtra("from", "g1@conference." + DOMAIN)
                .putExtra("fromName", "專案群").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        ChatActivity chat = host.runUntil(ChatActivity.class, 5000);
        host.run(500);
        // Cleared so that the check in the loop sees only activities the clicks start.
        shadowOf(chat).clearNextStartedActivities();
        // For each option, the choose popup is reopened; the option must show the forbidden toast
        // and start no activity.
        for (int option : new int[]{R.id.tv_pic, R.id.tv_file}) {
            chat.addImageView.performClick();
            chat.chooseFilePop.popupWindow.getContentView().findViewById(option).performClick();
            assertEquals(chat.getString(R.string.file_forbiden), ShadowToast.getTextOfLatestToast());
            assertEquals(null, shadowOf(chat).getNextStartedActivity());
        }
    }

    @Test
    public void anotherUsersGrantGivesThePeerNoFileRights() {
        SPUtils.getInstance().put("PHONE_FILEALLOW", "true");
        // The grant names 'F10000021', which begins with the peer's number. It must not count as a
        // grant for F1000002.
        SPUtils.getInstance().put("PHONE_FILEALLOWUSERS", "F10000021:true");
        assertFalse(openChat().fileAllowed);
    }

    @Test
    public void pickedImageIsUploadedAndAnnounced() throws Exception {
        // A PNG in the public DCIM folder is the one picture the picker is expected to list.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        Bitmap picture = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(67, 160, 71));
        File photo = new File(dcim, "meeting.png");
        try (OutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SPUtils.getInstance().put("PHONE_PICALLOW", "true");
        SPUtils.getInstance().put("PHONE_FILEALLOWUSERS", "F1000002:true");
        ChatActivity chat = openChat();

        chat.addImageView.performClick();
        chat.chooseFilePop.popupWindow.getContentView().findViewById(R.id.tv_pic).performClick();
        ImageGridActivity picker = host.runUntil(ImageGridActivity.class, 5000);
        assertNotNull(picker);
        GridView grid = (GridView) findGrid(picker.getWindow().getDecorView());
        // Two cells: the camera cell at position 0 and the picture at position 1.
        assertEquals("the camera cell and the picture", 2, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        // The intent the chat used to start the picker for a result is kept, so that the picker's
        // result can be delivered against it later.
        Intent pickIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(ImageGridActivity.class.getName(), pickIntent.getComponent().getClassName());
        // The done button is found by its label prefix '完成'.
        findButton(picker.getWindow().getDecorView(), "完成").performClick();
        Intent result = shadowOf(picker).getResultIntent();
        assertNotNull(result);
        // Android resumes the chat before the picker stops; the host here would stop both for a
        // moment, so the looper alone runs while the result is handled.
        shadowOf(chat).receiveResult(pickIntent, Activity.RESULT_OK, result);
        // Runs only the main looper, in 50 ms steps, and polls the inbox for 50 ms each round, for
        // up to 20 s.
        Message announce = null;
        long end = System.currentTimeMillis() + 20000;
        while (announce == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            announce = inbox.poll(50, TimeUnit.MILLISECONDS);
        }
        assertNotNull("the upload is announced to the peer", announce);
        // An announcement has the form '#30#' + JSON record + '#'. substring(4, length - 1) strips
        // both markers before the JSON is parsed.
        assertTrue(announce.getBody(), announce.getBody().startsWith("#30#") && announce.getBody().endsWith("#"));
        JsonObject record = JsonParser.parseString(announce.getBody().substring(4, announce.getBody().length() - 1)).getAsJsonObject();
        assertEquals(ME, record.get("fromUserName").getAsString());
        assertEquals(PEER, record.get("toUserName").getAsString());
        assertTrue(record.get("comment").getAsString().contains("image"));
        // The adapter's last row then becomes a file message.
        assertTrue(waitFor(() -> lastMessage(chat) != null && "msg_type_file".equals(lastMessage(chat).getType()), 10000));
    }

    @Test
    public void pickedVideoIsUploadedWithItsThumbnailAndAnnounced() throws Exception {
        // 4096 random bytes from a fixed seed, so the fetched copy can be compared byte for byte.
        byte[] video = new byte[4096];
        new java.util.Random(11).nextBytes(video);
        JsonObject record = sendPickedFile("review.mp4", video);
        String comment = record.get("comment").getAsString();
        // The record's comment must name the video type and carry a thumbnail upload id.
        assertTrue(comment, comment.contains("video") && comment.contains("videoThumbnailUploadId"));
        assertTrue("the peer gets the video", java.util.Arrays.equals(video, fetch(record.get("transferUploadId").getAsString())));
    }

    @Test
    public void pickedDocumentIsUploadedAndAnnounced() throws Exception {
        // A small PDF-like byte string. The record must class it as 'other' and keep its file
        // name.
        byte[] document = "%PDF-1.4\n會議紀要\n%%EOF\n".getBytes(StandardCharsets.UTF_8);
        JsonObject record = sendPickedFile("minutes.pdf", document);
        assertTrue(record.get("comment").getAsString().contains("other"));
        assertEquals("minutes.pdf", record.get("fileName").getAsString());
        assertTrue("the peer gets the document", java.util.Arrays.equals(document, fetch(record.get("transferUploadId").getAsString())));
    }

    /** Picks the file from the chat's file entry as a file manager hands it back; returns the announced record. */
    private JsonObject sendPickedFile(String name, byte[] bytes) throws Exception {
        // Writes the bytes to public Downloads and allows file sending, with the peer granted,
        // before the chat opens.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        File file = new File(downloads, name);
        Files.write(file.toPath(), bytes);
        SPUtils.getInstance().put("PHONE_FILEALLOW", "true");
        SPUtils.getInstance().put("PHONE_FILEALLOWUSERS", "F1000002:true");
        ChatActivity chat = openChat();
        chat.addImageView.performClick();
        chat.chooseFilePop.popupWindow.getContentView().findViewById(R.id.tv_file).performClick();
        Intent pickIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The file option must start an ACTION_GET_CONTENT pick for a result.
        assertEquals(Intent.ACTION_GET_CONTENT, pickIntent.getAction());
        // Answers that pick straight away with RESULT_OK and a file Uri to the written file.
        shadowOf(chat).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
        // Uses waitFor, so the whole host runs for up to 20 s until the peer has something in its
        // inbox.
        assertTrue("the upload is announced to the peer", waitFor(() -> !inbox.isEmpty(), 20000));
        Message announce = inbox.poll();
        assertTrue(announce.getBody(), announce.getBody().startsWith("#30#") && announce.getBody().endsWith("#"));
        JsonObject record = JsonParser.parseString(announce.getBody().substring(4, announce.getBody().length() - 1)).getAsJsonObject();
        assertEquals(ME, record.get("fromUserName").getAsString());
        assertEquals(PEER, record.get("toUserName").getAsString());
        // The stored history's last entry must be a file message whose content holds the transfer
        // id.
        assertTrue(waitFor(() -> "msg_type_file".equals(history().get(history().size() - 1).getType())
                && history().get(history().size() - 1).getContent().contains(record.get("transferUploadId").getAsString()), 10000));
        return record;
    }

    /** The peer fetches an upload as its client would. */
    private static byte[] fetch(String transferId) throws Exception {
        // Posts the transfer id as a form field to the acceptFileFromFriend endpoint and returns
        // the raw body bytes.
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url("http://127.0.0.1:7070/api/fileTransfer/acceptFileFromFriend")
                .post(new okhttp3.FormBody.Builder().add("transferId", transferId).build())
                .build()).execute()) {
            return response.body().bytes();
        }
    }

    @Test
    public void receivedMessageIsDeletedFromTheLongPressMenu() throws Exception {
        // The peer sends a chat message to the app user's bare JID.
        Message hello = new Message(ME, Message.Type.chat);
        hello.setBody("這條可以刪掉");
        peer.sendPacket(hello);
        // Waits until this message is the only stored record, before the screen opens.
        assertTrue("the message is stored", waitFor(() -> history().size() == 1, 15000));
        ChatActivity chat = openChat();
        assertTrue(waitFor(() -> lastMessage(chat) != null && "這條可以刪掉".equals(lastMessage(chat).getContent()), 5000));
        int last = chat.chatAdapter.getItemCount() - 1;
        chat.messageListView.scrollToPosition(last);
        host.run(300);
        // Received rows use the chatfrom_ view ids. The popup's delete entry removes the row.
        chat.layoutManager.findViewByPosition(last).findViewById(R.id.chatfrom_content).performLongClick();
        shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_chat_news_delete).performClick();

        // Removal from the adapter is checked at once, and removal from stored history is given up
        // to 10 s.
        assertTrue(chat.chatAdapter.getMessages().stream().noneMatch(m -> "這條可以刪掉".equals(m.getContent())));
        assertTrue("gone from the stored history", waitFor(() -> history().isEmpty(), 10000));
    }

    @Test
    public void inviteReachesThePeerAsSubscribeRequest() throws Exception {
        // Collects subscribe presences that the peer receives from the app user.
        BlockingQueue<Presence> requests = new LinkedBlockingQueue<>();
        peer.addPacketListener(packet -> requests.add((Presence) packet), packet -> packet instanceof Presence
                && ((Presence) packet).getType() == Presence.Type.subscribe && packet.getFrom().startsWith(ME));
        ARouterUtils.navigate(host.app, "/news/friend");
        AddFriendActivity add = host.runUntil(AddFriendActivity.class, 5000);
        assertNotNull(add);

        // Choosing oneself and pressing the toolbar action must only show the cannot_add_self
        // toast.
        pick(add, "F1000003");
        add.findViewById(R.id.toolbarRightView).performClick();
        assertEquals(add.getString(R.string.cannot_add_self), ShadowToast.getTextOfLatestToast());

        pick(add, "F1000002");
        add.findViewById(R.id.toolbarRightView).performClick();
        // After the invitation toast appears, the peer must get a subscribe presence addressed to
        // its bare JID within 10 s.
        assertTrue(waitFor(() -> add.getString(R.string.send_invitation).equals(ShadowToast.getTextOfLatestToast()), 10000));
        Presence request = requests.poll(10, TimeUnit.SECONDS);
        assertNotNull("the peer gets the roster subscription request", request);
        assertEquals(PEER, request.getTo().split("/")[0]);
        // A second press with the same pick shows a different toast, one that begins with '已向 '.
        add.findViewById(R.id.toolbarRightView).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("已向 "));
        // the request is declined and the entry dropped, so the next run starts over
        Presence decline = new Presence(Presence.Type.unsubscribed);
        decline.setTo(ME);
        peer.sendPacket(decline);
        XmppService service = host.service(XmppService.class);
        // Removes the roster entry from the app's connection if one was made.
        RosterEntry entry = service.connection.getRoster().getEntry(PEER);
        if (entry != null) {
            service.connection.getRoster().removeEntry(entry);
        }
    }

    private void pick(AddFriendActivity add, String number) {
        // Reset so that toast checks after this pick see only new toasts.
        ShadowToast.reset();
        add.searchInput.setText(number);
        add.findViewById(R.id.act_search_btn).performClick();
        // The search must return exactly one row. The host then runs 200 ms more so the row is
        // laid out before its view is clicked.
        assertTrue(waitFor(() -> add.adapter.getItemCount() == 1, 15000));
        host.run(200);
        RecyclerView list = add.resultList;
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.itemRelativeLayout).performClick();
        // Clicking the row checks it, leaving exactly one selected session.
        assertEquals(1, add.adapter.getCheckedSessions().size());
    }

    @Test
    public void receivedImageIsDownloadedAndOpensInThePager() throws Exception {
        // Receiving files is allowed and the peer is granted.
        SPUtils.getInstance().put("PHONE_FILERECEIVEALLOW", "true");
        SPUtils.getInstance().put("PHONE_FILEALLOWUSERS", "F1000002:true");
        Bitmap picture = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(30, 136, 229));
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // the peer's client uploads the picture to the backend, then announces it
        okhttp3.RequestBody form = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
                .addFormDataPart("fileName", "plan.png")
                .addFormDataPart("fromUserName", PEER)
                .addFormDataPart("toUserName", ME)
                .addFormDataPart("isGroupChat", "false")
                .addFormDataPart("whichClient", "PC")
                .addFormDataPart("imageWidth", "120")
                .addFormDataPart("imageHeight", "80")
                .addFormDataPart("comment", "{fileType:image,imgWidth:120,imgHeight:80}")
                .addFormDataPart("multipartFile", "plan.png", okhttp3.RequestBody.create(png.toByteArray(), okhttp3.MediaType.get("image/png")))
                .build();
        String reply;
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url("http://127.0.0.1:7070/api/fileTransfer/transferFileToFriend").post(form).build()).execute()) {
            reply = response.body().string();
        }
        // The upload reply holds the stored record under data.record. The peer announces that
        // record unchanged.
        JsonObject record = JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("data").getAsJsonObject("record");
        Message announce = new Message(ME, Message.Type.chat);
        // Announced in the same '#30#' + record + '#' form the app sends for its own uploads.
        announce.setBody("#30#" + record + "#");
        peer.sendPacket(announce);

        // Waits until the stored last message is an incoming (isComing 0) file entry that carries
        // the transfer id.
        assertTrue("the file arrives and is downloaded", waitFor(() -> {
            List<MsgBean> history = history();
            MsgBean last = history.isEmpty() ? null : history.get(history.size() - 1);
            return last != null && last.getIsComing() == 0 && "msg_type_file".equals(last.getType())
                    && last.getContent().contains(record.get("transferUploadId").getAsString());
        }, 20000));
        // The download is kept under juhuiPath, named by the record's fileNameGenerated plus
        // '.png'.
        File saved = new File(com.zentaria.common.utils.files.FileUtils.juhuiPath + record.get("fileNameGenerated").getAsString() + ".png");
        assertTrue("kept, encrypted, on the device", saved.exists() && saved.length() > 0);
        ChatActivity chat = openChat();
        assertTrue(waitFor(() -> lastMessage(chat) != null && lastMessage(chat).getIsComing() == 0, 5000));
        int last = chat.chatAdapter.getItemCount() - 1;
        chat.messageListView.scrollToPosition(last);
        host.run(300);
        // Tapping the incoming image must open the preview activity within 5 s.
        chat.layoutManager.findViewByPosition(last).findViewById(R.id.chatfrom_imageView).performClick();
        assertNotNull("the image opens in the pager", host.runUntil(com.zentaria.ipebg.meet.preview.MMPreviewActivity.class, 5000));
    }

    @Test
    public void ownerDissolvesTheGroupFromItsSettings() throws Exception {
        // The app user owns this group and the peer is its member.
        String groupId = createGroup("F1000003", "解散群", "F1000002");
        try {
            Activity settings = openGroupSettings(groupId);
            android.widget.TextView button = settings.findViewById(R.id.but_disperser);
            // Once the group info has loaded, the dissolve label shows and the grid holds three
            // items: the owner, the member and the add tile.
            assertTrue("known as the owner", waitFor(() -> settings.getString(R.string.dis_group).equals(button.getText().toString())
                    && ((RecyclerView) settings.findViewById(R.id.group_peo)).getAdapter().getItemCount() == 3, 15000));
            button.performClick();
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(waitFor(() -> settings.getString(R.string.quit_success).equals(ShadowToast.getTextOfLatestToast()), 15000));
            assertTrue(settings.isFinishing());
            // The group name must no longer appear in the backend's info for this id.
            String info = post("plugins/ssoLogin/group", "action=getGroupInfo&owner=F1000003&groupId=" + groupId);
            assertTrue(info, !info.contains("解散群"));
        } finally {
            // Runs even after the test has dissolved the group itself.
            post("plugins/ssoLogin/group", "action=deleteGroup&owner=F1000003&groupId=" + groupId);
        }
    }

    @Test
    public void ownerRemovesAMemberFromTheGrid() throws Exception {
        String groupId = createGroup("F1000003", "移除群", "F1000002");
        try {
            Activity settings = openGroupSettings(groupId);
            RecyclerView grid = settings.findViewById(R.id.group_peo);
            assertTrue("known as the owner", waitFor(() -> settings.getString(R.string.dis_group).equals(
                    ((android.widget.TextView) settings.findViewById(R.id.but_disperser)).getText().toString())
                    && grid.getAdapter().getItemCount() == 3, 15000));
            // Lets the grid lay out so that position 1 has a view.
            host.run(300);
            // the owner first, then the member, then the add tile
            grid.getLayoutManager().findViewByPosition(1).performLongClick();
            ShadowDialog.getLatestDialog().findViewById(com.zentaria.baselib.R.id._basedialog_rightbutton).performClick();
            assertTrue(waitFor(() -> settings.getString(R.string.remove_success).equals(ShadowToast.getTextOfLatestToast()), 15000));
            // The grid drops to 2 items: the owner and the add tile.
            assertEquals(2, grid.getAdapter().getItemCount());
            String info = post("plugins/ssoLogin/group", "action=getGroupInfo&owner=F1000003&groupId=" + groupId);
            // The backend keeps the group but no longer lists 'f1000002', in lower case.
            assertTrue(info, info.contains("移除群") && !info.contains("f1000002"));
            // the add tile, now second, opens the picker with the owner as the one member left
            host.run(300);
            grid.getLayoutManager().findViewByPosition(1).performClick();
            host.run(500);
            // The picker opened by the add tile is now the current activity; its intent carries
            // the tag and the list of remaining members.
            Intent picker = host.activity().getIntent();
            assertEquals("chatGroupFriends", picker.getStringExtra("tag"));
            assertEquals(1, picker.getStringArrayListExtra("memberInfo").size());
        } finally {
            post("plugins/ssoLogin/group", "action=deleteGroup&owner=F1000003&groupId=" + groupId);
        }
    }

    @Test
    public void memberClearsTheGroupHistoryAndLeaves() throws Exception {
        // Here the peer owns the group and the app user is the member.
        String groupId = createGroup("F1000002", "退出群", "F1000003");
        String room = groupId + "@conference." + DOMAIN;
        try {
            // Sent to the room JID as a chat-type message from the peer's connection.
            Message hello = new Message(room, Message.Type.chat);
            hello.setBody("群裡的消息");
            peer.sendPacket(hello);
            // Group messages are counted straight from the greenDAO message table, by FromUser
            // equal to the room.
            com.ping.greendao.gen.MsgEntityDao messages = com.zentaria.ipebg.meet.ZentariaApplication.getAppInstance().getDaoSession().getMsgEntityDao();
            BooleanSupplier noHistory = () -> messages.queryBuilder().where(com.ping.greendao.gen.MsgEntityDao.Properties.FromUser.eq(room)).count() == 0;
            assertTrue("the group message is stored", waitFor(() -> !noHistory.getAsBoolean(), 15000));

            Activity settings = openGroupSettings(groupId);
            android.widget.TextView button = settings.findViewById(R.id.but_disperser);
            // As a member, the button reads dis_group_quit instead of the dissolve label.
            assertTrue("known as a member", waitFor(() -> settings.getString(R.string.dis_group_quit).equals(button.getText().toString())
                    && ((RecyclerView) settings.findViewById(R.id.group_peo)).getAdapter().getItemCount() == 3, 15000));

            // Clearing asks for confirmation. The records must then be gone and the screen must
            // stay open.
            settings.findViewById(R.id.but_clear).performClick();
            ShadowDialog.getLatestDialog().findViewById(com.zentaria.baselib.R.id._basedialog_rightbutton).performClick();
            assertTrue("the history is cleared", waitFor(noHistory, 10000));
            assertTrue(waitFor(() -> settings.getString(R.string.del_success).equals(ShadowToast.getTextOfLatestToast()), 5000));
            assertTrue(!settings.isFinishing());

            // Quitting uses the same AlertDialog confirmation as dissolving, and then finishes the
            // screen.
            button.performClick();
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(waitFor(() -> settings.getString(R.string.quit_success).equals(ShadowToast.getTextOfLatestToast()), 15000));
            assertTrue(settings.isFinishing());
            String info = post("plugins/ssoLogin/group", "action=getGroupInfo&owner=F1000002&groupId=" + groupId);
            // The group stays on the backend, without the app user.
            assertTrue(info, info.contains("退出群") && !info.contains("f1000003"));
        } finally {
            post("plugins/ssoLogin/group", "action=deleteGroup&owner=F1000002&groupId=" + groupId);
        }
    }

    @Test
    public void pickedStickerIsSentAsItsName() throws Exception {
        ChatActivity chat = openChat();
        chat.faceImageView.performClick();
        assertTrue(chat.emojiPopup.isShowing());
        // the second tab: the Ali stickers
        chat.emojiPopup.tabs[1].performClick();
        host.run(300);
        // Looks for the grid whose first emoji has a first image name starting with 'al_'.
        GridView stickers = stickerGrid(chat.emojiPopup.popupWindow.getContentView(), "al_");
        assertNotNull("the sticker page is shown", stickers);
        // Clicks position 1, using a view the adapter makes for it. The expected image name there
        // is al_12.
        stickers.performItemClick(stickers.getAdapter().getView(1, null, stickers), 1, 1);

        Message received = inbox.poll(15, TimeUnit.SECONDS);
        assertNotNull(received);
        // Stickers are sent as '#03#' followed by the image name.
        assertEquals("#03#al_12", received.getBody());
        assertTrue(waitFor(() -> lastMessage(chat) != null && "#03#al_12".equals(lastMessage(chat).getContent()), 10000));
        int last = chat.chatAdapter.getItemCount() - 1;
        chat.messageListView.scrollToPosition(last);
        host.run(300);
        // The user's own row shows the sticker in chatto_imgbig, with a drawable set.
        android.widget.ImageView shown = chat.layoutManager.findViewByPosition(last).findViewById(R.id.chatto_imgbig);
        assertEquals("shown as a big sticker", View.VISIBLE, shown.getVisibility());
        assertNotNull(shown.getDrawable());
        assertEquals("#03#al_12", history().get(history().size() - 1).getContent());
    }

    @Test
    public void heldVoiceButtonRecordsUploadsAndAnnounces() throws Exception {
        // Voice sending is allowed and the peer is granted.
        SPUtils.getInstance().put("PHONE_VOICEALLOW", "true");
        SPUtils.getInstance().put("PHONE_FILEALLOWUSERS", "F1000002:true");
        ChatActivity chat = openChat();
        // Switches the input bar to voice mode, which shows the hold button.
        chat.audioToggleView.performClick();
        assertEquals("voice mode", View.VISIBLE, chat.audioButton.getVisibility());

        // ACTION_DOWN on the hold button starts recording and gives the panel an audio file.
        chat.audioButton.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(com.zentaria.appnews.view.AudioRecorderPanel.RecordState.RECORDING, chat.audioRecorderPanel.state);
        // Robolectric's MediaRecorder records nothing: the microphone's bytes go to the file it was handed
        byte[] sound = new byte[2048];
        new java.util.Random(7).nextBytes(sound);
        Files.write(chat.audioRecorderPanel.audioFile.toPath(), sound);
        // The button is held for 2100 ms of host running before ACTION_UP ends the recording.
        host.run(2100);
        chat.audioButton.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, 10, 0));

        // the upload is started on the main thread, so the app runs while the peer waits
        assertTrue("the upload is announced to the peer", waitFor(() -> !inbox.isEmpty(), 20000));
        Message announce = inbox.poll();
        assertTrue(announce.getBody(), announce.getBody().startsWith("#30#") && announce.getBody().endsWith("#"));
        JsonObject record = JsonParser.parseString(announce.getBody().substring(4, announce.getBody().length() - 1)).getAsJsonObject();
        String comment = record.get("comment").getAsString();
        // The record's comment must name the voice type and a duration.
        assertTrue(comment, comment.contains("voice") && comment.contains("duration"));
        assertEquals(ME, record.get("fromUserName").getAsString());
        // the peer fetches the recording as its client would
        byte[] fetched;
        // The peer fetches the upload by its transfer id. It must match the 2048 bytes written
        // into the recorder's file.
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url("http://127.0.0.1:7070/api/fileTransfer/acceptFileFromFriend")
                .post(new okhttp3.FormBody.Builder().add("transferId", record.get("transferUploadId").getAsString()).build())
                .build()).execute()) {
            fetched = response.body().bytes();
        }
        assertTrue("the peer gets the recording", java.util.Arrays.equals(sound, fetched));
        // The stored history then ends with a voice message carrying the transfer id.
        assertTrue(waitFor(() -> "msg_type_voice".equals(history().get(history().size() - 1).getType())
                && history().get(history().size() - 1).getContent().contains(record.get("transferUploadId").getAsString()), 10000));
    }

    @Test
    public void failedMessageIsResentFromItsIndicator() throws Exception {
        // stored as the send action stores a message the chat server did not take: its local time as its id
        String time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", java.util.Locale.getDefault()).format(new java.util.Date());
        // A text message in SendMsgBean form, with the app user as sender and the peer as
        // receiver, keyed by that time string.
        com.zentaria.business.bean.SendMsgBean failed = new com.zentaria.business.bean.SendMsgBean();
        failed.json = "下午的會改到三點";
        failed.msgType = "msg_type_text";
        failed.IAccount = ME;
        failed.YOU = PEER;
        failed.time = time;
        com.zentaria.ipebg.meet.ZentariaApplication app = com.zentaria.ipebg.meet.ZentariaApplication.getAppInstance();
        // Stored through the app's data manager for 'f1000003', with the time string as the
        // message id.
        com.zentaria.ipebg.meet.db.manager.FoxDataManagerUtils.getInstance().handleMsg(app, app.getDaoSession(), failed, "f1000003", time);

        ChatActivity chat = openChat();
        // The chat shows the message with a msgId equal to the time string.
        assertTrue(waitFor(() -> lastMessage(chat) != null && time.equals(lastMessage(chat).getMsgId()), 5000));
        int last = chat.chatAdapter.getItemCount() - 1;
        chat.messageListView.scrollToPosition(last);
        host.run(300);
        // A visible indicator marks the row as unsent. Tapping it asks to resend, and the right
        // dialog button confirms.
        View indicator = chat.layoutManager.findViewByPosition(last).findViewById(R.id.chatIndicateImageView);
        assertEquals("marked as not sent", View.VISIBLE, indicator.getVisibility());
        indicator.performClick();
        ShadowDialog.getLatestDialog().findViewById(com.zentaria.baselib.R.id._basedialog_rightbutton).performClick();

        Message received = inbox.poll(15, TimeUnit.SECONDS);
        assertNotNull("the peer gets the resent message", received);
        assertEquals("下午的會改到三點", received.getBody());
        // After the resend, the row's id becomes the server packet id and the indicator turns
        // INVISIBLE. History holds one record under that id, so the time-keyed record is replaced,
        // not duplicated.
        assertTrue(waitFor(() -> received.getPacketID().equals(lastMessage(chat).getMsgId()), 10000));
        host.run(300);
        assertEquals(View.INVISIBLE, chat.layoutManager.findViewByPosition(last).findViewById(R.id.chatIndicateImageView).getVisibility());
        List<MsgBean> history = history();
        assertEquals("stored once, under the server's id", 1, history.size());
        assertEquals(received.getPacketID(), history.get(0).getMsgId());
    }

    @Test
    public void systemNoticeLinkOpensItsPage() throws Exception {
        String admin = "admin@" + DOMAIN;
        String page = "http://127.0.0.1:7070/api/web/notice";
        // A '#41#' notice link. Its query holds the title and subtitle URL-encoded, and both page
        // URLs Base64-encoded and then URL-encoded.
        String link = "#41#notice://news?title=" + java.net.URLEncoder.encode("系統公告", "UTF-8")
                + "&subTitle=" + java.net.URLEncoder.encode("端午節放假安排", "UTF-8")
                + "&innerurl=" + java.net.URLEncoder.encode(java.util.Base64.getEncoder().encodeToString(page.getBytes(StandardCharsets.UTF_8)), "UTF-8")
                + "&outterurl=" + java.net.URLEncoder.encode(java.util.Base64.getEncoder().encodeToString(page.getBytes(StandardCharsets.UTF_8)), "UTF-8");
        // The servers here have no admin account to send notices from: the notice is handed to the
        // app's chat connection as its reader hands it what the server sends
        XmppService service = host.service(XmppService.class);
        // Addressed to the full user of the app's connection, with the sender set to the admin
        // JID.
        Message notice = new Message(service.connection.getUser(), Message.Type.chat);
        notice.setFrom(admin);
        notice.setBody(link);
        // processPacket is looked up on XMPPConnection and setAccessible is called, so the call
        // works whatever its access level.
        java.lang.reflect.Method deliver = XMPPConnection.class.getDeclaredMethod("processPacket", org.jivesoftware.smack.packet.Packet.class);
        deliver.setAccessible(true);
        deliver.invoke(service.connection, notice);

        com.ping.greendao.gen.MsgEntityDao messages = com.zentaria.ipebg.meet.ZentariaApplication.getAppInstance().getDaoSession().getMsgEntityDao();
        // The notice must be stored exactly once under FromUser admin.
        assertTrue("the notice is stored", waitFor(() -> messages.queryBuilder().where(com.ping.greendao.gen.MsgEntityDao.Properties.FromUser.eq(admin)).count() == 1, 10000));
        // opened as the news tab opens a conversation
        android.os.Bundle extras = new android.os.Bundle();
        extras.putString("from", admin);
        extras.putString("fromName", "系統消息");
        // Opens the conversation through the router path '/news/chat', with the JID and name in a
        // bundle.
        ARouterUtils.navigateWithBundle(host.app, "/news/chat", extras);
        ChatActivity chat = host.runUntil(ChatActivity.class, 5000);
        assertNotNull(chat);
        // The single notice is row 0, and its text must begin with the title.
        assertTrue(waitFor(() -> chat.chatAdapter.getItemCount() == 1, 5000));
        host.run(300);
        android.widget.TextView row = chat.layoutManager.findViewByPosition(0).findViewById(R.id.chatfrom_content);
        assertTrue(row.getText().toString(), row.getText().toString().startsWith("系統公告"));
        row.performClick();

        com.zentaria.ipebg.meet.web.ZentariaWebViewActivity web = host.runUntil(com.zentaria.ipebg.meet.web.ZentariaWebViewActivity.class, 10000);
        assertNotNull("the link opens the in-app browser", web);
        assertEquals("系統公告", ((android.widget.TextView) web.findViewById(com.zentaria.ipebg.meet.R.id.act_web_titleName)).getText().toString());
        // The web screen's title is the decoded title, and its WebView must load the decoded page
        // URL.
        assertTrue(waitFor(() -> page.equals(shadowOf(web.webview).getLastLoadedUrl()), 10000));
    }

    /**
     * Depth-first search for the first non-empty GridView whose first item, cast to Emoji, has a
     * first image name starting with the prefix.
     */
    private static GridView stickerGrid(View view, String prefix) {
        if (view instanceof GridView && ((GridView) view).getAdapter().getCount() > 0
                && ((com.zentaria.emoji.emoji.Emoji) ((GridView) view).getAdapter().getItem(0)).getImageNames().get(0).startsWith(prefix)) {
            return (GridView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                GridView found = stickerGrid(group.getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Form-encoded POST to the local API, with the reply body read as UTF-8. An HTTP error status
     * throws from getInputStream.
     */
    private static String post(String path, String form) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:7070/api/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Returns the first GridView found depth-first, or null.
     */
    private static View findGrid(View view) {
        if (view instanceof GridView) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findGrid(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first Button whose text starts with the prefix, found depth-first, or null.
     */
    private static View findButton(View view, String prefix) {
        if (view instanceof android.widget.Button && ((android.widget.Button) view).getText().toString().startsWith(prefix)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findButton(group.getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The adapter's last row, or null when the adapter is empty.
     */
    private MsgBean lastMessage(ChatActivity chat) {
        List<MsgBean> messages = chat.chatAdapter.getMessages();
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /**
     * Loads the stored conversation between ME and PEER through the router's LoadChatAction, whose
     * callback sets the result. The test fails if no result comes within 10 s.
     */
    private List<MsgBean> history() {
        ChatQueryBean query = new ChatQueryBean();
        query.fromUser = PEER;
        query.IAccount = ME;
        AtomicReference<List<MsgBean>> result = new AtomicReference<>();
        ARouterUtils.requestData("LoadChatAction", query, r -> result.set((List<MsgBean>) r));
        assertTrue(waitFor(() -> result.get() != null, 10000));
        return result.get();
    }

    /** A group the owner makes on the backend, with one member added; its id. */
    private String createGroup(String owner, String name, String member) throws Exception {
        String created = post("plugins/ssoLogin/group", "action=createGroup&owner=" + owner + "&groupName=" + java.net.URLEncoder.encode(name, "UTF-8"));
        // Keeps only the "msg" value of the createGroup reply as the group id.
        String groupId = created.replaceAll(".*\"msg\":\"([^\"]+)\".*", "$1");
        post("plugins/ssoLogin/group", "action=addAccount&groupId=" + groupId + "&account=" + member);
        return groupId;
    }

    /** The group's settings screen, opened by its id as the chat's title bar does. */
    private Activity openGroupSettings(String groupId) {
        host.app.startActivity(new Intent(host.app, com.zentaria.appnews.chat.group.ChatGroupSettingActivity.class)
                .putExtra("from", groupId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Activity settings = host.runUntil(com.zentaria.appnews.chat.group.ChatGroupSettingActivity.class, 5000);
        assertNotNull(settings);
        return settings;
    }

    /**
     * Runs the host 100 ms between checks until the condition holds or the deadline passes; the
     * final check decides the result.
     */
    private boolean waitFor(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            host.run(100);
        }
        return done.getAsBoolean();
    }

    /**
     * Finds the user by 'number' in the users JSON array and returns its 'xmppPassword'. An
     * unknown user fails with an AssertionError.
     */
    private static String xmppPassword(String user) throws Exception {
        String users = new String(Files.readAllBytes(Paths.get("stubs/server/data/users.json")), StandardCharsets.UTF_8);
        for (JsonElement element : JsonParser.parseString(users).getAsJsonArray()) {
            JsonObject entry = element.getAsJsonObject();
            if (user.equals(entry.get("number").getAsString())) {
                return entry.get("xmppPassword").getAsString();
            }
        }
        throw new AssertionError("no user " + user);
    }
}
