package com.zentaria.ipebg.meet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.zentaria.applogin.LoginActivity;
import com.zentaria.baselib.SPUtils;
import com.zentaria.baselib.utils.MD5Utils;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.business.view.PrivacyDialog;
import com.zentaria.ipebg.meet.main.MainActivity;
import com.zentaria.ipebg.meet.service.XmppService;
import com.zentaria.ipebg.meet.splash.SplashActivity;
import com.yinglan.alphatabs.AlphaTabsIndicator;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/**
 * The app's start against the local servers: application start, splash, login and the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToastShadow.class)
public class AppStartTest {

    /**
     * Base URL for post, which appends paths such as "pac/getSignedProtocols".
     */
    private static final String API = "http://127.0.0.1:7070/api/";
    /**
     * Granted on every host, including the one rebuilt partway through the saved-login test.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /**
     * Reassigned in the saved-login test, so tearDown closes whichever host is current at the end.
     */
    private AppHost host = new AppHost().grantAll(PERMISSIONS);

    @After
    public void tearDown() {
        // Runs after failed tests too, so the next test starts with a new host.
        host.close();
    }

    @Test
    public void firstStartOpensTheDatabaseAndReachesLogin() {
        // Start-up effects are checked before any screen opens: a database session, a non-empty
        // stored device token and a receiver for connectivity changes.
        host.run(100);
        assertNotNull(ZentariaApplication.daoSession);
        assertFalse(SPUtils.getInstance(host.app).getString("DEVICETOKEN", "").isEmpty());
        assertFalse(shadowOf(host.app).getReceiversForIntent(new Intent("android.net.conn.CONNECTIVITY_CHANGE")).isEmpty());
        assertTrue(host.launch() instanceof SplashActivity);
        LoginActivity login = host.runUntil(LoginActivity.class, 15000);
        assertNotNull(login);
        assertNotNull(login.findViewById(R.id.loginAccount));
        assertNotNull(login.findViewById(R.id.loginButtonLogin));
    }

    @Test
    public void loginChecksTheFormAndThePassword() {
        Activity login = host.launch(LoginActivity.class);
        host.run(300);
        // The empty-account case supplies a password, so its toast can only come from the account
        // check; the next case does the reverse for the password check.
        type(login, "", "Zt#1002");
        assertEquals(login.getString(R.string.login_input_account), ShadowToast.getTextOfLatestToast());
        type(login, "F1000002", "");
        assertEquals(login.getString(R.string.login_input_pwd), ShadowToast.getTextOfLatestToast());
        type(login, "F1000002", "wrong");
        // A wrong password has to reach the server, so the server's error toast is polled for up
        // to 10 s instead of being read at once.
        assertTrue(waitFor(() -> "帳號或密碼錯誤".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(host.activity() instanceof LoginActivity);
        // The activity is read again from the host, and it must still be the login screen after
        // the failed attempt.
        type(host.activity(), "F1000002", "Zt#1002");
        assertNotNull(host.runUntil(MainActivity.class, 15000));
        // The login flag is kept as the string "true", not as a boolean preference.
        assertEquals("true", PreferencesUtils.getStringPref(host.app, "isLogin"));
    }

    @Test
    public void savedLoginGoesFromSplashToMainWithItsTabsAndChat() {
        host.launch(LoginActivity.class);
        host.run(300);
        type(host.activity(), "F1000003", "Zt#1003");
        MainActivity first = host.runUntil(MainActivity.class, 15000);
        assertNotNull(first);
        // leaving through the exit prompt logs the chat connection out
        first.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The right-hand button of the base dialog confirms the exit.
        ShadowDialog.getLatestDialog().findViewById(R.id._basedialog_rightbutton).performClick();
        assertTrue(waitFor(first::isFinishing, 5000));
        // Gives the logout time to finish before this host is closed and a new one relaunches the
        // app with the saved login.
        host.run(1000);
        host.close();

        host = new AppHost().grantAll(PERMISSIONS);
        host.launch();
        MainActivity main = host.runUntil(MainActivity.class, 20000);
        // On failure, the message shows which screen the start reached and the last toast shown.
        assertNotNull("the start ended on " + host.activity() + ", last toast: " + ShadowToast.getTextOfLatestToast(), main);
        AlphaTabsIndicator tabs = main.findViewById(R.id.alphaIndicator);
        ViewPager pager = main.findViewById(R.id.mainViewPager);
        // The tab bar and the pager must both hold four entries.
        assertEquals(4, tabs.getChildCount());
        assertEquals(4, pager.getAdapter().getCount());
        // Each link is null-checked because the service and its connection are created
        // asynchronously during the 20 s wait.
        boolean chat = waitFor(() -> XmppService.getInstance() != null && XmppService.getInstance().connection != null
                && XmppService.getInstance().connection.isAuthenticated(), 20000);
        XmppService service = XmppService.getInstance();
        // The message is built with null guards, so composing it cannot throw in place of the
        // assertion.
        assertTrue("chat service " + service + ", connection " + (service == null ? null : service.connection)
                + (service == null || service.connection == null ? "" : ", connected " + service.connection.isConnected())
                + ", on " + host.activity(), chat);
    }

    @Test
    public void agreeingToTheProtocolSignsItOnTheServer() throws Exception {
        // A "t" prefix plus the current millis gives each run its own protocol id, so earlier
        // runs' signatures cannot satisfy the checks.
        String pid = "t" + System.currentTimeMillis();
        File file = new File(serverFolder(1, "stubs/server/data"), "protocols.json");
        // The lock is exclusive across processes; lock() blocks until any other test run releases
        // it, and try-with-resources releases it only after the finally block has restored the
        // file.
        try (FileChannel lock = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "zentaria-protocols.lock"),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE); FileLock held = lock.lock()) {
            // The original text is kept so the finally block can write it back even when an
            // assertion fails.
            String published = publishProtocol(file, pid);
            try {
                PrivacyDialog dialog = protocolDialogAfterLogin("F1000002", "Zt#1002");
                dialog.findViewById(R.id.btn_agree).performClick();
                assertTrue(waitFor(() -> !dialog.isShowing(), 10000));
                // The server's lists are queried directly with the account name in lower case.
                assertTrue(post("pac/getSignedProtocols", "username=f1000002").contains(pid));
                assertFalse(post("pac/getUnsignedProtocols", "username=f1000002").contains(pid));
                // The local flag key uses the account in upper case.
                assertTrue(PreferencesUtils.getBooleanPref(host.app, "SIGNED_PROTOCOL_F1000002"));
            } finally {
                Files.write(file.toPath(), published.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    @Test
    public void refusingTheProtocolLogsOut() throws Exception {
        String pid = "t" + System.currentTimeMillis();
        File file = new File(serverFolder(1, "stubs/server/data"), "protocols.json");
        try (FileChannel lock = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "zentaria-protocols.lock"),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE); FileLock held = lock.lock()) {
            String published = publishProtocol(file, pid);
            try {
                PrivacyDialog dialog = protocolDialogAfterLogin("F1000004", "Zt#1004");
                // The activity is captured before the click because the refusal finishes it.
                Activity main = host.activity();
                List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
                // Only broadcasts sent after this index, that is, those caused by the click, are
                // scanned below.
                int before = sent.size();
                dialog.findViewById(R.id.btn_disagree).performClick();
                assertTrue(main.isFinishing());
                boolean loggedOut = false;
                for (Intent intent : sent.subList(before, sent.size())) {
                    // Looks for a logout broadcast whose "conflict" extra is "conflict"; |= keeps
                    // the result true once any intent matches.
                    loggedOut |= "LogoutAction".equals(intent.getAction()) && "conflict".equals(intent.getStringExtra("conflict"));
                }
                assertTrue(loggedOut);
                assertTrue(post("pac/getUnsignedProtocols", "username=f1000004").contains(pid));
            } finally {
                Files.write(file.toPath(), published.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** The server publishes a new protocol (its data file is read on each request); returns the file as it was. */
    private static String publishProtocol(File file, String pid) throws Exception {
        // Example: a file holding [A] becomes [A, A'], where A' copies A but carries the new
        // protocolId and a name ending in that id. The array must have at least one element,
        // because get(0) fails on an empty array.
        String published = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        JsonArray protocols = JsonParser.parseString(published).getAsJsonArray();
        // deepCopy keeps the edits from changing the first protocol, which is written back
        // unchanged.
        JsonObject protocol = protocols.get(0).getAsJsonObject().deepCopy();
        protocol.addProperty("protocolId", pid);
        protocol.addProperty("name", "測試條款 " + pid);
        protocols.add(protocol);
        // The file is rewritten as compact JSON, but the returned text is the original, byte for
        // byte.
        Files.write(file.toPath(), protocols.toString().getBytes(StandardCharsets.UTF_8));
        return published;
    }

    private PrivacyDialog protocolDialogAfterLogin(String user, String password) {
        host.launch(LoginActivity.class);
        host.run(300);
        type(host.activity(), user, password);
        MainActivity main = host.runUntil(MainActivity.class, 15000);
        assertNotNull(main);
        // MainActivity's privacyDialog field is read directly and polled until it exists and is
        // showing.
        assertTrue(waitFor(() -> main.privacyDialog != null && main.privacyDialog.isShowing(), 15000));
        return main.privacyDialog;
    }

    @Test
    public void updateDialogDownloadsTheServersApkAndStartsItsInstall() throws Exception {
        host.serve(FileDownloadService.SeparateProcessService.class);
        PackageInfo installed = shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName());
        // The installed version is lowered to 0.9.0 so that the server's meet-1.0.0 package counts
        // as newer and the update prompt appears.
        installed.versionName = "0.9.0";
        host.launch(LoginActivity.class);
        // the login screen asks first; the main screen asks again once logged in
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 15000));
        AlertDialog atLogin = ShadowAlertDialog.getLatestAlertDialog();
        type(host.activity(), "F1000004", "Zt#1004");
        assertNotNull(host.runUntil(MainActivity.class, 15000));
        // Identity comparison: this waits for a dialog other than the one shown on the login
        // screen.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != atLogin, 15000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.app.getString(R.string.download_update), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until host.external holds an intent; its first entry is then checked as the
        // install request.
        assertTrue(waitFor(() -> !host.external.isEmpty(), 20000));
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/apk/meet-1.0.0.apk");
        // The downloaded file must match the server's data file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(serverFolder(1, "stubs/server/data"), "apk/meet-1.0.0.apk").toPath()), Files.readAllBytes(apk.toPath()));
        Intent install = host.external.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent must carry a URI from this FileProvider authority, the APK MIME type
        // and read permission on that URI.
        assertEquals(FileProvider.getUriForFile(host.app, "com.zentaria.ipebg.meet.fileProvider", apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void loginOnAnotherDeviceSendsThisOneBackToTheLogin() throws Exception {
        host.launch(LoginActivity.class);
        host.run(300);
        type(host.activity(), "F1000001", "Zt#1001");
        MainActivity main = host.runUntil(MainActivity.class, 15000);
        assertNotNull(main);
        host.run(2000);
        assertSame("this device's own check passes", main, host.activity());
        // Logs the same employee in on the server with the MD5 of the password and a different
        // token, which makes this device's token stale.
        post("plugins/ssoLogin/login", "empNo=F1000001&pwd=" + MD5Utils.getStringMd5("Zt#1001") + "&token=another-device");
        // back on the main screen, the device check runs again
        host.current.pause().resume();
        // The conflict must send the app back to login with the server's toast and set the login
        // flag to the string "false".
        assertNotNull(host.runUntil(LoginActivity.class, 10000));
        assertEquals("帳號已在其他設備登錄，請重新登錄", ShadowToast.getTextOfLatestToast());
        assertEquals("false", PreferencesUtils.getStringPref(host.app, "isLogin"));
    }

    @Test
    public void crashOnAWorkerThreadLeavesItsLogOnTheBackend() throws Exception {
        // The stored username selects the folder the uploaded log is expected in.
        PreferencesUtils.putStringPref(host.app, "username", "f1000002");
        // Place 2 is the backend's state folder; uploaded logs are expected under logs/f1000002.
        File logs = new File(serverFolder(2, "run/server"), "logs/f1000002");
        File local = new File(Environment.getExternalStorageDirectory(), "Android/data/" + host.app.getPackageName());
        // A nanoTime marker in the exception message lets the test find this crash's text among
        // any older log files.
        String crash = "崩潰" + System.nanoTime();
        // No handler is set on this thread, so the exception reaches the default
        // uncaught-exception handler.
        new Thread(() -> {
            throw new IllegalStateException(crash);
        }).start();
        assertTrue("the log reaches the backend", waitFor(() -> {
            File[] uploaded = logs.listFiles();
            return uploaded != null && Arrays.stream(uploaded).anyMatch(f -> read(f).contains(crash));
        }, 15000));
        // list() returns null when the folder is missing, so this requires the local folder to
        // exist and be empty.
        assertTrue("the local copy goes", waitFor(() -> local.list() != null && local.list().length == 0, 5000));
    }

    /**
     * Returns "" on read errors, so a file still being written just fails to match until a later
     * poll.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return "";
        }
    }

    @Test
    public void pushClickOpensTheMainScreen() {
        Activity push = host.launch(MipushTestActivity.class);
        // Running the main looper lets the push activity start the main screen and finish itself.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(host.app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(push.isFinishing());
    }

    @Test
    public void networkBackOnWifiWithMobileDataUpChecksTheLogin() {
        ZentariaApplication app = (ZentariaApplication) host.app;
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager networks = shadowOf(manager);
        // The network table is rebuilt so that wifi and mobile data are both connected and wifi is
        // the active network.
        networks.clearAllNetworks();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        networks.addNetwork(ShadowNetwork.newInstance(1), wifi);
        networks.addNetwork(ShadowNetwork.newInstance(2), mobile);
        networks.setActiveNetworkInfo(wifi);
        // Without this, the application may skip the broadcast below as the first connectivity
        // event.
        app.ignoreFirstConnectivityEvent = false;
        // Cleared so that only broadcasts caused by this connectivity change are searched.
        shadowOf(app).clearBroadcastIntents();

        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(intent -> "LogoutAction".equals(intent.getAction())));
    }

    private void type(Activity screen, String account, String password) {
        ((EditText) screen.findViewById(R.id.loginAccount)).setText(account);
        ((EditText) screen.findViewById(R.id.loginPassword)).setText(password);
        screen.findViewById(R.id.loginButtonLogin).performClick();
        // Runs the host for 100 ms so the click's work can begin before the caller checks
        // anything.
        host.run(100);
    }

    /**
     * Polls until a wall-clock deadline, running the host for 100 ms between checks, and checks
     * one last time after the deadline, so a condition that turns true during the final run still
     * counts; with 0 ms it checks exactly once.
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
     * A folder the running backend stand-in was started with (it may have been started from another
     * checkout), by its place after the class name: 1 its data, 2 its state.
     */
    private static File serverFolder(int place, String fallback) throws Exception {
        // Scans every process visible to the OS for one whose arguments contain the backend's main
        // class; processes with unreadable arguments are treated as having none.
        for (ProcessHandle p : (Iterable<ProcessHandle>) ProcessHandle.allProcesses()::iterator) {
            String[] args = p.info().arguments().orElse(new String[0]);
            // Stopping at length - 1 guarantees that args[i + 1] exists.
            for (int i = 0; i < args.length - 1; i++) {
                if (args[i].equals("com.zentaria.backend.BackendServer")) {
                    // Example: for arguments "…BackendServer data state", place 1 gives "data" and
                    // place 2 gives "state".
                    File folder = new File(args[i + place]);
                    // A relative path is resolved against that process's working directory, read
                    // from the /proc/<pid>/cwd link.
                    return folder.isAbsolute() ? folder : new File(Files.readSymbolicLink(Paths.get("/proc", String.valueOf(p.pid()), "cwd")).toFile(), args[i + place]);
                }
            }
        }
        // With no backend process found, the path is resolved against this test's own working
        // directory.
        return new File(fallback);
    }

    private static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(API + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream os = c.getOutputStream()) {
            os.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // The "\A" delimiter makes the whole body a single token, and an empty body yields ""; an
        // error status makes getInputStream throw, which fails the test.
        try (InputStream is = c.getInputStream(); Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}
