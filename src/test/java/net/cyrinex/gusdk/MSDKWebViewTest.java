package net.cyrinex.gusdk;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.sun.net.httpserver.HttpServer;
import com.tencent.gcloud.msdk.webview.WebViewIPCActivity;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GCloud OpenUrl, callJS and getEncodeUrl through the in-game web view, and its tool bar's sharing. */
public class MSDKWebViewTest extends GameTestBase {
    private static final String PAGE = "https://game.example/news";
    private HttpServer server;

    @Before
    public void serveAndLogin() throws Exception {
        // Port 0 lets the system pick a free loopback port, which is read back through getAddress
        // when routing.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "<html><title>News</title></html>".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html");
            // The fixed length matches the body bytes, and close ends each exchange.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        WebView.route("https://game.example", "http://127.0.0.1:" + server.getAddress().getPort());
        initGCloud();
        call("GCloud", "QQLogin", null);
        // Every test starts signed in; await bounds the wait for the login's success at 1000.
        await("onAuthorizedSuccess", 1000);
    }

    @After
    public void stopServer() {
        // A null target removes the mapping, and stop(0) closes the server without waiting for
        // open exchanges.
        WebView.route("https://game.example", null);
        server.stop(0);
    }

    /** OpenUrl with extra, then the page's web view once it has loaded. */
    private WebView open(String url, String extra) throws Exception {
        call("GCloud", "OpenUrl", new JSONObject().put("url", url).put("extra", new JSONObject(extra)).toString());
        // The latest dialog may be left over from an earlier open, so it is used only while it is
        // showing; otherwise the web view sits in the activity's window.
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView webView = find(dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : activity.getWindow().getDecorView(), WebView.class);
        // Polls for up to 300 rounds of idle(100) until a title arrives; a page that never loads
        // comes back with a null title.
        for (int t = 0; t < 300 && webView.getTitle() == null; t++) {
            idle(100);
        }
        return webView;
    }

    private static <T> T find(View view, Class<T> type) {
        // Searches depth-first, parent before children; the first match wins, and null means there
        // is none in the tree.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void click(WebView webView, String tag) {
        ((View) webView.getParent()).findViewWithTag(tag).performClick();
    }

    @Test
    public void openUrlInActivityLoadsAndClosingSendsWebViewClosed() throws Exception {
        File png = new File(activity.getCacheDir(), "bg.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 4x4 PNG is used as the background and shows up as a BitmapDrawable behind the
            // page.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String extra = new JSONObject().put("bgPath", png.getPath()).toString();
        WebView webView = open(PAGE, extra);
        assertEquals("News", webView.getTitle());
        assertTrue(webView.getBackground() instanceof BitmapDrawable);
        click(webView, "close");
        await("WebViewClosed", 500);
        // Closing removes the web view from the activity.
        assertNull(find(activity.getWindow().getDecorView(), WebView.class));

        // Closed before its background is decoded: the late background is dropped.
        call("GCloud", "OpenUrl", new JSONObject().put("url", PAGE).put("extra", new JSONObject(extra)).toString());
        // The page is closed at once, without waiting for it to load or for the decode, and the
        // idle lets any late work run.
        click(find(activity.getWindow().getDecorView(), WebView.class), "close");
        idle(1000);
        assertEquals(2, callbacks("WebViewClosed").size());
    }

    @Test
    public void openUrlWithDialogKeepsBackPressAndFullScreenFlags() throws Exception {
        open(PAGE, "{\"withDialog\":true,\"canBackPressed\":false,\"fullScreen\":true}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // fullScreen true sets the window's full-screen flag, and canBackPressed false makes back
        // ignored, so the dialog stays and nothing is reported.
        assertTrue((dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        dialog.onBackPressed();
        idle(200);
        assertTrue(dialog.isShowing());
        assertTrue(callbacks("WebViewClosed").isEmpty());

        // Opened again, the same web view moves to a dialog whose back key closes it.
        open(PAGE, "{\"withDialog\":true}");
        dialog = ShadowDialog.getLatestDialog();
        // The new extras replace the old ones: without fullScreen the flag is cleared, and back
        // now closes the dialog and reports once.
        assertEquals(0, dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.onBackPressed();
        idle(200);
        assertFalse(dialog.isShowing());
        assertEquals(1, callbacks("WebViewClosed").size());
    }

    @Test
    public void pageMessagesReachTheGameAndCallJsReachesThePage() throws Exception {
        WebView webView = open(PAGE, "{}");
        String message = "{\"method\":\"sendToGame\",\"score\":3}";
        // A JSON message whose method is sendToGame returns 0 to the page's prompt and reaches the
        // game verbatim as the data of a WebViewJsCall with MsgType 101.
        assertEquals("0", webView.prompt(message, ""));
        JSONObject jsCall = await("WebViewJsCall", 500);
        assertEquals(101, jsCall.getInt("MsgType"));
        assertEquals(message, jsCall.getString("data"));
        // Not meant for the game, or no JSON: the page's prompt gets nothing.
        assertNull(webView.prompt("{\"method\":\"other\"}", ""));
        assertNull(webView.prompt("hello", ""));
        idle(200);
        // Only the first prompt produced a callback.
        assertEquals(1, callbacks("WebViewJsCall").size());

        // jsParam is a JSON string inside JSON; the page receives it quoted, in a script that
        // names gameMessage.
        call("GCloud", "callJS", "{\"jsParam\":\"{\\\"gift\\\":7}\"}");
        idle(100);
        String script = webView.getSentScripts().get(webView.getSentScripts().size() - 1);
        assertTrue(script, script.contains("\"gameMessage\"") && script.contains(JSONObject.quote("{\"gift\":7}")));

        click(webView, "close");
        // After close, callJS adds no script.
        int sent = webView.getSentScripts().size();
        call("GCloud", "callJS", "{\"jsParam\":\"{}\"}");
        idle(100);
        assertEquals(sent, webView.getSentScripts().size());
    }

    @Test
    public void getEncodeUrlEncodesWhatAUrlCannotHold() {
        // Only what a URL cannot hold is encoded: the space becomes %20 and U+4E2D becomes its
        // three UTF-8 bytes %E4%B8%AD. The existing %41 is left as is instead of becoming %2541,
        // and a request without url answers an empty string.
        assertEquals("https://game.example/a%20b?q=%E4%B8%AD&r=%41",
                call("GCloud", "getEncodeUrl", "{\"url\":\"https://game.example/a b?q=\u4e2d&r=%41\"}"));
        assertEquals("", call("GCloud", "getEncodeUrl", "{}"));
    }

    @Test
    public void toolBarSharesThroughMsdkButNotFilePages() throws Exception {
        // Only the QQ app is installed here.
        install("com.tencent.mobileqq");
        WebView webView = open(PAGE, "{}");
        // Each row gives the button tag, the channel in the message and the message type expected
        // on the IPC intent; Moment and Qzone map to WeChat and QQ with the other type.
        String[][] channels = {{"WeChat", "WeChat", "103"}, {"Moment", "WeChat", "102"}, {"QQ", "QQ", "103"},
                {"Qzone", "QQ", "102"}, {"Facebook", "Facebook", "102"}};
        Intent ipc = null;
        for (String[] c : channels) {
            click(webView, c[0]);
            // Every share button starts the IPC activity with the page's link and title, and ipc
            // ends up holding the Facebook intent.
            ipc = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebViewIPCActivity.class.getName(), ipc.getComponent().getClassName());
            assertEquals(Integer.parseInt(c[2]), ipc.getIntExtra("ipc_webview_msg_type", 0));
            JSONObject msg = new JSONObject(ipc.getStringExtra("ipc_webview_msg"));
            assertEquals(c[1], msg.getString("channel"));
            assertEquals(PAGE, msg.getString("link"));
            assertEquals("News", msg.getString("title"));
        }
        // Facebook, a feed share: MSDK knows no such channel.
        Robolectric.buildActivity(WebViewIPCActivity.class, ipc).setup();
        assertEquals(1003, await("onShare", 500).getInt("flag"));
        // QQ to a friend: sent, and the web view shows the result.
        click(webView, "QQ");
        // Building the IPC activity from the new QQ intent delivers the send, and its success
        // shows a Shared toast.
        Robolectric.buildActivity(WebViewIPCActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        JSONObject sent = await("onSendMsg", 500);
        assertEquals(sent.toString(), 0, sent.getInt("flag"));
        assertEquals("Shared", ShadowToast.getTextOfLatestToast());

        click(webView, "Browser");
        // The Browser button opens the page with a plain view intent.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(PAGE, browser.getDataString());

        File file = new File(activity.getCacheDir(), "local.html");
        Files.write(file.toPath(), "<title>Local</title>".getBytes(StandardCharsets.UTF_8));
        // A file page loads from the cache, but its WeChat button starts no activity.
        click(open("file://" + file.getPath(), "{}"), "WeChat");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
