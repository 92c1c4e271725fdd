package com.tencent.slugsdk.config;

/**
 * The community SDK's settings. getInstance() is null until SlugWebAdapter.initSlugSDKConfig has
 * run; each init replaces the settings, and the page options come with each page opened.
 */
public class SlugConfig {
    private static final String SDK_VERSION = "1.0.0";
    private static SlugConfig instance;

    private final String gameId;
    private final String serverUrl;
    private final String videoKey;
    private final int videoPlatForm;
    private final String videoStdForm;
    private String className = "";
    private boolean finishShouldSendMsgToGame;
    private String backgroundColor = "#ffffffff";

    private SlugConfig(String gameId, String serverUrl, String videoKey, int videoPlatForm, String videoStdForm) {
        this.gameId = gameId;
        // The server's paths are appended to it, so it ends with "/".
        this.serverUrl = serverUrl == null || serverUrl.endsWith("/") ? serverUrl : serverUrl + "/";
        this.videoKey = videoKey;
        this.videoPlatForm = videoPlatForm;
        this.videoStdForm = videoStdForm;
    }

    public static SlugConfig getInstance() {
        return instance;
    }

    /**
     * videoKey is null for the stable SDK, which plays no video of its own.
     */
    public static void init(String gameId, String serverUrl, String videoKey, int videoPlatForm, String videoStdForm) {
        instance = new SlugConfig(gameId, serverUrl, videoKey, videoPlatForm, videoStdForm);
    }

    public void setPageOptions(String className, boolean finishShouldSendMsgToGame, String backgroundColor) {
        this.className = className == null ? "" : className;
        this.finishShouldSendMsgToGame = finishShouldSendMsgToGame;
        this.backgroundColor = backgroundColor;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * The newest SDK is the one set up with the video player's key.
     */
    public boolean isNewVersionSDK() {
        return videoKey != null;
    }

    public String getGameId() {
        return gameId;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getVideoKey() {
        return videoKey;
    }

    public int getVideoPlatForm() {
        return videoPlatForm;
    }

    public String getVideoStdForm() {
        return videoStdForm;
    }

    public String getClassName() {
        return className;
    }

    public boolean isFinishShouldSendMsgToGame() {
        return finishShouldSendMsgToGame;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }
}
