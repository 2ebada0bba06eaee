/*
 * Listens to the deprecated orientation sensor, keeps the latest azimuth and pushes each reading
 * to an optional listener. start registers only once and records whether registration succeeded.
 * stop unregisters and clears the flag, so start can register again.
 */
package com.torrelin.kernel.services;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 手机朝向：方向传感器的方位角（距正北的度数）
 */
public class OrientationService implements SensorEventListener {
    private final SensorManager sensorManager;
    private OnOrientationListener onOrientationListener;
    private boolean running;
    /**
     * Last azimuth, 0 until the first event.
     */
    private float sensorValue;

    public OrientationService(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setOnOrientationListener(OnOrientationListener listener) {
        onOrientationListener = listener;
    }

    @SuppressWarnings("deprecation")
    public void start() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // Skips when already running or when the device has no orientation sensor; running then
        // stays false.
        if (!running && sensor != null) {
            running = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public float getSensorValue() {
        return sensorValue;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] of the orientation sensor is the azimuth.
        sensorValue = event.values[0];
        if (onOrientationListener != null) {
            onOrientationListener.onOrientationChanged(sensorValue);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnOrientationListener {
        void onOrientationChanged(float value);
    }
}
