/*
 * Hosts GroupFragment in a bare FragmentActivity and drives the apps tab with taps and long
 * presses, while a local HTTP backend serves the catalogue, the saved common apps, icons and
 * downloads. openTab first empties the user's saved common apps with a direct POST, so every test
 * starts with none, then waits until the adapter holds three groups. Views are found by their
 * text, and header and cell step one parent up from the matching TextView. After each action the
 * host runs for 200 ms so that posted work and responses land. post reads the backend directly, so
 * what was saved can be checked apart from what the fragment shows.
 */
package com.zentaria.ipebg.meet.pluginfragment.group;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.zentaria.appprofile.ContentActivity;
import com.zentaria.appprofile.video.VideoRoomFragment;

import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.ipebg.meet.AppHost;
import com.zentaria.ipebg.meet.NullTextToastShadow;
import com.zentaria.ipebg.meet.R;
import com.zentaria.ipebg.meet.location.FoxLocationActivity;
import com.zentaria.ipebg.meet.web.ZentariaWebViewActivity;
import com.zentaria.ipebg.meet.pluginfragment.group.bean.ExpandableGroupEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** The apps tab against the backend stand-in: catalogue, expand, edit mode, save of the common apps, opening apps. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToastShadow.class)
public class AppsTabTest {

    /**
     * The preference gets this number in lower case, while the opened web URL is expected to carry
     * it in upper case.
     */
    private static final String USER = "F1000003";

    private final AppHost host = new AppHost();
    private GroupFragment tab;

    @Before
    public void openTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An empty appsCode resets the saved common apps for this user before the tab loads them.
        post("hr/updateCommonApps", "userNo=" + USER + "&appsCode=");
        PreferencesUtils.putStringPref(app, "username", USER.toLowerCase());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        tab = GroupFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // Three groups are expected, the common apps first; the test below expects the group at
        // index 2 to be titled 資訊.
        assertTrue("the catalogue arrives", waitFor(() -> tab.adapter.groups.size() == 3, 15000));
        idle();
    }

    @After
    public void tearDown() {
        // Robolectric keeps its instrumentation from test to test: later tests start activities unchecked again
        shadowOf(host.app).checkActivities(false);
        host.close();
    }

    @Test
    public void savedCommonAppsReachTheBackendAndComeFirst() throws Exception {
        // A group's apps sit in the app list of its first child; after the reset in openTab that
        // list is empty.
        ExpandableGroupEntity common = tab.adapter.groups.get(0);
        assertEquals(tab.getString(R.string.common_apps), common.getTitle());
        assertEquals(0, common.getChildren().get(0).getAppInfoList().size());
        assertEquals("資訊", tab.adapter.groups.get(2).getTitle());
        // The 資訊 group starts collapsed, so its app is not in the view tree yet.
        assertEquals(null, findText(tab.recyclerView, "公司公告"));

        // the collapsed group opens on its header
        click(header("資訊"));
        View webApp = findText(tab.recyclerView, "公司公告");
        assertNotNull(webApp);

        // long press: edit bar; tap: the app joins the common apps; save
        cell(webApp).performLongClick();
        idle();
        assertEquals(View.VISIBLE, tab.rightToolbarView.getVisibility());
        cell(webApp).performClick();
        idle();
        tab.rightToolbarView.performClick();
        // The save is done once the save button is hidden again.
        assertTrue("the save comes back", waitFor(() -> tab.rightToolbarView.getVisibility() == View.GONE, 15000));

        assertTrue(post("hr/loadCommonApps", "userNo=" + USER).contains("WEB01"));
        assertEquals("WEB01", tab.adapter.groups.get(0).getChildren().get(0).getAppInfoList().get(0).getAppCode());
        // Child 1 of the recycler is the row under the common group's header, and it must now show
        // the saved app.
        View first = tab.recyclerView.getChildAt(1);
        assertNotNull("the common group shows the app first", findText(first, "公司公告"));
    }

    @Test
    public void cancelLeavesTheSavedCommonApps() throws Exception {
        // The header is clicked twice, toggling the group and then toggling it back; the meeting
        // app is expected to be visible afterwards.
        click(header("辦公"));
        click(header("辦公"));
        View meeting = findText(tab.recyclerView, "視訊會議");
        cell(meeting).performLongClick();
        cell(meeting).performClick();
        idle();
        // While editing, the toggled app already appears in the common group before anything is
        // saved.
        assertEquals("the toggled app shows in the common group while editing",
                "MEET01", tab.adapter.groups.get(0).getChildren().get(0).getAppInfoList().get(0).getAppCode());
        // The left button cancels: the edit bar hides, the common group is empty again and the
        // backend still holds an empty list.
        tab.leftToolbarView.performClick();
        idle();
        assertEquals(View.GONE, tab.rightToolbarView.getVisibility());
        assertEquals(0, tab.adapter.groups.get(0).getChildren().get(0).getAppInfoList().size());
        assertTrue(post("hr/loadCommonApps", "userNo=" + USER).contains("\"data\":\"\""));
    }

    @Test
    public void tappedAppsOpenTheirScreens() {
        // Permissions are granted first, because the check-in screen asks for location.
        host.grantAll(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        cell(findText(tab.recyclerView, "定位簽到")).performClick();
        assertNotNull("the location entry opens the check-in", host.runUntil(FoxLocationActivity.class, 10000));

        click(header("資訊"));
        cell(findText(tab.recyclerView, "公司公告")).performClick();
        ZentariaWebViewActivity web = host.runUntil(ZentariaWebViewActivity.class, 10000);
        assertNotNull("a web app opens in the browser", web);
        String url = web.getIntent().getStringExtra("url");
        // The URL is expected to carry the upper-case user number both as UserNO and as userId,
        // plus a Time parameter.
        assertTrue(url, url.startsWith("http://127.0.0.1:7070/api/web/notice?UserNO=" + USER + "&Time="));
        assertTrue(url, url.contains("&userId=" + USER));

        cell(findText(tab.recyclerView, "視訊會議")).performClick();
        ContentActivity meeting = host.runUntil(ContentActivity.class, 10000);
        assertNotNull("the meeting entry opens the meeting screen", meeting);
        // The meeting entry opens ContentActivity with a VideoRoomFragment in its content frame.
        assertTrue(meeting.getSupportFragmentManager().findFragmentById(R.id.meContentFrameLayout) instanceof VideoRoomFragment);
    }

    @Test
    public void missingNativeAppIsDownloadedAndHandedToTheInstaller() throws Exception {
        // Android refuses to start an activity of a package that is not installed; the package
        // installer takes apk files
        shadowOf(host.app).checkActivities(true);
        // Declares an installer activity that accepts VIEW of a content URI with the APK MIME
        // type, so the install intent can resolve.
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        ShadowPackageManager packages = shadowOf(host.app.getPackageManager());
        packages.addActivityIfNotPresent(installer);
        IntentFilter apkFilter = new IntentFilter(Intent.ACTION_VIEW);
        apkFilter.addCategory(Intent.CATEGORY_DEFAULT);
        apkFilter.addDataScheme("content");
        apkFilter.addDataType("application/vnd.android.package-archive");
        packages.addIntentFilterForActivity(installer, apkFilter);
        // The downloader runs its service in a separate process; the host is asked to serve that
        // service inside the test.
        host.serve(FileDownloadService.SeparateProcessService.class);

        cell(findText(tab.recyclerView, "人事查詢")).performClick();
        idle();
        // Tapping an app that is not installed is expected to show a dialog; its right button
        // starts the download.
        Dialog notInstalled = ShadowDialog.getLatestDialog();
        assertTrue("the app is not installed: the tab offers the download", notInstalled != null && notInstalled.isShowing());
        notInstalled.findViewById(R.id._basedialog_rightbutton).performClick();
        // Waits up to 20 seconds for an intent to show up in host.external, which is then taken as
        // the install request.
        assertTrue("the download ends at the installer", waitFor(() -> !host.external.isEmpty(), 20000));
        File local = new File(Environment.getExternalStorageDirectory(), "Download/apk/hr-1.0.0.apk");
        // The downloaded file must match, byte for byte, the APK the backend serves.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/apk/hr-1.0.0.apk").toPath()), Files.readAllBytes(local.toPath()));
        Intent install = host.external.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer gets a content URI built by FileProvider with the app's authority, not a
        // file path.
        assertEquals(FileProvider.getUriForFile(host.app, "com.zentaria.ipebg.meet.fileProvider", local), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void appsShowTheirOwnIconsFromTheBackend() {
        // The icon is drawn into an 8x8 bitmap, and its centre pixel must equal the opaque colour
        // of the backend's meeting image; polling covers the time the image takes to load.
        ImageView icon = cell(findText(tab.recyclerView, "視訊會議")).findViewById(R.id.appsItemIcon);
        Bitmap drawn = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        assertTrue("the meeting app's icon (stubs/server/data/images/meeting.png)", waitFor(() -> {
            if (icon.getDrawable() == null) {
                return false;
            }
            icon.getDrawable().setBounds(0, 0, 8, 8);
            icon.getDrawable().draw(new Canvas(drawn));
            return drawn.getPixel(4, 4) == 0xff1e63c8;
        }, 15000));
    }

    /**
     * Returns the parent of the title text, which is taken as the clickable header row, or null
     * when the title is not shown.
     */
    private View header(String title) {
        View text = findText(tab.recyclerView, title);
        return text == null ? null : (View) text.getParent();
    }

    /**
     * Steps from an app's name up to its cell; a null name makes this throw, which fails the test.
     */
    private static View cell(View name) {
        return (View) name.getParent();
    }

    /**
     * Fails early when the view was not found, then lets the click's posted work run.
     */
    private void click(View view) {
        assertNotNull(view);
        view.performClick();
        idle();
    }

    private void idle() {
        host.run(200);
    }

    /**
     * Runs the host in 100 ms steps until the condition holds or the time runs out, then returns
     * one final test of the condition.
     */
    private boolean waitFor(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            host.run(100);
        }
        return done.getAsBoolean();
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals the given string,
     * or null.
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

    /**
     * Sends a form-encoded UTF-8 POST and returns the response body as text; HttpURLConnection
     * throws from getInputStream when the status is an error, which fails the calling test.
     */
    private static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:7070/api/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
