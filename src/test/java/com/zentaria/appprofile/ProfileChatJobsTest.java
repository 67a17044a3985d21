/*
 * Drives the profile features end to end under Robolectric. Each test signs the app in over HTTP,
 * waits until the app's XmppService is authenticated, and then works real screens opened through
 * ARouter routes, while separate Smack clients act as the peer or check the server's roster.
 * Everything asynchronous is awaited through waitFor, which runs the AppHost looper in 100 ms
 * slices until a condition holds, so UI callbacks and network results land on the test thread.
 * Tests that need a friendship set it up with befriendPeer before logIn, so that the login's
 * roster sync sees it, and undo it in a finally block. tearDown closes every helper client, the
 * host and the service's connection.
 */
package com.zentaria.appprofile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ping.greendao.gen.UserEntityDao;
import com.zentaria.applogin.LoginActivity;
import com.zentaria.appnews.chat.ChatActivity;
import com.zentaria.appprofile.head.ChangeHeadImgActivity;
import com.zentaria.appprofile.netcheck.MeNetCheckActivity;
import com.zentaria.appprofile.search.SearchMoreActivity;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.business.bean.MsgBean;
import com.zentaria.business.bean.MsgSessionBean;
import com.zentaria.business.bean.UserEntityInfo;
import com.zentaria.business.config.ActivityResultConfig;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.http.ZentariaHttpClient;
import com.zentaria.http.bean.HttpResult;
import com.zentaria.http.interfaces.OnAppResultListener;
import com.zentaria.ipebg.meet.AppHost;
import com.zentaria.ipebg.meet.NullTextToastShadow;
import com.zentaria.ipebg.meet.ZentariaApplication;
import com.zentaria.ipebg.meet.db.UserEntity;
import com.zentaria.ipebg.meet.service.XmppService;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * The profile jobs that rest on the chat connection and the local database, as the app runs them:
 * F1000003 signs in through the HTTP login, the app's XmppService connects, and a plain Smack
 * client plays the other side (servers from scripts/servers.sh start).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToastShadow.class)
public class ProfileChatJobsTest {

    /**
     * The helper Smack clients, post and the avatar download all reach the server through this
     * host. It can be overridden with the zentaria.server.host system property.
     */
    private static final String HOST = System.getProperty("zentaria.server.host", "127.0.0.1");
    private static final String DOMAIN = "openfire.main.server";
    /**
     * Bare JIDs use the lower-case account number, while logins and client() use the upper-case
     * form. Roster lookups and the DAO's UserNO column are matched against these full JIDs.
     */
    private static final String ME = "f1000003@" + DOMAIN;
    private static final String PEER = "f1000002@" + DOMAIN;

    private AppHost host;
    /**
     * Set only after logIn has seen the connection authenticated. tearDown reads null as "never
     * logged in" and skips the service's connection.
     */
    private XmppService service;
    /**
     * Every connection opened by client() is registered here, so tearDown can disconnect it even
     * when a test fails midway. Connections that tests already closed are skipped through
     * isConnected.
     */
    private final List<XMPPConnection> clients = new ArrayList<>();

    @Before
    public void setUp() {
        host = new AppHost();
    }

    /**
     * Signs in in two phases. First the HTTP login must answer within 10 s; onError rethrows as an
     * AssertionError. Then the login preferences are written and XmppService is started directly,
     * and the test waits up to 20 s for the service's connection to be authenticated before
     * keeping a reference to the service.
     */
    private void logIn() {
        AtomicReference<HttpResult> login = new AtomicReference<>();
        ZentariaHttpClient.getInstance().getAppClient().login("F1000003", "Zt#1003", "127.0.0.1", "Robolectric",
                new OnAppResultListener<HttpResult>() {
                    @Override
                    public void onSuccess(HttpResult result) {
                        login.set(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        throw new AssertionError(e);
                    }
                });
        assertTrue(waitFor(() -> login.get() != null, 10000));
        // username and isLogin are the preferences written as the signed-in state. The logout
        // check in the first test expects isLogin to become "false" again.
        PreferencesUtils.putStringPref(host.app, "username", "F1000003");
        PreferencesUtils.putStringPref(host.app, "isLogin", "true");
        // as MainActivity.startXmppService
        host.app.startService(new Intent(host.app, XmppService.class));
        // The service, its connection or its authentication may be missing on the first rounds, so
        // each part is null-checked on every poll. The service is looked up again each time rather
        // than cached.
        assertTrue(waitFor(() -> {
            XmppService s = host.service(XmppService.class);
            return s != null && s.connection != null && s.connection.isAuthenticated();
        }, 20000));
        service = host.service(XmppService.class);
    }

    /**
     * The service's connection is read before host.close(), so it can still be disconnected after
     * the host is gone. conflictMessage is set before the close whenever a service exists.
     */
    @After
    public void tearDown() throws Exception {
        for (XMPPConnection client : clients) {
            if (client.isConnected()) {
                client.disconnect();
            }
        }
        XMPPConnection connection = service == null ? null : service.connection;
        if (service != null) {
            service.conflictMessage = "test";
        }
        host.close();
        if (connection != null && connection.isConnected()) {
            connection.disconnect();
        }
    }

    /**
     * Checks done, runs the host for 100 ms, and repeats until done holds or millis have passed. A
     * 10000 ms limit allows about 100 slices. The check after the loop means a condition that
     * turns true in the last slice still counts. On timeout it returns false instead of throwing,
     * which is why callers wrap it in assertTrue.
     */
    private boolean waitFor(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            host.run(100);
        }
        return done.getAsBoolean();
    }

    /**
     * Keeps the latest non-null value the supplier gives. On timeout the test fails with "timed
     * out" rather than receiving null. The supplier is called on every poll.
     */
    private <T> T waitForValue(Supplier<T> value, long millis) {
        AtomicReference<T> found = new AtomicReference<>();
        waitFor(() -> {
            found.set(value.get());
            return found.get() != null;
        }, millis);
        assertNotNull("timed out", found.get());
        return found.get();
    }

    /**
     * Sends an ARouter data request and waits up to 10 s for its callback. The answer is wrapped
     * in a one-element array, so a callback that delivers null still ends the wait, because
     * waitForValue only stops on non-null. The cast to T is unchecked, so a wrong type shows up as
     * a ClassCastException at the caller.
     */
    @SuppressWarnings("unchecked")
    private <T> T request(String action, Object data) {
        AtomicReference<Object[]> result = new AtomicReference<>();
        ARouterUtils.requestData(action, data, r -> result.set(new Object[]{r}));
        return (T) waitForValue(result::get, 10000)[0];
    }

    /**
     * Navigates by route and lets the host run for up to 10 s until it reports an activity of the
     * requested class. The assertion message names both the class and the route.
     */
    private <T extends Activity> T open(String path, Bundle extras, Class<T> screen) {
        ARouterUtils.navigateWithBundle(host.app, path, extras);
        T activity = host.runUntil(screen, 10000);
        assertNotNull("no " + screen.getSimpleName() + " for " + path, activity);
        return activity;
    }

    /**
     * Every profile sub-screen here is the same ContentActivity at /profile/settings; the tag
     * extra picks the screen. The caller's bundle is changed in place.
     */
    private ContentActivity openTag(String tag, Bundle extras) {
        extras.putString("tag", tag);
        return open("/profile/settings", extras, ContentActivity.class);
    }

    /**
     * Finds the user's XMPP password in users.json by matching the number field. The loop does not
     * stop early, so the last match wins, and an unknown user leaves the password null so the
     * login fails. It then opens a plain TCP connection with security disabled, logs in with
     * resource ProfileTest and registers the connection for tearDown.
     */
    private XMPPConnection client(String user) throws Exception {
        String users = new String(Files.readAllBytes(Paths.get("stubs/server/data/users.json")), StandardCharsets.UTF_8);
        String password = null;
        for (JsonElement element : JsonParser.parseString(users).getAsJsonArray()) {
            JsonObject entry = element.getAsJsonObject();
            if (user.equals(entry.get("number").getAsString())) {
                password = entry.get("xmppPassword").getAsString();
            }
        }
        ConnectionConfiguration config = new ConnectionConfiguration(HOST, 5222, DOMAIN);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection connection = new XMPPTCPConnection(config);
        connection.connect();
        connection.login(user, password, "ProfileTest");
        clients.add(connection);
        return connection;
    }

    /**
     * Sleeps 20 ms after each packet, so a loop of sends, like the four in the search test, leaves
     * them at distinct moments.
     */
    private static void sendChat(XMPPConnection from, String to, String body) throws Exception {
        Message message = new Message(to, Message.Type.chat);
        message.setBody(body);
        from.sendPacket(message);
        Thread.sleep(20);
    }

    /** F1000002 and F1000003 friends on the server (both asked, both accepted) before the login. */
    private XMPPConnection befriendPeer() throws Exception {
        // Both accounts add each other, and the wait ends only when F1000003's roster shows the
        // subscription as both. That session is closed before the app logs in as the same account.
        // The peer's connection stays open and is returned for unfriend and for inbox checks.
        XMPPConnection peer = client("F1000002");
        XMPPConnection other = client("F1000003");
        peer.getRoster().createEntry(ME, "王大同", new String[]{"聯繫人"});
        other.getRoster().createEntry(PEER, "林美玲", new String[]{"聯繫人"});
        assertTrue(waitFor(() -> other.getRoster().getEntry(PEER) != null
                && other.getRoster().getEntry(PEER).getType() == RosterPacket.ItemType.both, 10000));
        other.disconnect();
        return peer;
    }

    /**
     * Removes only the peer's own entry. A missing entry is skipped, so calling it again, or after
     * a setup that stopped halfway, does nothing more.
     */
    private static void unfriend(XMPPConnection peer) throws Exception {
        RosterEntry left = peer.getRoster().getEntry(ME);
        if (left != null) {
            peer.getRoster().removeEntry(left);
        }
    }

    @Test
    public void chatsAreFoundThenClearedAndLogoutEndsTheChatSession() throws Exception {
        logIn();
        // the Me tab: nick from the synced profile, the account
        FragmentActivity tabs = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MeFragment me = MeFragment.newInstance();
        tabs.getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commitNow();
        // initData is called by hand after commitNow. The nick shown then comes from the profile
        // the login synced, which the wait below checks.
        me.initData();
        TextView name = tabs.findViewById(R.id.name);
        assertTrue(waitFor(() -> "王大同".equals(name.getText().toString()), 10000));
        assertEquals(tabs.getString(R.string.account_template, "F1000003"),
                ((TextView) tabs.findViewById(R.id.tv_juhuiacount)).getText().toString());
        // a result that comes back after the tab has gone (the screen closed) is dropped
        me.refreshUserInfo();
        // refreshUserInfo starts a request, and the 300 ms sleep lets it get under way. The
        // fragment is then removed before the looper runs, so the answer arrives after the
        // fragment has gone. The step passes as long as the host runs on without failing.
        Thread.sleep(300);
        tabs.getSupportFragmentManager().beginTransaction().remove(me).commitNow();
        host.run(300);

        // stored messages from the other side are found by the global search
        XMPPConnection peer = client("F1000002");
        // A clock-based suffix makes the key unique per run, so messages left by earlier runs
        // don't match. For example, a clock of 1700000123456 ms gives suffix 23456 (mod 100000).
        String key = "月報" + (System.currentTimeMillis() % 100000);
        for (int i = 1; i <= 4; i++) {
            sendChat(peer, ME, key + " 第" + i + "份");
        }
        // Every poll issues a fresh SearchChatAction request, which itself waits up to 10 s. The
        // loop ends when all four messages are stored and match the key.
        assertTrue(waitFor(() -> this.<List<MsgSessionBean>>request("SearchChatAction", key).size() == 4, 15000));
        ContentActivity search = openTag("search", new Bundle());
        // a group the contacts tab cached is found by its name, capitals and all
        PreferencesUtils.putStringPref(host.app, "groupRawData", "[{\"naturalName\":\"Bar搜尋組\",\"roomId\":\"g1\"}]");
        ((EditText) search.findViewById(R.id.fragment_earch_edit)).setText("Bar搜尋組");
        RecyclerView groups = search.findViewById(R.id.fragment_search_lvGroup);
        assertTrue(waitFor(() -> groups.getAdapter().getItemCount() == 1, 10000));
        ((EditText) search.findViewById(R.id.fragment_earch_edit)).setText(key);
        RecyclerView found = search.findViewById(R.id.fragment_search_lv);
        // The inline list shows three of the four matches. The "more" row for messages must be
        // visible, and it opens SearchMoreActivity, which lists all four.
        assertTrue(waitFor(() -> found.getAdapter().getItemCount() == 3, 10000));
        assertEquals(View.VISIBLE, search.findViewById(R.id.fragment_search_rlMsg).getVisibility());
        search.findViewById(R.id.fragment_search_rlMsgClick).performClick();
        SearchMoreActivity all = host.runUntil(SearchMoreActivity.class, 10000);
        assertNotNull(all);
        host.run(300);
        assertEquals(4, ((RecyclerView) all.findViewById(R.id.searchMoreRecyclerView)).getAdapter().getItemCount());
        all.finish();
        // Waits for the search screen to be current again before finishing it, so the two screens
        // close in order.
        host.runUntil(ContentActivity.class, 5000);
        search.finish();
        host.run(300);

        // settings: clear all chats
        ContentActivity settings = openTag("set", new Bundle());
        // The clear-chats entry opens a popup. Its clear button dismisses the popup and wipes
        // stored messages, which is checked by the same search coming back empty.
        settings.findViewById(R.id.fragment_set2).performClick();
        PopupWindow pop = shadowOf(host.app).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.pop_clear_record).performClick();
        assertFalse(pop.isShowing());
        assertTrue(waitFor(() -> this.<List<MsgSessionBean>>request("SearchChatAction", key).isEmpty(), 10000));

        // logout: back to the login screen, the chat connection ended
        XMPPConnection connection = service.connection;
        host.run(1000);
        settings.findViewById(R.id.fragment_set_logout).performClick();
        assertNotNull(host.runUntil(LoginActivity.class, 10000));
        assertEquals("false", PreferencesUtils.getStringPref(host.app, "isLogin"));
        assertTrue(waitFor(() -> !connection.isConnected(), 10000));
    }

    @Test
    public void pickerCreatesAGroupAddsMembersAndForwards() throws Exception {
        XMPPConnection peer = befriendPeer();
        String groupId = null;
        try {
            // The listener is attached before logIn, so a forwarded message cannot arrive before
            // anyone is watching.
            BlockingQueue<Message> inbox = inbox(peer);
            logIn();
            // the picker lists the friends that the login's roster sync wrote
            UserEntityDao users = ZentariaApplication.getAppInstance().getDaoSession().getUserEntityDao();
            // The picker reads friends from the local database. Exactly one row for this account
            // means the roster sync has written the peer.
            assertTrue(waitFor(() -> users.queryBuilder().where(UserEntityDao.Properties.CurrentAccountId.eq("f1000003")).count() == 1, 15000));
            // create: backend group with the chosen member, saved, its chat opened
            Bundle extras = new Bundle();
            // A groupId of "new" opens the picker in create mode. The next section passes a real
            // id to add members, and the forward section passes a msg list and no groupId.
            extras.putString("groupId", "new");
            ContentActivity create = openTag("chatGroupFriends", extras);
            pickFirstFriend(create);
            ((EditText) create.findViewById(R.id.fragment_friend_groupName)).setText("季度專案");
            create.findViewById(R.id.me_but_add).performClick();
            ChatActivity chat = host.runUntil(ChatActivity.class, 10000);
            assertNotNull(chat);
            // The chat's from extra is a room JID under conference. plus the domain. The part
            // before @ is the backend group id, which is kept for the cleanup in finally.
            String room = chat.getIntent().getStringExtra("from");
            assertTrue(room, room.endsWith("@conference." + DOMAIN));
            groupId = room.substring(0, room.indexOf('@'));
            String info = post("plugins/ssoLogin/group", "action=getGroupInfo&groupId=" + groupId);
            assertTrue(info, info.contains("季度專案") && info.toLowerCase().contains("f1000002"));
            chat.finish();
            host.run(300);

            // add members to an existing group
            String other = post("plugins/ssoLogin/group", "action=createGroup&owner=F1000003&groupName=add");
            // The backend answer's msg field carries the new group id, and the regex pulls it out
            // of the raw JSON text. If there is no msg field, replaceAll returns the whole text
            // unchanged.
            String otherId = other.replaceAll(".*\"msg\":\"([^\"]+)\".*", "$1");
            extras = new Bundle();
            extras.putString("groupId", otherId);
            ContentActivity add = openTag("chatGroupFriends", extras);
            pickFirstFriend(add);
            add.findViewById(R.id.me_but_add).performClick();
            assertTrue(waitFor(add::isFinishing, 10000));
            assertEquals(add.getString(R.string.add_friends_success), ShadowToast.getTextOfLatestToast());
            assertTrue(post("plugins/ssoLogin/group", "action=getGroupInfo&groupId=" + otherId).toLowerCase().contains("f1000002"));
            post("plugins/ssoLogin/group", "action=deleteGroup&owner=F1000003&groupId=" + otherId);

            // forward a message to the friend
            MsgBean message = new MsgBean();
            message.setContent("轉發的會議紀要");
            message.setType("msg_type_text");
            ArrayList<Parcelable> messages = new ArrayList<>();
            messages.add(message);
            extras = new Bundle();
            extras.putParcelableArrayList("msg", messages);
            ContentActivity forward = openTag("chatGroupFriends", extras);
            pickFirstFriend(forward);
            forward.findViewById(R.id.me_but_add).performClick();
            // Forwarding asks for confirmation in a dialog before anything is sent.
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_send_ok).performClick();
            assertTrue(waitFor(forward::isFinishing, 10000));
            // the peer's account may also get other runs' chats; the one from this account counts
            Message received;
            // Each poll waits up to 15 s, and a null means nothing arrived, which fails the test.
            // Messages whose sender does not start with this account's JID are skipped.
            do {
                received = inbox.poll(15, TimeUnit.SECONDS);
                assertNotNull(received);
            } while (!received.getFrom().startsWith(ME));
            assertEquals("轉發的會議紀要", received.getBody());
        } finally {
            // groupId is still null if the test stopped before the chat opened, so there is no
            // group to delete.
            if (groupId != null) {
                post("plugins/ssoLogin/group", "action=deleteGroup&owner=F1000003&groupId=" + groupId);
            }
            unfriend(peer);
        }
    }

    @Test
    public void friendDetailRemarkReachesTheRosterAndSendOpensTheChat() throws Exception {
        XMPPConnection peer = befriendPeer();
        try {
            logIn();
            ContentActivity detail = openPeerDetail();
            TextView remarks = detail.findViewById(R.id.fragment_frienddetail_remarks_content);
            detail.findViewById(R.id.fragment_frienddetail_remarks).performClick();
            // The detail starts the remark editor for a result. The intent is captured here so
            // that the editor's result can be fed back to the detail by hand further down.
            Intent asked = shadowOf(detail).getNextStartedActivityForResult().intent;
            // The editor is another ContentActivity. It is taken as the host's current activity
            // once that is no longer the detail.
            assertTrue(waitFor(() -> host.activity() != detail, 10000));
            ContentActivity edit = (ContentActivity) host.activity();
            assertEquals(edit.getString(R.string.modify_remark), edit.toolbar_title.getText().toString());
            String remark = "美玲" + (System.currentTimeMillis() % 100000);
            ((EditText) edit.findViewById(R.id.fragment_changeRemark_nickName)).setText(remark);
            edit.right.performClick();
            assertTrue(waitFor(edit::isFinishing, 10000));
            assertEquals(edit.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
            // the edit screen's result, as Android hands it back to the detail
            shadowOf(detail).receiveResult(asked, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
            // Three places must agree on the new remark: the detail's text, the database row
            // (reloaded through peerRow) and the server roster as seen from a fresh F1000003
            // session.
            assertTrue(waitFor(() -> remark.equals(remarks.getText().toString()), 5000));
            assertTrue(waitFor(() -> remark.equals(peerRow().getUsername()), 5000));
            XMPPConnection mine = client("F1000003");
            assertEquals(remark, mine.getRoster().getEntry(PEER).getName());
            mine.disconnect();

            detail.findViewById(R.id.fragment_frienddetail_send).performClick();
            ChatActivity chat = host.runUntil(ChatActivity.class, 10000);
            assertNotNull(chat);
            assertEquals(PEER, chat.getIntent().getStringExtra("from"));
            // Opening the chat from the detail also finishes the detail.
            assertTrue(detail.isFinishing());
        } finally {
            unfriendBoth(peer);
        }
    }

    @Test
    public void deletingAFriendRemovesThemFromTheRosterAndTheDatabase() throws Exception {
        XMPPConnection peer = befriendPeer();
        try {
            logIn();
            ContentActivity detail = openPeerDetail();
            detail.findViewById(R.id.fragment_frienddetail_delete).performClick();
            // Confirms the delete through the dialog's right-hand button.
            ShadowDialog.getLatestDialog().findViewById(R.id._basedialog_rightbutton).performClick();
            assertTrue(waitFor(detail::isFinishing, 10000));
            assertEquals(detail.getString(R.string.del_success), ShadowToast.getTextOfLatestToast());
            assertEquals(ActivityResultConfig.DEL_FRIEND_ACTION.index, shadowOf(detail).getResultCode());
            // The local row must be gone by the time the detail finishes. The app's own roster
            // entry is awaited, and a fresh session then confirms the removal on the server side.
            assertEquals(0, peerRows().size());
            assertTrue(waitFor(() -> service.connection.getRoster().getEntry(PEER) == null, 10000));
            XMPPConnection mine = client("F1000003");
            assertNull(mine.getRoster().getEntry(PEER));
            mine.disconnect();
        } finally {
            unfriendBoth(peer);
        }
    }

    @Test
    public void networkCheckRunsEachStepAgainstTheServers() {
        logIn();
        MeNetCheckActivity check = open("/profile/netCheck", new Bundle(), MeNetCheckActivity.class);
        // The result panel only appears once every step has finished, which is allowed up to 20 s.
        assertTrue(waitFor(() -> check.findViewById(R.id.resultNetConstraintLayout).getVisibility() == View.VISIBLE, 20000));
        assertEquals(check.getString(R.string.me_check_outer_success),
                ((TextView) check.findViewById(R.id.outResultTextView)).getText().toString());
        assertEquals(check.getString(R.string.me_check_inner_success),
                ((TextView) check.findViewById(R.id.innerResultTextView)).getText().toString());
        assertEquals(check.getString(R.string.me_check_result_success),
                ((TextView) check.findViewById(R.id.resultTextView)).getText().toString());
        // the test message went out: no logout
        assertTrue(service.connection.isAuthenticated());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedImageIsUploadedAsTheOwnAvatar() throws Exception {
        // Storage and camera permissions are granted up front, so the chooser does not stop at a
        // permission request.
        host.grantAll(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        Bitmap picture = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
        // The blue channel comes from the clock, so each run writes different pixels and the final
        // byte comparison cannot pass on an avatar left by an earlier run.
        picture.eraseColor(Color.rgb(30, 136, (int) (System.currentTimeMillis() % 256)));
        File photo = new File(pictures, "head.png");
        try (OutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        logIn();
        ChangeHeadImgActivity screen = open("/profile/changeHead", new Bundle(), ChangeHeadImgActivity.class);
        screen.findViewById(R.id.headChangeFrameLayout).performClick();
        // The chooser popup's rows are matched against the shared choose-photo string, and only
        // that row is clicked.
        ViewGroup choices = (ViewGroup) shadowOf(host.app).getLatestPopupWindow().getContentView();
        String album = screen.getString(com.zentaria.common.R.string.base_choose_photo);
        for (int i = 0; i < choices.getChildCount(); i++) {
            if (album.contentEquals(((TextView) choices.getChildAt(i)).getText())) {
                choices.getChildAt(i).performClick();
            }
        }
        // The album choice must start an ACTION_PICK for a result. The test then plays the gallery
        // by returning the file's Uri.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // the gallery hands back the picture
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(waitFor(() -> screen.getString(R.string.change_avatar_success).equals(ShadowToast.getTextOfLatestToast()), 15000));
        // headImg holds the uploaded image as Base64. After decoding, it must equal byte for byte
        // what the server now serves for this user.
        byte[] uploaded = Base64.decode(PreferencesUtils.getStringPref(host.app, "headImg"), Base64.DEFAULT);
        assertTrue(uploaded.length > 0);
        HttpURLConnection avatar = (HttpURLConnection) new URL("http://" + HOST
                + ":7070/juhuiapi/fileTransfer/getUserProfile?sysCode=juhui&username=f1000003").openConnection();
        try (InputStream in = avatar.getInputStream()) {
            assertArrayEquals(uploaded, in.readAllBytes());
        }
    }

    /**
     * Waits for the peer's row from the roster sync and loads it through LoadUserDataAction, using
     * the first result. It then opens the friend-detail tag with that row. The screen counts as
     * ready once its account line shows F1000002 and the delete button is visible.
     */
    private ContentActivity openPeerDetail() {
        // the friend's record from the login's roster sync, as the contacts list hands it on
        assertTrue(waitFor(() -> peerRows().size() == 1, 15000));
        List<UserEntityInfo> found = request("LoadUserDataAction", PEER);
        Bundle extras = new Bundle();
        extras.putParcelable("userEntity", found.get(0));
        ContentActivity detail = openTag("friendDetail", extras);
        TextView account = detail.findViewById(R.id.fragment_frienddetail_account);
        assertTrue(waitFor(() -> detail.getString(R.string.account_template, "F1000002").equals(account.getText().toString()), 10000));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.fragment_frienddetail_delete).getVisibility());
        return detail;
    }

    /**
     * Only rows for the peer under this account. Both conditions must hold, so rows saved for
     * other accounts are ignored.
     */
    private List<UserEntity> peerRows() {
        return ZentariaApplication.getAppInstance().getDaoSession().getUserEntityDao().queryBuilder()
                .where(UserEntityDao.Properties.CurrentAccountId.eq("f1000003"), UserEntityDao.Properties.UserNO.eq(PEER)).list();
    }

    /**
     * Returns an empty entity rather than null when no row exists, so a polling condition that
     * reads getUsername stays false instead of throwing. refresh reloads the row from the database
     * before it is returned.
     */
    private UserEntity peerRow() {
        List<UserEntity> rows = peerRows();
        if (rows.isEmpty()) {
            return new UserEntity();
        }
        ZentariaApplication.getAppInstance().getDaoSession().getUserEntityDao().refresh(rows.get(0));
        return rows.get(0);
    }

    /** Back to the accounts' first state: F1000002 and F1000003 not friends on either side. */
    private void unfriendBoth(XMPPConnection peer) throws Exception {
        unfriend(peer);
        // F1000003's side is removed through a fresh session of its own. That session is left open
        // for tearDown to close.
        XMPPConnection mine = client("F1000003");
        RosterEntry entry = mine.getRoster().getEntry(PEER);
        if (entry != null) {
            mine.getRoster().removeEntry(entry);
        }
    }

    /**
     * Expects exactly one friend in the list. The 200 ms runs let the list lay out, because
     * findViewByPosition returns null for rows that are not laid out yet. Clicking the row must
     * leave exactly one entry in the chosen strip.
     */
    private void pickFirstFriend(ContentActivity picker) {
        RecyclerView friends = picker.findViewById(R.id.manageActivityRenterList_lvcountry);
        assertTrue(waitFor(() -> friends.getAdapter().getItemCount() == 1, 10000));
        host.run(200);
        friends.getLayoutManager().findViewByPosition(0).findViewById(R.id.itemRelativeLayout).performClick();
        host.run(200);
        assertEquals(1, ((RecyclerView) picker.findViewById(R.id.fragment_friend_rl)).getAdapter().getItemCount());
    }

    /**
     * The listener runs on Smack's thread, and the LinkedBlockingQueue hands messages to the test
     * thread's poll. Only Message packets with a non-empty body are queued.
     */
    private static BlockingQueue<Message> inbox(XMPPConnection connection) {
        BlockingQueue<Message> inbox = new LinkedBlockingQueue<>();
        connection.addPacketListener(packet -> {
            if (((Message) packet).getBody() != null && !((Message) packet).getBody().isEmpty()) {
                inbox.add((Message) packet);
            }
        }, new PacketTypeFilter(Message.class));
        return inbox;
    }

    /**
     * Writes the form as a UTF-8 URL-encoded body and returns the response text. Values are
     * written as they are, so callers must encode them. An error status makes getInputStream
     * throw, which fails the caller.
     */
    private static String post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + HOST + ":7070/juhuiapi/" + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
