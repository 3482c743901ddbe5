/*
 * Detects shakes from accelerometer events. Start registers this object with the sensor manager,
 * and each event is checked against a per-axis threshold and then a time debounce; an event that
 * passes both calls the listener. Stop must be called to unregister, because the sensor manager
 * keeps delivering events until then. lastShakeTime is the only state carried between events.
 */
package com.ixnera.mindcloud.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * 摇一摇: watches the accelerometer between Start() and Stop() and tells the listener of a shake,
 * at most once per DEBOUNCE_TIME.
 */
public class ShakeHelper implements SensorEventListener {

    /** Acceleration on one axis (m/s², gravity included) that counts as a shake. */
    private static final float SHAKE_THRESHOLD = 17f;
    /** Shakes closer together than this count once. */
    private static final long DEBOUNCE_TIME = 2000L;

    private final SensorManager mSensorManager;
    private OnSensorChangedListener mListener;
    /**
     * Zero means no shake has been accepted yet; otherwise it holds elapsedRealtime in
     * milliseconds.
     */
    private long lastShakeTime;

    public interface OnSensorChangedListener {
        void onSensorChange();
    }

    public ShakeHelper(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setOnSensorChangedListener(OnSensorChangedListener listener) {
        this.mListener = listener;
    }

    public void Start() {
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            // A device without an accelerometer is skipped silently, so no shake is ever reported
            // on it.
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void Stop() {
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Gravity alone is about 9.8 on the downward axis, below 17, so a phone at rest never
        // triggers; a jolt must push some axis to 17 or more in either direction.
        if (Math.abs(x) < SHAKE_THRESHOLD && Math.abs(y) < SHAKE_THRESHOLD && Math.abs(z) < SHAKE_THRESHOLD) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // With shakes at 10000 and 11500 ms, the second is 1500 ms later and is dropped, while one
        // at 12000 ms passes. Only accepted shakes move lastShakeTime, so continuous shaking is
        // reported every 2 seconds.
        if (lastShakeTime != 0 && now - lastShakeTime < DEBOUNCE_TIME) {
            return;
        }
        lastShakeTime = now;
        // Shakes that arrive before a listener is set still update lastShakeTime but are not
        // reported.
        if (mListener != null) {
            mListener.onSensorChange();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
