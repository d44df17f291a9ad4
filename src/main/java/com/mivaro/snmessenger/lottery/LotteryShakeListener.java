/*
 * Turns accelerometer readings into shake callbacks. start registers with the accelerometer at
 * game rate. onSensorChanged samples at most once per 70 ms, takes the length of the change in x,
 * y and z since the last sample, divides it by the elapsed milliseconds and scales by 10000. It
 * then calls onShake, onShakeFast and onShakeVeryFast, in that order, for each threshold reached.
 * A listener has to be set before events arrive, and stop unregisters this object.
 */
package com.mivaro.snmessenger.lottery;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class LotteryShakeListener implements SensorEventListener {
	private final int SPEED_SHRESHOLD = 3000;	   // 摇晃速度临界值3000 
	private final int SPEED_SHRESHOLD_FAST = 4000;   // 摇晃速度临界值4000快
	private final int SPEED_SHRESHOLD_VERYFAST = 5000;   // 摇晃速度临界值5000很快
	private final int UPTATE_INTERVAL_TIME = 70;	// 两次检测的时间间隔
	private SensorManager sensorManager; // 传感器管理对象
	private Sensor sensor ; // 传感器对象
	private OnShakeListener onShakeListener; // 摇晃监听接口
	/**
	 * Starts at 0, so the first sample passes the interval check; that huge interval also makes
	 * the first speed close to 0.
	 */
	private long lastUpdateTime; // 上次检测时间
	private float lastX;
	private float lastY; // 上次检测时，加速度在x、y、z方向上的分量，用于和当前加速度比较求差
	private float lastZ;

	public LotteryShakeListener(Context context) { // 初始化
		
		start(context);

	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long currentTime = System.currentTimeMillis();
		long timeInterval = currentTime - lastUpdateTime;

		if (timeInterval < UPTATE_INTERVAL_TIME) {
			return;
		}

		lastUpdateTime = currentTime;

		// 传感器信息改变时执行该方法
		float x = event.values[0]; // x轴方向的重力加速度，向右为正
		float y = event.values[1]; // y轴方向的重力加速度，向前为正
		float z = event.values[2]; // z轴方向的重力加速度，向上为正

		// 计算三方向上的变化值总和  
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		// 将现在的坐标变成last坐标
		lastX = x;
		lastY = y;
		lastZ = z;

		// E.g. deltas of 24, 32 and 0 over 100 ms give a length of 40, so 40 / 100 · 10000 = 4000;
		// that reaches onShake and onShakeFast but not onShakeVeryFast.
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ
				* deltaZ)
				/ timeInterval * 10000;
		// 达到速度阀值时
		if (speed >= SPEED_SHRESHOLD) {
			onShakeListener.onShake();
		}
		if (speed >= SPEED_SHRESHOLD_FAST) {
			onShakeListener.onShakeFast();
		}
		if (speed >= SPEED_SHRESHOLD_VERYFAST) {
			onShakeListener.onShakeVeryFast();
		}
	}

	public void setOnShakeListener(OnShakeListener listener) { // 设置摇晃监听
		onShakeListener = listener;
	}

	public void start(Context context) { // 开始检测
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		// Without an accelerometer, sensor stays null and nothing is registered.
		if (sensorManager != null) {// 获取传感器对象
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		if (sensor != null) {
			// 注册传感器监听器
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/**
	 * Removes this object from every sensor it is registered with; start can register it again
	 * later.
	 */
	public void stop() { // 停止检测
		sensorManager.unregisterListener(this);
	}

	public interface OnShakeListener {
		void onShake();
		void onShakeFast();
		void onShakeVeryFast();
	}
}
