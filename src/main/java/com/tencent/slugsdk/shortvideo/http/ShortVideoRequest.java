/*
 * Sends the short videos' comment, like and report calls. Each public method builds a JSON body or
 * a query path and hands it to request, which does the network work on a new thread. request adds
 * the configured gameId to any body and sends through SlugNetWork.request, which POSTs when there
 * is a body and GETs when there is none. It then parses the answer and posts the result to the
 * main looper.
 */
package com.tencent.slugsdk.shortvideo.http;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.shortvideo.bean.VideoInfo;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugNetWork;
import com.tencent.slugsdk.util.SlugUtil;

import org.json.JSONObject;

/**
 * The short videos' requests to the community server (SlugConfig.getServerUrl()), each on its own
 * thread. The callback, which may be null, is called on the main thread: success with the
 * server's JSON answer, failure with the reason.
 */
public class ShortVideoRequest {
    private static final String TAG = "ShortVideoRequest";

    public interface RequestCallback {
        void successCallback(JSONObject jsonObject);

        void failedCallback(String message);
    }

    /**
     * A comment on the video, at the point the player has reached.
     */
    public static void danmaSubmitPost(VideoInfo videoInfo, String content, RequestCallback callback) {
        try {
            JSONObject body = new JSONObject();
            body.put("videoId", videoInfo.videoId);
            body.put("vid", videoInfo.vid);
            body.put("content", content);
            // The player's current position while a player shows the video, else 0.
            body.put("time", videoInfo.shortVideoPlayer == null ? 0 : videoInfo.shortVideoPlayer.getCurrentPosition());
            request("shortvideo/danma/submit", body, callback);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * The player's liking of the video (liked true) or its taking back.
     */
    public static void likePost(String videoId, boolean liked, RequestCallback callback) {
        try {
            JSONObject body = new JSONObject();
            body.put("videoId", videoId);
            body.put("liked", liked);
            request("shortvideo/like", body, callback);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * What the user did with a video (e.g. "share", "play_fail"), as a GET of its parameters.
     */
    public static void userReportGet(String action, String channel, String videoId, String vid, String extra, RequestCallback callback) {
        // A relative path with its encoded query; request puts the server URL in front of it.
        String path = Uri.parse("shortvideo/report").buildUpon()
                .appendQueryParameter("action", action)
                .appendQueryParameter("channel", channel)
                .appendQueryParameter("videoId", videoId)
                .appendQueryParameter("vid", vid)
                .appendQueryParameter("extra", extra)
                .build().toString();
        // No body makes this a GET, so no gameId is added.
        request(path, null, callback);
    }

    private static void request(final String path, final JSONObject body, final RequestCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = null;
                String failure = null;
                try {
                    SlugConfig config = SlugConfig.getInstance();
                    if (config == null || SlugUtil.strIsEmpty(config.getServerUrl())) {
                        throw new IllegalStateException("no community server");
                    }
                    // put returns the same object, so gameId is written into the caller's body,
                    // and that same object is sent.
                    JSONObject sent = body == null ? null : body.put("gameId", config.getGameId());
                    String text = SlugNetWork.request(config.getServerUrl() + path, sent == null ? null : sent.toString());
                    // An empty or blank answer counts as {}; text that is not a JSON object throws
                    // and becomes a failure.
                    answer = new JSONObject(text.trim().isEmpty() ? "{}" : text);
                } catch (Exception e) {
                    SlugLog.e(TAG, path + ": " + e);
                    // answer is set last in the try, so after any exception it stays null and the
                    // callback sees a failure; a null message arrives as the text "null".
                    failure = String.valueOf(e.getMessage());
                }
                // With no callback, a failure is only logged.
                if (callback == null) {
                    return;
                }
                final JSONObject finalAnswer = answer;
                final String finalFailure = failure;
                // Posted to the main looper so the callbacks may touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalAnswer != null) {
                            callback.successCallback(finalAnswer);
                        } else {
                            callback.failedCallback(finalFailure);
                        }
                    }
                });
            }
        }, "ShortVideoRequest").start();
    }
}
