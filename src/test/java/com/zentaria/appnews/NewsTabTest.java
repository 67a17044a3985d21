/*
 * A Robolectric test of the news tab. The app logs in as one account, a second account connects
 * through a separate Smack connection opened by the test and sends two chat messages, and the test
 * follows that conversation's row through its unread count, opening it and deleting it. Rows are
 * found by the sender's address, and the sender's chat password is read from the stub server's
 * user file. tearDown drops the second connection before closing the host.
 */
package com.zentaria.appnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ping.greendao.gen.UserEntityDao;
import com.zentaria.appnews.chat.ChatActivity;
import com.zentaria.business.bean.MsgSessionBean;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.ipebg.meet.AppHost;
import com.zentaria.ipebg.meet.NullTextToastShadow;
import com.zentaria.ipebg.meet.ZentariaApplication;
import com.zentaria.ipebg.meet.main.MainActivity;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The news tab (main screen, page 0) as the app fills it: F1000001 logs in, a friend (F1000002, a
 * plain Smack client) writes, and the conversation is listed, opened and deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToastShadow.class)
public class NewsTabTest {

    private static final String DOMAIN = "openfire.main.server";
    private static final String PEER = "f1000002@" + DOMAIN;

    private final AppHost host = new AppHost().grantAll(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    /**
     * This is opened partway through the test, so tearDown checks it for null and for a live
     * connection.
     */
    private XMPPConnection peer;

    @After
    public void tearDown() throws Exception {
        if (peer != null && peer.isConnected()) {
            peer.disconnect();
        }
        host.run(1500);
        host.close();
    }

    @Test
    public void friendsChatIsListedWithItsUnreadCountOpensAndIsDeleted() throws Exception {
        MainActivity main = logIn();
        NewsFragment news = (NewsFragment) main.fragments.get(0);
        // the list lists only sessions with friends: the roster sync must have stored them
        UserEntityDao users = ZentariaApplication.getAppInstance().getDaoSession().getUserEntityDao();
        assertTrue(waitFor(() -> users.queryBuilder().where(UserEntityDao.Properties.CurrentAccountId.eq("f1000001"),
                UserEntityDao.Properties.UserNO.eq(PEER)).count() == 1, 30000));
        // Lets the list settle before the baseline count is read.
        host.run(2500);
        // The baseline lets the check below ask for exactly two more unread messages than were
        // already there.
        int before = unread(row(news));

        // The peer connection is configured like the app's own connections but aimed at the local
        // host.
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, DOMAIN);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        peer = new XMPPTCPConnection(config);
        peer.connect();
        peer.login("F1000002", xmppPassword("F1000002"), "Smack");
        for (String text : new String[]{"下午三點開會", "記得帶報告"}) {
            Message message = new Message("f1000001@" + DOMAIN, Message.Type.chat);
            message.setBody(text);
            peer.sendPacket(message);
        }
        assertTrue("listed with its unread count", waitFor(() -> {
            MsgSessionBean row = row(news);
            // Both the latest text and the count must match, so a baseline of 1 waits for a count
            // of 3.
            return row != null && "記得帶報告".equals(row.getContent()) && unread(row) == before + 2;
        }, 20000));
        View item = itemView(news, row(news));
        // The bound row view must show the same text and count as the data.
        assertEquals("記得帶報告", ((TextView) item.findViewById(R.id.business_msg_content)).getText().toString());
        assertEquals(String.valueOf(before + 2), ((TextView) item.findViewById(R.id.business_msg_unread)).getText().toString());

        item.performClick();
        ChatActivity chat = host.runUntil(ChatActivity.class, 5000);
        assertNotNull("the row opens the chat", chat);
        assertEquals(PEER, chat.getIntent().getStringExtra("from"));
        chat.finish();
        // Finishing the chat must return to the same main screen instance.
        assertTrue(host.runUntil(MainActivity.class, 5000) == main);
        // Opening the chat marks the conversation as read.
        assertTrue("read once opened", waitFor(() -> row(news) != null && unread(row(news)) == 0, 10000));

        itemView(news, row(news)).performLongClick();
        // The long press opens a confirm dialog, and its right button confirms the deletion.
        ShadowDialog.getLatestDialog().findViewById(com.zentaria.baselib.R.id._basedialog_rightbutton).performClick();
        host.run(300);
        assertEquals(null, row(news));
        // gone from the database as well: a reload lists it no more
        AtomicReference<List<MsgSessionBean>> sessions = new AtomicReference<>();
        // Asks the session-list action directly through the router. Its reply arrives through a
        // callback, hence the AtomicReference and the waitFor.
        ARouterUtils.requestData("MsgListAction", null, r -> sessions.set((List<MsgSessionBean>) r));
        assertTrue(waitFor(() -> sessions.get() != null, 10000));
        assertTrue(sessions.get().stream().noneMatch(s -> PEER.equals(s.getFromUser())));
    }

    private MainActivity logIn() {
        host.launch(com.zentaria.applogin.LoginActivity.class);
        host.run(300);
        Activity login = host.activity();
        ((EditText) login.findViewById(R.id.loginAccount)).setText("F1000001");
        ((EditText) login.findViewById(R.id.loginPassword)).setText("Zt#1001");
        login.findViewById(R.id.loginButtonLogin).performClick();
        MainActivity main = host.runUntil(MainActivity.class, 15000);
        assertNotNull(main);
        return main;
    }

    /**
     * Returns the first session from the peer, or null when none is listed.
     */
    private static MsgSessionBean row(NewsFragment news) {
        for (MsgSessionBean bean : news.adapter.getData()) {
            if (PEER.equals(bean.getFromUser())) {
                return bean;
            }
        }
        return null;
    }

    private static int unread(MsgSessionBean row) {
        // The count is held as text: null or empty counts as 0, and anything else is parsed as an
        // integer.
        return row == null || row.getNotReadCount() == null || row.getNotReadCount().isEmpty() ? 0 : Integer.parseInt(row.getNotReadCount());
    }

    /**
     * Scrolls the session's row into view and runs the host so the RecyclerView binds it. The
     * session must be in the adapter, since indexOf gives -1 otherwise.
     */
    private View itemView(NewsFragment news, MsgSessionBean bean) {
        RecyclerView list = news.recyclerView;
        int position = news.adapter.getData().indexOf(bean);
        list.scrollToPosition(position);
        host.run(300);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Checks the condition until it holds or millis pass, advancing the host 100 ms between
     * checks, and checks once more after the deadline.
     */
    private boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) {
                return true;
            }
            host.run(100);
        }
        return condition.getAsBoolean();
    }

    /**
     * Looks up an account's chat password by its number field in the stub server's user file,
     * whose path is relative to the working directory. It throws AssertionError when the account
     * is absent.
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
