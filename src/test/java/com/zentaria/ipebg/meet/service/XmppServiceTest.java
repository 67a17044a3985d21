/*
 * Runs the app's XmppService under Robolectric against running chat and HTTP servers and checks
 * each feature end to end. logIn does the HTTP login, records the user-info, add-friend and
 * message broadcasts, and starts the service. pump then builds and feeds the service from
 * Robolectric's started-service queue until its connection is authenticated. Tests act as other
 * users through plain Smack clients opened by client. They read the app's state only through
 * router actions via request, polling until the expected session, friend or broadcast appears.
 * tearDown disconnects each client and destroys the service.
 */
package com.zentaria.ipebg.meet.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zentaria.baselib.config.Constants;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.business.bean.ChatQueryBean;
import com.zentaria.business.bean.GroupBean;
import com.zentaria.business.bean.MsgBean;
import com.zentaria.business.bean.MsgSessionBean;
import com.zentaria.business.bean.SendMsgBean;
import com.zentaria.business.bean.UserEntityInfo;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.http.ZentariaHttpClient;
import com.zentaria.http.bean.HttpResult;
import com.zentaria.http.interfaces.OnAppResultListener;
import com.zentaria.ipebg.meet.AppHost;
import com.zentaria.ipebg.meet.NullTextToastShadow;
import com.zentaria.ipebg.meet.R;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

/**
 * The chat service as the app runs it, against Prosody and the backend stand-in (scripts/servers.sh
 * start): the app logs in as F1000004 after the HTTP login; a plain Smack client with the app's resource
 * plays the other side.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToastShadow.class)
public class XmppServiceTest {

    /**
     * The server host can be set with a system property; both the XMPP clients and the HTTP posts
     * use it.
     */
    private static final String HOST = System.getProperty("zentaria.server.host", "127.0.0.1");
    private static final String DOMAIN = "openfire.main.server";
    /**
     * JIDs use the lowercase form of the account numbers that the login and the servers use.
     */
    private static final String ME = "f1000004@" + DOMAIN;
    private static final String PEER = "f1000001@" + DOMAIN;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The receiver adds intents while broadcast reads them, so the list is synchronized and
     * broadcast holds its lock while iterating.
     */
    private final List<Intent> localBroadcasts = Collections.synchronizedList(new ArrayList<>());
    /**
     * Every connection opened by client is recorded here so tearDown can close it.
     */
    private final List<XMPPConnection> clients = new ArrayList<>();
    private XmppService service;
    /**
     * Created by pump from the first started-service intent; service is assigned only once its
     * connection is authenticated.
     */
    private ServiceController<XmppService> controller;

    @Before
    public void logIn() {
        // The instance is discarded; only its construction is needed before the login.
        new AppHost();
        AtomicReference<HttpResult> login = new AtomicReference<>();
        ZentariaHttpClient.getInstance().getAppClient().login("F1000004", "Zt#1004", "127.0.0.1", "Robolectric",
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
        // The supplier returns null until the listener has stored a result, so pump keeps waiting
        // until then; after that, the result must read "true".
        assertEquals("true", pump(() -> login.get() == null ? null : login.get().getResult()));
        PreferencesUtils.putStringPref(app, "username", "F1000004");
        IntentFilter filter = new IntentFilter("com.android.qq.userinfo");
        filter.addAction("com.android.qq.addfriend");
        filter.addAction("com.android.qq.msgoper");
        // Registered before the service starts, so the user-info broadcast sent just after login
        // is still recorded.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                localBroadcasts.add(intent);
            }
        }, filter);
        // as MainActivity.startXmppService
        app.startService(new Intent(app, XmppService.class));
        // pump both starts the service and waits until the connection exists and is authenticated.
        service = pump(() -> controller != null && controller.get().connection != null
                && controller.get().connection.isAuthenticated() ? controller.get() : null);
    }

    @After
    public void tearDown() {
        // Peer clients are closed first, then the app's service is destroyed.
        for (XMPPConnection client : clients) {
            disconnect(client);
        }
        if (controller != null) {
            // The connection is read before destroy so it can still be disconnected afterwards.
            XMPPConnection connection = controller.get().connection;
            controller.get().conflictMessage = "test";
            controller.destroy();
            disconnect(connection);
        }
    }

    @Test
    public void logsInAndSyncsRosterAndProfile() {
        // The display-name preference is checked only after the user-info broadcast has arrived.
        pump(() -> broadcast("com.android.qq.userinfo"));
        assertEquals("張雅婷", PreferencesUtils.getStringPref(app, "userName"));
        UserEntityInfo me = request("LoadUserInfoAction", null);
        assertEquals("張雅婷", me.getUserNick());
        // Friend-list contents can arrive after login, so the action is polled until the first
        // group has at least one friend.
        List<GroupBean> groups = pump(() -> {
            List<GroupBean> list = request("FriendListAction", null);
            return list.isEmpty() || list.get(0).getChildList().size() < 1 ? null : list;
        });
        assertEquals(app.getString(R.string.foxGroup), groups.get(0).getGroupName());
        List<String> friends = new ArrayList<>();
        for (UserEntityInfo friend : groups.get(0).getChildList()) {
            friends.add(friend.getUserNO());
        }
        // Sorting makes the comparison independent of roster order; with one friend, the list
        // prints as "[" + PEER + "]".
        Collections.sort(friends);
        assertEquals("[" + PEER + "]", friends.toString());
    }

    @Test
    public void messagesEachWayLandInChatAndSessions() throws Exception {
        XMPPConnection peer = client("F1000001", "Smack");
        BlockingQueue<Message> inbox = inbox(peer);
        // The short pause in sendChat keeps the two messages apart, and the session is later
        // matched on the second one.
        sendChat(peer, ME, "你好");
        sendChat(peer, ME, "在嗎");
        // The session is matched on sender and latest content, so it appears only after both
        // messages; its unread count of 2 includes both.
        MsgSessionBean session = pump(() -> sessionFrom(PEER, "在嗎"));
        assertEquals("2", session.getNotReadCount());
        ChatQueryBean query = new ChatQueryBean();
        query.fromUser = PEER;
        query.IAccount = ME;
        List<MsgBean> chat = request("LoadChatAction", query);
        assertEquals(2, chat.size());
        assertEquals("你好", chat.get(0).getContent());
        // A received message has isComing 0; the reply checked below has 1.
        assertEquals(0, chat.get(0).getIsComing());

        SendMsgBean reply = textTo(PEER, "收到");
        // The callback is empty; the reply is observed in the peer's inbox instead.
        ARouterUtils.requestData("SendTextMsgAction", reply, r -> {
        });
        Message received = inbox.poll(15, TimeUnit.SECONDS);
        assertNotNull(received);
        assertEquals("收到", received.getBody());
        // The app sends from the resource "Smack", the same one that loginElsewhereLogsOut reuses
        // to force a conflict.
        assertEquals(ME + "/Smack", received.getFrom());
        MsgSessionBean mine = pump(() -> sessionFrom(PEER, "收到"));
        // The local session's id must equal the stanza's packet id.
        assertEquals(received.getPacketID(), mine.getId());
        List<MsgBean> after = request("LoadChatAction", query);
        // Two received messages plus the reply, with the reply last.
        assertEquals(3, after.size());
        assertEquals(1, after.get(2).getIsComing());
    }

    @Test
    public void groupMessagesGoThroughTheRelay() throws Exception {
        String created = post("plugins/ssoLogin/group", "action=createGroup&owner=F1000001&groupName=" + URLEncoder.encode("專案群", "UTF-8"));
        // Takes the value of the "msg" field from the JSON reply; if the pattern does not match,
        // replaceAll returns the whole reply unchanged.
        String groupId = created.replaceAll(".*\"msg\":\"([^\"]+)\".*", "$1");
        post("plugins/ssoLogin/group", "action=addAccount&groupId=" + groupId + "&account=F1000004");
        // Room JID: groupId + "@conference." + DOMAIN.
        String room = groupId + "@conference." + DOMAIN;
        try {
            XMPPConnection peer = client("F1000001", "Smack");
            BlockingQueue<Message> inbox = inbox(peer);
            sendChat(peer, room, "大家好");
            // The session must carry the group's name as fromName, not only the room JID and text.
            MsgSessionBean session = pump(() -> {
                MsgSessionBean s = sessionFrom(room, "大家好");
                return s != null && "專案群".equals(s.getFromName()) ? s : null;
            });
            assertEquals("1", session.getNotReadCount());

            SendMsgBean reply = textTo(room, "收到");
            // Marks the reply as a group message, so it goes to the room rather than to a single
            // user.
            reply.isGroup = true;
            ARouterUtils.requestData("SendTextMsgAction", reply, r -> {
            });
            Message relayed = inbox.poll(15, TimeUnit.SECONDS);
            assertNotNull(relayed);
            assertEquals("收到", relayed.getBody());
            // The relay rewrites the sender as the room with the app's lowercase account as
            // resource.
            assertEquals(room + "/f1000004", relayed.getFrom());
        } finally {
            // The group is deleted on the server even when an assertion fails.
            post("plugins/ssoLogin/group", "action=deleteGroup&owner=F1000001&groupId=" + groupId);
        }
    }

    @Test
    public void friendRequestIsShownAcceptedAndRemovedByThePeer() throws Exception {
        XMPPConnection stranger = client("F1000003", "Smack");
        Roster roster = stranger.getRoster();
        // Any entry left from an earlier run is removed, so the subscribe below starts a new
        // request.
        RosterEntry old = roster.getEntry(ME);
        if (old != null) {
            roster.removeEntry(old);
        }
        try {
            Presence subscribe = new Presence(Presence.Type.subscribe);
            subscribe.setTo(ME);
            stranger.sendPacket(subscribe);
            // The subscribe must reach the app as an add-friend broadcast whose "from" extra is
            // the requester's JID.
            Intent request = pump(() -> broadcast("com.android.qq.addfriend"));
            String from = request.getStringExtra("from");
            assertEquals("f1000003@" + DOMAIN, from);

            MsgSessionBean accept = new MsgSessionBean();
            accept.setFromUser(from);
            accept.setFromName("王大同");
            // Accepting through the router must return Boolean.TRUE; the stranger's roster must
            // then show a two-way subscription.
            assertEquals(Boolean.TRUE, request("AddUserAndGroupActionByXmpp", accept));
            RosterEntry mutual = pump(() -> {
                RosterEntry entry = roster.getEntry(ME);
                return entry != null && entry.getType() == RosterPacket.ItemType.both ? entry : null;
            });
            // Waits until the new friend also appears in the app's friend list.
            pump(() -> friend(from));

            // the peer removes the contact: the friend leaves the local list
            roster.removeEntry(mutual);
            // null keeps pump waiting, so the ternary turns "friend gone" into a non-null true.
            pump(() -> friend(from) == null ? true : null);
        } finally {
            // Leaves the stranger's roster without the app's account, whatever happened above.
            RosterEntry entry = roster.getEntry(ME);
            if (entry != null) {
                roster.removeEntry(entry);
            }
        }
    }

    @Test
    public void friendsNewNickIsStoredWhenTheirCardChanges() throws Exception {
        XMPPConnection peer = client("F1000001", "Smack");
        pump(() -> friend(PEER));
        VCard card = new VCard();
        // The peer's current nickname is loaded first so it can be restored in finally.
        card.load(peer);
        String nick = card.getNickName();
        try {
            card.setNickName(nick + "二");
            card.save(peer);
            // as a client announces its changed card
            Presence changed = new Presence(Presence.Type.available);
            changed.addExtension(new DefaultPacketExtension("x", "vcard-temp:x:update"));
            peer.sendPacket(changed);
            // Passes once the app's stored nickname for the peer equals the new value.
            pump(() -> {
                UserEntityInfo friend = friend(PEER);
                return friend != null && (nick + "二").equals(friend.getUserNick()) ? true : null;
            });
        } finally {
            // The old nickname is saved back even if the wait timed out.
            card.setNickName(nick);
            card.save(peer);
        }
    }

    @Test
    public void loginElsewhereLogsOut() throws Exception {
        // A second login with the app's account and resource replaces the app's session on the
        // server.
        client("F1000004", "Smack");
        // Returns the first non-null toast, which must be the login_by_other text.
        String toast = pump(() -> ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.login_by_other), toast);
        assertEquals("false", PreferencesUtils.getStringPref(app, "isLogin"));
        // The service must also start a login screen whose "conflict" extra is set.
        Intent login = shadowOf(app).getNextStartedActivity();
        assertNotNull(login);
        assertEquals("conflict", login.getStringExtra("conflict"));
    }

    // ---------------------------------------------------------------------------------------

    /** Runs the main looper in step with real time until the supplier gives a value (20 s at most). */
    private <T> T pump(Supplier<T> until) {
        // Each round idles the main looper for 50 ms of simulated time, then sleeps 50 ms of real
        // time so network threads can progress.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent started;
            // Drains every queued startService call; the first creates the controller, and each
            // one is delivered through startCommand.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                if (controller == null) {
                    controller = Robolectric.buildService(XmppService.class, started).create();
                }
                controller.withIntent(started).startCommand(0, 1);
            }
            // Checked after the looper has idled, so callbacks posted to the main thread have
            // already run.
            T value = until.get();
            if (value != null) {
                return value;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    @SuppressWarnings("unchecked")
    private <T> T request(String action, Object data) {
        // The result is wrapped in an array because pump stops only on non-null, so even a null
        // answer ends the wait.
        AtomicReference<Object[]> result = new AtomicReference<>();
        ARouterUtils.requestData(action, data, r -> result.set(new Object[]{r}));
        // The cast is unchecked; a wrong type surfaces as a ClassCastException when the caller
        // assigns the result.
        return (T) pump(result::get)[0];
    }

    /** The friend with this jid in the contacts list as the app loads it, or null. */
    private UserEntityInfo friend(String jid) {
        List<GroupBean> groups = request("FriendListAction", null);
        for (GroupBean group : groups) {
            for (UserEntityInfo friend : group.getChildList()) {
                if (jid.equals(friend.getUserNO())) {
                    return friend;
                }
            }
        }
        return null;
    }

        /**
         * Returns the earliest recorded intent with this action, or null while none has arrived.
         */
        private Intent broadcast(String action) {
        synchronized (localBroadcasts) {
            for (Intent intent : localBroadcasts) {
                if (action.equals(intent.getAction())) {
                    return intent;
                }
            }
        }
        return null;
    }

    private MsgSessionBean sessionFrom(String from, String content) {
        // A session matches only when both its sender and its latest content equal the given
        // values.
        List<MsgSessionBean> sessions = request("MsgListAction", null);
        for (MsgSessionBean session : sessions) {
            if (from.equals(session.getFromUser()) && content.equals(session.getContent())) {
                return session;
            }
        }
        return null;
    }

    private static SendMsgBean textTo(String to, String text) {
        SendMsgBean bean = new SendMsgBean();
        bean.json = text;
        bean.msgType = "msg_type_text";
        bean.IAccount = ME;
        bean.YOU = to;
        // The timestamp includes milliseconds after a colon, in the default locale.
        bean.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault()).format(new Date());
        return bean;
    }

    private XMPPConnection client(String user, String resource) throws Exception {
        // The app's own account uses Constants.secretKey as its chat password; every other account
        // is looked up in the users file.
        String password = user.equals("F1000004") ? Constants.secretKey : xmppPassword(user);
        ConnectionConfiguration config = new ConnectionConfiguration(HOST, 5222, DOMAIN);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection connection = new XMPPTCPConnection(config);
        connection.connect();
        connection.login(user, password, resource);
        // Recorded before returning so tearDown closes it even if the test fails later.
        clients.add(connection);
        return connection;
    }

    /** The chat password the backend stand-in gives the account (its users file). */
    private static String xmppPassword(String user) throws Exception {
        // The path is relative, so it resolves against the working directory the tests run in.
        String users = new String(Files.readAllBytes(Paths.get("stubs/server/data/users.json")), StandardCharsets.UTF_8);
        // Returns the password of the first entry whose number matches, and fails with an
        // AssertionError when none does.
        for (JsonElement element : JsonParser.parseString(users).getAsJsonArray()) {
            JsonObject entry = element.getAsJsonObject();
            if (user.equals(entry.get("number").getAsString())) {
                return entry.get("xmppPassword").getAsString();
            }
        }
        throw new AssertionError("no user " + user);
    }

    private static BlockingQueue<Message> inbox(XMPPConnection connection) {
        BlockingQueue<Message> inbox = new LinkedBlockingQueue<>();
        connection.addPacketListener(packet -> {
            // Only messages with a non-empty body are queued, so body-less stanzas never satisfy a
            // poll.
            if (((Message) packet).getBody() != null && !((Message) packet).getBody().isEmpty()) {
                inbox.add((Message) packet);
            }
        }, new PacketTypeFilter(Message.class));
        return inbox;
    }

    private static void sendChat(XMPPConnection from, String to, String body) throws Exception {
        Message message = new Message(to, Message.Type.chat);
        message.setBody(body);
        from.sendPacket(message);
        // A short pause after each send keeps consecutive messages apart.
        Thread.sleep(20);
    }

    /**
     * Errors are printed instead of thrown, so one failing disconnect does not stop the rest of
     * the cleanup.
     */
    private static void disconnect(XMPPConnection connection) {
        try {
            if (connection != null && connection.isConnected()) {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String post(String path, String form) throws Exception {
        // Posts the form to the backend and returns the response body; HttpURLConnection throws an
        // IOException from getInputStream on an error status, which fails the test.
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
