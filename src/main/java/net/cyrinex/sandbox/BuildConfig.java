package net.cyrinex.sandbox;

/**
 * The game's settings: each public static String appSettings_<key> is read by
 * GUCommon.getAppSettingsFromBuildConfig as the setting <key>. Every address points at this
 * machine.
 */
public final class BuildConfig {
    public static final String appSettings_GameId = "1000001";
    public static final String appSettings_GameKey = "cyrinex-sandbox-game-key";
    public static final String appSettings_GCloudLogLevel = "4";
    public static final String appSettings_ConnectorType = "2";
    public static final String appSettings_QQAppId = "1100000001";
    public static final String appSettings_WXAppId = "wx0000000000000001";
    public static final String appSettings_qqAppId = "1100000001";
    public static final String appSettings_wxAppId = "wx0000000000000001";
    public static final String appSettings_OfferId = "1450000001";
    public static final String appSettings_midasEnv = "test";
    public static final String appSettings_MidasDebug = "true";
    public static final String appSettings_ReportChannels = "Beacon,TDM";
    public static final String appSettings_signHash = "true";
    public static final String appSettings_sdkUrl = "http://127.0.0.1:8080/";
    public static final String appSettings_queueUrl = "tcp://127.0.0.1:10001";
    public static final String appSettings_DolphinUrl = "http://127.0.0.1:8081/";
    public static final String appSettings_DolphinChannel = "1";
    public static final String appSettings_TDirAddr = "tcp://127.0.0.1:10002";
    public static final String appSettings_SlugGameId = "1000001";
    public static final String appSettings_SlugServerUrl = "http://127.0.0.1:8083/";
    public static final String appSettings_superPlayerAppKey = "cyrinex-sandbox-player-key";
    public static final String appSettings_superPlayerPlatId = "1";
    public static final String appSettings_superPlayerStdform = "1";
    public static final String appSettings_CloudGameCTIOfferId = "1450000002";
    public static final String appSettings_CloudGameCTIEnv = "test";
    public static final String appSettings_CloudGameCTIIDC = "local";
}
