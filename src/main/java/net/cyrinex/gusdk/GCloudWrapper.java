/*
 * Bridges a JSON-based caller API onto the GCloud SDK modules. Most public methods take a
 * JSONObject, hop onto the main activity's UI thread with runOnUiThread and forward the call to
 * one module wrapper: msdk, gvoice, gpm, dolphin, maple, puffer, midas, httpDNS or grobot. Results
 * come back as named JSON events through GUCommon.cmnCallback. The wrappers stay null until
 * initGCloud's posted setup registers lifecycle observers, initialises the native core, builds the
 * wrappers into a ModuleHelper and starts a 200 ms tick that drives both the modules and the
 * native update. A login queue runs through the native initQueue and joinQueue, reports back
 * through onQueueStatus, onQueueError and onQueueFinished, and is guarded by the isQueuing flag
 * and a bounded retry counter.
 */
package net.cyrinex.gusdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tdatamaster.tdm.TDataMaster;
import com.tencent.gcloud.plugin.GCloudAppLifecycle;
import com.tencent.grobot.GRobot;
import com.tencent.grobot.jni.JNIManager;
import com.tencent.slugsdk.SlugWebAdapter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ApiModuleInterface, whose initSDK hook is a no-op here; real setup happens in
 * initGCloud. Instance state is mostly written by tasks posted to the UI thread, while the
 * synchronous getters read it on whichever thread calls them.
 */
public class GCloudWrapper implements ApiModuleInterface
{
    /**
     * Wraps the current queue position and estimated time in JSON and emits them as the
     * onQueueStatus event. If building the JSON fails, the error is only printed and no event is
     * sent.
     */
    public void onQueueStatus(int curpos, int estimatedTime)
    {
        try
        {
            JSONObject retObj = new JSONObject();
            retObj.put("curPos", curpos);
            retObj.put("estimatedTime", estimatedTime);
            net.cyrinex.gusdk.GUCommon.cmnCallback("onQueueStatus", retObj);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Emits onQueueError with the flag and description, then tears down the native queue and
     * clears isQueuing so a later joinQueue is accepted. joinQueue also calls this with flag -100
     * when a required parameter is missing.
     */
    public void onQueueError(int flag, String desc)
    {
        try
        {
            JSONObject retObj = new JSONObject();
            retObj.put("flag", flag);
            retObj.put("desc", desc);
            net.cyrinex.gusdk.GUCommon.cmnCallback("onQueueError", retObj);
            deInitQueue();
            isQueuing = false;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Counts rejoin attempts made by onQueueFinished in the current queue session; joinQueue
     * resets it to 0 when a new session starts.
     */
    int retry = 0;
    /**
     * Upper bound used by the test retry <= maxRetry. A failing finish triggers a rejoin while
     * retry is 0 through 10, so up to 11 rejoins happen before the failure is reported.
     */
    int maxRetry = 10;
    /**
     * Ends a queue attempt. A non-zero Flag counts as failure and, while retries remain, silently
     * rejoins the zone stored in zoneId. Otherwise the native queue is torn down and the flag and
     * token are emitted as onQueueFinished.
     */
    public void onQueueFinished(int Flag, String Token)
    {
        // Trace with maxRetry 10: each failure seen with retry at 0..10 increments it and rejoins.
        // The failure seen with retry at 11 fails the test and falls through to the report. A Flag
        // of 0 always falls through on the first call.
        if (Flag != 0 && retry <= maxRetry)
        {
            ++retry;
            joinQueue(zoneId);
            // Returning here leaves isQueuing true, so the retry counts as the same session and
            // outside joinQueue calls are still dropped.
            return;
        }

        // The native queue is released before the result is emitted, so a listener reacting to
        // onQueueFinished sees a queue that is already torn down.
        deInitQueue();
        try
        {
            JSONObject retObj = new JSONObject();
            retObj.put("flag", Flag);
            retObj.put("token", Token);
            net.cyrinex.gusdk.GUCommon.cmnCallback("onQueueFinished", retObj);
            deInitQueue();
            // Clearing the flag last reopens joinQueue for a new session once the final result has
            // been delivered.
            isQueuing = false;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void initSDK() {
        // need to be implemented even though it does nothing
    }

    /**
     * Collects device details asynchronously. On the UI thread it asks gpm for an OAID and passes
     * either that or SystemInfoQuery.deviceId() to returnSystemInfo, which emits the systemInfo
     * event. It reads gpm without a null check, so initGCloud must already have run.
     */
    public void getSystemInfo()
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                String oaid = gpm.getOAID();
                // A null OAID selects the device-id fallback. The boolean tells returnSystemInfo
                // which key to write, so the event carries exactly one of OAID or DeviceId.
                if (null == oaid) {
                    returnSystemInfo(SystemInfoQuery.deviceId(), false);
                } else {
                    returnSystemInfo(oaid, true);
                }
            }
        });
    }

    /**
     * Builds the systemInfo JSON from SystemInfoQuery readings plus the id chosen by getSystemInfo
     * and emits it. On a JSONException the stack trace is printed and no event is emitted.
     */
    private void returnSystemInfo(String idParameter, boolean isOaid)
    {
        try {
            net.cyrinex.gusdk.GUCommon.getMainActivity();
            JSONObject obj=new JSONObject();
            obj.put("sysVersion",SystemInfoQuery.osVersion());
            obj.put("sysModel",SystemInfoQuery.deviceModel());
            obj.put("Hardware",SystemInfoQuery.hardware());
            obj.put("GLRenderer",SystemInfoQuery.GLRenderer());
            obj.put("GLVersion",SystemInfoQuery.GLVersion());
            obj.put("Network",SystemInfoQuery.networkString());
            // screenSize is read as a two-element array, with the width at index 0 and the height
            // at index 1.
            int[] resolution=SystemInfoQuery.screenSize();
            obj.put("ScreenWidth",resolution[0]);
            obj.put("ScreenHeight",resolution[1]);
            obj.put("Density",SystemInfoQuery.dpi());
            // Divides by about 2^30 (1073741824), so a reading of 4294967296 becomes roughly 4.0.
            // The float division keeps the fractional part.
            obj.put("Memory",SystemInfoQuery.memerySize()/1.0737418E09F);
            obj.put("NetworkOperator",SystemInfoQuery.NetworkOperator());
            // Exactly one of the two id keys is written, chosen by the flag from getSystemInfo.
            if (isOaid) {
                obj.put("OAID", idParameter);
            } else {
                obj.put("DeviceId", idParameter);
            }
            net.cyrinex.gusdk.GUCommon.cmnCallback("systemInfo", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static and public, so other code can read it. initGCloud replaces the default 2 with the
     * ConnectorType config value when one is set; a non-numeric value makes Integer.parseInt throw
     * inside the posted setup, which ends that setup at this point.
     */
    public static int connectorType = 2;
    /**
     * Starts a queue session on the UI thread; a call made while isQueuing is true is dropped
     * without any callback. Otherwise it resets retry, checks the queueUrl config and the
     * platform, openId and accessToken fields, initialises the native queue and joins a zone when
     * zoneId is given.
     */
    public void joinQueue(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (isQueuing)
                {
                    return;
                }

                // The flag is set before validation, so each error path below depends on
                // onQueueError to clear it again.
                isQueuing = true;
                retry = 0;
                String queueUrl = net.cyrinex.gusdk.GUCommon.getConfig("queueUrl");
                // optString with a null fallback gives null for a missing key, which the check
                // below treats as a parameter error.
                String platform = obj.optString("platform", null);
                if (platform == null || queueUrl == null)
                {
                    onQueueError(-100, "parameters error");
                    return;
                }

                // Platform "weixin" reads the wxAppId config key; any other value, including an
                // unknown platform, reads qqAppId.
                String appId = net.cyrinex.gusdk.GUCommon.getConfig(platform.equals("weixin") ? "wxAppId" : "qqAppId");
                String openId = obj.optString("openId", null);
                String accessToken = obj.optString("accessToken", null);
                // Maps the platform to a numeric id: "weixin" gives 1, "qq" gives 2 and anything
                // else gives 3.
                int platId = platform.equals("weixin") ? 1 : (platform.equals("qq") ? 2 : 3);
                if (openId == null || accessToken == null)
                {
                    onQueueError(-100, "parameters error");
                    return;
                }

                // initQueue must come before the native joinQueue(zoneId) call. The retry path in
                // onQueueFinished reuses this same initialised queue.
                initQueue(queueUrl, appId, openId, accessToken, platId);
                // zoneId is kept in a field because onQueueFinished rejoins with it. Without a
                // zoneId the queue is initialised but never joined, and isQueuing stays true until
                // exitQueue or a queue callback clears it.
                zoneId = obj.optString("zoneId", null);
                if (zoneId != null)
                {
                    // Resolves to the native joinQueue(String) overload, not this JSON method,
                    // because zoneId is a String.
                    joinQueue(zoneId);
                }
            }
        });
    }

    /**
     * Zone of the current queue session; written by joinQueue and read by the retry path in
     * onQueueFinished.
     */
    String zoneId;
    /**
     * True from the start of a joinQueue session until onQueueError, onQueueFinished or exitQueue
     * clears it; while true, further joinQueue calls are ignored.
     */
    boolean isQueuing = false;
    Handler tickHandler;

    /**
     * Module wrappers are created in initGCloud's posted setup and registered with moduleHelper.
     * Until then they are null, and among the forwarders only the gpm ones check for that.
     */
    MSDKWrapper msdk;
    ModuleHelper moduleHelper;
    GPMWrapper gpm;
    /**
     * Static, so the update wrapper is shared by every GCloudWrapper instance rather than held per
     * instance.
     */
    static DolphinWrapper dolphin;
    MapleWrapper maple;
    MidasWrapper midas;
    PufferWrapper puffer;
    HttpDNSWrapper httpDNS;
    GRobotWrapper grobot;
    GVoiceWrapper gvoice;

    /**
     * Holds the bundle from onCreate until initGCloud passes it to GCloudAppLifecycle.onCreate, so
     * that lifecycle call is deferred instead of made at activity creation.
     */
    Bundle savedStateInOnCreate = null;

    public void onCreate(Bundle savedInstanceState)
    {
        savedStateInOnCreate = savedInstanceState;
    }

    /**
     * Each lifecycle hook relays to GCloudAppLifecycle, whose observers initGCloud registers by
     * class name.
     */
    public void onStart()
    {
        GCloudAppLifecycle.Instance.onStart();
    }

    public void onResume()
    {
        GCloudAppLifecycle.Instance.onResume();
        // moduleHelper is created only by initGCloud's setup, so this hook and onPause assume
        // initialisation has already completed.
        moduleHelper.onResume();
    }

    public void onPause()
    {
        GCloudAppLifecycle.Instance.onPause();
        moduleHelper.onPause();
    }

    public void onStop()
    {
        GCloudAppLifecycle.Instance.onStop();
    }

    public void onDestroy()
    {
        GCloudAppLifecycle.Instance.onDestroy();
    }

    public void onRestart()
    {
        GCloudAppLifecycle.Instance.onRestart();
    }

    /**
     * Static relays, so the hosting activity can forward intents and activity results without
     * holding an instance.
     */
    public static void onNewIntent(Intent intent)
    {
        GCloudAppLifecycle.Instance.onNewIntent(intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        GCloudAppLifecycle.Instance.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clears isQueuing before the native exit call, so a new joinQueue is accepted right
     * afterwards without waiting for a native callback.
     */
    public void exitQueue()
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                isQueuing = false;
                _exitQueue();
            }
        });
    }

    /**
     * Like the msdk forwarders that follow, this posts to the UI thread and returns at once.
     * runOnUiThread runs the task immediately when the caller is already on that thread. Any
     * result reaches the caller only through events the wrapper emits.
     */
    public void MSDKSetCouldCollectSensitiveInfo(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.SetCouldCollectSensitiveInfo(obj);
            }
        });
    }

    public void MSDKSetSensitiveInfo(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.SetSensitiveInfo(obj);
            }
        });
    }

    public void setTencentPermissionGranted(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.setTencentPermissionGranted(obj);
            }
        });
    }

    public void QQLogin()
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.QQLogin();
            }
        });
    }

    public void WXLogin()
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.WXLogin();
            }
        });
    }

    public void WXQRLogin()
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.WXQRLogin();
            }
        });
    }

    /**
     * Guest login is not offered. The method synchronously emits onAuthorizedFailed with flag
     * -1002 and a fixed message saying guest login is unsupported, and never touches msdk.
     */
    public void GuestLogin()
    {
        try
        {
            JSONObject obj = new JSONObject();
            obj.put("flag", -1002);
            obj.put("errMsg", "不支持游客登录");
            net.cyrinex.gusdk.GUCommon.cmnCallback("onAuthorizedFailed", obj);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Only logs the same unsupported-guest message; no event is emitted and msdk is not called.
     */
    public void resetGuest()
    {
        Log.e("GCloudWrapper", "不支持游客登录");
    }

    public void UILogin()
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.UILogin();
            }
        });
    }

    public void LocalInfoLogin()
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.LocalInfoLogin();
            }
        });
    }

    public void logout()
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.logout();
            }
        });
    }

    public void switchUser(JSONObject obj)
    {
        obj.optBoolean("useNewAccount", false);
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.switchUser(obj);
            }
        });
    }

    public void OpenUrl(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.OpenUrl(obj);
            }
        });
    }

    /**
     * Runs on the caller's thread and returns msdk's result directly, unlike the posted
     * forwarders; msdk must already exist.
     */
    public String getEncodeUrl(JSONObject obj)
    {
        return msdk.getEncodeUrl(obj);
    }

    public void callJS(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.callJS(obj);
            }
        });
    }

    public void MSDKReportEvent(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.MSDKReportEvent(obj);
            }
        });
    }

    public void addQQFriend(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.addQQFriend(obj);
            }
        });
    }

    public void sendTxtToFriend(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.sendTxtToFriend(obj);
            }
        });
    }

    public void sendLinkToFriend(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.sendLinkToFriend(obj);
            }
        });
    }

    public void sendMiniAppToFriend(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.sendMiniAppToFriend(obj);
            }
        });
    }

    public void sendImgToFriend(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.sendImgToFriend(obj);
            }
        });
    }

    public void sendMusicToFriend(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.sendMusicToFriend(obj);
            }
        });
    }

    public void sendInviteToFriend(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.sendInviteToFriend(obj);
            }
        });
    }

    public void sendInviteToFriendSilent(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.sendInviteToFriendSilent(obj);
            }
        });
    }


    public void pullUpMiniApp(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.pullUpMiniApp(obj);
            }
        });
    }

    public void sendArkMsg(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.sendArkMsg(obj);
            }
        });
    }

    public void shareTxt(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.shareTxt(obj);
            }
        });
    }

    public void shareLink(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.shareLink(obj);
            }
        });
    }

    public void shareImg(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.shareImg(obj);
            }
        });
    }

    public void shareInvite(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.shareInvite(obj);
            }
        });
    }

    public void shareVideo(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.shareVideo(obj);
            }
        });
    }

    public void shareToGameLine(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.shareToGameLine(obj);
            }
        });
    }

    public void createGroup(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.createGroup(obj);
            }
        });
    }

    public void joinGroup(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.joinGroup(obj);
            }
        });
    }

    public void getGroupStatus(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.getGroupStatus(obj);
            }
        });
    }

    public void getGroupRelation(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.getGroupRelation(obj);
            }
        });
    }

    public void unbindGroup(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.unbindGroup(obj);
            }
        });
    }

    public void remindToBindGroup(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.remindToBindGroup(obj);
            }
        });
    }

    public void bindGroup(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.bindGroup(obj);
            }
        });
    }

    /**
     * Takes no arguments; as with the other parameterless forwarders, any data it produces comes
     * back only through events.
     */
    public void getGroupList()
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.getGroupList();
            }
        });
    }

    public void sendGroupMsg(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.sendGroupMsg(obj);
            }
        });
    }

    public void loadNotice(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.loadNotice(obj);
            }
        });
    }

    public void regPush(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.regPush(obj);
            }
        });
    }

    /**
     * regPush, unRegPush and clearLocalNotification each have a no-argument overload that calls
     * msdk's matching overload on the UI thread.
     */
    public void regPush()
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.regPush();
            }
        });
    }

    public void unRegPush(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.unRegPush(obj);
            }
        });
    }

    public void unRegPush()
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.unRegPush();
            }
        });
    }

    /**
     * Synchronous query answered by msdk on the calling thread.
     */
    public String getOtherPushErrCode()
    {
        return msdk.getOtherPushErrCode();
    }

    public void setPushTag(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.setPushTag(obj);
            }
        });
    }

    public void deletePushTag(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.deletePushTag(obj);
            }
        });
    }

    public void addLocalNotification(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.addLocalNotification(obj);
            }
        });
    }

    public void clearLocalNotification(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.clearLocalNotification(obj);
            }
        });
    }

    public void clearLocalNotification()
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.clearLocalNotification();
            }
        });
    }

    /**
     * getPayInfo and getSelfInfo return nothing here; msdk delivers their data asynchronously.
     */
    public void getPayInfo()
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.getPayInfo();
            }
        });
    }

    public void getSelfInfo()
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.getSelfInfo();
            }
        });
    }

    /**
     * These four getters query msdk synchronously on the calling thread and need msdk to be
     * created first.
     */
    public boolean isWXInstalled()
    {
        return msdk.isWXInstalled();
    }
    public boolean isQQInstalled()
    {
        return msdk.isQQInstalled();
    }
    public String getLaunchFrom()
    {
        return msdk.getLaunchFrom();
    }
    public String getConfigChannel()
    {
        return msdk.getConfigChannel();
    }

    /**
     * Bugly app-version request that arrived before msdk existed; initGCloud applies it once and
     * then sets it back to null.
     */
    JSONObject appVersionForBuglyParam = null;

    /**
     * Runs on the caller's thread and forwards at once when msdk exists; otherwise it stores the
     * object for initGCloud to replay. A second early call overwrites the stored object, so only
     * the last one is applied.
     */
    public void setAppVersionForBugly(JSONObject obj)
    {
        if (null != msdk)
        {
            msdk.setAppVersionForBugly(obj);
        }
        else
        {
            appVersionForBuglyParam = obj;
        }
    }

    /**
     * Voice forwarders: each posts to the UI thread and calls gvoice, which initGCloud creates
     * through GVoiceWrapper.newInstance.
     */
    public void testMic(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                gvoice.testMic(obj);
            }
        });
    }

    public void joinRoom(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                gvoice.joinRoom(obj);
            }
        });
    }

    public void setMicStatus(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                gvoice.setMicStatus(obj);
            }
        });
    }

    public void setSpeakerStatus(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                gvoice.setSpeakerStatus(obj);
            }
        });
    }

    public void enableSpeakingStatusSync(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                gvoice.enableSpeakingStatusSync(obj);
            }
        });
    }

    public void getSpeakingStatus()
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                gvoice.getSpeakingStatus();
            }
        });
    }

    public void forbidMemberVoice(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                gvoice.forbidMemberVoice(obj);
            }
        });
    }

    public void changeRole(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                gvoice.changeRole(obj);
            }
        });
    }

    public void updateCoordinate(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                gvoice.updateCoordinate(obj);
            }
        });
    }

    public void quitRoom(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                gvoice.quitRoom(obj);
            }
        });
    }

    public void backToRealMode()
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                gvoice.backToRealMode();
            }
        });
    }

    public void setReportBufferDuration(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                gvoice.setReportBufferDuration(obj);
            }
        });
    }

    public void setReportablePlayerInfo(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                gvoice.setReportablePlayerInfo(obj);
            }
        });
    }

    public void reportPlayer(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                gvoice.reportPlayer(obj);
            }
        });
    }

    /**
     * Several public names map to differently named gvoice methods: newVoiceMsg to newMsg,
     * stopAndUploadVoiceMsg to finishMsg, playVoiceMsg to playMsg, stopPlayingVoiceMsg to
     * stopPlaying and cancelVoiceMsg to cancelRecording.
     */
    public void newVoiceMsg()
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                gvoice.newMsg();
            }
        });
    }

    public void stopAndUploadVoiceMsg()
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                gvoice.finishMsg();
            }
        });
    }

    public void newSTT()
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                gvoice.newSTT();
            }
        });
    }

    public void endSTT()
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                gvoice.endSTT();
            }
        });
    }

    public void playVoiceMsg(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                gvoice.playMsg(obj);
            }
        });
    }

    public void stopPlayingVoiceMsg()
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                gvoice.stopPlaying();
            }
        });
    }

    public void cancelVoiceMsg()
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                gvoice.cancelRecording();
            }
        });
    }

    public void getMicLevel()
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                gvoice.getMicLevel();
            }
        });
    }

    public void getSpeakerLevel()
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                gvoice.getSpeakerLevel();
            }
        });
    }

    /**
     * The public name speachToTxt forwards to gvoice.speechToTxt.
     */
    public void speachToTxt(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                gvoice.speechToTxt(obj);
            }
        });
    }

    /**
     * Performance-monitor forwarders check gpm inside the posted task, so a call made before gpm
     * exists is dropped silently instead of failing.
     */
    public void onStartLoadLevel(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (gpm != null)
                {
                    gpm.onStartLoadLevel(obj);
                }
            }
        });
    }

    public void onLevelLoaded()
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (gpm != null)
                {
                    gpm.onLevelLoaded();
                }
            }
        });
    }

    public void onLevelFinished()
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (gpm != null)
                {
                    gpm.onLevelFinished();
                }
            }
        });
    }

    public void postNTL(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (gpm != null)
                {
                    gpm.postNTL(obj);
                }
            }
        });
    }

    public void startTag(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (gpm != null)
                {
                    gpm.startTag(obj);
                }
            }
        });
    }

    public void endTag()
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (gpm != null)
                {
                    gpm.endTag();
                }
            }
        });
    }

    public void initStepEventContext()
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (gpm != null)
                {
                    gpm.initStepEventContext();
                }
            }
        });
    }

    public void postStepEvent(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (gpm != null)
                {
                    gpm.postStepEvent(obj);
                }
            }
        });
    }

    public void releaseStepEventContext()
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (gpm != null)
                {
                    gpm.releaseStepEventContext();
                }
            }
        });
    }

    public void linkLastStepEventSession(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (gpm != null)
                {
                    gpm.linkLastStepEventSession(obj);
                }
            }
        });
    }

    public void setQuality(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (gpm != null)
                {
                    gpm.setQuality(obj);
                }
            }
        });
    }

    public void postEvent(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (gpm != null)
                {
                    gpm.postEvent(obj);
                }
            }
        });
    }

    public void setVersion(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (gpm != null)
                {
                    gpm.setVersion(obj);
                }
            }
        });
    }

    public void postPosAndDir(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (gpm != null)
                {
                    gpm.postPosAndDir(obj);
                }
            }
        });
    }

    public void postValue(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (gpm != null)
                {
                    gpm.postValue(obj);
                }
            }
        });
    }

    /**
     * Synchronous; returns an empty string while gpm is null, otherwise gpm's device info.
     */
    public String getDeviceInfo()
    {
        return gpm != null ? gpm.getDeviceInfo() : "";
    }

    public void setServerInfo(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (gpm != null)
                {
                    gpm.setServerInfo(obj);
                }
            }
        });
    }

    /**
     * The updateGameInfo variants differ only in which gpm method receives the object; each is
     * skipped while gpm is null.
     */
    public void updateGameInfoIF(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (gpm != null)
                {
                    gpm.updateGameInfoIF(obj);
                }
            }
        });
    }

    public void updateGameInfoII(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (gpm != null)
                {
                    gpm.updateGameInfoII(obj);
                }
            }
        });
    }

    public void updateGameInfoIS(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (gpm != null)
                {
                    gpm.updateGameInfoIS(obj);
                }
            }
        });
    }

    public void updateGameInfoSS(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (gpm != null)
                {
                    gpm.updateGameInfoSS(obj);
                }
            }
        });
    }

    public void updateGameInfoIVF(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (gpm != null)
                {
                    gpm.updateGameInfoIVF(obj);
                }
            }
        });
    }

    public void updateGameInfoSM(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (gpm != null)
                {
                    gpm.updateGameInfoSM(obj);
                }
            }
        });
    }

    /**
     * Calls gpm on the caller's own thread instead of posting to the UI thread, unlike the
     * neighbouring gpm forwarders.
     */
    public void setAsHeavyThread()
    {
        if (gpm != null)
        {
            gpm.setAsHeavyThread();
        }
    }

    public void checkDeviceIsVirtual()
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (gpm != null)
                {
                    gpm.checkDeviceIsVirtual();
                }
            }
        });
    }

    public void getDeviceLevel(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (gpm != null)
                {
                    gpm.getDeviceLevel(obj);
                }
            }
        });
    }

    /**
     * Synchronous gpm queries without a null check, so gpm must exist before these are called.
     */
    public String gpmErrMsg(JSONObject obj)
    {
        return gpm.gpmErrMsg(obj);
    }

    public String GetDataFromTGPA(JSONObject obj)
    {
        return gpm.GetDataFromTGPA(obj);
    }

    /**
     * Update forwarders go through the static dolphin wrapper on the UI thread.
     */
    public void startUpdate(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                dolphin.startUpdate(obj);
            }
        });
    }

    public void continueUpdate()
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                dolphin.continueUpdate();
            }
        });
    }

    public void installApk()
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                Activity activity = net.cyrinex.gusdk.GUCommon.getMainActivity();
                // On Android 8.0 (API 26) and later, an app needs the user's permission to request
                // package installs. Without it, the noInstallPermission event is emitted with null
                // data and dolphin is not asked to install. Earlier versions go straight to
                // dolphin.installApk.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        && !activity.getPackageManager().canRequestPackageInstalls()) {
                    net.cyrinex.gusdk.GUCommon.cmnCallback("noInstallPermission", null);
                } else {
                    dolphin.installApk();
                }
            }
        });
    }

    public void cancelUpdate()
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                dolphin.cancelUpdate();
            }
        });
    }

    public void endUpdate()
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                dolphin.endUpdate();
            }
        });
    }

    public void installApkByPath(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                dolphin.installApkByPath(obj);
            }
        });
    }

    /**
     * The public name queryTDirTree forwards to maple.queryTree.
     */
    public void queryTDirTree(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                maple.queryTree(obj);
            }
        });
    }

    /**
     * Puffer calls: newPuffer maps to initPuffer and removePufferTask maps to removeTask, while
     * the rest keep their names.
     */
    public void newPuffer(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                puffer.initPuffer(obj);
            }
        });
    }

    public void destroyPuffer()
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                puffer.destroyPuffer();
            }
        });
    }

    public void newPufferTask(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                puffer.newPufferTask(obj);
            }
        });
    }

    public void newPufferBatchTask(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                puffer.newPufferBatchTask(obj);
            }
        });
    }

    public void removePufferFile(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                puffer.removePufferFile(obj);
            }
        });
    }

    public void removePufferTask(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                puffer.removeTask(obj);
            }
        });
    }

    /**
     * Payment calls go to midas, whose environment initGCloud took from the midasEnv config, or
     * "release" when that is unset.
     */
    public void recharge(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                midas.recharge(obj);
            }
        });
    }

    public void payGoods(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                midas.payGoods(obj);
            }
        });
    }

    public void paySubscription(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                midas.paySubscription(obj);
            }
        });
    }

    public void listVMall(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                midas.listVMall(obj);
            }
        });
    }

    public void getMarketingInfo(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                midas.getMarketingInfo(obj);
            }
        });
    }

    public void launchV3Pay(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                midas.launchV3Pay(obj);
            }
        });
    }

    /**
     * Each call starts a fresh background thread instead of posting to the UI thread, so lookups
     * run off that thread and may overlap one another.
     */
    public void getAddrByName(JSONObject obj)
    {
        new Thread()
        {
            public void run()
            {
                httpDNS.getAddrByName(obj);
            }
        }
                .start();
    }

    /**
     * GRobot calls post to the UI thread; initGCloud has already given GRobot the main activity.
     */
    public void showGRobot(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                grobot.showGRobot(obj);
            }
        });
    }

    public void closeGRobot()
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                grobot.closeGRobot();
            }
        });
    }

    /**
     * Opens an in-game community page. When SlugGameId is configured, the Slug SDK config is
     * initialised on every call: with the app key, platform id and form when all three superPlayer
     * settings exist, otherwise with the activity alone. The page itself opens only when a url is
     * supplied.
     */
    public void openUrlWithSlugTeam(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {

                String gid = net.cyrinex.gusdk.GUCommon.getConfig("SlugGameId");
                if (null != gid) {
                    String superPlayerAppKey = net.cyrinex.gusdk.GUCommon.getConfig("superPlayerAppKey");
                    String superPlayerPlatId = net.cyrinex.gusdk.GUCommon.getConfig("superPlayerPlatId");
                    String superPlayerStdform = net.cyrinex.gusdk.GUCommon.getConfig("superPlayerStdform");
                    if (superPlayerAppKey != null && superPlayerPlatId != null && superPlayerStdform != null) {
                        // superPlayerPlatId must be numeric; otherwise parseInt throws and the
                        // posted task ends before any page is opened.
                        int intPlatId = Integer.parseInt(superPlayerPlatId);
                        SlugWebAdapter.initSlugSDKConfig(GUCommon.getMainActivity(), superPlayerAppKey, intPlatId, superPlayerStdform);
                    } else {
                        SlugWebAdapter.initSlugSDKConfig(GUCommon.getMainActivity());
                    }
                }

                String url = obj.optString("url", null);
                // Defaults used when keys are absent: orientation 3, an empty class name, no
                // finish message and the background colour "#ffffffff".
                int orientation = obj.optInt("supportedOrientations", 3);
                String className = obj.optString("className", "");
                boolean needNotify = obj.optBoolean("finishShouldSendMsgToGame", false);
                String bgColor = obj.optString("webviewBackground", "#ffffffff");

                if (url != null) {
                    // Reads the QQAppId and WXAppId keys, which are separate config names from the
                    // qqAppId and wxAppId that joinQueue reads.
                    String qqAppId = net.cyrinex.gusdk.GUCommon.getConfig("QQAppId");
                    String wxAppId = net.cyrinex.gusdk.GUCommon.getConfig("WXAppId");
                    SlugWebAdapter.openIngameCommunityByUrl(GUCommon.getMainActivity(), url, orientation, qqAppId, wxAppId, className, needNotify, bgColor);
                }
            }
        });
    }

    public void openWXMiniApp(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.openWXMiniApp(obj);
            }
        });
    }

    public void enableTDMDeviceInfo(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                // One flag, defaulting to true when absent, switches both TDataMaster device-info
                // collection and reporting on or off together.
                boolean enable = obj.optBoolean("enable", true);
                com.tdatamaster.tdm.TDataMaster.getInstance().enableDeviceInfo(enable);
                com.tdatamaster.tdm.TDataMaster.getInstance().enableReport(enable);
            }
        });
    }

    /**
     * Passes the list it builds to RequestPermission with request code 100. As built here the list
     * is empty, so RequestPermission finds nothing to request.
     */
    private void GCloudSDKRequestDynamicPermissions()
    {
        ArrayList<String> requestPermissionArray = new ArrayList<String>();
        RequestPermission(GUCommon.getMainActivity(), requestPermissionArray, PermissionRequestCode);
    }

    /**
     * Reports a login to TDataMaster only when both platId and openId are supplied.
     * Integer.MIN_VALUE marks a missing platId, so a real platId of that value would also be
     * skipped.
     */
    public void tdmReportLogin(JSONObject obj)
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                int platId = obj.optInt("platId", Integer.MIN_VALUE);
                String openId = obj.optString("openId", null);
                if (platId != Integer.MIN_VALUE && openId != null) {
                    com.tdatamaster.tdm.TDataMaster.getInstance().reportLogin(platId, openId);
                }
            }
        });
    }

    /**
     * Location calls are posted to msdk; any results come back as events.
     */
    public void getIpInfo()
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.getIpInfo();
            }
        });
    }

    public void getLocation()
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.getLocation();
            }
        });
    }

    public void getNearby()
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.getNearby();
            }
        });
    }

    public void clearLocation()
    {
        net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                msdk.clearLocation();
            }
        });
    }

    /**
     * Static, so the one-time guard covers all instances: once any instance starts initGCloud,
     * later calls on any instance do nothing.
     */
    static boolean inited = false;

    /**
     * One-time setup. The calling thread only posts the work and sets inited; all module creation
     * happens later on the UI thread.
     */
    public void initGCloud()
    {
        if (!inited) {
            net.cyrinex.gusdk.GUCommon.getMainActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Activity activity = net.cyrinex.gusdk.GUCommon.getMainActivity();
                    // Observers are registered by class name before onCreate is relayed, so each
                    // registered observer receives that onCreate together with the bundle that
                    // onCreate stored earlier.
                    GCloudAppLifecycle.Instance.addObserverByName("com.tencent.gcloud.GCloudAppLifecycleListener");
                    GCloudAppLifecycle.Instance.addObserverByName("com.tencent.tdm.gcloud.lifecycle.PluginReportLifecycle");
                    GCloudAppLifecycle.Instance.addObserverByName("com.tencent.gcloud.msdk.core.lifecycle.PluginMSDKLifecycle");
                    GCloudAppLifecycle.Instance.addObserverByName("com.tencent.grobot.gcloud.GRobotLifecycleListener");
                    GCloudAppLifecycle.Instance.onCreate(activity, savedStateInOnCreate);

                    Utility.init();
                    // TDataMaster is initialised with the activity before any module uses it,
                    // ahead of the config checks below.
                    TDataMaster.getInstance().initialize(activity);
                    String connectorTypeConfig = net.cyrinex.gusdk.GUCommon.getConfig("ConnectorType");
                    if (connectorTypeConfig != null) {
                        connectorType = Integer.parseInt(connectorTypeConfig);
                    }
                    String gameId = net.cyrinex.gusdk.GUCommon.getConfig("GameId");
                    String gameKey = net.cyrinex.gusdk.GUCommon.getConfig("GameKey");
                    // A missing GameId or GameKey logs an error and stops setup here. The native
                    // core is then never initialised, no wrappers are created and no tick starts,
                    // while inited is still set, so a later call does not run setup again.
                    if (gameId == null || gameKey == null) {
                        Log.e("GCloudWrapper", "未配置gameId或gamekey");
                        return;
                    }
                    String logLevelStr = net.cyrinex.gusdk.GUCommon.getConfig("GCloudLogLevel");
                    // The log level defaults to 4 when GCloudLogLevel is not configured; a
                    // configured value must parse as an int.
                    int logLevel = 4;
                    if (logLevelStr != null) {
                        logLevel = Integer.parseInt(logLevelStr);
                    }

                    GCloudSDKRequestDynamicPermissions();
                    // GameId must be a decimal number within long range; otherwise parseLong
                    // throws and setup ends before the native init.
                    long gameIdLong = Long.parseLong(gameId);
                    // The native core is initialised before the wrappers below are created and
                    // before the first tick calls update().
                    initGCloud(gameIdLong, gameKey, logLevel);

                    // Every wrapper is registered with moduleHelper so the tick loop and the
                    // onResume and onPause hooks reach it; msdk also receives moduleHelper itself.
                    moduleHelper = new ModuleHelper();
                    gvoice = GVoiceWrapper.newInstance();
                    moduleHelper.addModule(gvoice);
                    msdk = new MSDKWrapper(moduleHelper);
                    moduleHelper.addModule(msdk);
                    if (gameId != null && gameKey != null) {
                        gpm = new GPMWrapper(gameId, gameKey);
                        moduleHelper.addModule(gpm);
                    }
                    dolphin = new DolphinWrapper();
                    moduleHelper.addModule(dolphin);
                    maple = new MapleWrapper();
                    moduleHelper.addModule(maple);
                    // The midas environment falls back to "release" when midasEnv is unset.
                    String midasEnv = net.cyrinex.gusdk.GUCommon.getConfig("midasEnv");
                    if (midasEnv == null)
                        midasEnv = "release";
                    midas = new MidasWrapper(midasEnv);
                    moduleHelper.addModule(midas);
                    puffer = new PufferWrapper();
                    moduleHelper.addModule(puffer);
                    httpDNS = new HttpDNSWrapper();
                    moduleHelper.addModule(httpDNS);
                    grobot = new GRobotWrapper();
                    moduleHelper.addModule(grobot);

                    GRobot.setActivity(GUCommon.getMainActivity());
                    JNIManager.getsInstance();
                    // Needs both gpm and msdk, so it must stay after their creation. It passes
                    // msdk's configured channel to gpm's performanceAdjuster under the key
                    // ChannelID.
                    gpm.performanceAdjuster.updateGameInfo("ChannelID", msdk.getConfigChannel());

                    // Replays a setAppVersionForBugly call that arrived before msdk existed, then
                    // clears it so it is applied only once.
                    if (appVersionForBuglyParam != null) {
                        msdk.setAppVersionForBugly(appVersionForBuglyParam);
                        appVersionForBuglyParam = null;
                    }
                    // ticks all modules every 200 ms
                    net.cyrinex.gusdk.GUCommon.callDelayed(new Runnable()
                    {
                        // Each tick runs the modules first, then the native update, then
                        // reschedules this same runnable 200 ms later, so the loop keeps
                        // repeating.
                        public void run() {
                            moduleHelper.tick();
                            update();
                            net.cyrinex.gusdk.GUCommon.callDelayed(this, 200);
                        }
                    }, 200);
                }
            });

            // Set on the caller's thread right after posting, before the posted setup has run, so
            // a second call arriving in between is also ignored.
            inited = true;
        }
    }

    /**
     * Native entry points, bound through JNI to the libraries loaded in the static block.
     * joinQueue(String) overloads the JSON joinQueue above, and _exitQueue backs exitQueue.
     */
    native void initGCloud(long gameId, String gameKey, int logLevel);
    native void initQueue(String queueUrl, String appId, String openId, String key, int platId);
    native void joinQueue(String zoneId);
    native void _exitQueue();
    native void deInitQueue();
    native void update();

    /**
     * Loads a native library through PluginUtils.loadLibrary, found by reflection, and falls back
     * to System.loadLibrary when the class or method is missing or the call throws. The method is
     * invoked with the Class object as receiver, which works only for a static method; for any
     * other method invoke throws and the fallback runs.
     */
    public static void loadPluginByReflection(String libName) {
        try {
            Class<?> pluginUtilsClass = Class.forName("com.tencent.gcloud.plugin.PluginUtils");
            Method loadLibraryMethod = pluginUtilsClass.getDeclaredMethod("loadLibrary", new Class[]{String.class});
            loadLibraryMethod.invoke(pluginUtilsClass, libName);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                System.loadLibrary(libName);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Requests, in one batch under requestCode, only the permissions that are non-null and not yet
     * granted. It does nothing for a null activity or list, or when every entry is already
     * granted. The answer arrives later through the activity's permission-result callback, not
     * here.
     */
    private void RequestPermission(Activity activity, final List<String> permissionArray, final int requestCode) {
        if (activity == null || permissionArray == null) {
            return;
        }
        List<String> requestPermissionArray = new ArrayList<String>();
        for (int i = 0; i < permissionArray.size(); i++) {
            String permissionName = permissionArray.get(i);
            if (permissionName != null
                    && ContextCompat.checkSelfPermission(activity.getApplicationContext(), permissionName)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissionArray.add(permissionName);
            }
        }
        if (requestPermissionArray.size() > 0) {
            ActivityCompat.requestPermissions(activity,
                    requestPermissionArray.toArray(new String[requestPermissionArray.size()]),
                    requestCode);
        }
    }

    /**
     * Request code that identifies this permission batch in the activity's permission-result
     * callback.
     */
    private final int PermissionRequestCode = 100;

    /**
     * Runs once when the class is first loaded, so the libraries are in place before any native
     * method here can be called. TDataMaster is loaded directly and again through the plugin
     * loader, and gcloudcore and GCloudWrapper are loaded after all the plugins.
     */
    static
    {
        System.loadLibrary("TDataMaster");
        loadPluginByReflection("TDataMaster");
        loadPluginByReflection("GPM");
        loadPluginByReflection("tgpa");
        loadPluginByReflection("gcloud");
        loadPluginByReflection("MSDKCore");
        loadPluginByReflection("HttpDnsPlugin");
        loadPluginByReflection("GVoice");
        loadPluginByReflection("PluginCrosCurl");

        System.loadLibrary("gcloudcore");
        System.loadLibrary("GCloudWrapper");
    }
}
