/*
 * Robolectric tests that log in through the real login screen against a local server and check the
 * contacts tab's three pages (friends, friend groups, chat groups), plus the new-friend history,
 * moving a friend to another group, and the log upload hidden behind the title. Every test starts
 * with logInToContacts, which returns only once the account's two friends are stored and the tab's
 * groups hold them. All waiting goes through waitFor, which advances the host between checks
 * instead of sleeping. Some tests change server state, such as a created chat group or a moved
 * roster entry, and the checks are written to allow for what earlier runs left.
 */
package com.zentaria.appcontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zentaria.appcontacts.add.AddFriendHistoryActivity;
import com.zentaria.appcontacts.chat.ChatGroupAdapter;
import com.zentaria.appcontacts.chat.ChatGroupFragment;
import com.zentaria.appcontacts.friends.FriendsFragment;
import com.zentaria.appcontacts.group.FriendGroupFragment;
import com.zentaria.appcontacts.group.modify.ModifyGroupActivity;
import com.zentaria.appnews.chat.ChatActivity;
import com.zentaria.appprofile.ContentActivity;
import com.zentaria.http.bean.CharGroupBean;
import com.zentaria.baselib.LogRecordUtils;
import com.zentaria.common.views.sortlistview.SortModel;
import com.zentaria.ipebg.meet.AppHost;
import com.zentaria.ipebg.meet.NullTextToastShadow;
import com.zentaria.ipebg.meet.ZentariaApplication;
import com.zentaria.ipebg.meet.main.MainActivity;
import com.zentaria.ipebg.meet.service.XmppService;
import com.ping.greendao.gen.UserEntityDao;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * The contacts tab as the app shows it: F1000001 logs in, the chat service syncs the roster from
 * Prosody, and the tab (main screen, page 1) fills its three sub-tabs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToastShadow.class)
public class ContactsTabTest {

    /**
     * This is the base URL of the server's HTTP API on the local machine, which post uses to set
     * up data the app will then read.
     */
    private static final String API = "http://127.0.0.1:7070/api/";

    private final AppHost host = new AppHost().grantAll(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

    @After
    public void tearDown() {
        // the main screen reloads its tabs on resume; their replies land before the app is closed
        host.run(1500);
        host.close();
    }

    @Test
    public void friendsAreSortedUnderLetterHeadersAndOpenTheirDetail() {
        ContractsFragment contacts = logInToContacts();
        FriendsFragment friends = (FriendsFragment) page(contacts, 0);
        // The adapter fills in asynchronously; two rows stand for the account's two friends.
        assertTrue(waitFor(() -> friends.adapter.f().size() >= 2, 10000));
        List<SortModel> rows = friends.adapter.f();
        int lin = -1;
        for (int i = 0; i < rows.size(); i++) {
            if (i > 0) {
                // Neighbouring rows must be in non-decreasing order of their sort letters.
                assertTrue(rows.get(i - 1).getSortLetters().compareTo(rows.get(i).getSortLetters()) <= 0);
            }
            if (rows.get(i).getUsername().contains("林美玲")) {
                lin = i;
            }
        }
        assertEquals("L", rows.get(lin).getSortLetters());
        // The friend's index must also be where positionOfCatalog points for L, so that friend is
        // the first row filed under L.
        assertEquals(lin, friends.adapter.positionOfCatalog("L"));
        RecyclerView list = friends.recyclerView;
        // A detached RecyclerView binds no view holders until it is measured and laid out, and the
        // 480x800 box gives it room for the rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(lin).itemView.findViewById(R.id.itemRelativeLayout).performClick();
        host.run(300);
        assertTrue(host.activity() instanceof ContentActivity);
        // The tag extra puts the content screen into friend-detail mode.
        assertEquals("friendDetail", host.activity().getIntent().getStringExtra("tag"));
    }

    @Test
    public void groupsShowTheirCountsAndTheSearchBoxFiltersThem() {
        ContractsFragment contacts = logInToContacts();
        ViewPager pager = contacts.getView().findViewById(R.id.fragment_friend_pager);
        // Selecting page 1 lets the pager create the group page before the test looks it up.
        pager.setCurrentItem(1);
        host.run(300);
        FriendGroupFragment groups = (FriendGroupFragment) page(contacts, 1);
        ExpandableListView tree = groups.expandableListView;
        // every non-empty roster group with its friends (a friend may have been moved by an earlier run)
        assertTrue(waitFor(() -> tree.getExpandableListAdapter() != null && childCount(tree) == 2, 10000));

        // a simplified keyword is converted to the traditional names it matches
        ((EditText) contacts.getView().findViewById(R.id.fragment_friend_edit)).setText("张");
        assertTrue(waitFor(() -> groups.filterAdapter.f().size() == 1, 10000));
        assertTrue(groups.filterAdapter.f().get(0).getUsername().contains("張雅婷"));
    }

    @Test
    public void chatGroupsComeFromTheBackendAndOpenTheirChat() throws Exception {
        // Creates the group through the backend first, so the chat-group page has a known row to
        // find. The reply is checked only for containing true.
        String made = post("plugins/ssoLogin/group", "action=createGroup&owner=f1000001&groupName="
                + URLEncoder.encode("專案討論組", "UTF-8"));
        assertTrue(made, made.contains("true"));
        ContractsFragment contacts = logInToContacts();
        ViewPager pager = contacts.getView().findViewById(R.id.fragment_friend_pager);
        pager.setCurrentItem(2);
        ChatGroupFragment chats = (ChatGroupFragment) page(contacts, 2);
        chats.onResume();
        RecyclerView list = chats.getView().findViewById(R.id.lv_group);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 10000));
        List<CharGroupBean> rows = ((ChatGroupAdapter) list.getAdapter()).f();
        int row = -1;
        // The loop stops at the first row with that name; groups with the same name from earlier
        // runs may come before it.
        for (int i = 0; i < rows.size() && row < 0; i++) {
            if ("專案討論組".equals(rows.get(i).getNaturalName())) {
                row = i;
            }
        }
        assertTrue(row >= 0);
        // Scrolling first brings the row into the 800-pixel layout, so a view holder exists for
        // it.
        list.scrollToPosition(row);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.itemLinearLayout).performClick();
        host.run(300);
        assertTrue(host.activity() instanceof ChatActivity);
        // A chat group's address is under the server's conference subdomain.
        assertTrue(host.activity().getIntent().getStringExtra("from").endsWith("@conference.openfire.main.server"));
    }

    @Test
    public void refusedRequestShowsInTheNewFriendsHistory() {
        ContractsFragment contacts = logInToContacts();
        // a friend request as the chat service hands it on; the main screen asks, the user refuses
        Intent request = new Intent("com.android.qq.addfriend");
        request.putExtra("from", "f1000003@openfire.main.server");
        LocalBroadcastManager.getInstance(host.app).sendBroadcast(request);
        host.run(300);
        ShadowDialog.getLatestDialog().findViewById(R.id._basedialog_leftbutton).performClick();
        // Gives the refusal time to be stored before the history screen opens.
        host.run(1000);
        contacts.getView().findViewById(R.id.fragment_newfriend).performClick();
        AddFriendHistoryActivity history = host.runUntil(AddFriendHistoryActivity.class, 5000);
        assertNotNull(history);
        RecyclerView list = history.findViewById(R.id.act_addfriendhistory_lv);
        // Exactly one entry is expected, which is the request just refused.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 1, 10000));
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        TextView state = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.addfriend_lv_item_state);
        assertEquals(history.getString(R.string.disagree), state.getText().toString());
    }

    @Test
    public void movingAFriendChangesTheRosterGroupAndTheLocalGroup() throws Exception {
        logInToContacts();
        Intent intent = new Intent(host.app, ModifyGroupActivity.class);
        // as the friend detail hands it on for a friend without a nickname
        intent.putExtra("userName", (String) null);
        intent.putExtra("groupName", "我的好友");
        intent.putExtra("userNo", "f1000004@openfire.main.server");
        // Empties the record of started activities, so the next one recorded is the group editor.
        shadowOf(host.app).clearNextStartedActivities();
        host.activity().startActivity(intent);
        ModifyGroupActivity modify = host.runUntil(ModifyGroupActivity.class, 5000);
        assertNotNull(modify);
        assertTrue(waitFor(() -> !modify.adapter.f().isEmpty(), 10000));
        // The group name is unique per run (time modulo 100000), so the move is a real change even
        // if an earlier run already moved this friend.
        String moved = "專案組" + System.currentTimeMillis() % 100000;
        modify.nickNameEditText.setText("");
        modify.onClickTitleRight();
        // An empty name is rejected, and the screen stays open.
        assertTrue(modify.isFinishing() == false);
        modify.nickNameEditText.setText(moved);
        modify.onClickTitleRight();
        // A valid name finishes the screen and returns the new group name to the caller.
        assertTrue(waitFor(modify::isFinishing, 10000));
        assertEquals(moved, shadowOf(modify).getResultIntent().getStringExtra("groupName"));

        // Reads the roster of the app's own connection, so the check covers the XMPP side as well
        // as the local database below.
        RosterEntry entry = XmppService.getInstance().connection.getRoster().getEntry("f1000004@openfire.main.server");
        assertTrue(waitFor(() -> {
            for (RosterGroup g : entry.getGroups()) {
                if (moved.equals(g.getName())) {
                    return true;
                }
            }
            return false;
        }, 10000));
        UserEntityDao users = ZentariaApplication.getAppInstance().getDaoSession().getUserEntityDao();
        assertTrue(waitFor(() -> !users.queryBuilder().where(UserEntityDao.Properties.GroupName.eq(moved)).list().isEmpty(), 10000));
        // the name the server's roster had before this run
        entry.setName("張雅婷");
    }

    @Test
    public void sixQuickTapsOnTheTitleUploadTheConnectionLog() {
        ContractsFragment contacts = logInToContacts();
        File log = new File(LogRecordUtils.getInstance().getRecordFilePath());
        // Waits until the log file exists, so the taps have a file to upload.
        assertTrue(waitFor(log::exists, 10000));
        View title = contacts.getView().findViewById(R.id.toolbar_title);
        // the app logs its own HTTP traffic into the file it uploads, so an upload can meet a line
        // written meanwhile and fail; the user then pauses and taps again
        long before = 0;
        // Runs up to three rounds of six taps and stops early once the success toast shows.
        for (int attempt = 0; attempt < 3 && !"上傳成功!".equals(ShadowToast.getTextOfLatestToast()); attempt++) {
            host.run(1500);
            // The length is taken just before the taps; a successful upload leaves the file gone
            // or shorter than this.
            before = log.length();
            for (int i = 0; i < 6; i++) {
                title.performClick();
            }
            waitFor(() -> "上傳成功!".equals(ShadowToast.getTextOfLatestToast()), 8000);
        }
        assertEquals("上傳成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(!log.exists() || log.length() < before);
    }

    /**
     * Logs in with the test account through the login screen, waits for the main screen, and moves
     * its pager to the contacts page, which is fragment 1.
     */
    private ContractsFragment logInToContacts() {
        host.launch(com.zentaria.applogin.LoginActivity.class);
        host.run(300);
        Activity login = host.activity();
        ((EditText) login.findViewById(R.id.loginAccount)).setText("F1000001");
        ((EditText) login.findViewById(R.id.loginPassword)).setText("Zt#1001");
        login.findViewById(R.id.loginButtonLogin).performClick();
        MainActivity main = host.runUntil(MainActivity.class, 15000);
        assertNotNull(main);
        ContractsFragment contacts = (ContractsFragment) main.fragments.get(1);
        ((ViewPager) main.findViewById(R.id.mainViewPager)).setCurrentItem(1);
        // both friends of F1000001 synced from the roster; the tab loads them once, and again on a
        // user change (sent by MsgPacketListener only when the roster reply comes after its registration)
        UserEntityDao users = ZentariaApplication.getAppInstance().getDaoSession().getUserEntityDao();
        // Counts only the rows stored for this account, allowing up to 30 s for the roster sync
        // that follows login.
        boolean synced = waitFor(() -> users.queryBuilder().where(UserEntityDao.Properties.CurrentAccountId.eq("f1000001")).count() == 2, 30000);
        assertTrue("friends stored: " + users.loadAll().stream().map(u -> u.getCurrentAccountId() + "/" + u.getUserNO()).collect(Collectors.toList()), synced);
        // the roster's groups may land after its users: the tab is asked again until it shows both
        assertTrue(waitFor(() -> {
            // The user-change broadcast is sent again on every poll until the tab's groups hold
            // both friends.
            LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.android.qq.userchange"));
            return contacts.getView() != null && contacts.groups.stream().mapToInt(g -> g.getChildList().size()).sum() == 2;
        }, 10000));
        return contacts;
    }

    /**
     * Sums the children of every group through the adapter, so the groups need not be expanded.
     */
    private static int childCount(ExpandableListView tree) {
        int n = 0;
        for (int i = 0; i < tree.getExpandableListAdapter().getGroupCount(); i++) {
            n += tree.getExpandableListAdapter().getChildrenCount(i);
        }
        return n;
    }

    /**
     * Finds a sub-tab by its class instead of its position among the child fragments. Index 0
     * means friends, 1 means groups, and any other value means chat groups. It throws
     * AssertionError if that page has not been created.
     */
    private static Fragment page(ContractsFragment contacts, int index) {
        return contacts.getChildFragmentManager().getFragments().stream()
                .filter(f -> index == 0 ? f instanceof FriendsFragment : index == 1 ? f instanceof FriendGroupFragment : f instanceof ChatGroupFragment)
                .findFirst().orElseThrow(AssertionError::new);
    }

    /**
     * Checks the condition until it holds or millis pass, running the host for 100 ms between
     * checks so posted work and server replies get handled. It checks once more after the
     * deadline.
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
     * Posts a UTF-8 form and returns the whole reply body, since the \A delimiter makes Scanner
     * read everything as one token. An empty body gives an empty string, and an error status makes
     * getInputStream throw, which fails the test.
     */
    private static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(API + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream os = c.getOutputStream()) {
            os.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}
