/*
 * Drives the in-game survey through the game bridge against a local HTTP server, and checks the
 * dialog, its web page, the loading and error views, the configuration, the cache and the file
 * chooser. Before each test the three survey hosts are routed to that server. The server records
 * every request path in hits, serves an HTML page for paths under /ingame/ that pulls in two
 * resources, and serves plain text for any other path. After each test the survey is closed, the
 * routes are removed and the server is stopped. The fields pageStatus and gate let a test make the
 * page fail or hold it loading, and until polls the main looper until a condition holds.
 */
package net.cyrinex.gusdk;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;
import com.tencent.imur.survey.IMurSurveyAdapter;
import com.tencent.imur.survey.utils.IMurConfig;
import com.tencent.imur.survey.utils.StringUtil;
import com.tencent.imur.survey.webview.IMurWebView;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SurveyTest extends GameTestBase {
    /**
     * The production, test and oversea survey hosts, in that order. Each is routed to the local
     * server in serve and unrouted in closeAll, and tests index them by environment.
     */
    private static final String[] HOSTS = {"https://www.poll.example", "https://test.poll.example", "https://global.poll.example"};
    private HttpServer server;
    private String base;
    /**
     * Request paths in arrival order. The list is synchronized because the server's pool threads
     * add to it while the test thread reads it.
     */
    private final List<String> hits = Collections.synchronizedList(new ArrayList<>());
    /**
     * Status sent for /ingame/ page responses only; resources always get 200. Volatile because
     * server threads read what the test thread writes.
     */
    private volatile int pageStatus = 200;
    /**
     * A count of zero lets every request through at once. When a test installs a one-count latch,
     * each page response is held up to 10 seconds until the test counts it down.
     */
    private volatile CountDownLatch gate = new CountDownLatch(0);

    @Before
    public void serve() throws Exception {
        IMurConfig.setConfig("");
        // Port 0 makes the system pick a free port on the loopback address, which is then read
        // back to build base.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().toString();
            hits.add(path);
            // Only paths under /ingame/ are survey pages. Resource requests skip the gate and
            // always answer "x" with 200.
            boolean page = path.startsWith("/ingame/");
            try {
                gate.await(page ? 10 : 0, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // The page references both resources by absolute URL on this server, so each load of
            // it adds their two paths to hits unless they come from the cache.
            byte[] body = (page ? "<html><title>Survey</title><script src=\"" + base + "/res/a.js\"></script>"
                    + "<img src=\"" + base + "/res/b.png\"></html>" : "x").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", page ? "text/html" : "text/plain");
            ex.sendResponseHeaders(page ? pageStatus : 200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        for (String host : HOSTS) {
            WebView.route(host, base);
        }
    }

    @After
    public void closeAll() {
        IMurSurveyAdapter.closeSurvey();
        // Runs the main looper's pending work so the dialog is dismissed before the routes and the
        // server go away.
        shadowOf(Looper.getMainLooper()).idle();
        for (String host : HOSTS) {
            WebView.route(host, null);
        }
        server.stop(0);
    }

    private DialogFragment dialog() {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("IMur Survey");
    }

    private View child(int i) {
        return ((ViewGroup) dialog().getView()).getChildAt(i);
    }

    private IMurWebView webView() {
        return (IMurWebView) child(0);
    }

    /**
     * Checks the condition up to 300 times, 20 ms apart, idling the main looper in between, so it
     * waits about 6 seconds at most. It then fails the test if the condition still does not hold.
     */
    private void until(BooleanSupplier done) throws InterruptedException {
        for (int t = 0; t < 300 && !done.getAsBoolean(); t++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Opens a survey through the bridge and waits until its dialog exists and the web view reports
     * 100 percent progress.
     */
    private void openLoaded(String sid) throws InterruptedException {
        call("IMURSurvey", "openSurvey", "{\"surveyID\":\"" + sid + "\"}");
        until(() -> dialog() != null && webView().getProgress() == 100);
    }

    /**
     * Counts requests whose path equals the given one exactly, query included.
     */
    private long count(String path) {
        return hits.stream().filter(path::equals).count();
    }

    @Test
    public void setSurveyConfigHandsEveryFieldWithItsDefaultToIMurConfig() throws Exception {
        // Sets a test environment and the cache first, so the bridge call with an empty object can
        // be seen resetting them: every field falls back to its default, which means production
        // environment and cache off.
        IMurSurveyAdapter.setSurveyConfig("{\"surveyEnv\":\"test\",\"enableCache\":true}");
        call("IMURSurvey", "setSurveyConfig", "{}");
        idle(100);
        assertEquals(0xFF18C68A, IMurConfig.getPrimaryColor());
        assertEquals(0xFFFFFFFF, IMurConfig.getBackgroundColor());
        assertEquals(0xFFFFFFFF, IMurConfig.getLoadingColor());
        assertEquals(0.85, IMurConfig.getPopupHeightRatio(), 0);
        assertFalse(IMurConfig.enableMask());
        assertFalse(IMurConfig.enableFullScreen());
        assertTrue(IMurConfig.isProductionEnv() && !IMurConfig.isOverseaEnv());
        assertFalse(IMurConfig.enableCache());
        // Reads IMurConfig's private static config object to check what the bridge stored,
        // including the default texts, which have no getters.
        Field field = IMurConfig.class.getDeclaredField("config");
        field.setAccessible(true);
        JSONObject kept = (JSONObject) field.get(null);
        assertEquals("MUR Survey|问卷内容加载失败|关闭|内容加载中...", kept.getString("defaultTitle") + "|"
                + kept.getString("loadingFailedText") + "|" + kept.getString("closeText") + "|" + kept.getString("loadingText"));

        JSONObject given = new JSONObject("{\"primaryColor\":\"#11223344\",\"bgColor\":\"#55667788\","
                + "\"loadingColor\":\"#99AABBCC\",\"defaultTitle\":\"T\",\"loadingFailedText\":\"F\",\"closeText\":\"C\","
                + "\"loadingText\":\"L\",\"popupHeightRatio\":0.5,\"mask\":true,\"enableFullScreen\":true}");
        call("IMURSurvey", "setSurveyConfig", given.toString());
        idle(100);
        kept = (JSONObject) field.get(null);
        // The same key count and the same string values mean the bridge stored the given fields as
        // they are and added no defaults beside them.
        assertEquals(given.length(), kept.length());
        for (Iterator<String> keys = given.keys(); keys.hasNext(); ) {
            String key = keys.next();
            assertEquals(key, given.get(key).toString(), kept.get(key).toString());
        }
        // The colour string is read as RRGGBBAA: #11223344 gives alpha 0x44 placed in front of
        // 112233.
        assertEquals(0x44112233, IMurConfig.getPrimaryColor());
        assertEquals(0.5, IMurConfig.getPopupHeightRatio(), 0);
        assertTrue(IMurConfig.enableMask() && IMurConfig.enableFullScreen());
    }

    @Test
    public void openSurveyShowsTheLoadingPageOnceAndByEnvironment() throws Exception {
        // Holds the page response so the loading view can be seen while the page is still pending.
        gate = new CountDownLatch(1);
        call("IMURSurvey", "openSurvey", "{\"surveyID\":\"s1\",\"urlParams\":\"?a=1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog().getDialog().isShowing());
        // The URL is the production host, then /ingame/?sid= and the survey id, with urlParams
        // "?a=1" appended as "&a=1".
        assertEquals("https://www.poll.example/ingame/?sid=s1&a=1", webView().getUrl());
        // Child 1 is the loading view and child 2 is the error view.
        assertEquals(View.VISIBLE, child(1).getVisibility());
        assertEquals(View.INVISIBLE, child(2).getVisibility());

        // A second open while a survey is showing is ignored: hits below hold only s1's page and
        // its two resources.
        call("IMURSurvey", "openSurvey", "{\"surveyID\":\"s2\"}");
        gate.countDown();
        until(() -> webView().getProgress() == 100);
        assertEquals(View.INVISIBLE, child(1).getVisibility());
        assertEquals(View.INVISIBLE, child(2).getVisibility());
        assertEquals(List.of("/ingame/?sid=s1&a=1", "/res/a.js", "/res/b.png"), hits);

        call("IMURSurvey", "closeSurvey", null);
        idle(100);
        assertNull(dialog());
        // An empty survey id opens nothing.
        call("IMURSurvey", "openSurvey", "{\"surveyID\":\"\"}");
        idle(100);
        assertNull(dialog());

        // Each non-production environment name, paired with the host its page is expected on.
        String[][] envs = {{"test", HOSTS[1]}, {"oversea", HOSTS[2]}};
        for (String[] env : envs) {
            IMurSurveyAdapter.setSurveyConfig("{\"surveyEnv\":\"" + env[0] + "\"}");
            call("IMURSurvey", "openSurvey", "{\"surveyID\":\"e\"}");
            idle(100);
            assertEquals(env[1] + "/ingame/?sid=e", webView().getUrl());
            call("IMURSurvey", "closeSurvey", null);
            idle(100);
        }
    }

    @Test
    public void aFailedPageShowsTheErrorViewWhoseRefreshReloadsAndCloseCloses() throws Exception {
        // A 404 for the page makes the dialog show its error view.
        pageStatus = 404;
        call("IMURSurvey", "openSurvey", "{\"surveyID\":\"f\"}");
        until(() -> dialog() != null && child(2).getVisibility() == View.VISIBLE);
        pageStatus = 200;
        // Refresh hides the error view and shows the loading view at once, before the reload
        // completes; the page is then requested a second time.
        child(2).findViewById(R.id.imur_web_refresh_btn).performClick();
        assertEquals(View.INVISIBLE, child(2).getVisibility());
        assertEquals(View.VISIBLE, child(1).getVisibility());
        until(() -> webView().getProgress() == 100);
        assertEquals(View.INVISIBLE, child(1).getVisibility());
        assertEquals(2, count("/ingame/?sid=f"));

        pageStatus = 404;
        child(2).findViewById(R.id.imur_web_refresh_btn).performClick();
        until(() -> child(2).getVisibility() == View.VISIBLE);
        child(2).findViewById(R.id.imur_web_close_btn).performClick();
        idle(100);
        assertNull(dialog());

        // A page loaded after them is not turned to the error view by the earlier loads' timeouts.
        pageStatus = 200;
        openLoaded("f");
        // Idling 20 seconds covers the timeout of every earlier load.
        idle(20000);
        assertEquals(View.INVISIBLE, child(2).getVisibility());
    }

    @Test
    public void aPageThatDoesNotFinishIn20SecondsShowsTheErrorView() throws Exception {
        // A socket that accepts connections but never answers, so the page load never finishes.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            WebView.route(HOSTS[0], "http://127.0.0.1:" + silent.getLocalPort());
            long opened = SystemClock.uptimeMillis();
            call("IMURSurvey", "openSurvey", "{\"surveyID\":\"t\"}");
            shadowOf(Looper.getMainLooper()).idle();
            // Idles to 19.9 s after the open. The time is measured from the clock read before the
            // call, because the first idle may already have moved it. At that point the error view
            // must still be hidden.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(opened + 19900 - SystemClock.uptimeMillis()));
            assertEquals(View.INVISIBLE, child(2).getVisibility());
            idle(200);
            // The next 200 ms pass the 20-second mark, and the timeout shows the error view.
            assertEquals(View.VISIBLE, child(2).getVisibility());
        }
    }

    @Test
    public void thePagePromptAndTheGameCloseTheSurvey() throws Exception {
        openLoaded("p");
        // A closeWebView message through the page's prompt answers "0" and closes the dialog.
        assertEquals("0", webView().prompt("{\"method\":\"closeWebView\"}", ""));
        idle(100);
        assertNull(dialog());

        openLoaded("g");
        call("IMURSurvey", "closeSurvey", null);
        idle(100);
        assertNull(dialog());
    }

    @Test
    public void cachedResourcesAreFetchedOnce() throws Exception {
        // With the cache on, reopening the same survey fetches its page again but takes both
        // resources from the cache.
        IMurSurveyAdapter.setSurveyConfig("{\"enableCache\":true}");
        openLoaded("c");
        call("IMURSurvey", "closeSurvey", null);
        idle(100);
        openLoaded("c");
        assertEquals(2, count("/ingame/?sid=c"));
        assertEquals(1, count("/res/a.js"));
        assertEquals(1, count("/res/b.png"));
        File dir = new File(activity.getCacheDir(), "imur_survey_cache");
        // Each cached resource is a file under imur_survey_cache in the app cache directory, named
        // ok- plus the MD5 of its full URL.
        assertTrue(new File(dir, "ok-" + StringUtil.md5(base + "/res/a.js")).isFile());
        assertTrue(new File(dir, "ok-" + StringUtil.md5(base + "/res/b.png")).isFile());
    }

    @Test
    public void theFileChooserAnswersThePickedFileOrNothing() throws Exception {
        openLoaded("u");
        List<Uri[]> answers = new ArrayList<>();
        Uri picked = Uri.parse("content://files/1");
        // Each chooseFile starts a chooser activity, and the dialog's result for request code 111
        // answers the callback.
        webView().chooseFile(answers::add);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        dialog().onActivityResult(111, Activity.RESULT_OK, new Intent().setData(picked));
        webView().chooseFile(answers::add);
        // A cancelled result answers null even when its intent carries data.
        dialog().onActivityResult(111, Activity.RESULT_CANCELED, new Intent().setData(picked));
        assertEquals(2, answers.size());
        assertArrayEquals(new Uri[]{picked}, answers.get(0));
        assertNull(answers.get(1));
    }
}
