/*
 * Drives the app's HTTP clients end to end through the shared ZentariaHttpClient instance under
 * Robolectric, covering login, the group lifecycle, a file upload and download round trip, policy
 * and app lists, encrypted media-server replies, the connectivity probe and log upload. Each test
 * starts an asynchronous call with a Reply as its listener, then blocks in Reply.get, which runs
 * the main looper until a callback arrives. The tests share process-wide state:
 * Constants.secretKey, SPUtils preferences and the server's data. They also expect fixed accounts
 * such as F1000001 to exist on the server.
 */
package com.zentaria.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zentaria.baselib.GlobalesAppUtil;
import com.zentaria.baselib.SPUtils;
import com.zentaria.baselib.bean.AppInfo;
import com.zentaria.baselib.config.Constants;
import com.zentaria.common.utils.algoithm.EncryptUtil;
import com.zentaria.http.bean.BaseResultBean;
import com.zentaria.http.bean.CharGroupBean;
import com.zentaria.http.bean.HttpResult;
import com.zentaria.http.bean.MembersBean;
import com.zentaria.http.bean.RoomInfo;
import com.zentaria.http.bean.UserPolicy;
import com.zentaria.http.bean.VersionBean;
import com.zentaria.http.interfaces.OnAppResultListener;
import com.zentaria.http.interfaces.OnFileProgressListener;
import com.zentaria.http.interfaces.OnMediaSoupResultListener;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's HTTP clients against the backend stand-in (scripts/servers.sh start), with the address
 * setting at 127.0.0.1 (surefire's -Dzentaria.server.host).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZentariaHttpClientTest {

    /** Collects one reply of any of the clients' listener kinds; the main looper delivers it. */
    public static class Reply<T> implements OnAppResultListener<T>, OnFileProgressListener<T>, OnMediaSoupResultListener<T> {
        /**
         * Written only by the callbacks below; done marks either outcome, and get checks error
         * before returning value.
         */
        public T value;
        public Throwable error;
        public boolean done;

        @Override
        public void onSuccess(T t) {
            value = t;
            done = true;
        }

        @Override
        public void onError(Throwable e) {
            error = e;
            done = true;
        }

        /**
         * Only onProgress touches these, so they stay at zero and false for listeners used with
         * success or error callbacks alone.
         */
        public int progressCalls;
        public boolean progressOnMain;

        @Override
        public void onProgress(int progress) {
            progressCalls++;
            // The |= latches the flag, so a single progress call on the main looper keeps it true
            // even if later calls run elsewhere.
            progressOnMain |= Looper.myLooper() == Looper.getMainLooper();
        }

        /**
         * Under Robolectric the test runs on the main thread, so callbacks posted to the main
         * looper only run when idle() executes them here. The 10 ms sleep leaves time for
         * background network work. After 20000 ms the "no reply" assertion fails. An onError
         * result is rethrown as an AssertionError that carries the original cause.
         */
        public T get() throws Exception {
            long end = System.currentTimeMillis() + 20000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no reply", done);
            if (error != null) {
                throw new AssertionError(error);
            }
            return value;
        }
    }

    /**
     * Every test uses the same instance, so client state and preferences carry over from one test
     * to the next.
     */
    private static ZentariaHttpClient http() {
        return ZentariaHttpClient.getInstance();
    }

    @Test
    public void loginSetsXmppKeyAndWrongPasswordIsRefused() throws Exception {
        Reply<HttpResult> good = new Reply<>();
        http().getAppClient().login("F1000001", "Zt#1001", "token-1", "10.0.0.1", good);
        assertEquals("true", good.get().getResult());
        // A successful login stores this key in the static Constants field and stores a non-empty
        // Authorization preference.
        assertEquals("xk-f1000001-93a7", Constants.secretKey);
        assertFalse(SPUtils.getInstance(GlobalesAppUtil.context).getString("Authorization", "").isEmpty());

        Reply<HttpResult> wrong = new Reply<>();
        http().getAppClient().login("F1000002", "wrong", "token-2", "10.0.0.1", wrong);
        assertEquals("false", wrong.get().getResult());
        // The refused login must leave the key from the first login unchanged.
        assertEquals("xk-f1000001-93a7", Constants.secretKey);
    }

    @Test
    public void groupIsCreatedFilledRenamedAndDeleted() throws Exception {
        Reply<BaseResultBean<String>> created = new Reply<>();
        http().getAppClient().createGroup("createGroup", "F1000001", "專案群", created);
        // The reply's msg carries the new group's id, which every later call in this test uses.
        String groupId = created.get().getMsg();

        Reply<BaseResultBean<String>> added = new Reply<>();
        // Both accounts go in one string separated by ";".
        http().getAppClient().addGroupAccount("addAccount", groupId, "F1000002;F1000003", added);
        assertEquals("true", added.get().getResult());
        Reply<BaseResultBean<String>> renamed = new Reply<>();
        http().getAppClient().updateGroupName("setGroupInfo", "新專案群", groupId, renamed);
        assertEquals("true", renamed.get().getResult());
        Reply<BaseResultBean<String>> left = new Reply<>();
        http().getAppClient().quitGroup("deleteAccount", groupId, "F1000003", left);
        assertEquals("true", left.get().getResult());

        Reply<BaseResultBean<CharGroupBean>> info = new Reply<>();
        http().getAppClient().getGroupInfo("getGroupInfo", "f1000001", groupId, info);
        CharGroupBean group = info.get().getMsg();
        assertEquals("新專案群", group.getNaturalName());
        List<String> jids = new ArrayList<>();
        for (MembersBean member : group.getMembers()) {
            jids.add(member.getJid());
        }
        // F1000003 was added and then removed, so only the creator and F1000002 remain, as
        // lowercase ids with the server domain appended and in the order the server returns them.
        assertEquals("[f1000001@openfire.main.server, f1000002@openfire.main.server]", jids.toString());

        Reply<BaseResultBean<List<CharGroupBean>>> mine = new Reply<>();
        http().getAppClient().queryUserGroups("getGroupInfo", "F1000002", mine);
        assertTrue(mine.get().getMsg().stream().anyMatch(each -> groupId.equals(each.getRoomId())));

        Reply<BaseResultBean<String>> deleted = new Reply<>();
        http().getAppClient().deleteGroup("deleteGroup", "F1000001", groupId, null, deleted);
        assertEquals("true", deleted.get().getResult());
        Reply<BaseResultBean<List<CharGroupBean>>> after = new Reply<>();
        http().getAppClient().queryUserGroups("getGroupInfo", "F1000002", after);
        // Once the group is deleted, it must no longer appear in F1000002's group list.
        assertTrue(after.get().getMsg().stream().noneMatch(each -> groupId.equals(each.getRoomId())));
    }

    @Test
    public void uploadedFileDownloadsWithTheSameBytes() throws Exception {
        // Multi-byte UTF-8 text makes the round trip fail if any byte is changed or re-encoded
        // along the way.
        byte[] bytes = "語音、圖片和文件都走這條路".getBytes(StandardCharsets.UTF_8);
        File file = File.createTempFile("upload", ".txt");
        Files.write(file.toPath(), bytes);

        Reply<HttpResult> uploaded = new Reply<>();
        http().getUploadClient().uploadFile("fileTransfer/transferFileToFriend", file.getName(), "F1000002", "F1000001",
                "false", "Android", "0", "0", "{}", file, uploaded);
        HttpResult result = uploaded.get();
        assertEquals("SUCCESS-COMM-1000", result.getCode());
        // getData is untyped, so the JSON reply arrives as nested maps, and the unchecked casts
        // walk them down to record.transferUploadId, which identifies the upload for the download.
        Map<String, Object> record = (Map<String, Object>) ((Map<String, Object>) result.getData()).get("record");
        String transferId = record.get("transferUploadId").toString();

        File dir = Files.createTempDirectory("download").toFile();
        Reply<File> downloaded = new Reply<>();
        http().getDownloadUtil().downloadFile("fileTransfer/acceptFileFromFriend", transferId, "F1000002", "F1000001",
                "Android", dir.getPath(), "received.txt", downloaded);
        assertArrayEquals(bytes, Files.readAllBytes(downloaded.get().toPath()));
        // Android refuses network reads on the main thread
        assertTrue(downloaded.progressCalls > 0);
        // False means that no onProgress call ran on the main looper.
        assertFalse(downloaded.progressOnMain);

        // a second download reports its progress to its own listener alone
        int firstCalls = downloaded.progressCalls;
        Reply<File> again = new Reply<>();
        http().getDownloadUtil().downloadFile("fileTransfer/acceptFileFromFriend", transferId, "F1000002", "F1000001",
                "Android", dir.getPath(), "again.txt", again);
        assertArrayEquals(bytes, Files.readAllBytes(again.get().toPath()));
        assertTrue(again.progressCalls > 0);
        // The first listener's count must stay unchanged, so progress from the second download
        // cannot have reached the earlier listener.
        assertEquals(firstCalls, downloaded.progressCalls);
    }

    @Test
    public void policyVersionAndAppsArrive() throws Exception {
        Reply<UserPolicy> policy = new Reply<>();
        http().getAppClient().getUserPolicy("F1000003", policy);
        // Policy values arrive as strings, so the flag and the size are compared as text.
        assertEquals("false", policy.get().getPHONE_FILEALLOW());
        assertEquals("10", policy.get().getMAX_FILE_SIZE());

        Reply<VersionBean> version = new Reply<>();
        http().getAppClient().getVersion(version);
        assertNotNull(version.get().getCompulsory());

        Reply<List<AppInfo>> configs = new Reply<>();
        http().getAppClient().getAppInfoList("E0000001", configs);
        assertFalse(configs.get().isEmpty());
        assertNotNull(configs.get().get(0).getAppCode());

        Reply<Object> apps = new Reply<>();
        http().getAppClient().getAppList("F1000001", apps);
        // getAppList's result is a Map, and wrapping it in a JSONObject gives typed access to the
        // "data" array.
        JSONObject tree = new JSONObject((Map) apps.get());
        assertTrue(tree.getJSONArray("data").length() > 0);
    }

    @Test
    public void mediaServerRepliesDecryptToServersAndRoom() throws Exception {
        Reply<Object> servers = new Reply<>();
        http().getMediaSoupClient().getServerList(servers);
        // The server list arrives as a hex string that decrypts with the key to a JSON object of
        // arrays. The first entry of the first array yielded by keys() must point at 127.0.0.1.
        JSONObject areas = new JSONObject(EncryptUtil.decryptHexString(servers.get().toString(), "<encryption-key>"));
        assertEquals("127.0.0.1", areas.getJSONArray(areas.keys().next()).getJSONObject(0).getString("ip"));

        Reply<RoomInfo> room = new Reply<>();
        // The room password is encrypted with the same key before it is sent.
        http().getMediaSoupClient().getRoomInfo("800001", EncryptUtil.encryptString("1234", "<encryption-key>"), "1.0", room);
        assertEquals(800001, room.get().getId());
        // Both sides are parsed and reserialized through JSONObject, so the room's decrypted
        // servers field must match the server list decrypted above.
        assertEquals(areas.toString(), new JSONObject(EncryptUtil.decryptHexString(room.get().getServers(), "<encryption-key>")).toString());
    }

    @Test
    public void probeReachesServerAndLogIsCollected() throws Exception {
        // Setting UNKNOWN first proves that the OUTER_NET value read afterwards was written by
        // testConnection. The preference holds the enum ordinal, so reordering NetWorkType changes
        // the stored numbers.
        SPUtils.getInstance(GlobalesAppUtil.context).putInt("innerNet", ZentariaHttpClient.NetWorkType.UNKNOWN.ordinal());
        Reply<Object> ping = new Reply<>();
        http().getTestAppClient().testConnection(ping);
        assertNotNull(ping.get());
        assertEquals(ZentariaHttpClient.NetWorkType.OUTER_NET.ordinal(), SPUtils.getInstance(GlobalesAppUtil.context).getInt("innerNet", -1));

        File log = File.createTempFile("record", ".log");
        Files.write(log.toPath(), "log line".getBytes(StandardCharsets.UTF_8));
        Reply<Object> collected = new Reply<>();
        // The log upload takes a path string rather than a File. The test only checks that a
        // non-null reply arrives.
        http().getOuterClient().uploadLogFile("f1000001", "token-1", log.getPath(), collected);
        assertNotNull(collected.get());
    }
}
