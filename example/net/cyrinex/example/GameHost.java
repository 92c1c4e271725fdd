package net.cyrinex.example;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import net.cyrinex.gusdk.GUCommon;
import net.cyrinex.sandbox.MainActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the part of the game's engine, a host that can't be had here: under Robolectric it
 * launches MainActivity (the manifest's application included), reads lines
 * "<Module> <method> [json]" from standard input, calls GUCommon.syncCallMethod for each, prints
 * what a call returns, lets the main looper run (and background threads finish) so that callbacks
 * arrive, and prints each callback that MainActivity logs. As the device would, it shows the
 * program's activities that get started and closes those that finish; a line "back" presses the
 * back key in the one in front, as the player would.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {
    private int printed;
    private final Deque<ActivityController<? extends Activity>> shown = new ArrayDeque<>();

    public static void main(String[] args) {
        Result result = new JUnitCore().run(GameHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Installed on a device the app is signed: give the package a certificate, whose hashes
        // GUCommon.init logs under the signHash setting.
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature("cyrinex".getBytes(StandardCharsets.UTF_8))};
        shown.push(Robolectric.buildActivity(MainActivity.class).setup());
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String[] parts = line.trim().split("\\s+", 3);
            if (parts[0].equals("back")) {
                shown.peek().get().onBackPressed();
            }
            if (parts.length < 2) {
                settle();
                continue;
            }
            try {
                JSONObject params = parts.length == 3 ? new JSONObject(parts[2]) : null;
                Object ret = GUCommon.syncCallMethod(parts[0], parts[1], params);
                if (ret != null) {
                    System.out.println(ret);
                }
            } catch (JSONException e) {
                System.err.println("not JSON: " + parts[2]);
            }
            settle();
        }
    }

    /** Runs two seconds of the main looper's clock while background threads get real time. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GUSDKCallback");
            for (; printed < logs.size(); printed++) {
                System.out.println(logs.get(printed).msg);
            }
            showStartedAndCloseFinished();
        }
    }

    @SuppressWarnings("unchecked")
    private void showStartedAndCloseFinished() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            ComponentName component = intent.getComponent();
            if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                continue;
            }
            try {
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
                shown.peek().pause();
                ActivityController<? extends Activity> next = Robolectric.buildActivity(type, intent).setup();
                shown.peek().stop();
                shown.push(next);
            } catch (ClassNotFoundException e) {
                System.err.println("no activity " + component.getClassName());
            }
        }
        while (shown.size() > 1 && shown.peek().get().isFinishing()) {
            shown.pop().pause().stop().destroy();
            shown.peek().restart().resume();
        }
    }
}
