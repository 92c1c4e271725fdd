/*
 * Drives the GCloud module's voice calls the way the engine does and checks the callbacks that
 * MainActivity logs. Most tests first run a QQ login so that GVoice becomes valid. One test stays
 * before login, where jobs answer with flag -10000 or send nothing. The tests cover rooms,
 * speaking-status sync, player reports, recorded voice messages with their cache files under
 * GVoiceWrapper.cachePath, speech-to-text, and pause/resume. The last override delivers
 * already-posted callbacks before it reads them, so replies sent at once can be told apart from
 * those that need clock time.
 */
package net.cyrinex.gusdk;

import com.gcloudsdk.gcloud.voice.GCloudVoiceEngine;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.*;

public class GVoiceTest extends GameTestBase {
    /**
     * Set from the onAuthorizedSuccess callback in login; room join, member and role replies are
     * compared against it. It stays null in tests that skip login.
     */
    private String openId;

    /** initGCloud, then a QQ login whose openId makes GVoice valid. */
    private void login() throws Exception {
        initGCloud();
        call("GCloud", "setTencentPermissionGranted", "{\"granted\":true}");
        // The permission flag is set before QQLogin is called. await then waits up to 1000 ms of
        // looper clock plus real time, and fails with an AssertionError if no onAuthorizedSuccess
        // arrives.
        call("GCloud", "QQLogin", null);
        openId = await("onAuthorizedSuccess", 1000).getString("openid");
    }

    /** The last callback named funcName so far (posted ones delivered, no tick run), or null. */
    @Override
    protected JSONObject last(String funcName) {
        // With 0 the step loop in idle never runs, so the main looper only drains tasks already
        // due. Replies posted at once are delivered, but no timer tick fires and the clock does
        // not move.
        idle(0);
        return super.last(funcName);
    }

    /**
     * Looks only at the latest callback of that name, and uses the name as the failure message
     * both when none has arrived and when the flag differs.
     */
    private void assertReply(String funcName, int flag) throws Exception {
        JSONObject reply = last(funcName);
        assertNotNull(funcName, reply);
        assertEquals(funcName, flag, reply.getInt("flag"));
    }

    @Test
    public void beforeLoginJobsAnswerNotInitialisedOrStaySilent() throws Exception {
        // Only initGCloud runs and there is no login, so GVoice is not valid for the rest of this
        // test.
        initGCloud();
        // Each pair is a method name and the callback it answers on. The same JSON with name, type
        // and fileId is sent to every job.
        String[][] jobs = {{"joinRoom", "onJoinRoomResult"}, {"quitRoom", "onQuitRoomResult"},
                {"changeRole", "onChangeRoleResult"}, {"forbidMemberVoice", "onForbidMemberVoice"},
                {"setReportBufferDuration", "onSetReportBufferDuration"},
                {"setReportablePlayerInfo", "onSetReportablePlayerInfo"}, {"reportPlayer", "onReportPlayer"},
                {"playVoiceMsg", "onPlayVoiceMsg"}, {"speachToTxt", "onSpeachToTxt"}};
        for (String[] job : jobs) {
            call("GCloud", job[0], "{\"name\":\"lobby\",\"type\":\"team\",\"fileId\":\"f\"}");
            // Checked straight after the call with only idle(0), so the -10000 refusal must be
            // posted at once rather than on a later tick.
            assertReply(job[1], -10000);
            assertEquals("GVoice未初始化", last(job[1]).getString("msg"));
        }
        // The refusal still echoes the room name taken from the request.
        assertEquals("lobby", last("onJoinRoomResult").getString("roomName"));
        // These jobs are called with a null JSON and are also expected to answer -10000.
        String[][] plain = {{"newVoiceMsg", "onNewVoiceMsg"}, {"stopAndUploadVoiceMsg", "onFinishVoiceMsg"},
                {"cancelVoiceMsg", "onCancelVoiceMsg"}, {"newSTT", "onNewSTT"}, {"endSTT", "onEndSTT"},
                {"stopPlayingVoiceMsg", "onStopPlaying"}};
        for (String[] job : plain) {
            call("GCloud", job[0], null);
            assertReply(job[1], -10000);
        }
        // Before login these five calls must send nothing. This holds even after idle(1000), which
        // lets a 200 ms sync interval tick several times.
        call("GCloud", "setMicStatus", "{\"name\":\"lobby\",\"isEnable\":true}");
        call("GCloud", "setSpeakerStatus", "{\"name\":\"lobby\",\"isEnable\":true}");
        call("GCloud", "enableSpeakingStatusSync", "{\"type\":200,\"isEnabled\":true}");
        call("GCloud", "updateCoordinate", "{\"name\":\"lobby\",\"x\":1,\"y\":2,\"z\":3,\"r\":4}");
        call("GCloud", "backToRealMode", null);
        idle(1000);
        assertTrue(callbacks("onSetMicStatus").isEmpty());
        assertTrue(callbacks("onSetSpeakerStatus").isEmpty());
        assertTrue(callbacks("onGetSpeakingStatus").isEmpty());
        // These three answer whether or not GVoice is valid.
        call("GCloud", "getSpeakingStatus", null);
        call("GCloud", "getMicLevel", null);
        call("GCloud", "getSpeakerLevel", null);
        // While not valid, the immediate getters report not speaking and both levels as 0.
        assertFalse(last("onGetSpeakingStatus").getBoolean("isSpeaking"));
        assertEquals(0, last("onGetMicLevel").getInt("level"));
        assertEquals(0, last("onGetSpeakerLevel").getInt("level"));
    }

    @Test
    public void roomIsJoinedTalkedInAndLeft() throws Exception {
        login();
        // isAnchor is true here; the later changeRole call turns it to false.
        call("GCloud", "joinRoom", "{\"name\":\"lobby\",\"type\":\"team\",\"isAnchor\":true}");
        JSONObject joined = await("onJoinRoomResult", 400);
        assertEquals(0, joined.getInt("flag"));
        assertEquals("lobby", joined.getString("roomName"));
        // The join reply gives member id 1 and carries the logged-in openId in msg.
        assertEquals(1, joined.getInt("memberID"));
        assertEquals(openId, joined.getString("msg"));

        call("GCloud", "setMicStatus", "{\"name\":\"lobby\",\"isEnable\":true}");
        call("GCloud", "setSpeakerStatus", "{\"name\":\"lobby\",\"isEnable\":true}");
        call("GCloud", "getSpeakingStatus", null);
        call("GCloud", "getMicLevel", null);
        call("GCloud", "getSpeakerLevel", null);
        // The three getters are read before any idle, so they answer synchronously. The
        // setMicStatus and setSpeakerStatus replies are read only after the idle(200) below.
        assertTrue(last("onGetSpeakingStatus").getBoolean("isSpeaking"));
        assertEquals(100, last("onGetMicLevel").getInt("level"));
        assertEquals(100, last("onGetSpeakerLevel").getInt("level"));
        idle(200);
        JSONObject mic = last("onSetMicStatus");
        assertEquals(0, mic.getInt("flag"));
        assertEquals("lobby", mic.getString("roomName"));
        assertTrue(mic.getBoolean("isEnable"));
        assertTrue(last("onSetSpeakerStatus").getBoolean("isEnable"));
        // Enabling the mic produces a talking status for member 1 that carries the same openId.
        JSONObject talking = last("onMemberVoiceStatusChanged");
        assertEquals("lobby", talking.getString("roomName"));
        assertEquals(1, talking.getLong("memberID"));
        assertEquals(openId, talking.getString("openId"));
        assertTrue(talking.getBoolean("isTalking"));

        // The interval comes from "type" (ms) and the switch from "isEnabled".
        int before = callbacks("onGetSpeakingStatus").size();
        call("GCloud", "enableSpeakingStatusSync", "{\"type\":400,\"isEnabled\":true}");
        idle(1200);
        int synced = callbacks("onGetSpeakingStatus").size() - before;
        // At 400 ms over 1200 ms about 3 syncs are expected (1200 / 400 = 3). The 2 to 4 range
        // allows for where ticks fall against the 100 ms idle steps.
        assertTrue("synced " + synced, synced >= 2 && synced <= 4);
        assertTrue(last("onGetSpeakingStatus").getBoolean("isSpeaking"));
        call("GCloud", "enableSpeakingStatusSync", "{\"type\":400,\"isEnabled\":false}");
        before = callbacks("onGetSpeakingStatus").size();
        idle(1000);
        // Once the sync is disabled, a full second passes with no new onGetSpeakingStatus.
        assertEquals(before, callbacks("onGetSpeakingStatus").size());

        // Five jobs are queued before a single idle(200), and each reply is then read through
        // last.
        call("GCloud", "forbidMemberVoice", "{\"name\":\"lobby\",\"memberID\":7,\"isEnabled\":true}");
        call("GCloud", "changeRole", "{\"name\":\"lobby\",\"isAnchor\":false}");
        call("GCloud", "updateCoordinate", "{\"name\":\"lobby\",\"x\":1,\"y\":2,\"z\":3,\"r\":90}");
        call("GCloud", "backToRealMode", null);
        call("GCloud", "setMicStatus", "{\"name\":\"lobby\",\"isEnable\":false}");
        idle(200);
        JSONObject forbid = last("onForbidMemberVoice");
        assertEquals(0, forbid.getInt("flag"));
        assertEquals("lobby", forbid.getString("roomName"));
        assertEquals(7, forbid.getInt("memberID"));
        assertTrue(forbid.getBoolean("isEnabled"));
        JSONObject role = last("onChangeRoleResult");
        assertEquals(0, role.getInt("flag"));
        assertEquals(openId, role.getString("openId"));
        assertFalse(role.getBoolean("isAnchor"));
        // Turning the mic off at the end of the batch reports the member as no longer talking, and
        // the getter then answers not speaking.
        assertFalse(last("onMemberVoiceStatusChanged").getBoolean("isTalking"));
        call("GCloud", "getSpeakingStatus", null);
        assertFalse(last("onGetSpeakingStatus").getBoolean("isSpeaking"));

        call("GCloud", "quitRoom", "{\"name\":\"lobby\"}");
        idle(200);
        assertReply("onQuitRoomResult", 0);
        assertEquals("lobby", last("onQuitRoomResult").getString("roomName"));
        // Out of the room, the engine refuses the room's jobs.
        call("GCloud", "quitRoom", "{\"name\":\"lobby\"}");
        call("GCloud", "changeRole", "{\"name\":\"lobby\",\"isAnchor\":true}");
        call("GCloud", "setMicStatus", "{\"name\":\"lobby\",\"isEnable\":true}");
        idle(200);
        // After the quit, every job for the room answers -1. The changeRole refusal carries no
        // openId.
        assertReply("onQuitRoomResult", -1);
        assertReply("onChangeRoleResult", -1);
        assertFalse(last("onChangeRoleResult").has("openId"));
        assertReply("onSetMicStatus", -1);
    }

    @Test
    public void roomJobsRefuseMissingParameters() throws Exception {
        // Logged in, so the refusals below come from the parameters and not from the uninitialised
        // state.
        login();
        // A name with no type is refused with -10003, and the reply still echoes the room name.
        call("GCloud", "joinRoom", "{\"name\":\"lobby\"}");
        assertReply("onJoinRoomResult", -10003);
        assertEquals("lobby", last("onJoinRoomResult").getString("roomName"));
        // A missing name answers -10001 at once for quitRoom, changeRole and forbidMemberVoice.
        call("GCloud", "quitRoom", "{}");
        assertReply("onQuitRoomResult", -10001);
        call("GCloud", "changeRole", "{\"isAnchor\":true}");
        assertReply("onChangeRoleResult", -10001);
        call("GCloud", "forbidMemberVoice", "{\"memberID\":2}");
        assertReply("onForbidMemberVoice", -10001);
        idle(400);
        // The refused join sends no later result, so there is still only one onJoinRoomResult
        // after 400 ms.
        assertEquals(1, callbacks("onJoinRoomResult").size());
    }

    @Test
    public void reportsKeepTheBufferAndReportOnlyReportablePlayers() throws Exception {
        login();
        // With no timeSec the reply's msg is "30"; with timeSec 10 it becomes "10".
        call("GCloud", "setReportBufferDuration", "{}");
        idle(200);
        assertEquals("30", last("onSetReportBufferDuration").getString("msg"));
        call("GCloud", "setReportBufferDuration", "{\"timeSec\":10}");
        // The msg of the reply is the stored player count, "2" here.
        call("GCloud", "setReportablePlayerInfo", "{\"count\":2,\"openIDArray\":[\"a\",\"b\"],\"memberIDArray\":[1,2]}");
        // "b" is reportable, so the report succeeds. Its msg is built as "reported <count>:
        // <msg>", giving "reported 1: cheat".
        call("GCloud", "reportPlayer", "{\"count\":1,\"openIDArray\":[\"b\"],\"msg\":\"cheat\"}");
        idle(200);
        assertReply("onSetReportBufferDuration", 0);
        assertEquals("10", last("onSetReportBufferDuration").getString("msg"));
        assertReply("onSetReportablePlayerInfo", 0);
        assertEquals("2", last("onSetReportablePlayerInfo").getString("msg"));
        assertReply("onReportPlayer", 0);
        assertEquals("reported 1: cheat", last("onReportPlayer").getString("msg"));
        // "c" is not among the reportable players, so the report answers -1.
        call("GCloud", "reportPlayer", "{\"count\":1,\"openIDArray\":[\"c\"]}");
        idle(200);
        assertReply("onReportPlayer", -1);
        // Entries beyond count are left out, in each array.
        call("GCloud", "setReportablePlayerInfo", "{\"count\":1,\"openIDArray\":[\"a\",\"b\"],\"memberIDArray\":[1]}");
        idle(200);
        assertEquals("1", last("onSetReportablePlayerInfo").getString("msg"));
        // This leaves only "b" reportable. The report reads only the first of [b, a], so it
        // succeeds, and having no msg leaves the text after the colon empty.
        call("GCloud", "setReportablePlayerInfo", "{\"count\":1,\"openIDArray\":[\"b\"],\"memberIDArray\":[2,1]}");
        call("GCloud", "reportPlayer", "{\"count\":1,\"openIDArray\":[\"b\",\"a\"]}");
        idle(200);
        assertEquals("reported 1: ", last("onReportPlayer").getString("msg"));

        // A missing memberIDArray is refused at once with -10001 and a message naming the array. A
        // report without openIDArray gets the same flag.
        call("GCloud", "setReportablePlayerInfo", "{\"count\":1,\"openIDArray\":[\"a\"]}");
        assertReply("onSetReportablePlayerInfo", -10001);
        assertEquals("memberIDArray == null", last("onSetReportablePlayerInfo").getString("msg"));
        call("GCloud", "reportPlayer", "{\"count\":1}");
        assertReply("onReportPlayer", -10001);
    }

    @Test
    public void voiceMessageIsRecordedUploadedDownloadedAndPlayed() throws Exception {
        login();
        call("GCloud", "newVoiceMsg", null);
        // During 600 ms of recording at least two onRecording progress callbacks arrive.
        idle(600);
        assertReply("onNewVoiceMsg", 0);
        assertTrue(callbacks("onRecording").size() >= 2);
        call("GCloud", "stopAndUploadVoiceMsg", null);
        JSONObject upload = await("onUploadDone", 400);
        assertEquals(0, upload.getInt("flag"));
        String fileId = upload.getString("fileId");
        File recording = new File(upload.getString("text"));
        // The recording goes to the fixed name gvoice-record.dat under cachePath, and the upload
        // reply gives that path in "text".
        assertEquals(GVoiceWrapper.cachePath + "gvoice-record.dat", recording.getPath());
        assertTrue(recording.length() > 44);

        call("GCloud", "playVoiceMsg", "{\"fileId\":\"" + fileId + "\"}");
        JSONObject download = await("onDownloadDone", 400);
        assertEquals(0, download.getInt("flag"));
        assertEquals(fileId, download.getString("fileId"));
        // A download by fileId is stored as "gvoice-" + fileId + ".dat" under cachePath. Its bytes
        // must equal the uploaded recording.
        File cached = new File(GVoiceWrapper.cachePath + "gvoice-" + fileId + ".dat");
        assertEquals(cached.getPath(), download.getString("filePath"));
        assertArrayEquals(Files.readAllBytes(recording.toPath()), Files.readAllBytes(cached.toPath()));
        // Playback of the downloaded file ends within 2000 ms, and the finished reply's msg is the
        // cached path.
        JSONObject finished = await("onPlayVoiceMsgFinished", 2000);
        assertEquals(0, finished.getInt("flag"));
        assertEquals(cached.getPath(), finished.getString("msg"));

        // The same id again plays from the cache: its answer comes at once, not from a tick.
        call("GCloud", "playVoiceMsg", "{\"fileId\":\"" + fileId + "\"}");
        idle(0);
        // idle(0) delivers only posted replies, so the second onDownloadDone proves the cached
        // file answers without waiting for a tick.
        assertEquals(2, callbacks("onDownloadDone").size());
        call("GCloud", "stopPlayingVoiceMsg", null);
        idle(200);
        assertReply("onStopPlaying", 0);
        // Stopping during the replay gives flag 0, and the stopped playback never sends a second
        // onPlayVoiceMsgFinished.
        assertEquals(1, callbacks("onPlayVoiceMsgFinished").size());

        // An unknown id answers -1 with a fixed message and leaves no cache file behind.
        call("GCloud", "playVoiceMsg", "{\"fileId\":\"unknown\"}");
        idle(200);
        assertReply("onDownloadDone", -1);
        assertEquals("录音下载错误", last("onDownloadDone").getString("msg"));
        assertFalse(new File(GVoiceWrapper.cachePath + "gvoice-unknown.dat").exists());

        // A filePath plays the local file directly, and the finished msg echoes that path.
        call("GCloud", "playVoiceMsg", "{\"filePath\":\"" + recording + "\"}");
        idle(1000);
        assertReply("onPlayVoiceMsgFinished", 0);
        assertEquals(recording.getPath(), last("onPlayVoiceMsgFinished").getString("msg"));
        call("GCloud", "playVoiceMsg", "{\"filePath\":\"" + recording + ".missing\"}");
        // A missing file is refused at once with -10010. A call with neither fileId nor filePath
        // answers onPlayVoiceMsg with -10001.
        assertReply("onPlayVoiceMsgFinished", -10010);
        call("GCloud", "playVoiceMsg", "{}");
        assertReply("onPlayVoiceMsg", -10001);

        // A cancelled recording is dropped, not uploaded.
        call("GCloud", "newVoiceMsg", null);
        idle(200);
        // The new recording writes to the same gvoice-record.dat path, so the file exists again.
        assertTrue(recording.exists());
        call("GCloud", "cancelVoiceMsg", null);
        idle(200);
        assertReply("onCancelVoiceMsg", 0);
        // Cancelling deletes the recording, and the upload count stays at the single earlier
        // upload.
        assertFalse(recording.exists());
        assertEquals(1, callbacks("onUploadDone").size());
    }

    @Test
    public void speechIsTurnedToTextForKnownFileIds() throws Exception {
        login();
        call("GCloud", "newSTT", null);
        idle(1000);
        assertReply("onNewSTT", 0);
        call("GCloud", "getMicLevel", null);
        // While speech-to-text is running the mic level reads 100, and after endSTT it reads 0.
        assertEquals(100, last("onGetMicLevel").getInt("level"));
        call("GCloud", "endSTT", null);
        // The result carries a fileId and text that starts with "[voice ".
        JSONObject stt = await("onSTTResult", 400);
        assertEquals(0, stt.getInt("flag"));
        String fileId = stt.getString("fileId");
        assertTrue(stt.getString("result").startsWith("[voice "));
        call("GCloud", "getMicLevel", null);
        assertEquals(0, last("onGetMicLevel").getInt("level"));

        call("GCloud", "speachToTxt", "{\"fileId\":\"" + fileId + "\"}");
        idle(200);
        assertEquals(2, callbacks("onSTTResult").size());
        // Asking again for the same fileId repeats the earlier result JSON exactly.
        assertEquals(stt.toString(), last("onSTTResult").toString());
        call("GCloud", "speachToTxt", "{\"fileId\":\"unknown\"}");
        idle(200);
        // An unknown id answers -1 with a fixed message. A request with no fileId is refused at
        // once on onSpeachToTxt with -10001.
        assertReply("onSTTResult", -1);
        assertEquals("语音转文字错误", last("onSTTResult").getString("msg"));
        call("GCloud", "speachToTxt", "{}");
        assertReply("onSpeachToTxt", -10001);
    }

    @Test
    public void pauseAndResumeReachTheVoiceEngine() {
        // initGCloud alone is enough here; the activity lifecycle pause and resume set and clear
        // the voice engine's paused field.
        initGCloud();
        controller.pause();
        assertTrue(GCloudVoiceEngine.getInstance().paused);
        controller.resume();
        assertFalse(GCloudVoiceEngine.getInstance().paused);
    }
}
