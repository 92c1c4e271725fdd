/*
 * Checks SensorHelper, which registers a sensor listener and reports the last reading rotated by
 * the static display rotation that MainActivity sets.
 */
package net.cyrinex.sandbox;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Surface;

import net.cyrinex.gusdk.GameTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SandboxTest extends GameTestBase {

    @Test
    public void sensorReadingsFollowTheRotationThatMainActivitySets() {
        // MainActivity has already copied the display rotation into the static field.
        assertEquals(activity.getWindowManager().getDefaultDisplay().getRotation(), SensorHelper.curRotation);
        SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(sensor);
        SensorHelper helper = new SensorHelper(Sensor.TYPE_ACCELEROMETER);
        // No gyroscope is added to the shadow manager, so starting this helper registers nothing.
        SensorHelper missing = new SensorHelper(Sensor.TYPE_GYROSCOPE);
        missing.start();
        assertFalse(shadowOf(sm).hasListener(missing));
        // Before any reading arrives, curData is all zeros.
        assertArrayEquals(new double[]{0, 0, 0}, helper.curData(), 0);
        helper.start();
        assertTrue(shadowOf(sm).hasListener(helper));
        helper.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{1, 2, 3}).build());
        // For the raw reading (1, 2, 3): rotation 90 gives (-y, x, z), 180 gives (-x, -y, z) and
        // 270 gives (y, -x, z); z is never changed.
        SensorHelper.setRotation(Surface.ROTATION_0);
        assertArrayEquals(new double[]{1, 2, 3}, helper.curData(), 0);
        SensorHelper.setRotation(Surface.ROTATION_90);
        assertArrayEquals(new double[]{-2, 1, 3}, helper.curData(), 0);
        SensorHelper.setRotation(Surface.ROTATION_180);
        assertArrayEquals(new double[]{-1, -2, 3}, helper.curData(), 0);
        SensorHelper.setRotation(Surface.ROTATION_270);
        assertArrayEquals(new double[]{2, -1, 3}, helper.curData(), 0);
        // An unknown rotation gives zeros.
        SensorHelper.setRotation(-1);
        assertArrayEquals(new double[]{0, 0, 0}, helper.curData(), 0);
        // Restores rotation 0, since the field is static and outlives this test.
        SensorHelper.setRotation(Surface.ROTATION_0);
        helper.stop();
        assertFalse(shadowOf(sm).hasListener(helper));
        // After stop, the reading is cleared to zeros.
        assertArrayEquals(new double[]{0, 0, 0}, helper.curData(), 0);
    }
}
