/*
 * Turns JSON requests from the game into calls on native code: the constructor runs the native
 * `initGRobot`, and `openNativeBrowser` and `showGRobot` each reshape their input and pass it on
 * as a JSON string plus an engine type that defaults to 1. `openNativeBrowser` rewrites
 * `config.params` in place, folding several fields into one encoded query string. `showGRobot`
 * copies caller keys into a new object under the names the native side reads. If `params` is
 * absent, it forwards `config` unchanged instead. The module callbacks do nothing, and `isValid`
 * and `onLogin` report false.
 */
package net.cyrinex.gusdk;

import com.tencent.gcloud.msdk.api.webview.MSDKWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GRobotWrapper implements GCloudModule {
	public GRobotWrapper() {
		initGRobot();
	}

	//打开web页面
	public void openNativeBrowser(JSONObject data){
		JSONObject config = data.optJSONObject("config");
		int engineType = data.optInt("engineType", 1);
		if (config != null) {
			try {
				JSONObject params = config.optJSONObject("params");
				if (params != null) {
					// `params` is the object stored inside `config`, so these puts change `config`
					// itself, which is what gets serialized below. `zn` and `role` are encoded
					// here before the format reads them; `areaName` is encoded but stays only as
					// its own field.
					params.put("areaName", URLEncoder.encode(params.optString("areaName", ""), "UTF8"));
					params.put("role", URLEncoder.encode(params.optString("role", ""), "UTF8"));
					params.put("zn", URLEncoder.encode(params.optString("zn", ""), "UTF8"));

					// `Locale.ROOT` keeps the `%d` digits ASCII. For example, z "5", roleid "77",
					// wi 3 and missing qi give "z=5&zn=…&role=…&roleid=77&platid=1&wi=3&qi=0",
					// with `platid` always 1.
					String urlParams = String.format(Locale.ROOT, "z=%s&zn=%s&role=%s&roleid=%s&platid=1&wi=%d&qi=%d",
							params.optString("z", ""),
							params.optString("zn", ""),
							params.optString("role", ""),
							params.optString("roleid", ""),
							params.optInt("wi", 0),
							params.optInt("qi", 0)
					);
					urlParams = MSDKWebView.getEncodeUrl(urlParams);
					// This runs after getEncodeUrl, so every ampersand left in its result becomes
					// &amp;.
					urlParams = urlParams.replace("&", "&amp;");
					params.put("urlParams", urlParams);
					// `roleid` is dropped from the JSON because it now travels only inside
					// `urlParams`.
					params.remove("roleid");

					// This is reached only when both `config` and `params` exist. On a JSON or
					// encoding exception the error is printed and no native call is made.
					openNativeBrowser(config.toString(), engineType);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	//显示Robot界面
	void showGRobot(JSONObject data) {
		JSONObject config = data.optJSONObject("config");
		JSONObject params = data.optJSONObject("params");
		int engineType = data.optInt("engineType", 1);
		if (params != null) {
			try {
				JSONObject iparams = new JSONObject();
				// Each optional key is guarded by `has()`, so a missing key is left out rather
				// than sent with a default. The keys are renamed, e.g. GameId to itopGameId.
				if (params.has("GameId")) {
					iparams.put("itopGameId", params.optString("GameId", GUCommon.getConfig("GameId")));
				}
				if (params.has("GameKey")) {
					iparams.put("itopSigKey", params.optString("GameKey", GUCommon.getConfig("GameKey")));
				}
				if (params.has("openId")) {
					iparams.put("itopOpenId", params.optString("openId", ""));
				}
				if (params.has("openKey")) {
					iparams.put("itopToken", params.optString("openKey", ""));
				}
				iparams.put("itopChannelId", params.optInt("channelId", 0));

				iparams.put("gameId", params.optString("gameId", ""));
				if (params.has("appId")) {
					iparams.put("appId", params.optString("appId", ""));
				}
				if (params.has("systemId")) {
					iparams.put("systemId", params.optInt("systemId", 1));
				}
				iparams.put("platId", params.optInt("platId", 1));
				iparams.put("areaId", params.optInt("areaId", 0));
				// The caller's `zoneId` becomes `partitionId` and is kept as a string, "0" by
				// default.
				iparams.put("partitionId", params.optString("zoneId", "0"));
				iparams.put("roleId", params.optString("roleId", ""));
				iparams.put("gameCode", params.optString("gameCode", ""));
				iparams.put("headerUrlStr", params.optString("headerUrl", ""));

				if (params.has("question")) {
					iparams.put("question", params.optString("question", ""));
				}
				if (params.has("scene")) {
					iparams.put("scene", params.optString("scene", "0"));
				}
				if (params.has("voiceType")) {
					iparams.put("voiceType", params.optString("voiceType", ""));
				}
				if (params.has("oriented")) {
					iparams.put("oriented", params.optString("oriented", ""));
				}
				if (params.has("isLandscape")) {
					iparams.put("isLandscape", params.optInt("isLandscape", 1));
				}

				if (params.has("newActivity")) {
					iparams.put("newActivity", params.optInt("newActivity", 1));
				}

				if (params.has("ext")) {
					iparams.put("ext", params.optJSONObject("ext"));
				}

				if (params.has("msdkEnv")) {
					iparams.put("msdkEnv", params.optInt("msdkEnv", 0));
				}

				if (params.has("debug")) {
					iparams.put("debug", params.optInt("debug", 0));
				}

				showGRobot(iparams.toString(), engineType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (config != null) {
			showGRobot(config.toString(), engineType);
		}
	}

	/**
	 * These are implemented in native code; the static ones receive the serialized JSON built
	 * above.
	 */
	static native void initGRobot();
	static native void showGRobot(String params, int engineType);
	static native void closeNativeBrowser(String params);
	static native void openNativeBrowser(String params, int engineType);

	public native void closeGRobot();

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public boolean isValid() {
		return false;
	}

	@Override
	public boolean onLogin(ModuleHelper helper) {
		return false;
	}

	@Override
	public void tick() {

	}
}
