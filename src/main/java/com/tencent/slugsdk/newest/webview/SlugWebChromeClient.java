/*
 * Receives the web view's browser callbacks and keeps the state that pairs of them share. The file
 * callback is held between onShowFileChooser and onActivityResult, which the host must forward.
 * The custom view is held between onShowCustomView and onHideCustomView. The single
 * VideoPlayerView and its inline params are shared by promptPlayVideo and setVideoMode. Progress
 * of 100 or more stops LoadingView. A prompt that fails to parse, or names another method, falls
 * through to the default handling.
 */
package com.tencent.slugsdk.newest.webview;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.slugsdk.shortvideo.ShortVideoView;
import com.tencent.slugsdk.shortvideo.bean.VideoInfo;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugNotchScreen;
import com.tencent.slugsdk.util.SlugUtil;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The page's load progress, file inputs, full-screen page videos, and its prompts. A prompt that
 * is a JSON object with "method" calls the SDK and is answered "0" (done) or "-1":
 * "playVideo" {vid, title, fullScreen, left, top, width, height (CSS px)} plays a video in a
 * VideoPlayerView over the page, or in the one already there; "openShortVideo" {videos: [VideoInfo],
 * index} opens the short videos. Other prompts are left to the page.
 */
public class SlugWebChromeClient extends WebChromeClient {
    private static final String TAG = "SlugWebChromeClient";
    /**
     * Request code that onActivityResult matches; results with any other code are ignored.
     */
    private static final int FILE_CHOOSER_REQUEST = 2018;
    private Activity activity;
    private SlugLayout layout;
    /**
     * Used only as the full-screen video's padding on notch screens.
     */
    private int notchHeight;
    private ValueCallback<Uri[]> filePathCallback;
    private View customView;
    private VideoPlayerView videoPlayerView;
    /**
     * The inline size and position, kept so that leaving full screen can restore them.
     */
    private FrameLayout.LayoutParams inlineParams;

    public SlugWebChromeClient(Activity activity, SlugLayout layout, int notchHeight) {
        this.activity = activity;
        this.layout = layout;
        this.notchHeight = notchHeight;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        SlugLog.d(TAG, "onProgressChanged:" + newProgress);
        if (newProgress >= 100) {
            LoadingView.stop();
        }
    }

    /**
     * The picked file comes back in onActivityResult. A file input opened while another waits
     * answers the older one with nothing.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        try {
            if (filePathCallback != null) {
                // The older input must be answered, here with null, before its callback is
                // dropped.
                filePathCallback.onReceiveValue(null);
            }
            filePathCallback = callback;
            String[] types = params.getAcceptTypes();
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(types != null && types.length > 0 && !SlugUtil.strIsEmpty(types[0]) ? types[0] : "*/*");
            activity.startActivityForResult(Intent.createChooser(intent, "选择文件"), FILE_CHOOSER_REQUEST);
            return true;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            // Cleared so that a later onActivityResult cannot answer a chooser that never opened.
            filePathCallback = null;
            return false;
        }
    }

    /**
     * A cancelled pick or one without data answers the page with nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_REQUEST || filePathCallback == null) {
            return;
        }
        // A cancelled, failed or data-less result becomes null; one picked file becomes a
        // one-element array.
        Uri uri = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
        filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        // Cleared so that a second result for the same request does nothing.
        filePathCallback = null;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Only one custom view is shown at a time. A second one is refused by telling its callback
        // that it is hidden.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        layout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onHideCustomView() {
        if (customView != null) {
            layout.removeView(customView);
            customView = null;
        }
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        try {
            // A message that is not JSON, or has no method, throws here and reaches super, as
            // unknown methods do.
            JSONObject data = new JSONObject(message);
            String method = data.getString("method");
            if ("playVideo".equals(method)) {
                result.confirm(promptPlayVideo(view, data));
                return true;
            }
            if ("openShortVideo".equals(method)) {
                result.confirm(promptOpenShortVideo(data));
                return true;
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    private String promptPlayVideo(WebView view, JSONObject data) throws JSONException {
        String vid = data.getString("vid");
        String title = data.optString("title");
        // An open player is reused: only vid and title change, and its size and mode stay as they
        // are.
        if (videoPlayerView != null) {
            videoPlayerView.reload(vid, title);
            return "0";
        }
        boolean fullScreen = data.optBoolean("fullScreen", false);
        // The video's element in the page, in CSS pixels; without a size it is as wide as the
        // page and 16:9.
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int width = data.optInt("width", 0) > 0 ? SlugUtil.dp2px(activity, data.optInt("width")) : view.getWidth();
        // For example, with no height and a converted width of 640, the height is 640 * 9 / 16 =
        // 360.
        int height = data.optInt("height", 0) > 0 ? SlugUtil.dp2px(activity, data.optInt("height")) : width * 9 / 16;
        inlineParams = new FrameLayout.LayoutParams(width, height);
        // The web view's window position is added because the player goes into the decor view, not
        // into the page layout.
        inlineParams.leftMargin = location[0] + SlugUtil.dp2px(activity, data.optInt("left"));
        inlineParams.topMargin = location[1] + SlugUtil.dp2px(activity, data.optInt("top"));

        VideoPlayerView.VideoInfo.setResourceFn(activity);
        videoPlayerView = new VideoPlayerView(new WeakReference<>(activity), vid, title, fullScreen, new VideoPlayerView.VideoPlayerCallback() {
            @Override
            public void onSwitchMode(boolean fullScreen) {
                setVideoMode(fullScreen);
            }

            @Override
            public void onViewFinish() {
                // Clearing the field lets the next playVideo prompt create a new player.
                videoPlayerView = null;
            }
        });
        ((ViewGroup) activity.getWindow().getDecorView()).addView(videoPlayerView, inlineParams);
        // Sets the padding and, in full screen, replaces the inline params just passed.
        setVideoMode(fullScreen);
        return "0";
    }

    /**
     * Full screen covers the window, its controls kept clear of the notch; otherwise the video
     * sits on its element.
     */
    private void setVideoMode(boolean fullScreen) {
        // There is nothing to resize once the player has finished.
        if (videoPlayerView == null) {
            return;
        }
        // Inline mode is never padded. For example, full screen in landscape with notchHeight 80
        // pads 80 on the left.
        int notch = fullScreen && SlugNotchScreen.isNotchScreen(activity) ? notchHeight : 0;
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            videoPlayerView.setPadding(notch, 0, 0, 0);
        } else {
            videoPlayerView.setPadding(0, notch, 0, 0);
        }
        videoPlayerView.setLayoutParams(fullScreen ? new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT) : inlineParams);
    }

    private String promptOpenShortVideo(JSONObject data) throws JSONException {
        JSONArray videos = data.getJSONArray("videos");
        List<VideoInfo> videoInfos = new ArrayList<>();
        for (int i = 0; i < videos.length(); i++) {
            videoInfos.add(new VideoInfo(videos.getJSONObject(i)));
        }
        // An empty list answers -1 and leaves any open short-video view untouched.
        if (videoInfos.isEmpty()) {
            return "-1";
        }
        // Keeps a single short-video view: an open one is closed before the new one is added.
        if (ShortVideoView.shortVideoView != null) {
            ShortVideoView.shortVideoView.close();
        }
        // Clamps index into the list. For example, 5 with 3 videos gives 2, and -1 gives 0.
        int index = Math.max(0, Math.min(data.optInt("index", 0), videoInfos.size() - 1));
        ShortVideoView shortVideoView = new ShortVideoView(activity, videoInfos, index);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(shortVideoView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return "0";
    }
}
