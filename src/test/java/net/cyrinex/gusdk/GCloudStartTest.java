/*
 * Tests GCloud start-up through initGCloud against recording test doubles of the engine classes,
 * which keep the calls made to them in public lists and fields. Those doubles are static
 * singletons, so resetEngineRecords clears them before each test to keep counts per test. The
 * tests check that start-up runs once and registers its modules, that valid modules are ticked and
 * all modules see pause and resume, that a missing GameKey stops start-up for good, that reports
 * and data flags reach their services, and that the crash handler writes a record.
 */
package net.cyrinex.gusdk;

import android.util.Base64;

import com.tdatamaster.tdm.TDataMaster;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.gcloud.plugin.GCloudAppLifecycle;
import com.tencent.grobot.GRobot;

import net.cyrinex.sandbox.BuildConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.*;

public class GCloudStartTest extends GameTestBase {
    /**
     * Probe events in the order they happen, shared by all probes in a test.
     */
    private final List<String> probed = new ArrayList<>();

    private GCloudWrapper gcloud() {
        // Fetches the module registered as "GCloud" and casts it to the wrapper so its fields can
        // be inspected.
        return (GCloudWrapper) GUCommon.instance.allModule.get("GCloud").obj;
    }

    /**
     * A module that logs tick, pause and resume under its name; isValid returns the given flag and
     * onLogin always returns true.
     */
    private GCloudModule probe(final String name, final boolean valid) {
        return new GCloudModule() {
            public void tick() { probed.add(name + " tick"); }
            public boolean onLogin(ModuleHelper helper) { return true; }
            public boolean isValid() { return valid; }
            public void onPause() { probed.add(name + " pause"); }
            public void onResume() { probed.add(name + " resume"); }
        };
    }

    @Before
    public void resetEngineRecords() {
        GCloudAppLifecycle.Instance.observerNames.clear();
        GCloudAppLifecycle.Instance.calls.clear();
        TDataMaster.getInstance().calls.clear();
        // Clears the CrashReport version, so the checks below show who set it.
        CrashReport.setAppVersion(null, null);
        // Cleared, so assertSame after initGCloud proves that start-up set the activity.
        GRobot.activity = null;
    }

    @Test
    public void initGCloudStartsEveryModuleOnceAndTicksTheValidOnes() {
        // Before start-up the version is only held: CrashReport still has none.
        call("GCloud", "setAppVersionForBugly", "{\"ver\":\"1.2.3\"}");
        assertNull(CrashReport.getAppVersion());
        initGCloud();
        GCloudWrapper gcloud = gcloud();
        assertEquals(4, GCloudAppLifecycle.Instance.observerNames.size());
        assertEquals(Arrays.asList("onCreate"), GCloudAppLifecycle.Instance.calls);
        assertEquals("initialize", TDataMaster.getInstance().calls.get(0)[0]);
        assertSame(activity, GRobot.activity);
        // Start-up registers nine modules with the helper.
        assertEquals(9, gcloud.moduleHelper.allModules.size());
        // Start-up passes ChannelID 10000001 to the performance adjuster.
        assertTrue(gcloud.gpm.performanceAdjuster.calls.contains(Arrays.asList("updateGameInfo", "ChannelID", "10000001")));
        // The version held before start-up is replayed once.
        assertEquals("1.2.3", CrashReport.getAppVersion());
        assertNull(gcloud.appVersionForBuglyParam);

        ModuleHelper helper = gcloud.moduleHelper;
        MSDKWrapper msdk = gcloud.msdk;
        // A second initGCloud is a no-op: the same helper and msdk objects, still nine modules,
        // and still one lifecycle call.
        call("GCloud", "initGCloud", null);
        idle(300);
        assertSame(helper, gcloud.moduleHelper);
        assertSame(msdk, gcloud.msdk);
        assertEquals(9, helper.allModules.size());
        assertEquals(1, GCloudAppLifecycle.Instance.calls.size());

        helper.addModule(probe("valid", true));
        helper.addModule(probe("invalid", false));
        // Within 1000 ms of looper time the valid probe is ticked five times and the invalid one
        // never.
        idle(1000);
        assertEquals(Collections.nCopies(5, "valid tick"), probed);
        probed.clear();
        controller.pause().resume();
        // Pause and resume reach every module, valid or not, in the order they were added.
        assertEquals(Arrays.asList("valid pause", "invalid pause", "valid resume", "invalid resume"), probed);
        assertTrue(GCloudAppLifecycle.Instance.calls.containsAll(Arrays.asList("onPause", "onResume")));

        call("GCloud", "setAppVersionForBugly", "{\"ver\":\"1.2.4\"}");
        // After start-up the version goes straight to CrashReport.
        assertEquals("1.2.4", CrashReport.getAppVersion());
    }

    @Test
    public void initGCloudWithoutGameKeyLogsAndStopsForGood() {
        Map<String, String> settings = new HashMap<>(GUCommon.getAppSettingsFromBuildConfig(BuildConfig.class));
        settings.remove("GameKey");
        GUCommon.setConfig(settings);
        initGCloud();
        // The log message checked is the one start-up writes when a game key or id is not set.
        assertTrue(ShadowLog.getLogsForTag("GCloudWrapper").stream().anyMatch(l -> l.msg.equals("未配置gameId或gamekey")));
        assertNull(gcloud().moduleHelper);
        assertNull(gcloud().msdk);

        // Calling this again puts back the full settings, including GameKey.
        GUCommon.getAppSettingsFromBuildConfig(BuildConfig.class);
        initGCloud();
        // Even with GameKey back, a second start-up still creates no msdk, so the failure is
        // final.
        assertNull(gcloud().msdk);
    }

    @Test
    public void reportsAndDataFlagsReachTheirServices() throws Exception {
        initGCloud();
        // The key is spelled evnetName as the module reads it; params values are sent as text, and
        // a nested object becomes its JSON text.
        call("GCloud", "MSDKReportEvent", "{\"evnetName\":\"battle\",\"params\":{\"map\":3,\"win\":{\"a\":1}},\"isRealTime\":false}");
        call("GCloud", "MSDKReportEvent", "{\"evnetName\":\"nothing\"}");
        call("GCloud", "MSDKReportEvent", "{\"evnetName\":\"own\",\"params\":{},\"spChannel\":\"Beacon\"}");
        idle(0);
        List<String> reports = ShadowLog.getLogsForTag("MSDKReport").stream().map(l -> l.msg).collect(Collectors.toList());
        // The event with no params logs no report, so only two of the three calls reach
        // MSDKReport.
        assertEquals(2, reports.size());
        JSONObject report = new JSONObject(reports.get(0));
        assertEquals("battle", report.getString("event"));
        assertEquals("{\"map\":\"3\",\"win\":\"{\\\"a\\\":1}\"}", report.getJSONObject("params").toString());
        // Without spChannel the channels are Beacon and TDM; with spChannel Beacon it is Beacon
        // alone.
        assertEquals("Beacon,TDM", report.getString("channels"));
        assertFalse(report.getBoolean("realTime"));
        assertEquals("Beacon", new JSONObject(reports.get(1)).getString("channels"));

        TDataMaster.getInstance().calls.clear();
        // Turning device info off also turns reporting off, giving two recorded calls.
        call("GCloud", "enableTDMDeviceInfo", "{\"enable\":false}");
        call("GCloud", "tdmReportLogin", "{\"platId\":2,\"openId\":\"o1\"}");
        call("GCloud", "tdmReportLogin", "{\"openId\":\"o2\"}");
        // A login report needs both platId and openId; the two calls that lack one are dropped.
        call("GCloud", "tdmReportLogin", "{\"platId\":2}");
        assertEquals("[[enableDeviceInfo, false], [enableReport, false], [reportLogin, 2, o1]]",
                TDataMaster.getInstance().calls.stream().map(Arrays::toString).collect(Collectors.toList()).toString());
    }

    @Test
    public void aCrashRecordCarriesTheDelegatesExtraMessageAndData() throws Exception {
        call("GCloud", "setAppVersionForBugly", "{\"ver\":\"2.0\"}");
        initGCloud();
        // Static delegate, reset in the finally block so later tests do not see it.
        GUCommon.crashDelegate = new GUCommon.CrashDelegate() {
            public Map<String, String> getExtraMassege() { return Map.of("scene", "battle"); }
            public byte[] getExtraData() { return new byte[]{7, 8}; }
        };
        try {
            // Calls the default handler directly, so no thread has to die for the record to be
            // written.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        } finally {
            GUCommon.crashDelegate = null;
        }
        File[] records = new File(activity.getFilesDir(), "msdk_crash").listFiles();
        assertEquals(1, records.length);
        JSONObject record = new JSONObject(new String(Files.readAllBytes(records[0].toPath()), StandardCharsets.UTF_8));
        // The delegate's map is written as key, newline, value, newline for each entry.
        assertEquals("scene:\nbattle\n", record.getString("extraMessage"));
        assertArrayEquals(new byte[]{7, 8}, Base64.decode(record.getString("extraData"), Base64.DEFAULT));
        // The version set before initGCloud ends up in the crash record.
        assertEquals("2.0", record.getString("appVersion"));
        assertTrue(record.getString("exception").contains("boom"));
    }
}
