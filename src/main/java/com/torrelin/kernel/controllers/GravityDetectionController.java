/*
 * Maps phone tilt from the accelerometer onto the roll and pitch stick axes while the singleton is
 * registered. Each sensor event writes both axes. Unregistering releases the sensor and recentres
 * both axes to 128. The sensorManager field doubles as the registered flag.
 */
package com.torrelin.kernel.controllers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.talnoria.FlightMaster;

/**
 * 重力感应：手机倾斜控制横滚、俯仰
 */
public class GravityDetectionController implements SensorEventListener {
    private static final GravityDetectionController instance = new GravityDetectionController();
    private SensorManager sensorManager;

    public static GravityDetectionController getInstance() {
        return instance;
    }

    public void registerListener(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Without an accelerometer nothing is registered, but the manager is still kept, so
        // unRegisterListener will still recentre the sticks.
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * 停止并让摇杆回中
     */
    public void unRegisterListener() {
        // Does nothing when not registered, so callers may call it repeatedly.
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
            FlightMaster.cmd().setStick(0, 128);
            FlightMaster.cmd().setStick(1, 128);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // 横屏：y 轴左右倾斜为横滚，x 轴前后倾斜为俯仰，约 ±5 m/s² 为满舵
        FlightMaster.cmd().setStick(0, stick(event.values[1]));
        FlightMaster.cmd().setStick(1, stick(-event.values[0]));
    }

    private static int stick(float tilt) {
        // Scales tilt by 25 units per m/s² around 128 and clamps the result to 0–255. For example,
        // 2.0 gives 178, and 6.0 gives 278, which is clamped to 255.
        return Math.max(0, Math.min(255, 128 + Math.round(tilt * 25)));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
