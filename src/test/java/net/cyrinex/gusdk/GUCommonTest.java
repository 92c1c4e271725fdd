/*
 * Tests GUCommon as the hub between the app and its modules. It covers the application hooks and
 * the single main activity, calls to modules by module and method name with callbacks posted to
 * the main looper, and lifecycle calls that reach only the modules that declare them. It also
 * covers preferences and login info kept in pref.json across activities, tokens for temporary data
 * that expire, settings read from appSettings_ fields, and the JSON-over-HTTP helpers against a
 * local server. The Probe module and App record what they receive in static lists, which tests
 * clear before using them.
 */
package net.cyrinex.gusdk;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.cyrinex.sandbox.BuildConfig;
import net.cyrinex.sandbox.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class GUCommonTest extends GameTestBase {

    @Test
    public void startUpRunsTheApplicationHooksAndAcceptsTheFirstActivityOnly() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, GUCommon.getApplication());
        // The text is matched as the application logs it, spelling included.
        assertEquals("onCreate GUSDKApplicaton", App.calls.get(App.calls.size() - 1));
        App.calls.clear();
        ProbeWrapper.calls.clear();
        // Probe is registered only here, so onAppTerminate below can reach it.
        GUCommon.regMod("Probe");
        Configuration cfg = new Configuration();
        cfg.orientation = Configuration.ORIENTATION_LANDSCAPE;
        app.onConfigurationChanged(cfg);
        app.onTrimMemory(40);
        app.onTerminate();
        // Orientation 2 is landscape; terminate is not logged by App but reaches the modules as
        // onAppTerminate.
        assertEquals(Arrays.asList("onConfigurationChanged 2", "onTrimMemory 40"), App.calls);
        assertEquals(Arrays.asList("onAppTerminate"), ProbeWrapper.calls);

        MainActivity second = Robolectric.buildActivity(MainActivity.class).create().get();
        // A second MainActivity is finished at once, and the first one stays the main activity.
        assertTrue(second.isFinishing());
        assertSame(activity, GUCommon.getMainActivity());
        assertTrue(ShadowLog.getLogsForTag("PixelTool").stream().anyMatch(l -> l.msg.startsWith("Key md5 hash:")));

        // Each new activity's init calls every module's initSDK once preferences are loaded.
        restart();
        // The last Probe call after the restart is initSDK.
        assertEquals("initSDK", ProbeWrapper.calls.get(ProbeWrapper.calls.size() - 1));
    }

    @Test
    public void modulesAnswerByModuleAndMethodNameAndCallbacksArriveOnTheMainLooper() throws Exception {
        // GuestLogin returns nothing; its callback is posted, so it appears only after the main
        // looper has run.
        assertNull(call("GCloud", "GuestLogin", null));
        assertTrue(callbacks("onAuthorizedFailed").isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1002, callbacks("onAuthorizedFailed").get(0).getInt("flag"));

        GUCommon.callVoidMethod("CloudGame", "setProp", new JSONObject("{\"key\":\"k\",\"value\":\"v\"}"));
        assertEquals("v", GUCommon.callStringMethod("CloudGame", "getProp", new JSONObject("{\"key\":\"k\"}")));
        assertEquals(GUCommon.callStringMethod("CloudGame", "getVersion", null), call("CloudGame", "getVersion", null));
        assertNotNull(GUCommon.callStringMethod("CloudGame", "getVersion", null));
        // An unknown module or method gives null from callStringMethod and false from
        // callBoolMethod.
        assertNull(GUCommon.callStringMethod("Nope", "getVersion", null));
        assertNull(GUCommon.callStringMethod("CloudGame", "nope", null));
        // Called with a JSON argument, getVersion gives null, unlike the calls above that pass
        // none.
        assertNull(call("CloudGame", "getVersion", "{}"));
        assertFalse(GUCommon.callBoolMethod("Nope", "isCloudGameEnv", null));
        assertFalse(GUCommon.callBoolMethod("CloudGame", "nope", null));

        GUCommon.callVoidMethod("GCloud", "GuestLogin", null);
        GUCommon.callVoidMethod("Nope", "GuestLogin", null);
        GUCommon.callAnyVoidMethod("GuestLogin", null);
        GUCommon.callAllVoidMethod("GuestLogin", null);
        GUCommon.callAllVoidMethod("nope", new JSONObject());
        shadowOf(Looper.getMainLooper()).idle();
        // One callback from the first call, plus one each from callVoidMethod on GCloud,
        // callAnyVoidMethod and callAllVoidMethod, makes four; the Nope module and the nope method
        // add none.
        assertEquals(4, callbacks("onAuthorizedFailed").size());

        GUCommon.regMod("Probe");
        // True if some module returns true; with null params Probe gives false.
        assertTrue(GUCommon.callBoolMethodUntilTrue("isReady", new JSONObject("{\"ready\":true}")));
        assertFalse(GUCommon.callBoolMethodUntilTrue("isReady", new JSONObject("{\"ready\":false}")));
        assertFalse(GUCommon.callBoolMethodUntilTrue("isReady", null));
        assertTrue(GUCommon.callBoolMethod("Probe", "isReady", new JSONObject("{\"ready\":true}")));
    }

    @Test
    public void lifecycleCallsReachOnlyModulesThatDeclareThem() {
        GUCommon.regMod("Probe");
        ProbeWrapper.calls.clear();
        Configuration cfg = new Configuration(activity.getResources().getConfiguration());
        cfg.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(cfg);
        controller.pause().resume();
        // Probe declares only onConfigurationChanged, so pause and resume never reach it.
        assertEquals(Arrays.asList("onConfigurationChanged"), ProbeWrapper.calls);
    }

    @Test
    public void preferencesAndLoginInfoLiveInPrefJsonAcrossActivities() throws Exception {
        GUCommon.setPreferencesString("k", "v");
        GUCommon.setPreferencesString("gone", "x");
        // Setting null removes the key, as the null read after the restart shows.
        GUCommon.setPreferencesString("gone", null);
        GUCommon.saveLoginInfo(new JSONObject("{\"openid\":\"o1\"}"));
        restart();
        assertEquals("v", GUCommon.getPreferencesString("k"));
        assertNull(GUCommon.getPreferencesString("gone"));
        assertEquals("o1", GUCommon.loadLoginInfo().getString("openid"));
        // Saving null clears the login info.
        GUCommon.saveLoginInfo(null);
        assertNull(GUCommon.loadLoginInfo());

        stopGame();
        File pref = new File(RuntimeEnvironment.getApplication().getDir("GUSDK", 0), "pref.json");
        try (FileOutputStream out = new FileOutputStream(pref)) {
            out.write("{broken".getBytes(StandardCharsets.UTF_8));
        }
        // The broken pref.json must neither crash setup nor bring back old keys: preferences start
        // empty.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(GUCommon.getPreferencesString("k"));
        assertTrue(pref.delete());
        restart();
        // After the file is deleted, a restart still starts with no preferences.
        assertNull(GUCommon.getPreferencesString("k"));
    }

    @Test
    public void temporaryDataIsHandedOverOnceAndDroppedAfterTenSeconds() {
        int first = GUCommon.pushTemporaryData(new byte[]{1});
        int second = GUCommon.pushTemporaryData(new byte[]{2});
        // Each push returns a new token, and a pop works only once.
        assertNotEquals(first, second);
        assertArrayEquals(new byte[]{1}, GUCommon.popTemporaryData(first));
        assertNull(GUCommon.popTemporaryData(first));
        // At 9900 ms the first two items are still held; the third is pushed then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
        int third = GUCommon.pushTemporaryData(new byte[]{3});
        // At 10000 ms the second item, pushed at 0 ms, is gone, while the third, only 100 ms old,
        // remains.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNull(GUCommon.popTemporaryData(second));
        assertArrayEquals(new byte[]{3}, GUCommon.popTemporaryData(third));
    }

    /**
     * Only the non-empty String field with the appSettings_ prefix is taken, with the prefix
     * removed; the empty, the int and the unprefixed fields are left out.
     */
    static class Settings {
        public static String appSettings_a = "1";
        public static String appSettings_empty = "";
        public static int appSettings_number = 3;
        public static String other = "x";
    }

    @Test
    public void settingsComeFromAppSettingsFields() throws Exception {
        assertEquals(BuildConfig.appSettings_GameId, GUCommon.getConfig("GameId"));
        Map<String, String> settings = GUCommon.getAppSettingsFromBuildConfig(Settings.class);
        assertEquals(Map.of("a", "1"), settings);
        assertEquals("1", GUCommon.getConfig("a"));
        // Reading the class replaces the whole configuration, so GameId is gone.
        assertNull(GUCommon.getConfig("GameId"));
        assertEquals(new JSONObject("{\"a\":\"1\"}").toString(), GUCommon.getCfgJson());
        GUCommon.setConfig(null);
        assertNull(GUCommon.getConfig("a"));
        assertEquals("{}", GUCommon.getCfgJson());
        // Form encoding: a space becomes + and & becomes %26.
        assertEquals("a+b%26c", GUCommon.urlencode("a b&c"));

        GUCommon.onPayFailed("p");
        GUCommon.onAuthorizedFailed("q");
        idle(0);
        assertEquals("p", callbacks("onPayFailed").get(0).getString("errMsg"));
        assertEquals("q", callbacks("onAuthorizedFailed").get(0).getString("errMsg"));
    }

    /**
     * Sends body as UTF-8; an empty body goes out as -1, meaning no body.
     */
    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Test
    public void postJsonAndGetJsonTalkJsonOverHttp() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Echoes the request method and the raw request body inside a JSON reply.
        server.createContext("/echo", ex -> reply(ex, 200,
                "{\"method\":\"" + ex.getRequestMethod() + "\",\"got\":" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + "}"));
        server.createContext("/fail", ex -> reply(ex, 500, ""));
        server.createContext("/obj", ex -> reply(ex, 200, "{\"x\":1}"));
        server.createContext("/arr", ex -> reply(ex, 200, "[1,2]"));
        server.createContext("/text", ex -> reply(ex, 200, "<p>"));
        // A 302 to /obj; the getJSON call below follows it and gets the /obj data.
        server.createContext("/moved", ex -> {
            ex.getResponseHeaders().add("Location", base + "obj");
            reply(ex, 302, "");
        });
        server.start();
        try {
            Map<String, String> settings = new HashMap<>(GUCommon.getAppSettingsFromBuildConfig(BuildConfig.class));
            // With sdkUrl set to base, the relative name "echo" resolves to the echo path, while
            // full URLs are used as they are.
            settings.put("sdkUrl", base);
            GUCommon.setConfig(settings);
            // Answers come on another thread, so they go through a queue; a 10 s poll that times
            // out gives null and fails the assertion.
            BlockingQueue<String> answers = new LinkedBlockingQueue<>();
            GUCommon.iCallBack callBack = new GUCommon.iCallBack() {
                public void onCallBack(JSONObject json) {
                    answers.add(json.toString());
                }

                public void onError(String msg) {
                    answers.add("error " + msg);
                }
            };
            GUCommon.postJSON("echo", new JSONObject("{\"a\":1}"), callBack);
            assertEquals("{\"method\":\"POST\",\"got\":{\"a\":1}}", answers.poll(10, TimeUnit.SECONDS));
            GUCommon.postJSON(base + "fail", new JSONObject(), callBack);
            // A non-2xx status reaches onError with the status's reason phrase.
            assertEquals("error Internal Server Error", answers.poll(10, TimeUnit.SECONDS));

            GUCommon.getJSON(base + "obj", callBack);
            // getJSON wraps the reply as code plus data, and data may be an object or an array.
            assertEquals("{\"code\":200,\"data\":{\"x\":1}}", answers.poll(10, TimeUnit.SECONDS));
            GUCommon.getJSON(base + "arr", callBack);
            assertEquals("{\"code\":200,\"data\":[1,2]}", answers.poll(10, TimeUnit.SECONDS));
            GUCommon.getJSON(base + "moved", callBack);
            assertEquals("{\"x\":1}", new JSONObject(answers.poll(10, TimeUnit.SECONDS)).getJSONObject("data").toString());
            GUCommon.getJSON(base + "fail", callBack);
            assertEquals("error Internal Server Error", answers.poll(10, TimeUnit.SECONDS));
            GUCommon.getJSON(base + "text", callBack);
            // A body that is not JSON reaches onError.
            assertTrue(answers.poll(10, TimeUnit.SECONDS).startsWith("error "));
        } finally {
            server.stop(0);
        }
    }
}
