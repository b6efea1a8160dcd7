package de.calbezo.core.base;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

public abstract class ShakeDetector implements SensorEventListener {

    public enum Sensitivity {
        LOW(128f, 5),
        MEDIUM(96f, 4),
        HIGH(64f, 4);

        final float forceThreshold;
        final int shakeThreshold;

        Sensitivity(float forceThreshold, int shakeThreshold) {
            this.forceThreshold = forceThreshold;
            this.shakeThreshold = shakeThreshold;
        }
    }

    //Lower value means more sensitive, that's why HIGH means lowest value
    private static final float LOW_FORCE_THRESHOLD = 128f;
    private static final float MEDIUM_FORCE_THRESHOLD = 96f;
    private static final float HIGH_FORCE_THRESHOLD = 64f;

    private static final int LOW_SHAKE_COUNT = 5;
    private static final int MEDIUM_SHAKE_COUNT = 4;
    private static final int HIGH_SHAKE_COUNT = 4;

    private static final float MIN_SAMPLE_INTERVAL_MS = 100f;
    private static final float SHAKE_WINDOW_MS = 1000f;
    private static final float RESET_WINDOW_MS = 1000f;

    private final SensorManager sensorManager;

    private static boolean paused = false;

    private float lastX, lastY, lastZ;
    private long lastSampleTime;
    private long lastShakeTime;
    private long lastTriggerTime;
    private int shakeCount;
    private Sensitivity sensitivity;

    /**
     * Initialize the shake detector with the given sensitivity
     */
    protected ShakeDetector(Context context, Sensitivity sensitivity) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        lastX = -1.0f;
        lastY = -1.0f;
        lastZ = -1.0f;
        this.sensitivity = sensitivity;
    }

    /**
     * Called when a shake is detected.
     */
    protected abstract void onShake();

    public static void pause() {
        paused = true;
    }

    public static void resumeAfterDelay() {
        new Handler().postDelayed(() -> unpause(), 500);
    }

    private static void unpause() {
        paused = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (paused) {
            return;
        }

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        long currentTs = System.currentTimeMillis();

        if ((currentTs - lastShakeTime) > SHAKE_WINDOW_MS) {
            // It has been a long time since the last shake was detected, so reset values.
            if (shakeCount > 0) {
                AppLog.logDebug("SHAKE RESET");
            }
            shakeCount = 0;
        }

        if ((currentTs - lastSampleTime) > MIN_SAMPLE_INTERVAL_MS) {
            // It has been greater than MIN_SAMPLE_INTERVAL_MS ms since the last sample was recorded.
            float deltaT = (float) (currentTs - lastSampleTime);

            // Determine the current force of the shake
            float totalForce = Math.abs(x + y + z - lastX - lastY - lastZ) / deltaT;
            totalForce = totalForce * 1000; // deltaT is in ms, so this gives the change per second
            if (totalForce > sensitivity.forceThreshold) {
                // The shake is forceful enough to count. Increment the shake count and reset the timestamp.
                shakeCount++;
                AppLog.logDebug("SHAKE " + shakeCount + " OF " + sensitivity.shakeThreshold);
                // Check to see if we just reached the shake threshold
                // ... and that the last trigger is more than RESET_WINDOW_MS ms ago.
                if (shakeCount >= sensitivity.shakeThreshold && ((currentTs - lastTriggerTime) > RESET_WINDOW_MS)) {
                    lastTriggerTime = currentTs;
                    shakeCount = 0;
                    onShake();
                }
                lastShakeTime = currentTs;
            }

            // Update state data.
            lastSampleTime = currentTs;
            lastX = x;
            lastY = y;
            lastZ = z;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {}

    public void start() {
        if (sensorManager != null) {
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
        }
    }

    public void setSensitivity(Sensitivity sensitivity) {
        this.sensitivity = sensitivity;
    }
}
