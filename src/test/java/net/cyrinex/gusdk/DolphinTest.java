/*
 * Tests the update flow the code calls Dolphin against a local HTTP server that is started again
 * before each test. The server records each request's query string. It answers with version and
 * description headers and, on status 200, sends the bytes of apk as the body, so a test steers it
 * by changing status, version and apk between calls. Tests drive the module with call("GCloud",
 * ...) and read its callbacks, idling the looper until the expected count of a callback has
 * arrived. Downloads land under a temporary folder, so files never carry over between tests.
 */
package net.cyrinex.gusdk;

import android.content.Intent;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DolphinTest extends GameTestBase {
    /**
     * Gives each test a fresh root, which request() uses as the base of targetPath.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    HttpServer server;
    String url;
    /**
     * Query strings in arrival order; the handler runs on the server's own thread, so it adds to
     * the list inside a lock on the list.
     */
    final List<String> queries = new ArrayList<>();
    /**
     * The fields read by the handler are volatile because the test thread changes them in the
     * middle of a test while the server thread reads them.
     */
    volatile int status = 200;
    volatile String version = "2.1.0.5";
    /**
     * 150 KiB, which the first test expects in three progress steps: 64 KiB, 128 KiB, then the
     * full 150 KiB.
     */
    volatile byte[] apk = new byte[150 * 1024];

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free loopback port; the backlog of 0 takes the default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            synchronized (queries) {
                queries.add(ex.getRequestURI().getQuery());
            }
            // Both headers go out on every answer, error statuses included.
            ex.getResponseHeaders().add("X-Version", version);
            ex.getResponseHeaders().add("X-Description", "fixes");
            byte[] body = status == 200 ? apk : new byte[0];
            // With HttpServer a length of -1 means no body at all, while 0 would mean a chunked
            // body of any length, so an empty body has to be sent as -1.
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/update";
        // Fills apk with i * 7 cut to a byte, so a download that drops or shifts bytes fails
        // assertArrayEquals; this runs before any request can be served.
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 7);
        }
        // The module starts only after the server and url exist.
        initGCloud();
    }

    @After
    public void stopServer() {
        // Stops at once, without waiting for open exchanges.
        server.stop(0);
    }

    /** The n-th callback named funcName (from 1), waiting up to 2 s of the looper's clock for it. */
    JSONObject nth(String funcName, int n) {
        // If the callback still has not arrived after the 20 rounds, get(n - 1) throws
        // IndexOutOfBoundsException, which fails the test.
        for (int t = 0; t < 20 && callbacks(funcName).size() < n; t++) {
            idle(100);
        }
        return callbacks(funcName).get(n - 1);
    }

    /**
     * Builds a startUpdate request; extra is placed just before the closing brace, so it must
     * start with a comma or be empty.
     */
    String request(String extra) {
        return "{\"updateType\":1,\"targetPath\":\"" + tmp.getRoot() + "/apk\",\"appVer\":\"1.2.0.0\",\"resVer\":\"1.0.0.3\"" + extra + "}";
    }

    @Test
    public void updateOffersTheVersionDownloadsItAndInstallsIt() throws Exception {
        call("GCloud", "startUpdate", request(",\"updateUrl\":\"" + url + "\",\"channelId\":7"));
        JSONObject info = await("onDolphinVersionInfo", 1000);
        // The request fields come out as query parameters: updateType as type, channelId as
        // channel, and appVer and resVer as they are.
        assertEquals("type=1&channel=7&appVer=1.2.0.0&resVer=1.0.0.3", queries.get(0));
        assertEquals("2.1.0.5", info.getString("version"));
        assertTrue(info.getBoolean("needUpdate"));
        assertTrue(info.getBoolean("isForced"));
        // totalSize is the length of the body the server offers.
        assertEquals(apk.length, info.getLong("totalSize"));
        assertEquals("fixes", info.getString("verDesc"));

        call("GCloud", "continueUpdate", null);
        assertEquals(0, await("onApkDownloaded", 2000).getInt("flag"));
        List<JSONObject> progress = callbacks("onDolphinProgress");
        assertEquals(3, progress.size());
        assertEquals(64 * 1024, progress.get(0).getLong("nowSize"));
        assertEquals(apk.length, progress.get(2).getLong("nowSize"));
        assertEquals(apk.length, progress.get(2).getLong("totalSize"));
        // The download is named after the X-Version header and lands in the targetPath folder.
        File first = new File(tmp.getRoot(), "apk/2.1.0.5.apk");
        assertArrayEquals(apk, Files.readAllBytes(first.toPath()));

        // Installing needs the permission to install packages.
        call("GCloud", "installApk", null);
        // Without the permission the module reports noInstallPermission and starts no activity.
        idle(100);
        assertEquals(1, callbacks("noInstallPermission").size());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Grants the permission through the shadow package manager so the second installApk goes
        // ahead.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        call("GCloud", "installApk", null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.fromFile(first), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // Without a URL or channel the settings are used; the new APK replaces the old one.
        version = "2.1.0.6";
        // The request carries no updateUrl, so the DolphinUrl setting is used; with no channelId,
        // the query below shows channel=1.
        GUCommon.configurations.put("DolphinUrl", url);
        call("GCloud", "startUpdate", request(""));
        nth("onDolphinVersionInfo", 2);
        assertEquals("type=1&channel=1&appVer=1.2.0.0&resVer=1.0.0.3", queries.get(1));
        call("GCloud", "continueUpdate", null);
        nth("onApkDownloaded", 2);
        // The earlier APK is deleted once the new one has been downloaded.
        assertFalse(first.exists());
        assertTrue(new File(tmp.getRoot(), "apk/2.1.0.6.apk").exists());

        // installApkByPath installs the given path, not the downloaded file.
        call("GCloud", "installApkByPath", "{\"path\":\"/sdcard/other.apk\"}");
        assertEquals(Uri.fromFile(new File("/sdcard/other.apk")), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void badInputServerErrorsNoNewerVersionCancelAndEnd() throws Exception {
        // An updateType of 10 is refused, and the next request, which has no targetPath, ends the
        // job too; together with the bad channel setting that makes three onDolphinEnded
        // callbacks.
        call("GCloud", "startUpdate", request(",\"updateType\":10,\"updateUrl\":\"" + url + "\""));
        call("GCloud", "startUpdate", "{\"updateType\":1,\"updateUrl\":\"" + url + "\",\"appVer\":\"1.0.0.0\",\"resVer\":\"1\"}");
        // Without a channelId, a channel setting that is no number is refused too.
        GUCommon.configurations.put("DolphinChannel", "x");
        call("GCloud", "startUpdate", request(",\"updateUrl\":\"" + url + "\""));
        // Restores a numeric channel for the rest of the test.
        GUCommon.configurations.put("DolphinChannel", "1");
        idle(400);
        assertEquals(3, callbacks("onDolphinEnded").size());
        assertEquals(-2, callbacks("onDolphinEnded").get(1).getInt("flag"));
        assertEquals(-2, callbacks("onDolphinEnded").get(2).getInt("flag"));
        // None of the refused requests reached the server.
        assertTrue(queries.isEmpty());

        status = 404;
        call("GCloud", "startUpdate", request(",\"updateUrl\":\"" + url + "\""));
        JSONObject error = await("onDolphinError", 1000);
        // A 404 on the version query is reported as stage 1 with the HTTP status as the code.
        assertEquals(1, error.getInt("stage"));
        assertEquals(404, error.getInt("code"));

        // The app's own version is no update: the job ends with the version info, in ASCII digits
        // whatever the device's locale.
        status = 200;
        // Equal to appVer in request(), so needUpdate is false.
        version = "1.2.0.0";
        inArabic(() -> {
            call("GCloud", "startUpdate", request(",\"updateUrl\":\"" + url + "\""));
            nth("onDolphinVersionInfo", 1);
        });
        JSONObject own = nth("onDolphinVersionInfo", 1);
        assertFalse(own.getBoolean("needUpdate"));
        assertEquals("1.2.0.0", own.getString("version"));
        call("GCloud", "continueUpdate", null);
        idle(400);
        // After a version that needs no update, continueUpdate downloads nothing.
        assertTrue(callbacks("onDolphinProgress").isEmpty());

        // Cancel stops the download and drops its file.
        version = "1.3.0.0";
        // 1 MiB, so the download is still running when cancelUpdate comes right after the first
        // progress step.
        apk = new byte[1024 * 1024];
        call("GCloud", "startUpdate", request(",\"updateUrl\":\"" + url + "\""));
        nth("onDolphinVersionInfo", 2);
        call("GCloud", "continueUpdate", null);
        nth("onDolphinProgress", 1);
        call("GCloud", "cancelUpdate", null);
        idle(400);
        error = nth("onDolphinError", 2);
        assertEquals(2, error.getInt("stage"));
        // A cancelled download is reported as stage 2 with code -3.
        assertEquals(-3, error.getInt("code"));
        assertFalse(new File(tmp.getRoot(), "apk/1.3.0.0.apk").exists());
        assertTrue(callbacks("onApkDownloaded").isEmpty());

        // End drops the job silently.
        call("GCloud", "startUpdate", request(",\"updateUrl\":\"" + url + "\""));
        // endUpdate comes right after startUpdate; after 600 ms the counts of version infos and
        // errors have not grown.
        call("GCloud", "endUpdate", null);
        idle(600);
        assertEquals(2, callbacks("onDolphinVersionInfo").size());
        assertEquals(2, callbacks("onDolphinError").size());
    }
}
