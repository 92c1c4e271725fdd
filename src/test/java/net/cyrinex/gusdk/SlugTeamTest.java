package net.cyrinex.gusdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tencent.slugsdk.R;
import com.tencent.slugsdk.SlugWebActivity;
import com.tencent.slugsdk.newest.webview.SlugWebActivityMethod;
import com.tencent.slugsdk.newest.webview.VideoPlayerView;
import com.tencent.slugsdk.shortvideo.ShortVideoPlayer;
import com.tencent.slugsdk.shortvideo.ShortVideoView;
import com.tencent.smtt.sdk.WebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The community pages through GCloud openUrlWithSlugTeam; pages and the community server are a loopback server. */
public class SlugTeamTest extends GameTestBase {
    private static final String ORIGIN = "https://community.example";
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final CountDownLatch slow = new CountDownLatch(1);
    private HttpServer server;
    private String base;
    private ActivityController<SlugWebActivity> page;

    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = ("<html><title>" + path + "</title></html>").getBytes(StandardCharsets.UTF_8);
            String type = "text/html";
            if (path.endsWith(".png")) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
                answer = png.toByteArray();
                type = "image/png";
            } else if (path.startsWith("/shortvideo/") || path.equals("/report")) {
                answer = "{\"ret\":0}".getBytes(StandardCharsets.UTF_8);
                type = "application/json";
            } else if (path.equals("/slow")) {
                try {
                    slow.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        WebView.route(ORIGIN, base);
        GUCommon.configurations.put("SlugServerUrl", base);
    }

    @After
    public void stopServing() {
        closePage();
        slow.countDown();
        WebView.route(ORIGIN, null);
        server.stop(0);
    }

    /** The game opens the page; the started activity runs as the device would start it. */
    private Intent open(String json) {
        closePage();
        call("GCloud", "openUrlWithSlugTeam", json);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        page = Robolectric.buildActivity(SlugWebActivity.class, intent).setup();
        return intent;
    }

    private WebView openPage(String path) {
        open("{\"url\":\"" + ORIGIN + path + "\"}");
        WebView web = SlugWebActivityMethod.getWebView();
        idleUntil(() -> path.equals(web.getTitle()));
        return web;
    }

    private void closePage() {
        if (page != null) {
            page.pause().stop().destroy();
            page = null;
        }
    }

    private void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle(100);
        }
        assertTrue(done.getAsBoolean());
    }

    private boolean requested(String part) {
        synchronized (requests) {
            return requests.stream().anyMatch(r -> r.contains(part));
        }
    }

    private List<String> messages() {
        List<String> found = new ArrayList<>();
        for (JSONObject msg : callbacks("onSlugTeamMsg")) {
            found.add(msg.optString("className") + ":" + msg.optString("msg"));
        }
        return found;
    }

    private static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || !(root instanceof TextView) || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View decor() {
        return page.get().getWindow().getDecorView();
    }

    @Test
    public void opensThePageStepsBackAndTellsTheGameOnClose() {
        Intent intent = open("{\"url\":\"" + ORIGIN + "/home\",\"supportedOrientations\":2,\"className\":\"Community\","
                + "\"finishShouldSendMsgToGame\":true,\"webviewBackground\":\"#ff112233\"}");
        assertEquals(ORIGIN + "/home", intent.getStringExtra("url"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, page.get().getRequestedOrientation());
        WebView web = SlugWebActivityMethod.getWebView();
        assertTrue(web.getSettings().getUserAgentString().endsWith(" Newest Android TIEM Ingame Browser/1.0.0"));
        assertEquals(true, web.getSettings().get("domStorageEnabled"));
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().get("mixedContentMode"));
        assertEquals(0xff112233, ((ColorDrawable) web.getBackground()).getColor());
        idleUntil(() -> "/home".equals(web.getTitle()));

        web.clickLink(ORIGIN + "/second");
        idleUntil(() -> "/second".equals(web.getTitle()));
        page.get().onBackPressed();
        assertEquals(ORIGIN + "/home", web.getUrl());
        assertFalse(page.get().isFinishing());
        page.get().onBackPressed();
        assertTrue(page.get().isFinishing());
        idle(200);
        assertEquals(List.of("Community:onBackPressed", "Community:onClose"), messages());
        // The load timeout after a finished page shows nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void stableSdkTimesOutFailsAndRefusesFileUrls() {
        GUCommon.configurations.remove("superPlayerAppKey");
        open("{\"url\":\"" + ORIGIN + "/slow\"}");
        WebView web = com.tencent.slugsdk.stable.webview.SlugWebActivityMethod.getWebView();
        assertTrue(web.getSettings().getUserAgentString().endsWith(" Stable Android TIEM Ingame Browser/1.0.0"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("加载超时", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertTrue(page.get().isFinishing());
        assertTrue(messages().isEmpty());

        open("{\"url\":\"" + ORIGIN + "/missing\"}");
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        assertEquals("加载失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        idleUntil(() -> requested("POST /report") && requested("/missing\""));

        open("{\"url\":\"file:///sdcard/page.html\"}");
        assertTrue(page.get().isFinishing());
        closePage();
        page = Robolectric.buildActivity(SlugWebActivity.class, new Intent()).setup();
        assertTrue(page.get().isFinishing());
    }

    @Test
    public void notchScreenKeepsThePageClearOfTheNotch() {
        ShadowBuild.setManufacturer("OPPO");
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        WebView web = openPage("/home");
        assertEquals(80, ((FrameLayout.LayoutParams) web.getLayoutParams()).topMargin);
    }

    @Test
    public void savesAnImageFromTheContextMenu() {
        WebView web = openPage("/home");
        List<RoboMenuItem> items = new ArrayList<>();
        ContextMenu menu = (ContextMenu) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{ContextMenu.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("add")) {
                        RoboMenuItem item = new RoboMenuItem();
                        item.setTitle((CharSequence) args[3]);
                        items.add(item);
                        return item;
                    }
                    return method.getReturnType().isInstance(proxy) ? proxy : null;
                });
        web.setHitTestResult(0, null);
        page.get().onCreateContextMenu(menu, web, null);
        assertTrue(items.isEmpty());
        web.setHitTestResult(5, base + "/picture.png");
        page.get().onCreateContextMenu(menu, web, null);
        assertEquals("存储图像", items.get(0).getTitle().toString());

        File dir = new File(page.get().getExternalFilesDir(null), "IngameBrowser");
        items.get(0).click();
        // The file is written first; then the gallery entry, which Robolectric's stand-in graphics
        // can't decode, so the toast that ends the save may report that step's failure here.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(1, dir.list().length);
        assertTrue(dir.list()[0].endsWith(".jpg") && new File(dir, dir.list()[0]).length() > 0);

        page.get().onRequestPermissionsResult(2017, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new int[]{-1});
        idle(500);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("没有权限存储图像"));
        assertEquals(1, dir.list().length);
    }

    @Test
    public void playsAVideoInThePage() {
        WebView web = openPage("/home");
        assertEquals("0", web.prompt("{\"method\":\"playVideo\",\"vid\":\"k0030vid001\",\"title\":\"Trailer\",\"top\":10,\"width\":320,\"height\":180}", ""));
        VideoPlayerView player = find(decor(), VideoPlayerView.class, null);
        // On mobile data the video waits for the player's consent.
        assertTrue(find(player, TextView.class, "当前非WIFI网络环境，继续观看需要消耗流量").isShown());
        player.getChildAt(0).performClick();
        idle(1000);
        TextView current = player.findViewById(R.id.slugsdkVideoCurrentPlayTime);
        assertEquals("02:05", ((TextView) player.findViewById(R.id.slugsdkVideoTotalTime)).getText().toString());
        idle(3000);
        assertFalse(current.getText().toString().equals("00:00"));

        ImageView startPause = player.findViewById(R.id.slugsdkVideoStartPauseBtn);
        startPause.performClick();
        String pausedAt = current.getText().toString();
        idle(3000);
        assertEquals(pausedAt, current.getText().toString());
        startPause.performClick();
        SeekBar seekBar = player.findViewById(R.id.slugsdkVideoProgressBar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 60000, true);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle(1500);
        assertTrue(current.getText().toString().startsWith("01:0"));

        TextView definition = player.findViewById(R.id.slugsdkVideoDefinition);
        assertEquals("超清", definition.getText().toString());
        definition.performClick();
        ListView definitions = player.findViewById(R.id.slugsdkVideoDefinitionList);
        definitions.performItemClick(null, 2, 2);
        idle(200);
        assertEquals("蓝光", definition.getText().toString());

        player.findViewById(R.id.slugsdkVideoFullScreenBtn).performClick();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player.getLayoutParams().width);
        assertEquals("Trailer", ((TextView) player.findViewById(R.id.slugsdkVideoTitle)).getText().toString());
        player.findViewById(R.id.slugsdkVideoBackBtn).performClick();
        int inline = (int) (320 * activity.getResources().getDisplayMetrics().density + 0.5f);
        assertEquals(inline, player.getLayoutParams().width);

        // Reloaded in full screen, the player returns to the page's element, as its host is told.
        player.findViewById(R.id.slugsdkVideoFullScreenBtn).performClick();
        web.prompt("{\"method\":\"playVideo\",\"vid\":\"nosuchvid\",\"title\":\"Gone\"}", "");
        idle(1000);
        assertEquals(inline, player.getLayoutParams().width);
        TextView tips = find(player, TextView.class, "播放失败，请重试");
        assertTrue(tips.isShown());
        web.prompt("{\"method\":\"playVideo\",\"vid\":\"k0030vid002\",\"title\":\"Clip\"}", "");
        idle(1000);
        assertFalse(tips.isShown());
        assertEquals("01:01", ((TextView) player.findViewById(R.id.slugsdkVideoTotalTime)).getText().toString());

        closePage();
        assertNull(player.getParent());

        // Opened in full screen, a reloaded player keeps its title bar and back button.
        web = openPage("/home");
        web.prompt("{\"method\":\"playVideo\",\"vid\":\"k0030vid001\",\"title\":\"Full\",\"fullScreen\":true}", "");
        player = find(decor(), VideoPlayerView.class, null);
        web.prompt("{\"method\":\"playVideo\",\"vid\":\"k0030vid002\",\"title\":\"Next\"}", "");
        assertEquals("Next", ((TextView) player.findViewById(R.id.slugsdkVideoTitle)).getText().toString());
    }

    @Test
    public void aShortVideoReplaysAtTheDefinitionChosen() {
        WebView web = openPage("/home");
        web.prompt("{\"method\":\"openShortVideo\",\"videos\":[{\"videoId\":\"post3\",\"vid\":\"k0030vid003\"}]}", "");
        ShortVideoPlayer player = find(ShortVideoView.shortVideoView, ShortVideoPlayer.class, null);
        idleUntil(player::isPlaying);
        TextView definition = find(player, TextView.class, "清晰");
        find(player, TextView.class, "超清").performClick();
        idle(9000);
        assertEquals("超清", definition.getText().toString());
    }

    @Test
    public void showsShortVideosThatLikeShareCommentAndReportFailures() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WebView web = openPage("/home");
        assertEquals("0", web.prompt("{\"method\":\"openShortVideo\",\"videos\":[{\"videoId\":\"post1\",\"vid\":\"k0030vid002\","
                + "\"title\":\"Clip\",\"coverUrl\":\"" + base + "/cover.png\",\"shareUrl\":\"" + ORIGIN + "/v/1\","
                + "\"likeCount\":5,\"shareCount\":2,\"width\":1280,\"height\":720}]}", ""));
        ShortVideoPlayer player = find(ShortVideoView.shortVideoView, ShortVideoPlayer.class, null);
        idleUntil(() -> player.isPlaying() && player.videoPic.getDrawable() != null);
        page.pause().stop();
        assertFalse(player.isPlaying());
        page.restart().resume();
        idleUntil(player::isPlaying);

        find(player, TextView.class, "♥\n5").performClick();
        assertTrue(find(player, TextView.class, "♥\n6") != null);
        find(player, TextView.class, "分享\n2").performClick();
        find(player, TextView.class, "复制链接").performClick();
        assertTrue(find(player, TextView.class, "分享\n3") != null);
        find(player, EditText.class, null).setText("nice");
        find(player, TextView.class, "发送").performClick();
        idleUntil(() -> requested("POST /shortvideo/like") && requested("\"liked\":true")
                && requested("GET /shortvideo/report?action=share&channel=copy&videoId=post1")
                && requested("POST /shortvideo/danma/submit") && requested("\"content\":\"nice\""));

        web.prompt("{\"method\":\"openShortVideo\",\"videos\":[{\"videoId\":\"post2\",\"vid\":\"nosuchvid\"}]}", "");
        assertNull(player.videoInfo);
        idleUntil(() -> requested("action=play_fail&channel=&videoId=post2"));
    }
}
