/*
 * Robolectric tests that open the in-app browser activity through the router and inspect its
 * WebView through Robolectric's ShadowWebView. Each test calls open(), which hands a url and name
 * bundle to the /chat/web route and waits for ZentariaWebViewActivity to appear on the AppHost.
 * Two tests use Apache POI to write a document into a per-test temporary folder, then check the
 * HTML passed to loadDataWithBaseURL. The other two check the loaded URL, the cookie store and the
 * JavaScript interface, using an Authorization value stored through SPUtils before the page opens.
 * waitFor polls the host until a condition holds or a deadline passes.
 */
package com.zentaria.ipebg.meet.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.text.Html;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;

import com.zentaria.baselib.SPUtils;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.ipebg.meet.AppHost;
import com.zentaria.ipebg.meet.NullTextToastShadow;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

/** The in-app browser (/chat/web): local .docx and .xlsx shown as HTML, a backend page loaded with the Authorization cookie, the page's token bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToastShadow.class)
public class WebBrowserTest {

    /**
     * Created fresh before each test and deleted afterwards, so the generated .docx and .xlsx
     * files never carry over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Its runUntil and run calls are what let the routed activity start in open() and let later
     * work proceed in waitFor().
     */
    private final AppHost host = new AppHost();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Stored before every test, ahead of any activity being opened.
        PreferencesUtils.putStringPref(app, "username", "F1000001");
    }

    /**
     * The bundle keys url and name are what the routed activity receives as extras. runUntil waits
     * up to 10000 ms for the activity, and assertNotNull fails the test if it never appears.
     */
    private ZentariaWebViewActivity open(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("name", "文件");
        ARouterUtils.navigateWithBundle(app, "/chat/web", bundle);
        ZentariaWebViewActivity web = host.runUntil(ZentariaWebViewActivity.class, 10000);
        assertNotNull(web);
        return web;
    }

    @Test
    public void docxOpensAsHtml() throws Exception {
        File docx = folder.newFile("會議紀要.docx");
        // Try-with-resources closes the document and the stream before open() runs, so the browser
        // reads a fully written file.
        try (XWPFDocument document = new XWPFDocument(); FileOutputStream out = new FileOutputStream(docx)) {
            document.createParagraph().createRun().setText("第三季度預算審核通過");
            document.write(out);
        }
        ZentariaWebViewActivity web = open(docx.getPath());
        ShadowWebView shadow = shadowOf(web.webview);
        // Polls in 100 ms steps, for at most 15000 ms, until the WebView has received data through
        // loadDataWithBaseURL.
        assertTrue(waitFor(() -> shadow.getLastLoadDataWithBaseURL() != null, 15000));
        assertEquals("text/html", shadow.getLastLoadDataWithBaseURL().mimeType);
        // Html.fromHtml drops the tags, so the check looks for the paragraph text whatever
        // elements wrap it.
        String shown = Html.fromHtml(shadow.getLastLoadDataWithBaseURL().data, Html.FROM_HTML_MODE_LEGACY).toString();
        assertTrue(shown, shown.contains("第三季度預算審核通過"));
    }

    @Test
    public void xlsxOpensAsHtmlTable() throws Exception {
        File xlsx = folder.newFile("報銷明細.xlsx");
        try (XSSFWorkbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(xlsx)) {
            Row row = workbook.createSheet("九月").createRow(0);
            row.createCell(0).setCellValue("差旅費");
            row.createCell(1).setCellValue(1200);
            // B1 holds 1200, so the formula's value is 2400; the check below expects that value,
            // not the formula text.
            row.createCell(2).setCellFormula("B1*2");
            workbook.write(out);
        }
        ZentariaWebViewActivity web = open(xlsx.getPath());
        ShadowWebView shadow = shadowOf(web.webview);
        assertTrue(waitFor(() -> shadow.getLastLoadDataWithBaseURL() != null, 15000));
        assertEquals("text/html", shadow.getLastLoadDataWithBaseURL().mimeType);
        String html = shadow.getLastLoadDataWithBaseURL().data;
        // The raw markup must hold 1200 and 2400 in adjacent cells with nothing between them, so
        // the number has to appear as 1200 rather than 1200.0.
        assertTrue(html, html.contains("<td>1200</td><td>2400</td>"));
        String shown = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
        // Checks the visible text for both the sheet name and the text cell.
        assertTrue(shown, shown.contains("九月") && shown.contains("差旅費"));
    }

    @Test
    public void pageGetsTheAccessTokenFromTheBridge() throws Exception {
        // The nanoTime suffix makes the token differ on every run, so a value stored earlier
        // cannot satisfy the check by accident.
        SPUtils.getInstance(app).saveString("Authorization", "tk-" + System.nanoTime());
        // Read back through the same getter, so the comparison uses exactly what was stored.
        String token = SPUtils.getInstance(app).getString("Authorization", "");
        ZentariaWebViewActivity web = open("http://127.0.0.1:7070/api/web/notice");
        // what the page's script reaches as window.zentariaWebJs: only annotated methods are exposed
        Object bridge = shadowOf(web.webview).getJavascriptInterface("zentariaWebJs");
        assertNotNull(bridge);
        // getMethod finds only public methods, and the annotation check matters because the
        // WebView exposes only @JavascriptInterface methods to the page.
        Method loadAccessToken = bridge.getClass().getMethod("loadAccessToken");
        assertNotNull(loadAccessToken.getAnnotation(JavascriptInterface.class));
        // Invoked with no arguments, the bridge must return the token stored before the activity
        // opened.
        assertEquals(token, loadAccessToken.invoke(bridge));
    }

    @Test
    public void backendPageLoadsWithTheAuthorizationCookie() {
        // This time the stored value already has the accessToken= form, and the cookie is expected
        // to contain it.
        SPUtils.getInstance(app).saveString("Authorization", "accessToken=tk-" + System.nanoTime());
        String token = SPUtils.getInstance(app).getString("Authorization", "");
        String url = "http://127.0.0.1:7070/api/web/notice";
        ZentariaWebViewActivity web = open(url);
        // The cookie is only inspected once the WebView reports this exact URL as its last load.
        assertTrue(waitFor(() -> url.equals(shadowOf(web.webview).getLastLoadedUrl()), 10000));
        // getCookie returns every name=value pair stored for the URL, hence the contains check
        // rather than equality.
        String cookie = CookieManager.getInstance().getCookie(url);
        assertNotNull(cookie);
        assertTrue(cookie.contains(token));
    }

    /**
     * Returns false on timeout, so the caller's assertTrue fails instead of the test hanging.
     */
    private boolean waitFor(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each pass lets the host run for 100 ms before the condition is tested again.
            host.run(100);
        }
        // The condition is evaluated once more after the loop, so one met exactly at the deadline
        // still counts.
        return done.getAsBoolean();
    }
}
