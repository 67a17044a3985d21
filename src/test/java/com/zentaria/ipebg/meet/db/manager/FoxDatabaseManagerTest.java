/*
 * Drives each local data action by name through ARouterUtils.requestData, then checks the answer
 * as returned and the rows read straight from the shared greenDAO session. setUp stores the
 * current user, empties the six tables the tests touch and registers a receiver that collects
 * unread-count broadcasts. Tests seed rows directly through the DAOs with addContact, addSession
 * and addMessage. Each action is then either awaited through its callback with request, or fired
 * without a callback while waitFor polls the database until the expected state appears. Both
 * helpers clear the session's entity cache before reading, so a poll reads the database and not an
 * entity loaded earlier.
 */
package com.zentaria.ipebg.meet.db.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ping.greendao.gen.DaoSession;
import com.ping.greendao.gen.MsgSessionEntityDao;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.business.bean.AddFriendEntityInfo;
import com.zentaria.business.bean.ChangeUserName;
import com.zentaria.business.bean.ChatQueryBean;
import com.zentaria.business.bean.DelChatAndGroupBean;
import com.zentaria.business.bean.GroupBean;
import com.zentaria.business.bean.MsgBean;
import com.zentaria.business.bean.MsgSessionBean;
import com.zentaria.business.bean.SendMsgBean;
import com.zentaria.business.bean.UserEntityInfo;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.http.bean.CharGroupBean;
import com.zentaria.http.bean.MembersBean;
import com.zentaria.ipebg.meet.AppHost;
import com.zentaria.ipebg.meet.ZentariaApplication;
import com.zentaria.ipebg.meet.db.AddFriendInfoEntity;
import com.zentaria.ipebg.meet.db.ChatGroupEntity;
import com.zentaria.ipebg.meet.db.GroupEntity;
import com.zentaria.ipebg.meet.db.MsgEntity;
import com.zentaria.ipebg.meet.db.MsgSessionEntity;
import com.zentaria.ipebg.meet.db.UserEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The local data actions, asked the way the screens ask them: ARouterUtils.requestData through
 * /business/dataCallBack into ZentariaApplication.saveData, on the database the app opened at start.
 */
@RunWith(RobolectricTestRunner.class)
public class FoxDatabaseManagerTest {

    /**
     * Preferences get this number upper-cased in setUp, while every row the tests insert carries
     * it in lower case, so the actions are expected to find the rows from the upper-case
     * preference.
     */
    private static final String ME = "f1000001";
    /**
     * Own account as a full address, used as the sender in fileMessage and as the receiver in
     * addMessage.
     */
    private static final String MY_JID = ME + "@openfire.main.server";
    private static final String PEER = "f1000002@openfire.main.server";
    private static final String PEER2 = "f1000004@openfire.main.server";

    /**
     * The application's own session, not a copy, so rows inserted here are the rows the actions
     * read.
     */
    private DaoSession daoSession;
    /**
     * Synchronized because the receiver appends to it while lastUnreadBroadcast reads and removes
     * from it.
     */
    private final List<Intent> broadcasts = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        // Created before the application's DAO session is read and not referenced again.
        new AppHost();
        Context context = RuntimeEnvironment.getApplication();
        // The actions read the current user from this preference.
        PreferencesUtils.putStringPref(context, "username", ME.toUpperCase(Locale.ROOT));
        daoSession = ZentariaApplication.getAppInstance().getDaoSession();
        assertNotNull("juhui_db opened through the encrypted path", daoSession);
        // Each test starts from empty tables; the clear that follows also drops entities cached by
        // an earlier test.
        daoSession.getMsgEntityDao().deleteAll();
        daoSession.getMsgSessionEntityDao().deleteAll();
        daoSession.getUserEntityDao().deleteAll();
        daoSession.getGroupEntityDao().deleteAll();
        daoSession.getChatGroupEntityDao().deleteAll();
        daoSession.getAddFriendInfoEntityDao().deleteAll();
        daoSession.clear();
        // The same string is the broadcast action here and the extra key read in
        // lastUnreadBroadcast.
        IntentFilter filter = new IntentFilter("com.android.qq.msgoper.unread");
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    /**
     * Twenty file messages at minutes 0 to 19; a page is expected to hold the 15 newest in
     * ascending order, so offset 0 gives minutes 5 to 19 and offset 15 the remaining minutes 0 to
     * 4.
     */
    @Test
    public void storesAndPagesAConversation() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            MsgBean sent = request("SendMsgAction", fileMessage(i));
            // A sent message is expected to come back with isComing 1; the recall step below
            // expects 2.
            assertEquals(1, sent.getIsComing());
            ids.add(sent.getMsgId());
        }
        ChatQueryBean query = chatQuery(0);
        List<MsgBean> page = request("LoadChatAction", query);
        assertEquals(15, page.size());
        assertEquals(time(5), page.get(0).getDate());
        assertEquals(time(19), page.get(14).getDate());
        assertEquals("/sdcard/pic19.png", page.get(14).getFilePath());
        List<MsgBean> older = request("LoadChatAction", chatQuery(15));
        assertEquals(5, older.size());
        assertEquals(time(0), older.get(0).getDate());

        // LoadMsgById answers with the stored file path alone, not the message.
        assertEquals("/sdcard/pic3.png", request("LoadMsgById", ids.get(3)));
        // The session keeps one row for the peer, and its preview is expected to be the fixed
        // bracketed text rather than the file name.
        assertEquals("[圖片]", daoSession.getMsgSessionEntityDao().queryBuilder().unique().getContent());

        // Fired without a callback, so the deletion is awaited by polling the row count: 20 rows
        // minus 2 is 18.
        ARouterUtils.requestData("DelMsgAction", Arrays.asList(ids.get(19), ids.get(18)), null);
        waitFor(() -> daoSession.getMsgEntityDao().queryBuilder().count() == 18);
        List<MsgBean> after = request("LoadChatAction", chatQuery(0));
        // With minutes 18 and 19 gone, the newest entry on the first page is minute 17.
        assertEquals(time(17), after.get(14).getDate());

        // Only the message id is set; the action answers null and is expected to mark the row as
        // recalled, which shows as isComing 2.
        MsgBean recalled = new MsgBean();
        recalled.setMsgId(ids.get(17));
        assertNull(request("UpdateChatAction", recalled));
        List<MsgBean> last = request("LoadChatAction", chatQuery(0));
        assertEquals(2, last.get(14).getIsComing());
        assertTrue(last.get(14).isRecalled());
    }

    /**
     * s2 is a day newer than s1, so it is expected first; the total broadcast is the sum of the
     * unread counts, 3 + 2 = 5.
     */
    @Test
    public void listsSessionsWithUnreadCountsAndResetsThem() {
        addContact(PEER, "林美玲", "我的好友");
        addContact(PEER2, "張文華", "我的好友");
        addSession("s1", PEER, "2024-05-01 10:00:00:000", "3");
        addSession("s2", PEER2, "2024-05-02 10:00:00:000", "2");

        List<MsgSessionBean> sessions = request("MsgListAction", null);
        assertEquals(2, sessions.size());
        assertEquals(PEER2, sessions.get(0).getFromUser());
        assertEquals("林美玲", sessions.get(1).getFromName());
        assertEquals("3", sessions.get(1).getNotReadCount());
        assertEquals(5, lastUnreadBroadcast());

        ChatQueryBean reset = new ChatQueryBean();
        reset.fromUser = PEER;
        // The reset is keyed by fromUser; after it only s2's 2 unread messages remain, which is
        // the next broadcast total.
        ARouterUtils.requestData("ResetUnReadMsgAction", reset, null);
        waitFor(() -> "0".equals(session("s1").getNotReadCount()));
        assertEquals(2, lastUnreadBroadcast());
        assertEquals("2", session("s2").getNotReadCount());
    }

    /**
     * Two contacts in two different groups give two groups with one child each.
     */
    @Test
    public void contactsAndGroups() {
        addContact(PEER, "林美玲", "我的好友");
        addContact(PEER2, "張文華", "同事");
        List<GroupBean> groups = request("FriendListAction", null);
        assertEquals(2, groups.size());
        assertEquals(1, groups.get(0).getChildList().size());
        List<GroupBean> groupNames = request("LoadUserGroupAction", null);
        assertEquals(2, groupNames.size());
        List<UserEntityInfo> friends = request("LoadUserFriendDataAction", null);
        assertEquals(2, friends.size());
        List<UserEntityInfo> peer = request("LoadUserDataAction", PEER);
        assertEquals("林美玲", peer.get(0).getUsername());

        ChangeUserName rename = new ChangeUserName();
        rename.nickName = "美玲";
        rename.nickNameId = PEER;
        // No callback is passed, so the rename is awaited by re-reading the contact row until its
        // name changes.
        ARouterUtils.requestData("UpdateUserNameAction", rename, null);
        waitFor(() -> "美玲".equals(userRow(PEER).getUsername()));

        GroupBean chatGroup = new GroupBean();
        chatGroup.setGroupId("room1");
        chatGroup.setGroupName("專案群");
        ARouterUtils.requestData("SaveGroupInfo", chatGroup, null);
        waitFor(() -> daoSession.getChatGroupEntityDao().load("room1") != null);
        List<CharGroupBean> chatGroups = request("LoadChatGroupAction", null);
        assertEquals("專案群", chatGroups.get(0).getNaturalName());
        GroupBean renamed = new GroupBean();
        renamed.setOldGroupName("專案群");
        renamed.setGroupId("room1");
        renamed.setGroupName("新專案群");
        // UpdateGroupNameAction answers null; the rename is checked on a freshly cleared session
        // so the entity is loaded from the database.
        assertNull(request("UpdateGroupNameAction", renamed));
        daoSession.clear();
        assertEquals("新專案群", daoSession.getChatGroupEntityDao().load("room1").getName());

        // The group info carries only the member's jid; the action is expected to return that
        // member.
        CharGroupBean info = new CharGroupBean();
        MembersBean member = new MembersBean();
        member.setJid(PEER);
        info.setMembers(new ArrayList<>(Collections.singletonList(member)));
        List<MembersBean> members = request("LoadGroupUserDataAction", info);
        assertEquals(PEER, members.get(0).getJid());

        // After DelUserAction the lookup is expected to return an empty list, not null.
        assertNull(request("DelUserAction", PEER));
        List<UserEntityInfo> gone = request("LoadUserDataAction", PEER);
        assertTrue(gone.isEmpty());
    }

    @Test
    public void friendRequestHistory() {
        addContact(PEER, "林美玲", "聯繫人");
        // The first request row has no name, and the test expects the name to be filled in from
        // the contact with the same jid.
        daoSession.getAddFriendInfoEntityDao().insert(new AddFriendInfoEntity(null, "r1", PEER, null, "1", ME));
        daoSession.getAddFriendInfoEntityDao().insert(new AddFriendInfoEntity("王大同", "r2", "f1000003@openfire.main.server", null, "2", ME));
        // This row's last argument is another user number than ME, and the history is expected to
        // leave it out, so only 2 of the 3 rows return, in the order r1 then r2.
        daoSession.getAddFriendInfoEntityDao().insert(new AddFriendInfoEntity("other", "r3", PEER2, null, "1", "f1000009"));

        List<AddFriendEntityInfo> history = request("LoadUserFriendHistoryDataAction", null);
        assertEquals(2, history.size());
        assertEquals("林美玲", history.get(0).fromName);
        assertEquals("1", history.get(0).state);
        assertEquals("王大同", history.get(1).fromName);
        assertEquals("2", history.get(1).state);
    }

    @Test
    public void searchesPeopleAndMessages() {
        addContact(PEER, "林美玲", "我的好友");
        addContact(PEER2, "張文華", "我的好友");
        addMessage("m1", PEER, "明天開會", "2024-05-01 10:00:00:000");
        addMessage("m2", PEER2, "午餐吃什麼", "2024-05-01 11:00:00:000");
        addMessage("m3", "room1@conference.openfire.main.server", "會議改到三點", "2024-05-01 12:00:00:000");
        daoSession.getChatGroupEntityDao().insert(new ChatGroupEntity("room1", ME, "專案群"));

        // A search by number matches only PEER2's jid.
        List<UserEntityInfo> byNumber = request("SearchChatUserAction", "f1000004");
        assertEquals(1, byNumber.size());
        assertEquals("張文華", byNumber.get(0).getUsername());
        // simplified input finds the traditional name
        List<UserEntityInfo> byName = request("SearchChatUserAction", "张文华");
        assertEquals(PEER2, byName.get(0).getUserNO());

        // The character occurs in m1 and m3 but not in m2; the room hit is later, so it comes
        // first and carries the room's name from its group row.
        List<MsgSessionBean> hits = request("SearchChatAction", "會");
        assertEquals(2, hits.size());
        assertEquals("專案群", hits.get(0).getFromName());
        assertEquals("林美玲", hits.get(1).getFromName());
        assertEquals("m1", hits.get(1).getId());
    }

    @Test
    public void deletesAndClears() {
        addMessage("m1", PEER, "a", "2024-05-01 10:00:00:000");
        addMessage("m2", PEER2, "b", "2024-05-01 11:00:00:000");
        addMessage("m3", "room1@conference.openfire.main.server", "c", "2024-05-01 12:00:00:000");
        addSession("s1", PEER, "2024-05-01 10:00:00:000", "1");
        addSession("s2", PEER2, "2024-05-01 11:00:00:000", "1");
        addSession("s3", "room1@conference.openfire.main.server", "2024-05-01 12:00:00:000", "1");
        daoSession.getChatGroupEntityDao().insert(new ChatGroupEntity("room1", ME, "專案群"));

        // DelChatAction removes the session row only; the peer's message m2 stays.
        ARouterUtils.requestData("DelChatAction", Collections.singletonList("s2"), null);
        waitFor(() -> session("s2") == null);
        assertNotNull(daoSession.getMsgEntityDao().load("m2"));

        MsgSessionBean chat = new MsgSessionBean();
        chat.setId("s1");
        chat.setFromUser(PEER);
        // DelChatByUserAction is expected to remove both the session and the peer's messages.
        ARouterUtils.requestData("DelChatByUserAction", Collections.singletonList(chat), null);
        waitFor(() -> session("s1") == null && daoSession.getMsgEntityDao().load("m1") == null);

        DelChatAndGroupBean clear = new DelChatAndGroupBean();
        clear.groupId = "room1";
        clear.index = 1;
        clear.isGroupOwner = true;
        // Index 1 is expected to clear only the room's messages and keep the group row; index 0
        // deletes the group row. Each answers with its own string.
        assertEquals("deleteGroup2", request("DelChatAndGroupAction", clear));
        assertNull(daoSession.getMsgEntityDao().load("m3"));
        assertNotNull(daoSession.getChatGroupEntityDao().load("room1"));
        clear.index = 0;
        assertEquals("deleteGroup", request("DelChatAndGroupAction", clear));
        assertNull(daoSession.getChatGroupEntityDao().load("room1"));

        ARouterUtils.requestData("ClearChatCacheAction", null, null);
        waitFor(() -> daoSession.getMsgEntityDao().count() == 0 && daoSession.getMsgSessionEntityDao().count() == 0);
    }

    // ---------------------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    private <T> T request(String action, Object data) {
        // One answer is expected per request; the latch lets the test thread block until the
        // callback has run.
        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<Object> result = new AtomicReference<>();
        ARouterUtils.requestData(action, data, r -> {
            result.set(r);
            latch.countDown();
        });
        try {
            // Waits up to 10 seconds, and the failure message names the action that did not
            // answer.
            assertTrue(action + " answered", latch.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Drops cached entities so the assertions that follow read the database state this action
        // left.
        daoSession.clear();
        return (T) result.get();
    }

    /**
     * Polls every 20 ms for up to 10 seconds. The condition is tested before the deadline check,
     * so a condition met on the final pass still succeeds.
     */
    private void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            daoSession.clear();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("condition reached in time", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the main looper on every poll so queued local broadcasts get delivered.
     */
    private int lastUnreadBroadcast() {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return !broadcasts.isEmpty();
        });
        // Takes and removes the newest broadcast; -1 means the intent had no count extra.
        Intent intent = broadcasts.remove(broadcasts.size() - 1);
        return intent.getIntExtra("com.android.qq.msgoper.unread", -1);
    }

    /**
     * The minute field is i, zero-padded to two digits, so time(5) and time(19) sort as strings in
     * send order.
     */
    private static String time(int i) {
        return String.format(Locale.ROOT, "2024-05-01 10:%02d:00:000", i);
    }

    /**
     * A file message whose local path and thumbnail path are the same file, sent from MY_JID to
     * PEER at time(i).
     */
    private static SendMsgBean fileMessage(int i) {
        SendMsgBean bean = new SendMsgBean();
        bean.json = "{\"fileName\":\"pic" + i + ".png\",\"comment\":\"{fileType:image}\"}";
        bean.msgType = "msg_type_file";
        bean.filePath = "/sdcard/pic" + i + ".png";
        bean.thumbNailPath = "/sdcard/pic" + i + ".png";
        bean.YOU = PEER;
        bean.IAccount = MY_JID;
        bean.time = time(i);
        return bean;
    }

    private static ChatQueryBean chatQuery(int offset) {
        ChatQueryBean query = new ChatQueryBean();
        query.fromUser = PEER;
        query.IAccount = MY_JID;
        query.offset = offset;
        return query;
    }

    /**
     * A group row is inserted only when no row has that group name, so two contacts in one group
     * share one group row.
     */
    private void addContact(String jid, String name, String group) {
        if (daoSession.getGroupEntityDao().queryBuilder().list().stream().noneMatch(g -> group.equals(g.getGroupName()))) {
            daoSession.getGroupEntityDao().insert(new GroupEntity(null, group, ME));
        }
        // The row key is "id-" plus the jid, the same key userRow loads.
        daoSession.getUserEntityDao().insert(new UserEntity(name, null, "id-" + jid, jid, jid, group, ME));
    }

    /**
     * The last argument is the sender with the conference suffix removed, so a room address
     * becomes the room name, e.g. room1.
     */
    private void addSession(String id, String from, String time, String unread) {
        daoSession.getMsgSessionEntityDao().insert(new MsgSessionEntity(id, from, "msg_type_text", time, "hi", unread, null, ME,
                from.replace("@conference.openfire.main.server", "")));
    }

    /**
     * Every seeded message is sent to MY_JID, owned by ME and stored as a text message.
     */
    private void addMessage(String id, String from, String content, String date) {
        daoSession.getMsgEntityDao().insert(new MsgEntity(id, from, MY_JID, "msg_type_text", content, 0, date, "0", ME,
                null, null, null, null, null, null, null, 0));
    }

    /**
     * unique gives null when the row is gone, and the deletion waits rely on that.
     */
    private MsgSessionEntity session(String id) {
        return daoSession.getMsgSessionEntityDao().queryBuilder().where(MsgSessionEntityDao.Properties.Id.eq(id)).unique();
    }

    private UserEntity userRow(String jid) {
        return daoSession.getUserEntityDao().load("id-" + jid);
    }
}
