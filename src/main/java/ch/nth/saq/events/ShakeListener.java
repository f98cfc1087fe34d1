/*
 * Turns accelerometer readings into shake callbacks. resume registers for the accelerometer and
 * pause unregisters. In between, a reading whose total acceleration reaches the threshold fires
 * the OnShakeListener, unless the last one fired too recently.
 */
package ch.nth.saq.events;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Detects a shake from the accelerometer, at most once per SHAKE_INTERVAL_MS.
 */
public class ShakeListener implements SensorEventListener {

    /**
     * Acceleration, in multiples of gravity, above which the device counts as shaken.
     */
    private static final float SHAKE_THRESHOLD_GRAVITY = 2.5f;
    private static final long SHAKE_INTERVAL_MS = 1000;

    private final SensorManager mSensorManager;
    private OnShakeListener mOnShakeListener;
    /**
     * elapsedRealtime of the last reported shake; 0 means none yet, so the first strong reading
     * always fires.
     */
    private long mLastShakeTime;

    public interface OnShakeListener {
        void onShake();
    }

    public ShakeListener(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setOnShakeListener(OnShakeListener onShakeListener) {
        mOnShakeListener = onShakeListener;
    }

    public void resume() {
        Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Without an accelerometer nothing is registered, and shakes are simply never reported.
        if (accelerometer != null) {
            mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void pause() {
        // Must pair with resume, or the manager keeps delivering readings to this listener.
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Each axis is scaled to multiples of gravity. Example: values (0, 9.81, 24.5) give about
        // 0, 1.0 and 2.5, a magnitude of about 2.69, which passes the 2.5 threshold. A device at
        // rest totals about 1.
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        if (gForce < SHAKE_THRESHOLD_GRAVITY) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // elapsedRealtime keeps counting during sleep and ignores wall-clock changes. A strong
        // reading 600 ms after the last shake is dropped; one 1000 ms after fires.
        if (mLastShakeTime != 0 && now - mLastShakeTime < SHAKE_INTERVAL_MS) {
            return;
        }
        mLastShakeTime = now;
        if (mOnShakeListener != null) {
            mOnShakeListener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
