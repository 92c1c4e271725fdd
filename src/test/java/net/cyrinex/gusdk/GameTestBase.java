package net.cyrinex.gusdk;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import net.cyrinex.sandbox.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program as a device would (the signed app, MainActivity through GUCommon) with fresh
 * modules, lets the engine call GUCommon, and reads the callbacks MainActivity receives.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startGame() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3})};
        // Static state outlives a test in Robolectric's class loader: start each with new modules.
        GUCommon.instance.allModule.clear();
        GUCommon.regMod("GCloud");
        GUCommon.regMod("IMURSurvey");
        GUCommon.regMod("CloudGame");
        GCloudWrapper.inited = false;
        GVoiceWrapper.cachePath = null;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopGame() {
        controller.pause().stop().destroy();
    }

    /** A new activity for the program, as after the game's activity was destroyed. */
    protected void restart() {
        stopGame();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Calls as the engine does; json may be null. */
    protected Object call(String module, String method, String json) {
        try {
            return GUCommon.syncCallMethod(module, method, json == null ? null : new JSONObject(json));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs ms of the main looper's clock in 100 ms steps, giving background threads real time. */
    protected void idle(long ms) {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The params of every callback named funcName that reached MainActivity, in order. */
    protected List<JSONObject> callbacks(String funcName) {
        List<JSONObject> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GUSDKCallback")) {
            try {
                JSONObject cb = new JSONObject(item.msg);
                if (cb.getString("funcName").equals(funcName)) {
                    found.add(cb.optJSONObject("param"));
                }
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }
        return found;
    }

    /** The last callback named funcName so far, or null. */
    protected JSONObject last(String funcName) {
        List<JSONObject> found = callbacks(funcName);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** Installs an app of that package on the device. */
    protected void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /**
     * The last callback named funcName, waiting up to ms of the looper's clock for one, then up to
     * ten seconds more for background threads, with the clock held.
     */
    protected JSONObject await(String funcName, long ms) {
        for (long t = 0; t <= ms + 10000; t += 100) {
            List<JSONObject> found = callbacks(funcName);
            if (!found.isEmpty()) {
                return found.get(found.size() - 1);
            }
            if (t < ms) {
                idle(100);
            } else {
                sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        throw new AssertionError("no callback " + funcName);
    }

    /** Runs job with the device's locale set to Arabic, whose digits are not ASCII. */
    protected static void inArabic(Runnable job) {
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("ar"));
        try {
            job.run();
        } finally {
            Locale.setDefault(locale);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** GCloud initGCloud, then its posted start-up. */
    protected void initGCloud() {
        call("GCloud", "initGCloud", null);
        idle(300);
    }
}
