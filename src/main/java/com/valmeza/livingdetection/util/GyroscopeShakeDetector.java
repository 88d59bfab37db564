/*
 * Watches the gyroscope and calls a listener when the device is rotated hard enough. Callers
 * construct it, call init to look up the sensor, call start to register, and call stop to
 * unregister. start does nothing on devices without a gyroscope. Each reading sums the absolute
 * angular speeds on the three axes and compares the sum with a fixed threshold, at most once per
 * 100 ms.
 */
package com.valmeza.livingdetection.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class GyroscopeShakeDetector implements SensorEventListener {
    // 陀螺仪传感器
    private Sensor gyroscopeSensor;
    private SensorManager sensorManager;
    private Context mContext;

    // 陀螺仪数据
    private float[] gyroData = new float[3]; // x, y, z轴陀螺仪数据

    // 摆动阈值
    private static final float SHAKE_THRESHOLD = 2.5f;

    // 最后触发时间
    private long lastUpdate = 0;

    // 摆动监听器
    private OnShakeListener shakeListener;

    // 摆动监听器接口
    public interface OnShakeListener {
        void onShake();
    }

    public GyroscopeShakeDetector(Context context, OnShakeListener shakeListener) {
        mContext = context;
        this.shakeListener = shakeListener;
    }

    /**
     * init must run before start or stop, because both use sensorManager, which stays null until
     * here.
     */
    public void init() {
        // 初始化传感器
        sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        gyroscopeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
    }

    public void start() {
        // 注册陀螺仪监听器
        if (gyroscopeSensor != null) {
            sensorManager.registerListener(this, gyroscopeSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        // 取消注册传感器监听器
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            // 获取陀螺仪数据
            gyroData = event.values.clone();

            // 计算绝对值之和
            float gyroSum = Math.abs(gyroData[0]) + Math.abs(gyroData[1]) + Math.abs(gyroData[2]);

            // 获取当前时间
            long currentTime = System.currentTimeMillis();

            // 防止频繁触发
            if ((currentTime - lastUpdate) > 100) {
                // This updates on every reading past the 100 ms gap, quiet or not, so the gap
                // limits how often readings are checked.
                lastUpdate = currentTime;

                // 判断是否达到摆动阈值
                if (gyroSum > SHAKE_THRESHOLD && shakeListener != null) {
                    // 触发摆动事件
                    shakeListener.onShake();

                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // 不需要处理
    }
}
