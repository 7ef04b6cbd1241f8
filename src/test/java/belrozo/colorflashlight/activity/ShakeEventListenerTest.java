/*
 * Feeds hand-made readings to a ShakeEventListener registered with the shadowed sensor manager and
 * records each callback as a word in calls. Comparing one string then checks which of onShake,
 * ProximityON and ProximityOFF fired, and how often and in what order. Each test registers a new
 * listener with a shake speed of 30 on a single sensor.
 */
package belrozo.colorflashlight.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import belrozo.colorflashlight.subfile.ShakeEventListener;

@RunWith(RobolectricTestRunner.class)
public class ShakeEventListenerTest {

    /**
     * JUnit creates a new test instance for each test, so calls starts empty every time.
     */
    private final StringBuilder calls = new StringBuilder();

    private final ShakeEventListener.OnShakeListener recorder = new ShakeEventListener.OnShakeListener() {
        @Override
        public void onShake() {
            calls.append("shake ");
        }

        @Override
        public void ProximityON() {
            calls.append("near ");
        }

        @Override
        public void ProximityOFF() {
            calls.append("far ");
        }
    };

    private void listenerOn(Sensor sensor) {
        ShakeEventListener listener = new ShakeEventListener();
        listener.setShakeSpeed(30);
        listener.setOnShakeListener(recorder);
        ((SensorManager) Phone.app().getSystemService(Context.SENSOR_SERVICE)).registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    @Test
    public void onlyAccelerationChangingFasterThanTheShakeSpeedIsAShake() {
        Sensor accelerometer = Phone.sensor(Sensor.TYPE_ACCELEROMETER);
        listenerOn(accelerometer);
        // at rest, then a slow tilt of 90° over one second, in 100 ms steps
        Phone.send(accelerometer, 0, 0, 0, 9.8f);
        Phone.send(accelerometer, 100, 0, 0, 9.8f);
        for (int step = 1; step <= 10; step++) {
            // Each step turns the angle by 9°, which moves the reading by about 2 × 9.8 ×
            // sin(4.5°) ≈ 1.5 m/s² per 100 ms; at step 10 the reading is (9.8, 0, 0) at 1100 ms.
            double angle = Math.PI / 2 * step / 10;
            Phone.send(accelerometer, 100 + step * 100, (float) (9.8 * Math.sin(angle)), 0, (float) (9.8 * Math.cos(angle)));
        }
        // a jolt, but read too soon after the last reading to be measured yet
        Phone.send(accelerometer, 1150, 0, 0, 9.8f);
        // Neither the slow tilt nor the jolt at 1150 ms, only 50 ms after the reading at 1100 ms,
        // may fire anything.
        assertEquals("", calls.toString());
        // the same jolt 100 ms after the last reading
        Phone.send(accelerometer, 1200, 0, 0, 9.8f);
        // At 1200 ms the jolt from (9.8, 0, 0) back to (0, 0, 9.8), about 9.8 × √2 ≈ 13.9 m/s², is
        // expected to count as exactly one shake.
        assertEquals("shake ", calls.toString());
    }

    @Test
    public void proximityNearerThanTheMaximumRangeIsCovered() {
        Sensor proximity = Phone.sensor(Sensor.TYPE_PROXIMITY);
        listenerOn(proximity);
        // With a maximum range of 5, the readings 0 and 4.9 are expected to report near, and 5
        // itself far.
        Phone.send(proximity, 0, 0);
        Phone.send(proximity, 100, 4.9f);
        Phone.send(proximity, 200, 5);
        assertEquals("near near far ", calls.toString());
    }
}
