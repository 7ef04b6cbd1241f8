package belrozo.colorflashlight.subfile;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * One listener for the accelerometer and the proximity sensor. A shake is an acceleration that
 * changes faster than the shake speed, in m/s² per second, measured over at least 100 ms so that
 * sensor noise and a slowly tilted phone do not count. A proximity reading nearer than the
 * sensor's maximum range means covered, any other reading uncovered.
 */
public class ShakeEventListener implements SensorEventListener {

    private static final long MIN_INTERVAL_NS = 100000000L;

    private int shakeSpeed;
    private OnShakeListener onShakeListener;
    private float[] lastValues;
    private long lastTimestamp;

    public interface OnShakeListener {
        void onShake();
        void ProximityON();
        void ProximityOFF();
    }

    public void setShakeSpeed(int shakeSpeed) {
        this.shakeSpeed = shakeSpeed;
    }

    public void setOnShakeListener(OnShakeListener onShakeListener) {
        this.onShakeListener = onShakeListener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (onShakeListener == null) {
            return;
        }
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                onAcceleration(event.values, event.timestamp);
                break;
            case Sensor.TYPE_PROXIMITY:
                if (event.values[0] < event.sensor.getMaximumRange()) {
                    onShakeListener.ProximityON();
                } else {
                    onShakeListener.ProximityOFF();
                }
                break;
        }
    }

    private void onAcceleration(float[] values, long timestamp) {
        if (lastValues == null) {
            lastValues = values.clone();
            lastTimestamp = timestamp;
            return;
        }
        long interval = timestamp - lastTimestamp;
        if (interval < MIN_INTERVAL_NS) {
            return;
        }
        float dx = values[0] - lastValues[0];
        float dy = values[1] - lastValues[1];
        float dz = values[2] - lastValues[2];
        double speed = Math.sqrt(dx * dx + dy * dy + dz * dz) / (interval / 1e9);
        lastValues = values.clone();
        lastTimestamp = timestamp;
        if (speed > shakeSpeed) {
            onShakeListener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
