// Stand-in for the browser engine's web view, a renderer that can't be had here. It is a plain
// FrameLayout that keeps its settings, clients, history and JavaScript interfaces. loadUrl offers
// each request to the WebViewClient's shouldInterceptRequest, else fetches it itself off the UI
// thread (the page, then the scripts, style sheets and images its HTML names), and reports
// onPageStarted and onPageFinished, or onReceivedError, on the main thread. A page that can't be
// fetched, an HTTP error status included, is an error. There is no JavaScript engine: scripts sent
// to the page are kept (getSentScripts), and the methods under "The page" let a test act as it.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebView extends FrameLayout {

    public static class HitTestResult {
        private final int type;
        private final String extra;

        HitTestResult(int type, String extra) {
            this.type = type;
            this.extra = extra;
        }

        /** 0 nothing known, 5 an image, 8 an image in a link. */
        public int getType() {
            return type;
        }

        /** The image's URL. */
        public String getExtra() {
            return extra;
        }
    }

    private static final Pattern RESOURCE = Pattern.compile(
            "<(?:script|img|link)\\b[^>]*?\\b(?:src|href)\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);
    private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Map<String, String> ROUTES = new ConcurrentHashMap<>();

    private final WebSettings settings = new WebSettings();
    private volatile WebViewClient webViewClient;
    private WebChromeClient webChromeClient;
    private DownloadListener downloadListener;
    private final Map<String, Object> javascriptInterfaces = new HashMap<>();
    private final List<String> history = new ArrayList<>();
    private int historyIndex = -1;
    private final List<String> sentScripts = new ArrayList<>();
    private HitTestResult hitTestResult = new HitTestResult(0, null);
    private View customView;
    private String title;
    private int progress;
    // Each load has its own number; what a stopped or replaced load reports is dropped.
    private int loadId;
    private boolean destroyed;

    public WebView(Context context) {
        super(context);
    }

    /** The stand-in engine offers no remote debugging. */
    public static void setWebContentsDebuggingEnabled(boolean enabled) {
    }

    /**
     * Fetches every URL that starts with origin (e.g. "https://www.host.example") from target
     * (e.g. "http://127.0.0.1:8080") instead; clients still see the first URL. A null target ends
     * it. This machine has no network: tests serve fixed hosts from a loopback server with it.
     */
    public static void route(String origin, String target) {
        if (target == null) {
            ROUTES.remove(origin);
        } else {
            ROUTES.put(origin, target);
        }
    }

    public WebSettings getSettings() {
        return settings;
    }

    public void setWebViewClient(WebViewClient client) {
        webViewClient = client;
    }

    public void setWebChromeClient(WebChromeClient client) {
        webChromeClient = client;
    }

    public void setDownloadListener(DownloadListener listener) {
        downloadListener = listener;
    }

    public void addJavascriptInterface(Object object, String name) {
        javascriptInterfaces.put(name, object);
    }

    public void removeJavascriptInterface(String name) {
        javascriptInterfaces.remove(name);
    }

    public HitTestResult getHitTestResult() {
        return hitTestResult;
    }

    /** "javascript:" URLs are sent to the page; others become the newest history entry and load. */
    public void loadUrl(String url) {
        if (destroyed || url == null) {
            return;
        }
        if (url.startsWith("javascript:")) {
            evaluateJavascript(url.substring("javascript:".length()), null);
            return;
        }
        history.subList(historyIndex + 1, history.size()).clear();
        history.add(url);
        historyIndex++;
        load(url);
    }

    /** Without a JavaScript engine a script has no value: the callback is answered "null". */
    public void evaluateJavascript(String script, final ValueCallback<String> resultCallback) {
        if (destroyed || !javaScriptEnabled()) {
            return;
        }
        sentScripts.add(script);
        if (resultCallback != null) {
            new Handler(Looper.getMainLooper()).post(() -> resultCallback.onReceiveValue("null"));
        }
    }

    public boolean canGoBack() {
        return historyIndex > 0;
    }

    public void goBack() {
        if (canGoBack() && !destroyed) {
            load(history.get(--historyIndex));
        }
    }

    public void reload() {
        if (historyIndex >= 0 && !destroyed) {
            load(history.get(historyIndex));
        }
    }

    public void stopLoading() {
        loadId++;
    }

    /** Keeps only the current entry. */
    public void clearHistory() {
        if (historyIndex >= 0) {
            history.subList(0, historyIndex).clear();
            history.subList(1, history.size()).clear();
            historyIndex = 0;
        }
    }

    /** The stand-in engine keeps no cache of its own. */
    public void clearCache(boolean includeDiskFiles) {
    }

    public String getUrl() {
        return historyIndex < 0 ? null : history.get(historyIndex);
    }

    public String getTitle() {
        return title;
    }

    public int getProgress() {
        return progress;
    }

    /** Ends the view: nothing loads or reports after it. */
    public void destroy() {
        stopLoading();
        destroyed = true;
    }

    private boolean javaScriptEnabled() {
        return Boolean.TRUE.equals(settings.get("javaScriptEnabled"));
    }

    private void load(final String url) {
        final int id = ++loadId;
        final String userAgent = settings.getUserAgentString();
        new Thread(() -> fetch(id, url, userAgent), "WebView load").start();
    }

    /** Runs off the UI thread; everything it reports is posted to the main thread. */
    private void fetch(final int id, final String url, String userAgent) {
        try {
            WebResourceResponse response = intercept(url, true);
            InputStream in;
            final String type;
            if (response != null) {
                in = response.getData();
                type = response.getMimeType();
            } else {
                final URLConnection connection = connect(url, userAgent);
                in = connection.getInputStream();
                type = connection.getContentType();
                final String disposition = connection.getHeaderField("Content-Disposition");
                if (disposition != null && disposition.startsWith("attachment")) {
                    in.close();
                    post(id, () -> {
                        if (downloadListener != null) {
                            downloadListener.onDownloadStart(url, userAgent, disposition, type, connection.getContentLengthLong());
                        }
                    });
                    return;
                }
            }
            post(id, () -> {
                progress = 10;
                if (webViewClient != null) {
                    webViewClient.onPageStarted(this, url, null);
                }
                if (webChromeClient != null) {
                    webChromeClient.onProgressChanged(this, progress);
                }
            });
            String body = read(in);
            if (type != null && type.contains("html")) {
                Matcher resources = RESOURCE.matcher(body);
                while (resources.find()) {
                    String src = resources.group(1);
                    try {
                        src = new URL(new URL(url), src).toString();
                        WebResourceResponse answer = intercept(src, false);
                        read(answer != null ? answer.getData() : connect(src, userAgent).getInputStream());
                    } catch (Exception e) {
                        postError(id, src, false, e);
                    }
                }
            }
            Matcher found = TITLE.matcher(body);
            final String pageTitle = found.find() ? found.group(1).trim() : url;
            post(id, () -> {
                title = pageTitle;
                progress = 100;
                if (webChromeClient != null) {
                    webChromeClient.onProgressChanged(this, progress);
                }
                if (webViewClient != null) {
                    webViewClient.onPageFinished(this, url);
                }
            });
        } catch (Exception e) {
            postError(id, url, true, e);
        }
    }

    private WebResourceResponse intercept(String url, boolean mainFrame) {
        WebViewClient client = webViewClient;
        return client == null ? null : client.shouldInterceptRequest(this, request(url, mainFrame));
    }

    private static URLConnection connect(String url, String userAgent) throws IOException {
        for (Map.Entry<String, String> route : ROUTES.entrySet()) {
            if (url.startsWith(route.getKey())) {
                url = route.getValue() + url.substring(route.getKey().length());
                break;
            }
        }
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setRequestProperty("User-Agent", userAgent);
        return connection;
    }

    private static String read(InputStream in) throws IOException {
        try {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private void postError(int id, String url, boolean mainFrame, Exception e) {
        // The engine's codes: -2 host lookup, -6 connect, -8 timeout, -1 any other failure.
        int code = e instanceof UnknownHostException ? -2 : e instanceof ConnectException ? -6
                : e instanceof SocketTimeoutException ? -8 : -1;
        final WebResourceError error = new WebResourceError(code, String.valueOf(e));
        post(id, () -> {
            if (webViewClient != null) {
                webViewClient.onReceivedError(this, request(url, mainFrame), error);
            }
        });
    }

    private void post(final int id, final Runnable report) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (id == loadId && !destroyed) {
                report.run();
            }
        });
    }

    private static WebResourceRequest request(final String url, final boolean mainFrame) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return mainFrame;
            }
        };
    }

    // The page. With no JavaScript engine here, a test acts as the page through these (main thread).

    /** The scripts sent to the page by evaluateJavascript and "javascript:" URLs, oldest first. */
    public List<String> getSentScripts() {
        return sentScripts;
    }

    public Object getJavascriptInterface(String name) {
        return javascriptInterfaces.get(name);
    }

    /** The page calls prompt(message, defaultValue): answers what the chrome client confirmed, or null. */
    public String prompt(String message, String defaultValue) {
        JsPromptResult result = new JsPromptResult();
        WebChromeClient client = webChromeClient;
        if (client != null && !destroyed && javaScriptEnabled()
                && client.onJsPrompt(this, getUrl(), message, defaultValue, result)) {
            return result.getStringResult();
        }
        return null;
    }

    /** The page opens a file input; callback gets the picked files, or null when none are. */
    public boolean chooseFile(ValueCallback<Uri[]> callback, String... acceptTypes) {
        WebChromeClient client = webChromeClient;
        if (client != null && !destroyed
                && client.onShowFileChooser(this, callback, new WebChromeClient.FileChooserParams(acceptTypes))) {
            return true;
        }
        callback.onReceiveValue(null);
        return false;
    }

    /** The user follows a link in the page: the client may keep it, else it loads. */
    public void clickLink(String url) {
        WebViewClient client = webViewClient;
        if (client == null || !client.shouldOverrideUrlLoading(this, url)) {
            loadUrl(url);
        }
    }

    /** A video in the page goes full screen, shown in view. */
    public void requestFullscreen(View view) {
        if (webChromeClient != null && !destroyed && customView == null) {
            customView = view;
            webChromeClient.onShowCustomView(view, this::exitFullscreen);
        }
    }

    public void exitFullscreen() {
        if (customView != null) {
            customView = null;
            if (webChromeClient != null) {
                webChromeClient.onHideCustomView();
            }
        }
    }

    /** What is under the user's finger in the page, as getHitTestResult answers it. */
    public void setHitTestResult(int type, String extra) {
        hitTestResult = new HitTestResult(type, extra);
    }
}
