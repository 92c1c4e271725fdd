/*
 * Tests GPM calls sent through the GCloud module to two recording doubles, GPMAgent and the
 * performance adjuster, which keep each call as a list of its name and arguments. Each test clears
 * those records after initGCloud, so calls made during start-up don't count. It then sends a batch
 * with calls(...) and compares the whole record, which shows both how values are converted and
 * that requests missing a required key are dropped. Device level, device info, TGPA answers and
 * thermal callbacks are checked on the callbacks or return values instead.
 */
package net.cyrinex.gusdk;

import android.app.ActivityManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.tencent.gcloud.gpm.portal.GPMAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class GPMTest extends GameTestBase {

    private GPMWrapper gpm() {
        return ((GCloudWrapper) GUCommon.instance.allModule.get("GCloud").obj).gpm;
    }

    /** Calls GCloud once per [method, json] pair, then idles for the posted calls. */
    private void calls(String... methodsAndJson) {
        // Takes the arguments in pairs; an odd count throws ArrayIndexOutOfBoundsException on the
        // last method.
        for (int i = 0; i < methodsAndJson.length; i += 2) {
            call("GCloud", methodsAndJson[i], methodsAndJson[i + 1]);
        }
        // GPM calls are posted, so the looper must run before the records are read.
        idle(100);
    }

    private static List<Object> rec(Object... call) {
        // Expected records compare by List equality, so boxed types must match: 1f equals a
        // recorded Float, but 1 or 1.0 would not.
        return Arrays.asList(call);
    }

    private static List<List<Object>> agentCalls() {
        // A copy, so later calls do not change the snapshot.
        return new ArrayList<>(GPMAgent.getInstance().calls);
    }

    @Test
    public void markersReachTheAgentInOrderAndIncompleteOnesAreDropped() {
        initGCloud();
        GPMAgent.getInstance().calls.clear();
        // Each call is sent once complete and once missing a key; postNTL is also sent with
        // latency 0 and with no latency.
        calls("onStartLoadLevel", "{\"name\":\"lobby\"}", "onLevelLoaded", null, "onLevelFinished", null,
                "postNTL", "{\"latency\":42}", "postNTL", "{\"latency\":0}", "postNTL", "{}",
                "startTag", "{\"name\":\"boss\"}", "endTag", null,
                "setQuality", "{\"quality\":2,\"type\":1}", "setQuality", "{\"quality\":2}",
                "postEvent", "{\"key\":7,\"value\":\"v\"}", "postEvent", "{\"key\":7}",
                "setVersion", "{\"version\":\"1.2.3\"}",
                "postPosAndDir", "{\"x\":1,\"y\":2,\"z\":3,\"pitch\":4,\"yaw\":5,\"roll\":6}",
                "postPosAndDir", "{\"x\":1,\"y\":2,\"z\":3,\"pitch\":4,\"yaw\":5}",
                "setServerInfo", "{\"zone\":\"z1\"}", "setServerInfo", "{\"room\":\"r\"}",
                "postValue", "{\"category\":\"fps\",\"key\":\"avg\",\"value\":59.5}",
                "postValue", "{\"category\":\"fps\",\"key\":\"avg\"}");
        // Only complete calls are recorded; latency 0 is dropped as well, a missing room becomes
        // "(NA)", 59.5 arrives as a float, and the names are those the agent records, setQulaity
        // included.
        assertEquals(Arrays.asList(rec("markLevelLoad", "lobby"), rec("markLevelLoadCompleted"), rec("markLevelFin"),
                rec("postNetLatency", 42), rec("beginTag", "boss"), rec("endTag"), rec("setQulaity", 2, 1),
                rec("postEvent", 7, "v"), rec("setVersionIden", "1.2.3"),
                rec("postCoordinates", 1f, 2f, 3f, 4f, 5f, 6f), rec("setServerInfo", "z1", "(NA)"),
                rec("postValue", "fps", "avg", 59.5f)), agentCalls());
    }

    @Test
    public void stepEventsNeedCategoryStepIdAndStatus() {
        initGCloud();
        GPMAgent.getInstance().calls.clear();
        // The second, third and fourth postStepEvent each lack category, stepId or status and are
        // dropped, as is the link call with no category.
        calls("initStepEventContext", null,
                "postStepEvent", "{\"category\":\"login\",\"stepId\":3,\"status\":1,\"msg\":\"ok\",\"extraKey\":\"e\",\"authorized\":true,\"finished\":true}",
                "postStepEvent", "{\"stepId\":3,\"status\":1}", "postStepEvent", "{\"category\":\"login\",\"status\":1}",
                "postStepEvent", "{\"category\":\"login\",\"stepId\":4}",
                "linkLastStepEventSession", "{\"category\":\"login\"}", "linkLastStepEventSession", "{}",
                "releaseStepEventContext", null);
        // A fourth number the request does not give is passed as 0, and linkLastStepEventSession
        // reaches the agent as linkStepEventSession.
        assertEquals(Arrays.asList(rec("initStepEventContext"),
                rec("postStepEvent", "login", 3, 1, 0, "ok", "e", true, true),
                rec("linkStepEventSession", "login"), rec("releaseStepEventContext")), agentCalls());
    }

    @Test
    public void gameInfoReachesTheAdjuster() {
        initGCloud();
        List<List<Object>> adj = gpm().performanceAdjuster.calls;
        adj.clear();
        // Each call that lacks its key or value is dropped.
        calls("updateGameInfoIF", "{\"key\":1,\"value\":30.5}", "updateGameInfoIF", "{\"key\":1}",
                "updateGameInfoII", "{\"key\":2,\"value\":60}", "updateGameInfoII", "{\"value\":60}",
                "updateGameInfoIS", "{\"key\":3,\"value\":\"s\"}",
                "updateGameInfoSS", "{\"key\":\"k\",\"value\":\"v\"}", "updateGameInfoSS", "{\"key\":\"k\"}",
                "updateGameInfoIVF", "{\"key\":4,\"value\":[1,\"x\",2.5]}",
                "updateGameInfoSM", "{\"key\":\"m\",\"map\":{\"a\":1}}", "updateGameInfoSM", "{\"key\":\"m\"}",
                "setAsHeavyThread", null);
        // The float array turns "x" into NaN, the map goes as its JSON text, and setAsHeavyThread
        // sends key 51 with the thread id as decimal text, which here equals the test thread's id.
        assertEquals(Arrays.asList(rec("updateGameInfo", 1, 30.5f), rec("updateGameInfo", 2, 60),
                rec("updateGameInfo", 3, "s"), rec("updateGameInfo", "k", "v"),
                rec("updateGameInfo", 4, Arrays.asList(1f, Float.NaN, 2.5f)),
                rec("updateGameInfo", "m", "{\"a\":1}"),
                rec("updateGameInfo", 51, String.valueOf(android.os.Process.myTid()))), new ArrayList<>(adj));
    }

    @Test
    public void virtualDeviceIsReportedUnlessTheAdjusterSaysRealDevice() {
        initGCloud();
        calls("checkDeviceIsVirtual", null);
        // The default test fingerprint gives no onVirtualDevice callback.
        assertTrue(callbacks("onVirtualDevice").isEmpty());
        // With an emulator-style fingerprint, the same check reports a virtual device.
        ShadowBuild.setFingerprint("generic/sdk_phone/generic:15/AP/1:userdebug/test-keys");
        calls("checkDeviceIsVirtual", null);
        assertEquals(1, callbacks("onVirtualDevice").size());
    }

    @Test
    public void deviceLevelTrimsTheRendererAndIsCachedOnceKnown() throws Exception {
        // The GL strings are static, so they are saved here and restored in finally for the tests
        // that follow.
        String renderer = SystemInfoQuery.glRenderer, vendor = SystemInfoQuery.glVendor;
        try {
            initGCloud();
            GPMAgent.getInstance().calls.clear();
            SystemInfoQuery.glRenderer = "";
            SystemInfoQuery.glVendor = "";
            calls("getDeviceLevel", "{}", "getDeviceLevel", "{\"configName\":\"cfg\"}");
            // With no renderer or vendor the level is -1; only the request with a configName
            // reaches the agent, and it gets empty strings.
            assertEquals(-1, await("onDeviceLevel", 0).getInt("level"));

            SystemInfoQuery.glRenderer = "Adreno (TM) 640 v2";
            SystemInfoQuery.glVendor = "Qualcomm";
            calls("getDeviceLevel", "{\"configName\":\"cfg\"}", "getDeviceLevel", "{\"configName\":\"cfg\"}");
            JSONObject level = await("onDeviceLevel", 0);
            assertEquals(3, level.getInt("level"));
            assertEquals("Adreno (TM) 640 v2", level.getString("renderer"));
            assertEquals("Qualcomm", level.getString("vendor"));
            // Four requests give three callbacks and two agent queries, the last request being
            // answered without a query once the level is known.
            assertEquals(3, callbacks("onDeviceLevel").size());
            // The query drops the renderer's last word, so "Adreno (TM) 640 v2" becomes "Adreno
            // (TM) 640", while the callback keeps the full text.
            assertEquals(Arrays.asList(rec("checkDCLSByQcc", "cfg", "", ""),
                    rec("checkDCLSByQcc", "cfg", "Qualcomm", "Adreno (TM) 640")), agentCalls());

            // Forgets the known level, so the next request queries again; "Mali-G76 MC16" is
            // trimmed to "Mali-G76".
            gpm().deviceLevel = -1;
            SystemInfoQuery.glRenderer = "Mali-G76 MC16";
            SystemInfoQuery.glVendor = "ARM";
            calls("getDeviceLevel", "{\"configName\":\"cfg\"}");
            assertEquals(rec("checkDCLSByQcc", "cfg", "ARM", "Mali-G76"), agentCalls().get(2));
        } finally {
            SystemInfoQuery.glRenderer = renderer;
            SystemInfoQuery.glVendor = vendor;
        }
    }

    @Test
    public void deviceInfoErrorTextsAndTGPAAnswersComeFromTheDevice() throws Exception {
        // Before initGCloud, getDeviceInfo returns an empty string.
        assertEquals("", call("GCloud", "getDeviceInfo", null));
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        // 4 << 30 is 4 GiB, the total memory expected back in Mem.
        mem.totalMem = 4L << 30;
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(mem);
        initGCloud();

        JSONObject info = new JSONObject((String) call("GCloud", "getDeviceInfo", null));
        // The keys are AndoidId and Modal, spelled as the module writes them.
        assertEquals("a1b2c3", info.getString("AndoidId"));
        assertEquals(Build.BRAND, info.getString("Brand"));
        assertEquals(Build.MODEL, info.getString("Modal"));
        assertEquals(4L << 30, info.getLong("Mem"));
        assertEquals(Runtime.getRuntime().availableProcessors(), info.getInt("CpuCore"));

        assertEquals(GPMAgent.getInstance().getErrorMsg(2), call("GCloud", "gpmErrMsg", "{\"code\":2}"));
        // Without a code the text is "invalid code".
        assertEquals("invalid code", call("GCloud", "gpmErrMsg", "{}"));
        // OAID gives the device's android id, CheckDevice gives a fixed result of 0, and a missing
        // key gives an empty string.
        assertEquals("a1b2c3", call("GCloud", "GetDataFromTGPA", "{\"key\":\"OAID\"}"));
        assertEquals("{\"result\":0}", call("GCloud", "GetDataFromTGPA", "{\"key\":\"CheckDevice\"}"));
        assertEquals("", call("GCloud", "GetDataFromTGPA", "{}"));
    }

    @Test
    public void thermalChangesArriveAsUnderclocking() throws Exception {
        initGCloud();
        // A thermal status change on the shadow power manager arrives as onUnderclocking carrying
        // that status.
        shadowOf(activity.getSystemService(PowerManager.class)).setCurrentThermalStatus(PowerManager.THERMAL_STATUS_SEVERE);
        assertEquals(PowerManager.THERMAL_STATUS_SEVERE, await("onUnderclocking", 500).getInt("thermalStatus"));
    }
}
