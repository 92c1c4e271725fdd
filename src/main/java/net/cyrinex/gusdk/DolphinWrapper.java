/*
 * Runs an app and resource update through native methods and reports its events back as JSON
 * callbacks. startUpdate gathers the request parameters, taking the URL and channel from config
 * when they are absent, and starts the native update. Its boolean result becomes the static valid
 * flag, which endUpdate clears and isValid reports. Static handlers turn version, progress and
 * error data into JSON and pass it to GUCommon.cmnCallback; onApkDownloaded also stores the APK
 * path that installApk uses and deletes the previously recorded download. tick hands control to
 * the native pollCallback.
 */
package net.cyrinex.gusdk;

import com.tencent.gcloud.dolphin.CuIIPSMobile;

import java.io.File;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

final class DolphinWrapper implements GCloudModule
{
	/**
	 * Static, so every instance shares it: true only after a native startUpdate returned true, and
	 * false again after endUpdate.
	 */
	static boolean valid;
	public DolphinWrapper()
	{
		init();
	}

	public void startUpdate(JSONObject params)
	{
		int updateType = params.optInt("updateType", -1);
		String updateUrl = params.optString("updateUrl", null);
		int channelId = params.optInt("channelId", -1);
		String path = params.optString("targetPath", null);
		String appVer = params.optString("appVer", null);
		String resVer = params.optString("resVer", null);
		int connectorType = params.optInt("connectorType", GCloudWrapper.connectorType);
		String openId = params.optString("openId", null);
		String zoneId = params.optString("zoneId", null);
		String prePath = params.optString("preDownPath", null);
		if (updateUrl == null)
			updateUrl = GUCommon.getConfig("DolphinUrl");
		if (channelId <= 0)
		{
			// A missing or non-numeric setting leaves channelId as it is, which is reported below.
			try
			{
				channelId = Integer.parseInt(GUCommon.getConfig("DolphinChannel"));
			}
			catch (NumberFormatException e)
			{
			}
		}
		// updateType must lie in 1..9 and every string must be present; for example updateType 10
		// or a missing targetPath skips the native call and reports code -2 through
		// onDolphinEnded.
		if (updateType > 0 && updateType < 10 && updateUrl != null && channelId > 0 && path != null && appVer != null && resVer != null)
		{
			// The installed package's own APK path goes in as the apk argument, and optional
			// openId, zoneId and preDownPath may still be null here.
			valid = startUpdate(updateType, GUCommon.getMainActivity().getPackageResourcePath(), updateUrl, channelId, path, appVer, resVer, connectorType, openId, zoneId, prePath);
			return;
		}
		Utility.cmnCallback("onDolphinEnded", -2, "参数错误");
	}
	public void continueUpdate()
	{
		Continue();
	}
	public void installApk()
	{
		// apkPath stays null until onApkDownloaded has run in this process, so the call does
		// nothing before a download.
		if (apkPath != null)
			CuIIPSMobile.installAPK(apkPath, GUCommon.getMainActivity());
	}
	public void installApkByPath(JSONObject params)
	{
		String path = params.optString("path", null);
		if (path != null)
			CuIIPSMobile.installAPK(path, GUCommon.getMainActivity());
	}
	public void cancelUpdate()
	{
		cancel();
	}
	public void endUpdate()
	{
		end();
		// Cleared after the native end, so isValid reports false from here until the next
		// successful startUpdate.
		valid = false;
	}
	public static void onVersionInfo(final boolean isAppUpdating,
			final boolean needUpdate,
			final boolean isForced,
			final int verMajor,
			final int verMinor,
			final int verRev,
			final int verBuild,
			final long totalSize,
			final String verDesc,
			final String userDesc,
			final boolean isAuditingVersion,
			final boolean isGrayVersion,
			final boolean isNormalVersion)
	{
		try
		{
			JSONObject jo = new JSONObject();
			jo.put("isAppUpdating", isAppUpdating);
			jo.put("needUpdate", needUpdate);
			jo.put("isForced", isForced);
			jo.put("version", String.format(Locale.ROOT, "%d.%d.%d.%d", verMajor, verMinor, verRev, verBuild));
			jo.put("totalSize", totalSize);
			jo.put("verDesc", verDesc);
			jo.put("userDesc", userDesc);
			jo.put("isAuditVersion", isAuditingVersion);
			jo.put("isGrayVersion", isGrayVersion);
			jo.put("isNormalVersion", isNormalVersion);
			GUCommon.cmnCallback("onDolphinVersionInfo", jo);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	public static void onProgress(final int stage, final long totalSize, final long nowSize)
	{
		try
		{
			JSONObject jo = new JSONObject();
			jo.put("stage", stage);
			jo.put("totalSize", totalSize);
			jo.put("nowSize", nowSize);
			GUCommon.cmnCallback("onDolphinProgress", jo);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	public static void onError(final int stage, final int errCode)
	{
		try
		{
			JSONObject jo = new JSONObject();
			jo.put("stage", stage);
			jo.put("code", errCode);
			GUCommon.cmnCallback("onDolphinError", jo);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	public static void onApkDownloaded(final String apkPath)
	{
		DolphinWrapper.apkPath = apkPath;
		String ap = GUCommon.getPreferencesString("curApkPath");
		// The old file is removed only when the stored path differs; a download landing on the
		// same path as before keeps its file.
		if (ap != null && !apkPath.equals(ap))
		{
			File apFile = new File(ap);
			if (apFile.exists())
				apFile.delete();
		}
		// Saved in preferences so a later download can find and delete this file.
		GUCommon.setPreferencesString("curApkPath", apkPath);
		Utility.cmnCallback("onApkDownloaded", 0, "APK下载完成");

	}

	@Override
	public void tick()
	{
		pollCallback();
	}
	@Override
	public boolean onLogin(ModuleHelper helper)
	{
		return true;
	}

	@Override
	public boolean isValid()
	{
		return valid;
	}

	@Override
	public void onPause()
	{
	}

	@Override
	public void onResume()
	{
	}
	static native void init();
	static native boolean startUpdate(
			int updateType,
			String apk,
			String targetUrl,
			int channelId,
			String path,
			String appVer,
			String resVer,
			int connectorType,
			String openId,
			String zoneId,
			String preDownPath);
	static native void Continue();
	static native void cancel();
	static native void end();
	static native void pollCallback();

	/**
	 * Last downloaded APK path, written only by onApkDownloaded and read by installApk.
	 */
	static String apkPath;
}
