/*
 * Bridges JSON requests to a set of native voice functions and turns results back into JSON events
 * sent through GUCommon.cmnCallback. newInstance makes a single instance: it runs the native
 * initGVoice, stores a cache directory in the static cachePath, and initialises the
 * GCloudVoiceEngine singleton with the main activity. The valid flag starts false and is set only
 * by onLogin; most request methods check it first and then either return quietly or report code
 * -10000 under their result key. The static On* methods pack plain arguments into a JSONObject and
 * forward it under a fixed event key, so they need no instance.
 */
package net.cyrinex.gusdk;

import android.Manifest;
import android.app.Activity;
import android.util.Log;

import com.gcloudsdk.gcloud.voice.GCloudVoiceEngine;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class GVoiceWrapper implements GCloudModule {
    /**
     * Holds the native login result from onLogin(ModuleHelper) and is false until then, so
     * requests made before a successful login are refused or dropped.
     */
    boolean valid = false;

    /**
     * Sentinel default for updateCoordinate. A missing key yields this value, held as a long, and
     * any coordinate equal to it makes the whole update be skipped.
     */
    static final long InvalidLong = Integer.MAX_VALUE;
    /**
     * Null until the first newInstance call, then the external cache directory with a trailing
     * slash. Later newInstance calls return null because this is non-null, and the recording and
     * downloaded message files are named under it.
     */
    static String cachePath = null;
    /**
     * Private, so instances come only from newInstance; the engine gets both the application
     * context and the activity itself.
     */
    private GVoiceWrapper() {
        Activity mainActivity = GUCommon.getMainActivity();
        GCloudVoiceEngine engine = GCloudVoiceEngine.getInstance();
        engine.init(mainActivity.getApplicationContext(), mainActivity);
    }

    /**
     * Only the first call creates an instance, in the order initGVoice, cachePath, constructor.
     * Every later call returns null because cachePath is already set, so callers must keep the
     * first result.
     */
    public static GVoiceWrapper newInstance() {
        if (cachePath == null) {
            initGVoice();
            Activity mainActivity = GUCommon.getMainActivity();
            cachePath = mainActivity.getExternalCacheDir().getAbsolutePath() + "/";
            return new GVoiceWrapper();
        } else {
            return null;
        }
    }
    /**
     * Decodes msg as UTF-8 and sends it with flag under key. A JSON or encoding failure is only
     * printed, and in that case no event is sent.
     */
    public static void cmnCallback(String key, int flag, byte[] msg){
        try {
            JSONObject object = new JSONObject();
            object.put("flag", flag);
            object.put("msg", new String(msg, "UTF-8"));
            GUCommon.cmnCallback(key, object);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    /**
     * Room-scoped form that adds roomName. roomName can be null here, as when joinRoom or quitRoom
     * lacks a name, and org.json put with a null value leaves the key out.
     */
    public static void cmnCallback(String key, int flag, String roomName, String msg){
        try {
            JSONObject object = new JSONObject();
            object.put("flag", flag);
            object.put("roomName", roomName);
            object.put("msg", msg);
            GUCommon.cmnCallback(key, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Asks GUCommon.checkPermission for RECORD_AUDIO, showing the msg from info or a default
     * prompt. It reports onTestMic with 1 when permission was granted during this request, 0 when
     * it was already held, and -1 when it is denied. It does not check valid.
     */
    public void testMic(JSONObject info) {
        GUCommon.checkPermission(info.optString("msg", "Current features require a microphone permissions"), new String[]{ Manifest.permission.RECORD_AUDIO }, new GUCommon.requestPermissionCallback() {
            @Override
            public void onResult(boolean hasPermission, boolean requested) {
                if (hasPermission) {
                    if (requested) {
                        Utility.cmnCallback("onTestMic",1, "有开麦权限，且本次有授权语音权限的操作");
                    } else {
                        Utility.cmnCallback("onTestMic",0, "有开麦权限");
                    }
                } else {
                    Utility.cmnCallback("onTestMic",-1, "无开麦权限");
                }
            }
        });
    }
    static native void joinRoom(String roomName, String type, boolean isAnchor);
    /**
     * Reads name first so that both failure events can carry it. Before login it reports -10000,
     * and when name or type is missing it reports -10003; otherwise it calls the native joinRoom
     * with isAnchor defaulting to false.
     */
    public void joinRoom(JSONObject info)
    {
        String rn = info.optString("name", null);
        if (valid == false) {
            cmnCallback("onJoinRoomResult", -10000, rn, "GVoice未初始化");
            return;
        }
        String type = info.optString("type", null);
        boolean isAnchor = info.optBoolean("isAnchor", false);
        if (rn != null && type != null) {
            joinRoom(rn, type, isAnchor);
        } else {
            cmnCallback("onJoinRoomResult", -10003, rn, "参数错误");
        }
    }
    /**
     * Packs a join result; the audienceOpenId argument is sent under the msg key, and memberID as
     * an int.
     */
    public static void OnJoinRoom(int flag, String roomName, int memberID, String audienceOpenId){
        try {
            JSONObject result = new JSONObject();
            result.put("flag", flag);
            result.put("roomName", roomName);
            result.put("memberID", memberID);
            result.put("msg", audienceOpenId);
            GUCommon.cmnCallback("onJoinRoomResult", result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies every element of members into memberInfoArray. count is passed through unchanged and
     * does not bound the copy, so the two can differ.
     */
    public static void OnNationRoomMemberVoice(long[] members, int count){
        try {
            JSONObject result = new JSONObject();
            JSONArray memberArray = new JSONArray();
            for (int i = 0; i < members.length; i++) {
                memberArray.put(members[i]);
            }
            result.put("memberInfoArray", memberArray);
            result.put("count", count);
            GUCommon.cmnCallback("onNationRoomMemberVoice", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    static native void setMicStatus(String roomName, boolean isEnable);
    /**
     * Dropped without an event before login or when name is missing; a missing isEnable passes
     * false to the native call.
     */
    public void setMicStatus(JSONObject info)
    {
        String rn = info.optString("name", null);
        if (valid == false || rn == null) {
            return;
        }
        boolean enable = info.optBoolean("isEnable", false);
        setMicStatus(rn, enable);
    }
    static native void setSpeakerStatus(String roomName, boolean isEnable);
    /**
     * Same rules as setMicStatus: it is dropped silently before login or without a name, and
     * isEnable defaults to false.
     */
    public void setSpeakerStatus(JSONObject info)
    {
        String rn = info.optString("name", null);
        if (valid == false || rn == null) {
            return;
        }
        boolean enable = info.optBoolean("isEnable", false);
        setSpeakerStatus(rn, enable);
    }

    /**
     * Packs a member's talking state; memberID is a long here, unlike the int used by OnJoinRoom
     * and OnForbidMemberVoice.
     */
    public static void OnMemberVoiceStatusChanged(String roomName, long memberID, String audienceOpenId, boolean status) {
        try {
            JSONObject result = new JSONObject();
            result.put("roomName", roomName);
            result.put("memberID", memberID);
            result.put("openId", audienceOpenId);
            result.put("isTalking", status);
            GUCommon.cmnCallback("onMemberVoiceStatusChanged", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public static void OnGetSpeakingStatus(boolean speaking)
    {
        try {
            JSONObject result = new JSONObject();
            result.put("isSpeaking", speaking);
            GUCommon.cmnCallback("onGetSpeakingStatus", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    static native void enableSpeakingStatusSync(int interval, boolean isEnable);
    /**
     * The interval is read from the type key and defaults to 0; the flag comes from isEnabled.
     * Before login the call is dropped with no event.
     */
    public void enableSpeakingStatusSync(JSONObject info)
    {
        if (valid == false) {
            return;
        }
        int interval = info.optInt("type", 0);
        boolean isEnable = info.optBoolean("isEnabled", false);
        enableSpeakingStatusSync(interval, isEnable);
    }
    static native boolean isSpeaking();
    /**
     * Queries the native isSpeaking synchronously and emits onGetSpeakingStatus, the same key that
     * OnGetSpeakingStatus uses, without checking valid.
     */
    public void getSpeakingStatus() {
        try {
            JSONObject result = new JSONObject();
            result.put("isSpeaking", isSpeaking());
            GUCommon.cmnCallback("onGetSpeakingStatus", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    static native void forbidMemberVoice(String roomName, int memberID, boolean isEnable);
    /**
     * Reports -10000 before login and -10001 without a name. A missing memberID becomes 0 and a
     * missing isEnabled becomes false.
     */
    public void forbidMemberVoice(JSONObject info)
    {
        if (valid) {
            String rn = info.optString("name", null);
            int memberID = info.optInt("memberID", 0);
            boolean isEnabled = info.optBoolean("isEnabled", false);
            if (rn != null) {
                forbidMemberVoice(rn, memberID, isEnabled);
            } else {
                Utility.cmnCallback("onForbidMemberVoice", -10001, "参数错误");
            }
        } else {
            Utility.cmnCallback("onForbidMemberVoice", -10000, "GVoice未初始化");
        }
    }
    /**
     * Always sends flag 0 with the arguments; the request-side failures come from
     * forbidMemberVoice as -10000 or -10001.
     */
    public static void OnForbidMemberVoice(String roomName, int memberID, boolean isEnable)
    {
        try {
            JSONObject result = new JSONObject();
            result.put("flag", 0);
            result.put("roomName", roomName);
            result.put("memberID", memberID);
            result.put("isEnabled", isEnable);
            GUCommon.cmnCallback("onForbidMemberVoice", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    static native void changeRole(String roomName, boolean isAnchor);
    /**
     * Reports -10000 before login and -10001 without a name; otherwise it calls the native
     * changeRole with isAnchor defaulting to false.
     */
    public void changeRole(JSONObject info)
    {
        if (valid) {
            boolean isAnchor = info.optBoolean("isAnchor", false);
            String rn = info.optString("name", null);
            if (rn == null) {
                Utility.cmnCallback("onChangeRoleResult", -10001, "参数错误");
                return;
            }
            changeRole(rn, isAnchor);
        } else {
            Utility.cmnCallback("onChangeRoleResult", -10000, "GVoice未初始化");
        }
    }

    /**
     * A success (flag 0) carries openId and isAnchor. Any other flag sends only the flag and
     * roomName, so listeners must check flag before reading isAnchor.
     */
    public static void OnRoleChanged(int flag, String roomName, String openId, boolean isAnchor){
        if (flag == 0) {
            try {
                JSONObject result = new JSONObject();
                result.put("flag", 0);
                result.put("roomName", roomName);
                result.put("openId", openId);
                result.put("isAnchor", isAnchor);
                GUCommon.cmnCallback("onChangeRoleResult", result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject result = new JSONObject();
                result.put("flag", flag);
                result.put("roomName", roomName);
                GUCommon.cmnCallback("onChangeRoleResult", result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    static native void updateCoordinate(String roomName, long posx, long posy, long posz, long orient);
    /**
     * All five values must be present, because each optLong defaults to InvalidLong and a missing
     * name or any sentinel value ends the call with no event. For example, x=10, y=20, z=0, r=90
     * reaches the native call, but the same input without r is skipped.
     */
    public void updateCoordinate(JSONObject info)
    {
        if (valid) {
            String rn = info.optString("name", null);
            long x = info.optLong("x", InvalidLong);
            long y = info.optLong("y", InvalidLong);
            long z = info.optLong("z", InvalidLong);
            long r = info.optLong("r", InvalidLong);
            if (rn == null || x == InvalidLong || y == InvalidLong ||
                z == InvalidLong || r == InvalidLong) {
                return;
            }
            updateCoordinate(rn, x, y, z, r);
        }
    }

    /**
     * Reports a member's online state as isOnline under onMemberStatus.
     */
    public static void OnStatusUpdate(String roomName, String openId, boolean status){
        try {
            JSONObject result = new JSONObject();
            result.put("roomName", roomName);
            result.put("openId", openId);
            result.put("isOnline", status);
            GUCommon.cmnCallback("onMemberStatus", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    static native void quitRoom(String roomName);
    /**
     * Reads name before the valid check so that the -10000 event can carry it; a missing name
     * reports -10001.
     */
    public void quitRoom(JSONObject info)
    {
        String rn = info.optString("name", null);
        if (valid == false) {
            cmnCallback("onQuitRoomResult", -10000, rn, "GVoice未初始化");
            return;
        }
        if (rn != null) {
            quitRoom(rn);
        } else {
            cmnCallback("onQuitRoomResult", -10001, rn, "参数错误");
        }
    }
    public static void OnQuitRoom(int flag, String roomName){
        try {
            JSONObject result = new JSONObject();
            result.put("flag", flag);
            result.put("roomName", roomName);
            GUCommon.cmnCallback("onQuitRoomResult", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether openId is in roomName under the onRoomMemberInfo key.
     */
    public static void OnRoomMemberInfo(String roomName, String openId, boolean status){
        try {
            JSONObject result = new JSONObject();
            result.put("roomName", roomName);
            result.put("openId", openId);
            result.put("isInRoom", status);
            GUCommon.cmnCallback("onRoomMemberInfo", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * The caller supplies the event key, so one method serves several device events; flag is
     * always 0.
     */
    public static void OnDeviceStatusChanged(String cb, String roomName, boolean status) {
        try {
            JSONObject result = new JSONObject();
            result.put("flag", 0);
            result.put("roomName", roomName);
            result.put("isEnable", status);
            GUCommon.cmnCallback(cb, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Dropped before login; otherwise calls the native setRealMode.
     */
    public void backToRealMode()
    {
        if (valid == false) {
            return;
        }
        setRealMode();
    }
    static native void setReportBufferDuration(int sec);
    public static void OnSpeechTranslate(int flag, String fileID, String text, String translatedText, int errorCode){

    }
    /**
     * timeSec defaults to 30 seconds when absent; before login it reports -10000.
     */
    public void setReportBufferDuration(JSONObject info)
    {
        if (valid) {
            int sec = info.optInt("timeSec", 30);
            setReportBufferDuration(sec);
        } else {
            Utility.cmnCallback("onSetReportBufferDuration", -10000, "GVoice未初始化");
        }
    }
    static native void setReportablePlayerInfo(String openIDArray[], long memberIDArray[], int count);
    /**
     * The arrays are checked in order, so a missing openIDArray reports -10001 before
     * memberIDArray is read; each event names the array that is missing.
     */
    public void setReportablePlayerInfo(JSONObject info)
    {
        if (valid) {
            int count = info.optInt("count", 0);
            JSONArray openIDArray = info.optJSONArray("openIDArray");
            if (openIDArray == null) {
                Utility.cmnCallback("onSetReportablePlayerInfo", -10001, "openIDArray == null");
                return;
            }
            // Arrays are sized by "count", not by the JSON array. Slots beyond the JSON entries
            // stay null or 0 when count is larger, and entries beyond count are left out.
            String openIDStack[] = new String[count];
            for (int i = 0; i < openIDArray.length() && i < count; ++i) {
                openIDStack[i] = openIDArray.optString(i, "");
            }
            JSONArray memberIDArray = info.optJSONArray("memberIDArray");
            if (memberIDArray == null) {
                Utility.cmnCallback("onSetReportablePlayerInfo", -10001, "memberIDArray == null");
                return;
            }
            long memberIDStack[] = new long[count];
            for (int i = 0; i < memberIDArray.length() && i < count; ++i) {
                memberIDStack[i] = memberIDArray.optLong(i,0);
            }
            setReportablePlayerInfo(openIDStack, memberIDStack, count);
        } else {
            Utility.cmnCallback("onSetReportablePlayerInfo", -10000, "GVoice未初始化");
        }
    }
    static native void reportPlayer(String openIDArray[], int count, String reason);
    /**
     * A missing openIDArray reports -10001, and before login the call reports -10000.
     */
    public void reportPlayer(JSONObject info)
    {
        if (valid) {
            int count = info.optInt("count", 0);
            JSONArray openIDArray = info.optJSONArray("openIDArray");
            if (openIDArray == null) {
                Utility.cmnCallback("onReportPlayer", -10001, "openIDArray == null");
                return;
            }
            // Sized by "count", which also bounds the ids taken. The reason text comes from "msg"
            // and defaults to empty.
            String openIDStack[] = new String[count];
            for (int i = 0; i < openIDArray.length() && i < count; ++i) {
                openIDStack[i] = openIDArray.optString(i, "");
            }
            reportPlayer(openIDStack, count, info.optString("msg", ""));
        } else {
            Utility.cmnCallback("onReportPlayer", -10000, "GVoice未初始化");
        }
    }


    //////////////////////////////////////// 多媒体留言 ////////////////////////////////////////////
    public native static void startRecording(String fpath, String cbName);
    /**
     * Records into the fixed file gvoice-record.dat under cachePath, so each new recording reuses
     * that path; the callback name passed to the native side tells a voice message apart from
     * speech-to-text.
     */
    public void newMsg()
    {
        if (valid) {
            startRecording(cachePath + "gvoice-record.dat", "onNewVoiceMsg");
        } else {
            Utility.cmnCallback("onNewVoiceMsg", -10000, "GVoice未初始化");
        }
    }
    /**
     * Uses the same recording file as newMsg; only the callback name onNewSTT differs.
     */
    public void newSTT()
    {
        if (valid) {
            startRecording(cachePath + "gvoice-record.dat", "onNewSTT");
        } else {
            Utility.cmnCallback("onNewSTT", -10000, "GVoice未初始化");
        }
    }
    /**
     * Sends onRecording with a null payload.
     */
    public static void OnRecording()
    {
        GUCommon.cmnCallback("onRecording", null);
    }
    public native static void stopRecordingAndUpload();
    /**
     * Ends the recording and starts its upload; before login it reports -10000 under
     * onFinishVoiceMsg.
     */
    public void finishMsg()
    {
        if (valid) {
            stopRecordingAndUpload();
        } else {
            Utility.cmnCallback("onFinishVoiceMsg", -10000, "GVoice未初始化");
        }
    }
    public native static void stopRecording();
    /**
     * Stops the recording without upload; before login it reports -10000 under onCancelVoiceMsg.
     */
    public void cancelRecording()
    {
        if (valid) {
            stopRecording();
        } else {
            Utility.cmnCallback("onCancelVoiceMsg", -10000, "GVoice未初始化");
        }
    }
    public native static void stopRecordingAndRecognize();
    /**
     * Stops the recording for recognition; before login it reports -10000 under onEndSTT.
     */
    public void endSTT()
    {
        if (valid) {
            stopRecordingAndRecognize();
        } else {
            Utility.cmnCallback("onEndSTT", -10000, "GVoice未初始化");
        }
    }

    /**
     * On success the filePath argument is sent under the text key next to fileId. On failure only
     * the flag and a fixed message are sent.
     */
    public static void OnUploadFile(int flag, String fileId, String filePath){
        try {
            JSONObject result = new JSONObject();
            result.put("flag", flag);
            if (flag == 0) {
                result.put("fileId", fileId);
                result.put("text", filePath);
            } else {
                result.put("msg", "录音上传错误");
            }
            GUCommon.cmnCallback("onUploadDone", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    static native void downloadAndPlayVoiceMsg(String fileID, String filePath);
    static native void playVoiceMsg(String filePath);
    public native static void stopPlayFile();
    /**
     * playMsg also calls this directly for a cached file, so listeners get onDownloadDone whether
     * or not a download took place.
     */
    public static void OnDownloadDone(int flag, String fileId, String filePath){
        try {
            JSONObject result = new JSONObject();
            result.put("flag", flag);
            if (flag == 0) {
                result.put("fileId", fileId);
                result.put("filePath", filePath);
            } else {
                result.put("msg", "录音下载错误");
            }
            GUCommon.cmnCallback("onDownloadDone", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Prefers fileId over filePath. With fileId, the local copy is cachePath + "gvoice-" + id +
     * ".dat", so id abc maps to gvoice-abc.dat; that file is downloaded and played if absent, or
     * reported as downloaded and played at once if present. With only filePath, a missing file
     * reports -10010 under onPlayVoiceMsgFinished, not under onPlayVoiceMsg.
     */
    public void playMsg(JSONObject info)
    {
        if (valid) {
            String voiceId = info.optString("fileId",null);
            if (voiceId != null) {
                String localFileCachePath = cachePath + "gvoice-" + voiceId + ".dat";
                File cacheFile = new File(localFileCachePath);
                if (cacheFile.exists() == false) {
                    downloadAndPlayVoiceMsg(voiceId, localFileCachePath);
                } else {
                    OnDownloadDone(0, voiceId, localFileCachePath);
                    playVoiceMsg(localFileCachePath);
                }
            } else {
                String filePath = info.optString("filePath",null);
                if (filePath != null) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        playVoiceMsg(filePath);
                    } else {
                        Utility.cmnCallback("onPlayVoiceMsgFinished", -10010, "没有找到指定路径的文件：" + filePath);
                    }
                } else {
                    Utility.cmnCallback("onPlayVoiceMsg", -10001, "参数错误");
                }
            }
        } else {
            Utility.cmnCallback("onPlayVoiceMsg", -10000, "GVoice未初始化");
        }
    }
    /**
     * Stops playback through the native stopPlayFile; before login it reports -10000 under
     * onStopPlaying.
     */
    public void stopPlaying()
    {
        if (valid) {
            stopPlayFile();
        } else {
            Utility.cmnCallback("onStopPlaying", -10000, "GVoice未初始化");
        }
    }

    //////////////////////////////////////// 音频控制 ////////////////////////////////////////////
    static native int getMicrophoneLevel();
    /**
     * Reads the native microphone level and reports it under onGetMicLevel; neither this method
     * nor getSpeakerLevel checks valid.
     */
    public void getMicLevel() {
        try {
            JSONObject result = new JSONObject();
            result.put("level", getMicrophoneLevel());
            GUCommon.cmnCallback("onGetMicLevel", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    static native int getSprLevel();
    public void getSpeakerLevel() {
        try {
            JSONObject result = new JSONObject();
            result.put("level", getSprLevel());
            GUCommon.cmnCallback("onGetSpeakerLevel", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //////////////////////////////////////// 语音转文字 ////////////////////////////////////////////
    static native void speechToTxt(String fileId);
    /**
     * Error events use the key onSpeachToTxt as spelled here, while OnSTTResult reports under
     * onSTTResult.
     */
    public void speechToTxt(JSONObject info)
    {
        if (valid) {
            String fileId = info.optString("fileId", null);
            if (fileId != null) {
                speechToTxt(fileId);
            } else {
                Utility.cmnCallback("onSpeachToTxt", -10001, "参数错误");
            }
        } else {
            Utility.cmnCallback("onSpeachToTxt", -10000, "GVoice未初始化");
        }
    }
    /**
     * On success it sends fileId and the recognised text under result; any other flag sends only
     * the flag and a fixed message.
     */
    public static void OnSTTResult(int flag, String voiceID, String voiceText){
        try {
            JSONObject result = new JSONObject();
            result.put("flag", flag);
            if (flag == 0) {
                result.put("fileId", voiceID);
                result.put("result", voiceText);
            } else {
                result.put("msg", "语音转文字错误");
            }
            GUCommon.cmnCallback("onSTTResult", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //////////////////////////////////////// RSTS ////////////////////////////////////////////
    public static void OnRSTS(int flag, int type, int mode, String roomName, String openId, String tag, int errorCode)
    {
    }

    public static void OnEvent(int mode, String openId) {

    }

    static native void tickGVoice();
    static native boolean onLogin(String appId, String appKey, String openId);
    static native void initGVoice();
    static native void testMicrophone();
    static native void setRealMode();

    /**
     * Forwards each host tick to the native tickGVoice.
     */
    @Override
    public void tick() {
        tickGVoice();
    }
    @Override
    public boolean isValid() {
        return valid;
    }
    /**
     * Reads GameId and GameKey from config. If either of them or the helper's openId is null, it
     * returns false and leaves valid unchanged; otherwise valid takes the native login result.
     */
    @Override
    public boolean onLogin(ModuleHelper helper) {
        String appId = GUCommon.getConfig("GameId");
        String appKey = GUCommon.getConfig("GameKey");
        if (appId == null || appKey == null || helper.openId == null)
            return false;
        valid = onLogin(appId, appKey, helper.openId);
        return valid;
    }
    /**
     * Exceptions from the engine are swallowed here and in onResume, so they never reach the host
     * lifecycle.
     */
    @Override
    public void onPause() {
        try {
            Log.i("GVoiceJava", "call gvoice pause interface");
            GCloudVoiceEngine gv = GCloudVoiceEngine.getInstance();
            gv.Pause();
        } catch (Exception e) {
        }
    }
    @Override
    public void onResume() {
        try {
            GCloudVoiceEngine gv = GCloudVoiceEngine.getInstance();
            gv.Resume();
        } catch (Exception e) {
        }
    }
}
