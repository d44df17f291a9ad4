/*
 * Turns accelerometer readings into shake events for one OnShakeListener. The constructor
 * registers with the sensor service straight away, so setOnShakeListener must be called before a
 * qualifying reading arrives. Each reading is compared with the previous one, and a shake is
 * reported when two axes are strong and at least one axis changed sign. stop unregisters once and
 * is guarded against repeat calls, and start registers again.
 */
package com.mivaro.snmessenger.friends;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.mivaro.snmessenger.SnApp;

public class ShakeListener implements SensorEventListener {
	/**
	 * Compared with each axis's absolute reading; accelerometer values are in m/s² and include
	 * gravity.
	 */
	private static final int ACCELERATED_SPEED_SHRESHOLD = 15;
	private SensorManager sensorManager;
	private float lastX;

	private float lastY;

	private float lastZ;

	private Sensor sensor;

	private OnShakeListener onShakeListener;

	/**
	 * Guards stop so repeated calls unregister only once; start clears it only when a sensor was
	 * found.
	 */
	private boolean alreadyUnregister = false;

	public static interface OnShakeListener {
		public void onShake();
	}

	public ShakeListener(Context context) {
		start();
	}

	public void onAccuracyChanged(Sensor arg0, int arg1) {
	}

	public void onSensorChanged(SensorEvent event) {
		float xSpeed = event.values[0];
		float ySpeed = event.values[1];
		float zSpeed = event.values[2];

		// Any pair of axes beyond the threshold counts. Example: previous (10,-3,2) and now
		// (-16,17,1) give itemA, and 10 × -16 < 0 reports a shake.
		boolean itemA = (Math.abs(xSpeed) > ACCELERATED_SPEED_SHRESHOLD)
				&& (Math.abs(ySpeed) > ACCELERATED_SPEED_SHRESHOLD);
		boolean itemB = (Math.abs(ySpeed) > ACCELERATED_SPEED_SHRESHOLD)
				&& (Math.abs(zSpeed) > ACCELERATED_SPEED_SHRESHOLD);
		boolean itemC = (Math.abs(xSpeed) > ACCELERATED_SPEED_SHRESHOLD)
				&& (Math.abs(zSpeed) > ACCELERATED_SPEED_SHRESHOLD);

		if ((itemA || itemB || itemC)) {
			// a shake reverses direction on at least one axis
			boolean itemD = (lastX * xSpeed < 0) || (lastY * ySpeed < 0)
					|| (lastZ * zSpeed < 0);
			if (itemD) {
				onShakeListener.onShake();
			}
		}

		// Saved after every reading. The first reading compares against zeros, whose products are
		// never negative, so it cannot report a shake.
		lastX = xSpeed;
		lastY = ySpeed;
		lastZ = zSpeed;
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	/**
	 * Uses the application context, not the one passed to the constructor, to reach the sensor
	 * service.
	 */
	public void start() {
		sensorManager = (SensorManager) SnApp.getAppContext().getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		if (sensor != null) {
			sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_NORMAL);
			alreadyUnregister = false;
		}
	}

	/**
	 * Safe to call again: after the first call it does nothing until start registers again.
	 */
	public void stop() {
		if(!alreadyUnregister){
			sensorManager.unregisterListener(this);
			alreadyUnregister = true;
		}
		
	}
}
