/*
 * Detects shakes from accelerometer events and calls the subclass's onShake. register and
 * unregister attach this listener to the default accelerometer. Events are sampled at most every
 * 100 ms, each sample becomes a rate of change of the summed axes, and a sample counts as a motion
 * when it passes the sensitivity's force threshold. Enough motions close together trigger onShake,
 * with more than a second between triggers, and the static pause flag mutes every instance at
 * once.
 */
package de.calbezo.core.base;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import app.log.Logger;

public abstract class ShakeListener implements SensorEventListener {

    /**
     * A lower threshold means a more sensitive detector: LOW needs the largest rate and five
     * motions, HIGH the smallest rate and four.
     */
    private static final float lowForceThreshold = 128;
    private static final float mediumForceThreshold = 96;
    private static final float highForceThreshold = 64;

    private static final float minSampleIntervalMillis = 100;
    private static final float shakeWindowMillis = 1000;
    private static final float pauseMillis = 1000;

    private static final int lowShakeCount = 5;
    private static final int mediumShakeCount = 4;
    private static final int highShakeCount = 4;

    private Sensitivity sensitivity;

    /**
     * Static, so pause and resume affect every listener, not just one.
     */
    private static boolean paused;

    private SensorManager sensorManager;

    private long lastShakeTime;
    private long lastSampleTime;
    private long lastMotionTime;

    private float lastX;
    private float lastY;
    private float lastZ;

    private int shakeCount;

    public enum Sensitivity {
        LOW(lowForceThreshold, lowShakeCount),
        MEDIUM(mediumForceThreshold, mediumShakeCount),
        HIGH(highForceThreshold, highShakeCount);

        float forceThreshold;
        int shakeThreshold;

        private Sensitivity(float forceThreshold, int shakeThreshold) {
            this.forceThreshold = forceThreshold;
            this.shakeThreshold = shakeThreshold;
        }
    }

    public ShakeListener(Context context) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // lastSampleTime starts at 0, so the first event passes the interval check with the whole
        // epoch span as elapsed time. That gives a near-zero speed, and the event only records a
        // baseline in place of these values.
        this.lastX = -1.0f;
        this.lastY = -1.0f;
        this.lastZ = -1.0f;

        this.sensitivity = Sensitivity.HIGH;
    }

    public ShakeListener(Context context, Sensitivity sensitivity) {
        this(context);
        this.sensitivity = sensitivity;
    }

    public static void pause() {
        ShakeListener.paused = true;
    }

    public static void resume() {
        // Clears the flag 500 ms later on the calling thread's Looper, which new Handler()
        // requires to exist; events during that delay are still ignored.
        new Handler().postDelayed(() -> paused = false, 500);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (paused) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        long now = System.currentTimeMillis();

        // reset the shake count after 1 seconds of no shakes
        if ((now - this.lastMotionTime) > shakeWindowMillis) {
            if (this.shakeCount > 0) {
                Logger.logDebug("SHAKE RESET");
            }
            this.shakeCount = 0;
        }

        if ((now - this.lastSampleTime) > minSampleIntervalMillis) {

            long diff = now - lastSampleTime;
            // The rate is per second. A change of 10 in the summed axes over 125 ms gives 10 / 125
            // * 1000 = 80, which counts for HIGH (64) but not for MEDIUM (96). Opposite changes on
            // different axes cancel out.
            float speed = Math.abs(x + y + z - this.lastX - this.lastY - this.lastZ) / diff * 1000;
            if (speed > this.sensitivity.forceThreshold) {
                this.shakeCount++;
                Logger.logDebug("SHAKE " + this.shakeCount + " OF " + this.sensitivity.shakeThreshold);
                // If the count is reached within a second of the last trigger, it keeps growing
                // and fires on the first counted motion after that second.
                if ((this.shakeCount >= this.sensitivity.shakeThreshold) && (now - this.lastShakeTime > shakeWindowMillis)) {
                    this.lastShakeTime = now;
                    this.shakeCount = 0;
                    this.onShake();
                }
                this.lastMotionTime = now;
            }
            this.lastSampleTime = now;
            this.lastX = x;
            this.lastY = y;
            this.lastZ = z;
        }
    }

    protected abstract void onShake();

    public void register() {
        if (this.sensorManager != null) {
            this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void unregister() {
        if (this.sensorManager != null) {
            this.sensorManager.unregisterListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
        }
    }

    public void setSensitivity(Sensitivity sensitivity) {
        this.sensitivity = sensitivity;
    }
}
