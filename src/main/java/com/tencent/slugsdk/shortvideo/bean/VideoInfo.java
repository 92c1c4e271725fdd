package com.tencent.slugsdk.shortvideo.bean;

import com.tencent.slugsdk.shortvideo.ShortVideoPlayer;

import org.json.JSONObject;

/**
 * One short video as the page describes it. videoId is the community's post, vid the player's
 * video; mode 1 is the player's mode whose definitions are named by code.
 */
public class VideoInfo {
    public String videoId;
    public String vid;
    public String title;
    public String coverUrl;
    public String shareUrl;
    public int width;
    public int height;
    public int likeCount;
    public int shareCount;
    public boolean liked;
    public int mode;
    /**
     * The player showing this video, while one does.
     */
    public ShortVideoPlayer shortVideoPlayer;

    public VideoInfo(JSONObject json) {
        videoId = json.optString("videoId");
        vid = json.optString("vid");
        title = json.optString("title");
        coverUrl = json.optString("coverUrl");
        shareUrl = json.optString("shareUrl");
        width = json.optInt("width");
        height = json.optInt("height");
        likeCount = json.optInt("likeCount");
        shareCount = json.optInt("shareCount");
        liked = json.optBoolean("liked");
        mode = json.optInt("mode", 1);
    }
}
