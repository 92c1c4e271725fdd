/*
 * Checks that the bridge's getSystemInfo answer reports the device. The answer carries the
 * anonymous id as OAID, or the device id when none is set, along with the OS version, model,
 * hardware, memory, network type, real screen size, density and GL renderer. The test sets memory,
 * the Android id and an active Wi-Fi network on the shadows, then calls twice and reads both
 * systemInfo answers.
 */
package net.cyrinex.gusdk;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SystemInfoTest extends GameTestBase {

    @Test
    public void systemInfoCarriesTheOaidOrTheDeviceIdAndTheDevice() throws Exception {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // 3 GiB, which is reported as Memory 3.0, so the value is in gigabytes.
        mi.totalMem = 3L << 30;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        initGCloud();
        call("GCloud", "getSystemInfo", null);
        JSONObject info = await("systemInfo", 500);
        assertEquals("a1b2c3", info.getString("OAID"));
        // With an OAID present, the answer has no DeviceId key.
        assertFalse(info.has("DeviceId"));
        assertEquals(Build.VERSION.RELEASE, info.getString("sysVersion"));
        assertEquals(Build.MODEL, info.getString("sysModel"));
        assertEquals(Build.HARDWARE, info.getString("Hardware"));
        assertEquals(3.0, info.getDouble("Memory"), 0);
        assertEquals("WIFI", info.getString("Network"));
        DisplayMetrics dm = new DisplayMetrics();
        // Screen size comes from the real display metrics, not the app window's metrics.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        assertEquals(dm.widthPixels, info.getInt("ScreenWidth"));
        assertEquals(dm.heightPixels, info.getInt("ScreenHeight"));
        assertEquals(activity.getResources().getDisplayMetrics().densityDpi, info.getInt("Density"));
        assertEquals("", info.getString("GLRenderer"));

        // Without an anonymous id TGPA answers "-1", and the device id is sent instead; without a network, "NONE".
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        shadowOf(cm).setActiveNetworkInfo(null);
        call("GCloud", "getSystemInfo", null);
        idle(200);
        // Index 1 is the second systemInfo answer, the one from the call just made.
        info = callbacks("systemInfo").get(1);
        assertFalse(info.has("OAID"));
        assertEquals("", info.getString("DeviceId"));
        assertEquals("NONE", info.getString("Network"));
    }
}
