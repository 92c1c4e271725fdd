/*
 * Wraps one Android sensor of the given type, taken from the system sensor manager through the
 * main activity, and keeps its latest reading for polling. The state checks in start and stop make
 * repeated calls do nothing. curData remaps x and y to the screen rotation set by the shared
 * static setRotation.
 */
package net.cyrinex.sandbox;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;

final class SensorHelper implements SensorEventListener {
	
	enum SensorState {NotInitialized, NotAvailable, SensorWorking, SensorStoped};
	private SensorManager	sensorManager = null;
	private Sensor			sensor = null;
	private SensorState 	sensorState;
	private float[]			values;
	/**
	 * -1 means no rotation has been set, and curData then returns zeros; the value is shared by
	 * every instance.
	 */
	static int	curRotation = -1; 
		
	public SensorHelper(int sensorType) {
		sensorState = SensorState.NotInitialized;
    	if (sensorState == SensorState.NotInitialized) {
    		sensorManager = (SensorManager)MainActivity.instance().getSystemService(Context.SENSOR_SERVICE);
    		sensor = sensorManager.getDefaultSensor(sensorType);
    		if (sensor == null) {
    			sensorState = SensorState.NotAvailable;
    		} else {
    			sensorState = SensorState.SensorStoped;
    		}
       	}
	}
	
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void onSensorChanged(SensorEvent event) {
		values = event.values;
	}
	
	public void start() {
    	// Only a stopped sensor registers, so a NotAvailable helper (no sensor of that type) stays
    	// idle.
    	if (sensorState == SensorState.SensorStoped) {
    		sensorState = SensorState.SensorWorking;
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    	}
	}
	
	public void stop() {
    	if (sensorState == SensorState.SensorWorking) {
    		sensorState = SensorState.SensorStoped;
    		sensorManager.unregisterListener(this);
    	}
	}
	
	public static void setRotation(int rotation) {
		curRotation = rotation;
	}
	
	public double[] curData() {
		double[] 	retData =  new double[]{0.0, 0.0, 0.0};
		
		// Zeros come back until a reading arrives, or for rotation values other than the four
		// Surface constants.
		if (curRotation >= 0 && sensorState == SensorState.SensorWorking) {
			if (values != null) {
				// Remap the sensor axes to the current screen rotation
				switch (curRotation) {
				case Surface.ROTATION_0:
					retData[0] = values[0];
					retData[1] = values[1];
					retData[2] = values[2];
					break;
				// Example: the reading (1, 2, 9.8) becomes (-2, 1, 9.8); no case changes z.
				case Surface.ROTATION_90:
					retData[0] = -values[1];
					retData[1] = values[0];
					retData[2] = values[2];
					break;
				case Surface.ROTATION_180:
					retData[0] = -values[0];
					retData[1] = -values[1];
					retData[2] = values[2];
					break;
				case Surface.ROTATION_270:
					retData[0] = values[1];
					retData[1] = -values[0];
					retData[2] = values[2];
					break;
				}
			}
			return retData;
		} 
		return retData;
	}
}
