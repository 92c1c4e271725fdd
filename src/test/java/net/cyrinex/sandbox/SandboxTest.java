package net.cyrinex.sandbox;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Surface;

import net.cyrinex.gusdk.GameTestBase;
import net.cyrinex.gusdk.SystemInfoQuery;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SandboxTest extends GameTestBase {

    @Test
    public void sensorReadingsFollowTheRotationThatMainActivitySets() {
        assertEquals(activity.getWindowManager().getDefaultDisplay().getRotation(), SensorHelper.curRotation);
        SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(sensor);
        SensorHelper helper = new SensorHelper(Sensor.TYPE_ACCELEROMETER);
        SensorHelper missing = new SensorHelper(Sensor.TYPE_GYROSCOPE);
        missing.start();
        assertFalse(shadowOf(sm).hasListener(missing));
        assertArrayEquals(new double[]{0, 0, 0}, helper.curData(), 0);
        helper.start();
        assertTrue(shadowOf(sm).hasListener(helper));
        helper.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{1, 2, 3}).build());
        SensorHelper.setRotation(Surface.ROTATION_0);
        assertArrayEquals(new double[]{1, 2, 3}, helper.curData(), 0);
        SensorHelper.setRotation(Surface.ROTATION_90);
        assertArrayEquals(new double[]{-2, 1, 3}, helper.curData(), 0);
        SensorHelper.setRotation(Surface.ROTATION_180);
        assertArrayEquals(new double[]{-1, -2, 3}, helper.curData(), 0);
        SensorHelper.setRotation(Surface.ROTATION_270);
        assertArrayEquals(new double[]{2, -1, 3}, helper.curData(), 0);
        SensorHelper.setRotation(-1);
        assertArrayEquals(new double[]{0, 0, 0}, helper.curData(), 0);
        SensorHelper.setRotation(Surface.ROTATION_0);
        helper.stop();
        assertFalse(shadowOf(sm).hasListener(helper));
        assertArrayEquals(new double[]{0, 0, 0}, helper.curData(), 0);
    }

    @Test
    public void systemInfoComesFromAndroid() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Op");
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);

        assertEquals("a1b2", SystemInfoQuery.deviceId());
        assertEquals(Build.VERSION.RELEASE, SystemInfoQuery.osVersion());
        assertEquals(Build.MODEL, SystemInfoQuery.deviceModel());
        assertEquals(Build.HARDWARE, SystemInfoQuery.hardware());
        assertEquals(4L << 30, SystemInfoQuery.memerySize());
        assertEquals("Op", SystemInfoQuery.NetworkOperator());
        assertEquals("WIFI", SystemInfoQuery.networkString());
        assertArrayEquals(new int[]{dm.widthPixels, dm.heightPixels}, SystemInfoQuery.screenSize());
        assertEquals(activity.getResources().getDisplayMetrics().densityDpi, SystemInfoQuery.dpi());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("NONE", SystemInfoQuery.networkString());
        // No GL context can be made here: the GL strings are empty, not missing.
        assertEquals("", SystemInfoQuery.GLRenderer());
        assertEquals("", SystemInfoQuery.GLVendor());
    }
}
