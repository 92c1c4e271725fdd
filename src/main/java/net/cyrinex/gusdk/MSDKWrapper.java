/*
 * Connects the game's calls to the MSDK login, web view, friend/share, group, notice, push, crash,
 * report and location modules, and sends results back to the game as named JSON events through
 * GUCommon.cmnCallback. Most request methods read fields from a JSONObject, skip the call when a
 * required field is missing, and start an asynchronous MSDK operation. The outcome arrives later
 * on one of the observer methods, because the constructor registers this object with each module.
 * Those callbacks turn MSDK result objects into JSON payloads or pass them to errCallback. Three
 * fields (launchFrom, wakeupExtraData and needSelectAccount) carry wake-up and account-selection
 * state from the MSDK callbacks to later login callbacks and to getter calls from the game.
 */
package net.cyrinex.gusdk;

import android.util.Log;

import com.tencent.android.tpush.XGPushConfig;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.crash.MSDKCrash;
import com.tencent.gcloud.msdk.api.crash.MSDKCrashObserver;
import com.tencent.gcloud.msdk.api.friend.MSDKFriend;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendObserver;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendRet;
import com.tencent.gcloud.msdk.api.group.MSDKGroup;
import com.tencent.gcloud.msdk.api.group.MSDKGroupInfo;
import com.tencent.gcloud.msdk.api.group.MSDKGroupMessage;
import com.tencent.gcloud.msdk.api.group.MSDKGroupObserver;
import com.tencent.gcloud.msdk.api.group.MSDKGroupRet;
import com.tencent.gcloud.msdk.api.lbs.MSDKLBS;
import com.tencent.gcloud.msdk.api.lbs.MSDKLBSIPInfoRet;
import com.tencent.gcloud.msdk.api.lbs.MSDKLBSLocationRet;
import com.tencent.gcloud.msdk.api.lbs.MSDKLBSObserver;
import com.tencent.gcloud.msdk.api.lbs.MSDKLBSRelationRet;
import com.tencent.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.gcloud.msdk.api.login.MSDKLoginObserver;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.api.notice.MSDKNotice;
import com.tencent.gcloud.msdk.api.notice.MSDKNoticeInfo;
import com.tencent.gcloud.msdk.api.notice.MSDKNoticeObserver;
import com.tencent.gcloud.msdk.api.notice.MSDKNoticeRet;
import com.tencent.gcloud.msdk.api.push.MSDKLocalNotification;
import com.tencent.gcloud.msdk.api.push.MSDKPush;
import com.tencent.gcloud.msdk.api.push.MSDKPushObserver;
import com.tencent.gcloud.msdk.api.push.MSDKPushRet;
import com.tencent.gcloud.msdk.api.report.MSDKReport;
import com.tencent.gcloud.msdk.api.sensitive.MSDKSensitive;
import com.tencent.gcloud.msdk.api.tools.MSDKTools;
import com.tencent.gcloud.msdk.api.webview.MSDKWebView;
import com.tencent.gcloud.msdk.api.webview.MSDKWebViewObserver;
import com.tencent.gcloud.msdk.api.webview.MSDKWebViewRet;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MSDKWrapper implements GCloudModule, MSDKLoginObserver, MSDKWebViewObserver, MSDKFriendObserver, MSDKNoticeObserver, MSDKPushObserver, MSDKGroupObserver, MSDKCrashObserver, MSDKLBSObserver {

	/**
	 * Helper given at construction; onLoginRetNotify writes the logged-in openID into it and calls
	 * its onLogin() before sending the success event.
	 */
	ModuleHelper moduleHelper;

	/**
	 * Returns true unconditionally, so the module does not make its availability depend on any SDK
	 * state.
	 */
	@Override
	public boolean isValid() {
		return true;
	}

	/**
	 * Returns true without using the helper; the login bookkeeping for this module happens in
	 * onLoginRetNotify.
	 */
	@Override
	public boolean onLogin(ModuleHelper moduleHelper) {
		return true;
	}

	/**
	 * No work on pause, resume or tick; the module acts only through game calls and MSDK observer
	 * callbacks.
	 */
	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void tick() {
	}

	/**
	 * Observers are registered here, before any request method can run, so that every asynchronous
	 * result started from this object reaches its callbacks.
	 */
	public MSDKWrapper(ModuleHelper moduleHelper) {
		this.moduleHelper = moduleHelper;
		// Sensitive-info collection and the permission flag start as true;
		// SetCouldCollectSensitiveInfo and setTencentPermissionGranted can change them later.
		MSDKSensitive.setCouldCollectSensitiveInfo(true);
		Tencent.setIsPermissionGranted(true);

		MSDKLogin.setLoginObserver(this);
		MSDKWebView.setWebViewObserver(this);
		MSDKFriend.setFriendObserver(this);
		MSDKPush.setPushObserver(this);
		MSDKNotice.setNoticeObserver(this);
		MSDKGroup.setGroupObserver(this);
		MSDKCrash.setCrashObserver(this);
		MSDKLBS.setLBSObserver(this);

		// A missing ReportChannels config value falls back to the channel list "Beacon,TDM"; a
		// value that is present is passed on unchanged, even if empty.
		String reportChannels = GUCommon.getConfig("ReportChannels");
		MSDKReport.init(reportChannels==null?"Beacon,TDM":reportChannels);
	}
	
	/**
	 * Each login variant only starts the login; success or failure arrives in onLoginRetNotify as
	 * onAuthorizedSuccess or onAuthorizedFailed.
	 */
	public void QQLogin() {
		MSDKLogin.login("QQ", "all", null, null);
	}

	public void WXLogin() {
		MSDKLogin.login("WeChat", "snsapi_userinfo,snsapi_friend,snsapi_message", null, null);
	}

	/**
	 * Same channel and permission list as WXLogin, plus an extra JSON argument that asks for the
	 * QR-code flow.
	 */
	public void WXQRLogin() {
		MSDKLogin.login("WeChat", "snsapi_userinfo,snsapi_friend,snsapi_message", null, "{\"QRCode\":true}");
	}

	public void LocalInfoLogin() {
		MSDKLogin.autoLogin();
	}

	public void UILogin() {
		MSDKLogin.loginUI("");
	}

	public void logout() {
		MSDKLogin.logout(null, null, false);
	}

	/**
	 * Clears needSelectAccount first so later login successes stop repeating the needSelectAccount
	 * event. When MSDKLogin.switchUser returns false, the game gets logoutGame right away instead
	 * of waiting for a callback.
	 */
	public void switchUser(JSONObject config) {
		needSelectAccount = false;
		if(!MSDKLogin.switchUser(config.optBoolean("useNewAccount", false), "")) {
			GUCommon.cmnCallback("logoutGame", null);
		}
	}

	/**
	 * Reads the cached login result synchronously; when there is no login result, no onSelfInfo
	 * event is sent.
	 */
	public void getSelfInfo() {
		MSDKLoginRet loginRet = MSDKLogin.getLoginRet();
		if (loginRet != null) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("nickName", loginRet.userName);
				jsonObject.put("gender", loginRet.gender);
				jsonObject.put("pic", loginRet.pictureUrl);
				jsonObject.put("birthdate", loginRet.birthdate);
				GUCommon.cmnCallback("onSelfInfo", jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the openid, token (as openkey), pf and pfKey of the current login as onGetPayInfo;
	 * with no login result nothing is sent.
	 */
	public void getPayInfo() {
		MSDKLoginRet loginRet = MSDKLogin.getLoginRet();
		if (loginRet != null) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("openid", loginRet.openID);
				jsonObject.put("openkey", loginRet.token);
				jsonObject.put("os", "android");
				jsonObject.put("pf", loginRet.pf);
				jsonObject.put("pfKey",loginRet.pfKey);
				GUCommon.cmnCallback("onGetPayInfo", jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only url is required. The defaults are screenType 1, not full screen, URL-encoding on and
	 * in-app view; a missing extra object becomes an empty string.
	 */
	public void OpenUrl(JSONObject config) {
		String url = config.optString("url", null);
		if(url != null) {
			int screenType = config.optInt("screenType", 1);
			boolean isFullScreen = config.optBoolean("isFullScreen", false);
			boolean isUseURLEncode = config.optBoolean("isUseURLEncode", true);
			boolean isBrowser = config.optBoolean("isBrowser", false);
			JSONObject extra = config.optJSONObject("extra");
			MSDKWebView.openUrl(url, screenType, isFullScreen, isUseURLEncode, extra==null?"":extra.toString(), isBrowser);
		}
	}

	/**
	 * A missing jsParam key makes this a no-op.
	 */
	public void callJS(JSONObject config) {
		String jsParam = config.optString("jsParam", null);
		if(jsParam != null) {
			MSDKWebView.callJS(jsParam);
		}
	}

	/**
	 * Reads the event name from the key "evnetName". Both it and the params object are required.
	 * Each params value is flattened to a string, so {"lv":3} is sent as lv -> "3".
	 */
	public void MSDKReportEvent(JSONObject config) {
		String eventName = config.optString("evnetName", null);
		JSONObject params = config.optJSONObject("params");
		String spChannel = config.optString("spChannel", "");
		boolean isRealTime = config.optBoolean("isRealTime", true);
		if(eventName!=null && params!=null) {
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			for(Iterator<String> it = params.keys(); it.hasNext(); ){
				String key = it.next();
				paramsMap.put(key, params.optString(key, ""));
			}

			MSDKReport.reportEvent(eventName, paramsMap, spChannel, isRealTime, "");
		}
	}

	/**
	 * Sends a friend request over QQ only when title, desc and openId are all present; type code
	 * 10000 is the same one the text message and text share methods use.
	 */
	public void addQQFriend(JSONObject config) {
		String title = config.optString("title", null);
		String desc = config.optString("desc", null);
		String openId = config.optString("openId", null);
		if(title != null && desc != null && openId != null) {
			MSDKFriendReqInfo reqInfo = new MSDKFriendReqInfo();
			reqInfo.type = 10000;
			reqInfo.title = title;
			reqInfo.desc = desc;
			reqInfo.user = openId;
			MSDKFriend.addFriend(reqInfo, "QQ");
		}
	}

	/**
	 * desc and channel are required. The target user and the isFriendInGame flag are set only when
	 * openId is given, and isSopenId inverts the flag: isSopenId true sends
	 * {"isFriendInGame":false}.
	 */
	public void sendTxtToFriend(JSONObject config) {
		String desc = config.optString("desc", null);
		String channel = config.optString("channel", null);
		String openId = config.optString("openId", null);
		boolean isSopenId = config.optBoolean("isSopenId", false);
		if(desc != null && channel != null) {
			MSDKFriendReqInfo reqInfo = new MSDKFriendReqInfo();
			reqInfo.type = 10000;
			reqInfo.desc = desc;
			if(openId != null) {
				reqInfo.user = openId;
				if(isSopenId) {
					reqInfo.extraJson = "{\"isFriendInGame\":false}";
				} else {
					reqInfo.extraJson = "{\"isFriendInGame\":true}";
				}
			}
			MSDKFriend.sendMessage(reqInfo, channel);
		}
	}

	/**
	 * Link message (type code 10001): link, title and channel are required; the openId and
	 * isSopenId handling matches sendTxtToFriend.
	 */
	public void sendLinkToFriend(JSONObject config) {
		String link = config.optString("link", null);
		String openId = config.optString("openId", null);
		String title = config.optString("title", null);
		String channel = config.optString("channel", null);
		boolean isSopenId = config.optBoolean("isSopenId", false);
		if(link != null && title != null && channel != null) {
			MSDKFriendReqInfo reqInfo = new MSDKFriendReqInfo();
			reqInfo.type = 10001;
			reqInfo.link = link;
			reqInfo.title = title;
			if(openId != null) {
				reqInfo.user = openId;
				if(isSopenId) {
					reqInfo.extraJson = "{\"isFriendInGame\":false}";
				} else {
					reqInfo.extraJson = "{\"isFriendInGame\":true}";
				}
			}
			MSDKFriend.sendMessage(reqInfo, channel);
		}
	}

	/**
	 * extraInfo is passed on as the serialized extraJson rather than being checked here; thumbPath
	 * and mediaPath are copied only when present.
	 */
	public void sendMiniAppToFriend(JSONObject config) {
		String link = config.optString("link", null);
		JSONObject extraInfo = config.optJSONObject("extraInfo");
		String thumbPath = config.optString("thumbPath", null);
		String mediaPath = config.optString("mediaPath", null);
		String channel = config.optString("channel", null);
		String desc = config.optString("desc", null);
		String title = config.optString("title", null);

		if(link != null && extraInfo != null && channel != null && desc != null && title != null) {
			MSDKFriendReqInfo reqInfo = new MSDKFriendReqInfo();
			reqInfo.type = 10006;
			reqInfo.link = link;
			reqInfo.desc = desc;
			reqInfo.title = title;
			if(thumbPath != null) {
				reqInfo.thumbPath = thumbPath;
			}
			if(mediaPath != null) {
				reqInfo.mediaPath = mediaPath;
			}
			reqInfo.extraJson = extraInfo.toString();
			MSDKFriend.sendMessage(reqInfo, channel);
		}
	}

	/**
	 * Image message (type code 10002): imgPath and channel are required, with the same optional
	 * openId and isFriendInGame handling as the text message.
	 */
	public void sendImgToFriend(JSONObject config) {
		String imgPath = config.optString("imgPath", null);
		String openId = config.optString("openId", null);
		String channel = config.optString("channel", null);
		boolean isSopenId = config.optBoolean("isSopenId", false);
		if(imgPath != null && channel != null) {
			MSDKFriendReqInfo reqInfo = new MSDKFriendReqInfo();
			reqInfo.type = 10002;
			reqInfo.imagePath = imgPath;
			if(openId != null) {
				reqInfo.user = openId;
				if(isSopenId) {
					reqInfo.extraJson = "{\"isFriendInGame\":false}";
				} else {
					reqInfo.extraJson = "{\"isFriendInGame\":true}";
				}
			}
			MSDKFriend.sendMessage(reqInfo, channel);
		}
	}

	/**
	 * All six fields are required; mediaUrl goes into the request's mediaPath field, so a URL
	 * rather than a file path is passed there.
	 */
	public void sendMusicToFriend(JSONObject config) {
		String title = config.optString("title", null);
		String desc = config.optString("desc", null);
		String imgPath = config.optString("imgPath", null);
		String mediaUrl = config.optString("mediaUrl", null);
		String link = config.optString("link", null);
		String channel = config.optString("channel", null);

		if(title != null && desc != null && imgPath != null && mediaUrl != null && link != null && channel != null) {
			MSDKFriendReqInfo reqInfo = new MSDKFriendReqInfo();
			reqInfo.type = 10004;
			reqInfo.title = title;
			reqInfo.desc = desc;
			reqInfo.imagePath = imgPath;
			reqInfo.mediaPath = mediaUrl;
			reqInfo.link = link;
			MSDKFriend.sendMessage(reqInfo, channel);
		}
	}
	
	/**
	 * Only channel is required; each other field is copied only when present, so the request can
	 * go out with just type code 10003.
	 */
	public void sendInviteToFriend(JSONObject config) {
		String link = config.optString("link", null);
		String channel = config.optString("channel", null);
		String title = config.optString("title", null);
		String openId = config.optString("openId", null);
		String desc = config.optString("desc", null);
		String thumbPath = config.optString("thumbPath", null);
		JSONObject extra = config.optJSONObject("extra");

		if( channel != null) {
			MSDKFriendReqInfo reqInfo = new MSDKFriendReqInfo();
			reqInfo.type = 10003;
			if(title!=null) {
				reqInfo.title = title;
			}
			if(desc != null) {
				reqInfo.desc = desc;
			}
			if(link != null) {
				reqInfo.link = link;
			}
			if(openId!=null) {
				reqInfo.user = openId;
			}
			if(extra != null) {
				reqInfo.extraJson = extra.toString();
			}
			if(thumbPath!=null) {
				reqInfo.thumbPath = thumbPath;
			}
			MSDKFriend.sendMessage(reqInfo, channel);
		}
	}
	
	/**
	 * Needs link, openId, imgPath and title, goes to QQ only, and uses type code 20003 with a
	 * fixed game_tag extra.
	 */
	public void sendInviteToFriendSilent(JSONObject config) {
		String link = config.optString("link", null);
		String openId = config.optString("openId", null);
		String imgPath = config.optString("imgPath", null);
		String title = config.optString("title", null);
		
		if( link!=null && openId!=null && imgPath!=null && title!=null) {
			MSDKFriendReqInfo reqInfo = new MSDKFriendReqInfo();
			reqInfo.type = 20003;
			reqInfo.title = title;
			reqInfo.link = link;
			reqInfo.user = openId;
			reqInfo.imagePath = imgPath;
			reqInfo.extraJson = "{\"game_tag\":\"MSG_INVITE\"}";
			MSDKFriend.sendMessage(reqInfo, "QQ");
		}
	}

	/**
	 * Both weAppId and mediaPath are required, and the message goes to WeChat only.
	 */
	public void pullUpMiniApp(JSONObject config) {
		String weAppId = config.optString("weAppId", null);
		String mediaPath = config.optString("mediaPath", null);
		if(weAppId != null && mediaPath != null) {
			MSDKFriendReqInfo reqInfo = new MSDKFriendReqInfo();
			reqInfo.type = 10007;
			reqInfo.mediaPath = mediaPath;
			// weAppId is quoted into the JSON text, e.g. "abc" yields {"weapp_id":
			// "abc","with_share_ticket": 1,"mini_program_type": 0}.
			reqInfo.extraJson = String.format("{\"weapp_id\": " +"%s"+ ",\"with_share_ticket\": 1,\"mini_program_type\": 0}", JSONObject.quote(weAppId));
			MSDKFriend.sendMessage(reqInfo, "WeChat");
		}
	}

	/**
	 * All five fields are required; the extra object is serialized into extraJson and the message
	 * goes to QQ only.
	 */
	public void sendArkMsg(JSONObject config) {
		String title = config.optString("title", null);
		String desc = config.optString("desc", null);
		String imgPath = config.optString("imgPath", null);
		String link = config.optString("link", null);
		JSONObject extra = config.optJSONObject("extra");

		if( title!=null && desc!=null && imgPath!=null && link!=null && extra!=null) {
			MSDKFriendReqInfo reqInfo = new MSDKFriendReqInfo();
			reqInfo.type = 10008;
			reqInfo.title = title;
			reqInfo.desc = desc;
			reqInfo.imagePath = imgPath;
			reqInfo.link = link;
			reqInfo.extraJson = extra.toString();
			MSDKFriend.sendMessage(reqInfo, "QQ");
		}
	}

	/**
	 * The share methods use the same type codes as the matching message methods but call
	 * MSDKFriend.share without a target user.
	 */
	public void shareTxt(JSONObject config) {
		String desc = config.optString("desc", null);
		String channel = config.optString("channel", null);
		if(desc != null && channel != null) {
			MSDKFriendReqInfo reqInfo = new MSDKFriendReqInfo();
			reqInfo.type = 10000;
			reqInfo.desc = desc;
			MSDKFriend.share(reqInfo, channel);
		}
	}

	public void shareLink(JSONObject config) {
		String link = config.optString("link", null);
		String title = config.optString("title", null);
		String desc = config.optString("desc", null);
		String channel = config.optString("channel", null);
		if(link != null && title != null && desc != null && channel != null) {
			MSDKFriendReqInfo reqInfo = new MSDKFriendReqInfo();
			reqInfo.type = 10001;
			reqInfo.link = link;
			reqInfo.title = title;
			reqInfo.desc = desc;
			MSDKFriend.share(reqInfo, channel);
		}
	}

	public void shareImg(JSONObject config) {
		String imgPath = config.optString("imgPath", null);
		String channel = config.optString("channel", null);
		if(imgPath != null && channel != null) {
			MSDKFriendReqInfo reqInfo = new MSDKFriendReqInfo();
			reqInfo.type = 10002;
			reqInfo.imagePath = imgPath;
			MSDKFriend.share(reqInfo, channel);
		}
	}

	/**
	 * desc is optional and is assigned even when null; thumbPath comes from imgPath, and the share
	 * goes to QQ only.
	 */
	public void shareInvite(JSONObject config) {
		String title = config.optString("title", null);
		String link = config.optString("link", null);
		String desc = config.optString("desc", null);
		String imgPath = config.optString("imgPath", null);

		if(title != null && link != null && imgPath != null) {
			MSDKFriendReqInfo reqInfo = new MSDKFriendReqInfo();
			reqInfo.type = 10003;
			reqInfo.title = title;
			reqInfo.link = link;
			reqInfo.thumbPath = imgPath;
			reqInfo.desc = desc;
			MSDKFriend.share(reqInfo, "QQ");
		}
	}

	/**
	 * The video path goes into the request's link field; thumbPath may be null because only
	 * videoPath and channel are checked.
	 */
	public void shareVideo(JSONObject config) {
		String videoPath = config.optString("videoPath", null);
		String imgPath = config.optString("imgPath", null);
		String channel = config.optString("channel", null);

		if(videoPath != null && channel != null) {
			MSDKFriendReqInfo reqInfo = new MSDKFriendReqInfo();
			reqInfo.type = 10005;
			reqInfo.link = videoPath;
			reqInfo.thumbPath = imgPath;
			MSDKFriend.share(reqInfo, channel);
		}
	}

	public void shareToGameLine(JSONObject config) {
		String imgPath = config.optString("imgPath", null);
		String extra = config.optString("extra", null);
		// Both imgPath and extra are required, and the share goes to WeChat only.
		if(imgPath != null && extra != null) {
			MSDKFriendReqInfo reqInfo = new MSDKFriendReqInfo();
			reqInfo.type = 10010;
			reqInfo.imagePath = imgPath;
			// extra is taken as a string and quoted as the gameextra string value, e.g. "x"
			// yields {"gameextra":"x"}.
			reqInfo.extraJson = String.format("{\"gameextra\":" + "%s" + "}", JSONObject.quote(extra));
			MSDKFriend.share(reqInfo, "WeChat");
		}
	}

	/**
	 * Only unionId is required; missing name, role and zone fields become empty strings, and a
	 * missing extra object becomes an empty string.
	 */
	public void createGroup(JSONObject config) {
		String unionId = config.optString("unionId", null);
		String unionName = config.optString("unionName", "");
		String roleName = config.optString("roleName", "");
		String zoneId = config.optString("zoneId", "");
		String roleId = config.optString("roleId", "");
		JSONObject extra = config.optJSONObject("extra");
		if(unionId != null) {
			MSDKGroup.createGroup(unionId, unionName, roleName, zoneId, roleId, extra==null ? "" : extra.toString());
		}
	}

	public void joinGroup(JSONObject config) {
		String unionId = config.optString("unionId", null);
		String zoneId = config.optString("zoneId", "");
		String roleId = config.optString("roleId", "");
		String groupId = config.optString("groupId", "");
		JSONObject extra = config.optJSONObject("extra");
		if(unionId != null) {
			MSDKGroup.joinGroup(unionId, zoneId, roleId, groupId, extra==null ? "" : extra.toString());
		}
	}

	/**
	 * Unlike createGroup, extra is read here as a plain string, with "" when the key is missing.
	 */
	public void getGroupStatus(JSONObject config) {
		String unionId = config.optString("unionId", null);
		String zoneId = config.optString("zoneId", "");
		String extra = config.optString("extra", "");
		if(unionId != null) {
			MSDKGroup.getGroupState(unionId, zoneId, extra);
		}
	}

	/**
	 * All three keys must be present, but only one ID is sent: groupId when platform is exactly
	 * "QQ", otherwise unionId. For example, platform "WeChat" sends unionId.
	 */
	public void getGroupRelation(JSONObject config) {
		String groupId = config.optString("groupId", null);
		String unionId = config.optString("unionId", null);
		String platform = config.optString("platform", null);

		if(groupId!=null && unionId!=null && platform!=null) {
			if(platform.equals("QQ")) {
				MSDKGroup.getGroupRelation(groupId, "");
			} else {
				MSDKGroup.getGroupRelation(unionId, "");
			}
		}
	}

	public void unbindGroup(JSONObject config) {
		String unionId = config.optString("unionId", null);
		String unionName = config.optString("unionName", "");
		String zoneId = config.optString("zoneId", "");
		String roleId = config.optString("roleId", "");
		JSONObject extra = config.optJSONObject("extra");
		if(unionId != null) {
			MSDKGroup.unbindGroup(unionId, unionName, zoneId, roleId, extra==null ? "" : extra.toString());
		}
	}

	/**
	 * All six identifiers are required; any missing one makes the call a no-op, and the trailing
	 * extra argument is always empty.
	 */
	public void remindToBindGroup(JSONObject config) {
		String unionId = config.optString("unionId", null);
		String zoneId = config.optString("zoneId", null);
		String roleId = config.optString("roleId", null);
		String roleName = config.optString("roleName", null);
		String leaderOpenId = config.optString("leaderOpenId", null);
		String leaderRoleId = config.optString("leaderRoleId", null);
		if(unionId!=null && zoneId!=null && roleId!=null && roleName!=null && leaderOpenId!=null && leaderRoleId!=null) {
			MSDKGroup.remindToBindGroup(unionId, zoneId, roleId, roleName, leaderOpenId, leaderRoleId, "");
		}
	}

	public void bindGroup(JSONObject config) {
		String unionId = config.optString("unionId", null);
		String zoneId = config.optString("zoneId", null);
		String roleId = config.optString("roleId", null);
		String groupId = config.optString("groupId", null);
		String groupName = config.optString("groupName", null);
		if(unionId!=null && zoneId!=null && roleId!=null && groupId!=null && groupName!=null) {
			MSDKGroup.bindGroup(unionId, zoneId, roleId, groupId, groupName, "");
		}
	}

	public void getGroupList() {
			MSDKGroup.getGroupList();
	}

	/**
	 * type and action default to -1 when absent; every string field, extraJson included, must be
	 * present. The debug log prints all fields before the send.
	 */
	public void sendGroupMsg(JSONObject config) {
		String groupOrUnionID = config.optString("groupOrUnionID", null);
		int type = config.optInt("type", -1);
		int actionReport = config.optInt("action", -1);
		String title = config.optString("title", null);
		String desc = config.optString("desc", null);
		String link = config.optString("link", null);
		String extraJson = config.optString("extraJson", null);

		if(groupOrUnionID != null && title != null && desc != null && link != null && extraJson != null) {
			MSDKGroupMessage groupMsg = new MSDKGroupMessage();
			groupMsg.type = type;
			groupMsg.actionReport = actionReport;
			groupMsg.title = title;
			groupMsg.desc = desc;
			groupMsg.link = link;
			groupMsg.extraJson = extraJson;
			Log.d("MSDKWrapper", String.format("sendGroupMessage| type: %s, actionReport: %s, title: %s, desc: %s, link: %s, extraJson: %s, groupOrUnionID: %s",
					groupMsg.type, groupMsg.actionReport, groupMsg.title, groupMsg.desc, groupMsg.link, groupMsg.extraJson, groupOrUnionID));
			MSDKGroup.sendGroupMessage(groupMsg, groupOrUnionID);
		}
	}

	/**
	 * Each missing key gets a default: group "0", lang "zh-CN", region 0, partition "0" and extra
	 * "".
	 */
	public void loadNotice(JSONObject config) {
		MSDKNotice.loadNoticeData(
				config.optString("group", "0"),
				config.optString("lang", "zh-CN"),
				config.optInt("region", 0),
				config.optString("partition", "0"),
				config.optString("extra", "")
		);
	}

	/**
	 * The overloads without arguments use the same "XG" channel and empty account that the JSON
	 * version uses as defaults.
	 */
	public void regPush(JSONObject config) {
		MSDKPush.registerPush(
				config.optString("channel", "XG"),
				config.optString("account", "")
		);
	}

	public void regPush() {
		MSDKPush.registerPush("XG","");
	}

	public void unRegPush(JSONObject config) {
		MSDKPush.unregisterPush(config.optString("channel", "XG"));
	}

	public void unRegPush() {
		MSDKPush.unregisterPush("XG");
	}

	/**
	 * Needs MSDKPlatform to already hold an activity, since its application context is read here.
	 */
	public String getOtherPushErrCode() {
		return XGPushConfig.getOtherPushErrCode(MSDKPlatform.getActivity().getApplicationContext());
	}

	public void setPushTag(JSONObject config) {
		String channel = config.optString("channel", "XG");
		String tag = config.optString("tag", null);
		if(tag != null) {
			MSDKPush.setTag(channel, tag);
		}
	}


	public void deletePushTag(JSONObject config) {
		String channel = config.optString("channel", "XG");
		String tag = config.optString("tag", null);
		if(tag != null) {
			MSDKPush.deleteTag(channel, tag);
		}
	}


	/**
	 * title, body and fireTime are required. fireTime is read in seconds and scaled to
	 * milliseconds, so 90 becomes 90000 ms. Some fields depend on actionType (default 1): activity
	 * is set only for 1 or 4, packageName only for 4 and url only for 2.
	 */
	public void addLocalNotification(JSONObject config) {
		String channel = config.optString("channel", "XG");
		String title = config.optString("title", null);
		String body = config.optString("body", null);
		int actionType = config.optInt("actionType", 1);
		int type = config.optInt("type", 1);
		int iconType = config.optInt("iconType", 0);
		int useLight = config.optInt("useLight", 1);
		int useVibrate = config.optInt("useVibrate", 1);
		String activity = config.optString("activity", null);
		String packageDownloadUrl = config.optString("packageDownloadUrl", null);
		String packageName = config.optString("packageName", null);
		String iconRes = config.optString("iconRes", null);
		String intent = config.optString("intent", null);
		String url = config.optString("url", null);
		String ring = config.optString("ring", null);
		String smallIcon = config.optString("smallIcon", null);

		if(title!=null && body!=null && config.has("fireTime")) {
			MSDKLocalNotification localNotification = new MSDKLocalNotification();
			localNotification.title = title;
			localNotification.content = body;
			localNotification.actionType = actionType;
			localNotification.type = type;
			localNotification.iconType = iconType;
			localNotification.lights = useLight;
			localNotification.vibrate = useVibrate;
			// Computed before the optional fields but used only at the end, where it is split into
			// date, hour and minute strings.
			Date fireTime = new Date(config.optLong("fireTime", 0) * 1000);

			if (activity != null && (actionType == 1 || actionType == 4)) {
				localNotification.activity = activity;
			}
			if (packageDownloadUrl != null) {
				localNotification.packageDownloadUrl = packageDownloadUrl;
			}
			if (packageName != null && actionType == 4) {
				localNotification.packageName = packageName;
			}
			if (iconRes != null) {
				localNotification.iconRes = iconRes;
			}
			if (intent != null) {
				localNotification.intent = intent;
			}
			if (url != null && actionType == 2) {
				localNotification.url = url;
			}
			if (ring != null) {
				localNotification.ringRaw = ring;
			}
			if (smallIcon != null) {
				localNotification.smallIcon = smallIcon;
			}

			// SimpleDateFormat uses the device's default time zone, so the same fireTime can give
			// different date, hour and minute strings on devices in different zones.
			localNotification.date = new SimpleDateFormat("yyyyMMdd").format(fireTime);
			localNotification.hour = new SimpleDateFormat("HH").format(fireTime);
			localNotification.min = new SimpleDateFormat("mm").format(fireTime);

			MSDKPush.addLocalNotification(channel, localNotification);
		}
	}


	public void clearLocalNotification(JSONObject config) {
		MSDKPush.clearLocalNotifications(config.optString("channel", "XG"));
	}

	public void clearLocalNotification() {
		MSDKPush.clearLocalNotifications("XG");
	}


	/**
	 * Checks for installed apps by Android package name through MSDKTools.
	 */
	public boolean isWXInstalled() {
		return MSDKTools.isAppInstalled("com.tencent.mm");
	}

	public boolean isQQInstalled() {
		return MSDKTools.isAppInstalled("com.tencent.mobileqq");
	}

	public String getConfigChannel() {
		return IT.getConfigChannelID(null);
	}

	/**
	 * Read-and-clear: the first call after a game-center wake-up returns "QQGameCenter" or
	 * "WXGameCenter", and later calls return null until another wake-up sets it again.
	 */
	public String getLaunchFrom() {
		String r = launchFrom;
		launchFrom = null;
		return r;
	}

	/**
	 * Unlike launchFrom, this value is not cleared; it stays "{}" until a wake-up callback carries
	 * a non-empty extraJson.
	 */
	public String getWakeupExtraData() {
		return wakeupExtraData;
	}

	/**
	 * Returns "" instead of calling MSDK when url is missing.
	 */
	public String getEncodeUrl(JSONObject config) {
		String url = config.optString("url", null);
		if(url != null) {
			return MSDKWebView.getEncodeUrl(url);
		} else {
			return "";
		}
	}

	/**
	 * Builds a new WeChat API object on each call with the WXAppId config. Missing miniAppOrgId or
	 * path keys leave null in the request, and miniprogramType is fixed at 0.
	 */
	public void openWXMiniApp(JSONObject config) {
		IWXAPI api = WXAPIFactory.createWXAPI(GUCommon.getMainActivity(), GUCommon.getConfig("WXAppId"));
		WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
		req.userName = config.optString("miniAppOrgId", null);
		req.path = config.optString("path", null);
		req.miniprogramType = 0;
		api.sendReq(req);
	}
	
	/**
	 * A missing couldCollect key passes false to the native side, which turns collection off.
	 */
	public void SetCouldCollectSensitiveInfo(JSONObject config) {
		SetCouldCollectSensitiveInfo(config.optBoolean("couldCollect", false));
	}
	
	/**
	 * Passes the whole config object, serialized as JSON text, to the native method.
	 */
	public void SetSensitiveInfo(JSONObject config) {
		SetSensitiveInfo(config.toString());
	}

	public void setTencentPermissionGranted(JSONObject config) {
		Tencent.setIsPermissionGranted(config.optBoolean("granted", false));
	}

	/**
	 * The location methods only start the requests; results arrive through the onLBS callbacks
	 * below.
	 */
	public void getLocation() {
		MSDKLBS.GetLocation();
	}
	
	public void getNearby() {
		MSDKLBS.GetNearby();
	}

	public void clearLocation() {
		MSDKLBS.ClearLocation();
	}

	public void getIpInfo() {
		MSDKLBS.GetIPInfo();
	}

	/**
	 * Shared state: launchFrom is written by onBaseRetNotify and cleared by getLaunchFrom;
	 * wakeupExtraData keeps the last wake-up extraJson; needSelectAccount is set by the wake-up
	 * callback and cleared only by switchUser.
	 */
	String launchFrom = null;
	String wakeupExtraData = "{}";
	boolean needSelectAccount = false;

	// util

	static void errCallback(String callbackName, MSDKRet ret) {
		// Builds the common error payload (flag from retCode, errMsg, thirdCode, thirdMsg) used by
		// most failure paths; a JSONException is printed and no event is sent.
		try {
			JSONObject result = new JSONObject();
			result.put("flag", ret.retCode);
			result.put("errMsg", ret.retMsg);
			result.put("thirdCode", ret.thirdCode);
			result.put("thirdMsg", ret.thirdMsg);
			GUCommon.cmnCallback(callbackName, result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// MSDKLoginObserver

	@Override
	public void onBaseRetNotify(MSDKRet msdkRet) {
		// Only two method IDs are handled; any other base notification is ignored without a log.
		switch (msdkRet.methodNameID) {
		case 117: // MSDK登出
			GUCommon.cmnCallback("logoutGame", null);
			break;
		case 119: // 游戏热启回调
			// The wake-up path with retCode 1013 both sends needSelectAccount now and sets the
			// flag, so the next successful login repeats the event.
			if(msdkRet.retCode == 1013) {
				// 需要玩家选择帐号
				GUCommon.cmnCallback("needSelectAccount", null);
				needSelectAccount = true;
			}

			// The raw extraJson is stored before parsing, so getWakeupExtraData returns it even
			// when it is not valid JSON.
			if(msdkRet.extraJson != null && !msdkRet.extraJson.equals("")) {
				wakeupExtraData = msdkRet.extraJson;
				try {
					JSONObject jsonObject = new JSONObject(msdkRet.extraJson);
					// params is read as a string and parsed again, since it holds JSON text inside
					// the outer object; a missing params key becomes "{}".
					JSONObject params = new JSONObject(jsonObject.optString("params", "{}"));
					String launchFrom_ = params.optString("launchfrom");

					// The QQ launch marker is checked first; the WeChat key is looked at only when
					// launchfrom is not "sq_gamecenter".
					if (launchFrom_!=null && launchFrom_.equals("sq_gamecenter")) {
						launchFrom = "QQGameCenter";
						GUCommon.cmnCallback("onLaunchFromGameCenter", null);
					} else {
						launchFrom_ = params.optString("_wxobject_message_ext");
						if (launchFrom_!=null && launchFrom_.equals("WX_GameCenter")) {
							launchFrom = "WXGameCenter";
							GUCommon.cmnCallback("onLaunchFromGameCenter", null);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	/**
	 * On success, moduleHelper gets the openID and onLogin() before the payload is built, so it is
	 * updated even if building the JSON fails.
	 */
	@Override
	public void onLoginRetNotify(MSDKLoginRet loginRet) {
		if (loginRet.retCode == 0) { // 登录成功
			try {
				moduleHelper.openId = loginRet.openID;
				moduleHelper.onLogin();
				JSONObject result = new JSONObject();
				result.put("openid", loginRet.openID);
				result.put("openkey", loginRet.token);
				result.put("userType", "msdkv5");
				result.put("userName", loginRet.userName);
				result.put("birthdate", loginRet.birthdate);
				result.put("realNameAuth", loginRet.realNameAuth);
				result.put("os", "android");
				result.put("platform", loginRet.channel);
				result.put("channel", loginRet.channelID);
				result.put("regChannelDis", loginRet.regChannelDis);
				result.put("pf", loginRet.pf);
				result.put("pfKey", loginRet.pfKey);
				result.put("pic", loginRet.pictureUrl);
				result.put("isFirstLogin", loginRet.firstLogin);
				// Sends needSelectAccount again before the success event while the flag set by a
				// wake-up is still on.
				if(needSelectAccount) {
					GUCommon.cmnCallback("needSelectAccount", null);
				}
				GUCommon.cmnCallback("onAuthorizedSuccess", result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if((loginRet.retCode != 9999) || (loginRet.thirdCode != 11))  {
			errCallback("onAuthorizedFailed", loginRet);
		}
	}

	// MSDKWebViewObserver

	@Override
	public void onWebViewOptNotify(MSDKWebViewRet msdkWebViewRet) {
		// Method ID 411 becomes WebViewClosed with no payload; IDs 413 and 414 are forwarded as
		// WebViewJsCall; any other ID is dropped.
		if(msdkWebViewRet.methodNameID == 411) {
			GUCommon.cmnCallback("WebViewClosed", null);
		} else if(msdkWebViewRet.methodNameID == 413 ||
				msdkWebViewRet.methodNameID == 414) {
			try {
				JSONObject result = new JSONObject();
				result.put("MsgType", msdkWebViewRet.msgType);
				result.put("data", msdkWebViewRet.msgJsonData);
				result.put("progress", msdkWebViewRet.embedProgress);
				result.put("url", msdkWebViewRet.embedUrl);
				GUCommon.cmnCallback("WebViewJsCall", result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// MSDKFriendObserver
	@Override
	public void onDeliverMessageNotify(MSDKRet msdkRet) {
		// Maps the three handled method IDs to event names; any other ID is logged and dropped.
		// The payload has the same fields errCallback uses, whether the call succeeded or failed.
		String callbackName;
		switch (msdkRet.methodNameID) {
		case 211:
			callbackName = "onShare";
			break;
		case 212:
			callbackName = "onSendMsg";
			break;
			case 214:
				callbackName = "onAddFriend";
			break;
		default:
			Log.e("MSDKWrapper", String.format("not process method: %d",
							msdkRet.methodNameID));
			return;
		}
		try {
			JSONObject result = new JSONObject();
			result.put("flag", msdkRet.retCode);
			result.put("errMsg", msdkRet.retMsg);
			result.put("thirdCode", msdkRet.thirdCode);
			result.put("thirdMsg", msdkRet.thirdMsg);
			GUCommon.cmnCallback(callbackName, result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Friend query results are not forwarded to the game.
	 */
	@Override
	public void onQueryFriendNotify(MSDKFriendRet msdkRet) {

	}

	@Override
	public void onLoadGroupData(MSDKGroupRet msdkRet) {
		// For 311, 312, 313, 314 and 319 a specific payload is built only when retCode is 0. The
		// remaining handled IDs build nothing here and fall through to the generic payload below.
		try {
			String callbackName;
			JSONObject result = null;
			switch (msdkRet.methodNameID) {
			case 311:
				callbackName = "onCreateGroup";
				if (msdkRet.retCode == 0) {
					result = new JSONObject();
					result.put("flag", 0);
					result.put("groupId", msdkRet.groupID);
					result.put("groupName", msdkRet.groupName);
				}
				break;
			case 312:
				callbackName = "onBindGroup";
				if (msdkRet.retCode == 0) {
					result = new JSONObject();
					result.put("flag", 0);
					result.put("groupId", msdkRet.groupID);
					result.put("groupName", msdkRet.groupName);
				}
				break;
			case 313:
				callbackName = "onGetGroupList";
				if (msdkRet.retCode == 0) {
					JSONArray groupInfoArr = new JSONArray();

					// Each group becomes {groupId, groupName, extra}; the list is sent under
					// "list" with flag 0.
					for (MSDKGroupInfo groupInfo: msdkRet.groupInfo) {
						JSONObject groupInfoObj = new JSONObject();
						groupInfoObj.put("groupId", groupInfo.groupID);
						groupInfoObj.put("groupName", groupInfo.groupName);
						groupInfoObj.put("extra", groupInfo.extraJson);
						groupInfoArr.put(groupInfoObj);
					}

					result = new JSONObject();
					result.put("flag", 0);
					result.put("list", groupInfoArr);
				}
				break;
			case 314:
				callbackName = "onGetGroupState";
				if (msdkRet.retCode == 0) {
					result = new JSONObject();
					result.put("flag", 0);
					// Only status 1 counts as bound and adds the group fields; any other status
					// gives isBinded false with no group data.
					if(msdkRet.status == 1) {
						result.put("isBinded", true);
						result.put("groupId", msdkRet.groupID);
						result.put("groupOpenID", msdkRet.groupOpenID);
						result.put("groupName", msdkRet.groupName);
					} else {
						result.put("isBinded", false);
					}
				}
				break;
			case 319:
				callbackName = "onGetGroupRelation";
				if (msdkRet.retCode == 0) {
					result = new JSONObject();
					result.put("flag", 0);
					result.put("status", msdkRet.status);
				}
				break;
			case 315:
				callbackName = "onJoinGroup";
				break;
			case 317:
				callbackName = "onRemindToBindGroup";
				break;
			case 318:
				callbackName = "onSendMessageToGroup";
				break;
			case 316:
				callbackName = "onUnbindGroup";
				break;
			default:
				// Unknown group method IDs are only logged, and the game gets no callback for
				// them.
				Log.e("MSDKWrapper", String.format("未处理的群操作回调：(%d)%s - (%d)%s", msdkRet.retCode, msdkRet.retMsg, msdkRet.thirdCode, msdkRet.thirdMsg));
				return;
			}
			
			// Success with no specific payload sends the generic status fields; any non-zero
			// retCode goes to errCallback under the same event name.
			if (msdkRet.retCode == 0) {
				if(result == null) {
					result = new JSONObject();
					result.put("flag", msdkRet.retCode);
					result.put("errMsg", msdkRet.retMsg);
					result.put("thirdCode", msdkRet.thirdCode);
					result.put("thirdMsg", msdkRet.thirdMsg);
				}
				GUCommon.cmnCallback(callbackName, result);
			} else {
				errCallback(callbackName, msdkRet);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	@Override
	public void onLoadNoticeData(MSDKNoticeRet msdkRet) {
		// On success each notice becomes an object with id, type, title, content, order,
		// redirectUrl and extraJson, with the text fields read from its textInfo; the array is
		// sent as onNotice with flag 0.
		if (msdkRet.retCode == 0) {
			// 处理游戏返回的公告信息
			try {
				JSONArray noticeInfoArr = new JSONArray();
				MSDKNoticeInfo ni;
				JSONObject noticeInfo;
				for(Iterator<MSDKNoticeInfo> it = msdkRet.noticeInfoList.iterator(); it.hasNext(); ) {
					ni = it.next();
					noticeInfo = new JSONObject();
					noticeInfo.put("id", ni.noticeID);
					noticeInfo.put("type", ni.noticeType);
					noticeInfo.put("title", ni.textInfo.noticeTitle);
					noticeInfo.put("content", ni.textInfo.noticeContent);
					noticeInfo.put("order", ni.order);
					noticeInfo.put("redirectUrl", ni.textInfo.noticeRedirectUrl);
					noticeInfo.put("extraJson", ni.extraJson); //notice的额外信息
					noticeInfoArr.put(noticeInfo);
				}
				JSONObject result = new JSONObject();
				result.put("flag", 0);
				result.put("list", noticeInfoArr);
				GUCommon.cmnCallback("onNotice", result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			errCallback("onNotice", msdkRet);
		}
	}

	// MSDKPushObserver
	@Override
	public void onPushOptNotify(MSDKRet msdkRet) {
		// Forwards every push operation result as it is, including methodNameID and extraJson, so
		// the game tells the operations apart by ID.
		try {
			JSONObject result = new JSONObject();
			result.put("methodNameID", msdkRet.methodNameID);
			result.put("retCode", msdkRet.retCode);
			result.put("retMsg", msdkRet.retMsg);
			result.put("thirdCode", msdkRet.thirdCode);
			result.put("thirdMsg", msdkRet.thirdMsg);
			result.put("extraJson", msdkRet.extraJson);
			GUCommon.cmnCallback("onPushOptNotify", result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPushRetNotify(MSDKPushRet msdkRet) {
		// Only method ID 519 is forwarded, as onPushNotification; other push results are ignored.
		switch (msdkRet.methodNameID) {
			case 519: {
				try {
					JSONObject result = new JSONObject();
					result.put("type", msdkRet.type);
					result.put("notification", msdkRet.notification);
					result.put("extra", msdkRet.extraJson);
					GUCommon.cmnCallback("onPushNotification", result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	// setAppVersionForBugly
	public void setAppVersionForBugly(JSONObject config) {
		// A missing ver key skips the call, leaving the crash reporter's app version unchanged.
		String ver = config.optString("ver", null);
		if(ver != null) {
			CrashReport.setAppVersion(GUCommon.getMainActivity(), ver);
		}
	}

	// MSDKCrashObserver
	@Override
	public byte[] OnCrashExtraDataNotify() {
		// Returns null when no crash delegate is set, so the crash report then carries no extra
		// data from the game.
		if(GUCommon.crashDelegate != null) {
			return GUCommon.crashDelegate.getExtraData();
		}
		return null;
	}

	@Override
	public String OnCrashExtraMessageNotify() {
		if(GUCommon.crashDelegate != null) {
			// Each entry is written as key, ":\n", value, "\n"; for example {"scene":"battle"}
			// gives "scene:\nbattle\n". Entry order follows the map's iteration order.
			Map<String, String> extraMsg = GUCommon.crashDelegate.getExtraMassege();
			if(extraMsg != null) {
				StringBuilder extraStr = new StringBuilder();
				for(Iterator<Map.Entry<String, String>> it = extraMsg.entrySet().iterator(); it.hasNext();) {
					Map.Entry<String, String> e = it.next();
					extraStr.append(e.getKey());
					extraStr.append(":\n");
					extraStr.append(e.getValue());
					extraStr.append("\n");
				}
				return extraStr.toString();
			}
		}
		return null;
	}

	@Override
	public void onLBSLocationRetNotify(MSDKLBSLocationRet ret) {
		// A non-zero retCode is reported under the same event name through errCallback. Unlike
		// most callbacks here, the LBS ones rethrow JSON errors as RuntimeException instead of
		// printing them.
		if (ret.retCode != 0) {
			errCallback("onMSDKLocation", ret);
			return;
		}

		try {
			JSONObject result = new JSONObject();
			result.put("longitude", ret.longitude);
			result.put("latitude", ret.latitude);
			GUCommon.cmnCallback("onMSDKLocation", result);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onLBSRelationRetNotify(MSDKLBSRelationRet ret) {
		if (ret.retCode != 0) {
			errCallback("onMSDKLbsRelation", ret);
			return;
		}

		try {
			// Copies only isLost and MSDKLBSPersonInfo from the result's own JSON form; get()
			// throws if either key is missing, which ends in the RuntimeException.
			JSONObject orig = ret.toJSONObject();
			JSONObject result = new JSONObject();
			result.put("isLost", orig.get("isLost"));
			result.put("MSDKLBSPersonInfo", orig.get("MSDKLBSPersonInfo"));
			GUCommon.cmnCallback("onMSDKLbsRelation", result);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onLBSIPInfoRetNotify(MSDKLBSIPInfoRet ret) {
		if (ret.retCode != 0) {
			errCallback("onMSDKIpInfo", ret);
			return;
		}

		try {
			JSONObject result = new JSONObject();
			result.put("country", ret.country);
			result.put("countryCode", ret.countryCode);
			result.put("province", ret.province);
			result.put("provinceCode", ret.provinceCode);
			result.put("city", ret.city);
			result.put("cityCode", ret.cityCode);
			result.put("timestamp", ret.timestamp);
			result.put("isByHeader", ret.isByHeader);
			GUCommon.cmnCallback("onMSDKIpInfo", result);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Base LBS results are all reported as onMSDKClearLocation, with a null payload on success.
	 */
	@Override
	public void onLBSBaseRetNotify(MSDKRet ret) {
		if (ret.retCode != 0) {
			errCallback("onMSDKClearLocation", ret);
			return;
		}

		GUCommon.cmnCallback("onMSDKClearLocation", null);
	}
	
	// native call
	
	static native void SetCouldCollectSensitiveInfo(boolean couldCollect);
	
	/**
	 * Native counterparts that receive the sensitive-info settings; SetCouldCollectSensitiveInfo
	 * and SetSensitiveInfo with a JSONObject argument call them.
	 */
	static native void SetSensitiveInfo(String json);
}
