/*
 * Helpers that set up Robolectric's simulated phone for the activity tests: system features,
 * camera permission, sensors with a maximum range of 5, hand-made sensor readings, main-looper
 * time and the activity each screen starts next. Tests call features, grantCamera and sensor
 * before the activity under test is built or opened, so that activity finds them when it starts.
 * send and shake then deliver readings to whatever listeners are registered for the sensor, and
 * idle runs the delayed work that follows.
 */
package belrozo.colorflashlight.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The phone that Robolectric plays, set up the way a test needs it.
 */
final class Phone {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Flash, proximity sensor and accelerometer, all present or all missing. */
    static void features(boolean present) {
        // All three features get the same value, so a test cannot have a flash without the two
        // sensors, or the reverse.
        for (String feature : new String[]{PackageManager.FEATURE_CAMERA_FLASH,
                PackageManager.FEATURE_SENSOR_PROXIMITY, PackageManager.FEATURE_SENSOR_ACCELEROMETER}) {
            shadowOf(app().getPackageManager()).setSystemFeature(feature, present);
        }
    }

    static void grantCamera() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
    }

    static Sensor sensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        // A range of 5 is what ShakeEventListenerTest relies on: readings below 5 (0, 4.9) count
        // as near, and 5 itself counts as far.
        shadowOf(sensor).setMaximumRange(5);
        // Adding the sensor to the shadowed sensor manager lets code that looks the sensor up by
        // type find it; tests do this before opening the screen that uses it.
        shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
        return sensor;
    }

    static void send(Sensor sensor, long timeMs, float... values) {
        // The event reaches only listeners registered for this sensor; its timestamp is in
        // nanoseconds, so 100 ms becomes 100 × 1,000,000 = 100,000,000 ns.
        shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values)
                        .setTimestamp(timeMs * 1000000L).build(), sensor);
    }

    /** Two accelerometer readings 100 ms apart that differ by 20 m/s²: a shake. */
    static void shake(Sensor accelerometer, long timeMs) {
        send(accelerometer, timeMs, 0, 0, 9.8f);
        // Only x changes, from 0 to 20, so the two readings differ by exactly 20 m/s².
        send(accelerometer, timeMs + 100, 20, 0, 9.8f);
    }

    static void idle(long ms) {
        // Advances the main looper's clock and runs every task due in that window; a test can idle
        // 1999 ms and then 1 ms to show that something waits exactly 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static Camera camera(Activity activity) {
        // Reads the activity's private field by that exact name, so renaming the field breaks this
        // lookup at run time rather than at compile time.
        return ReflectionHelpers.getField(activity, "camera");
    }

    static String flashMode(Camera camera) {
        return camera.getParameters().getFlashMode();
    }

    /** Starts the activity that `from` asked for last, as the phone would. */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
        // Takes the intent off the queue of started activities; if nothing was started it is null,
        // and the next line throws a NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("opened " + intent.getComponent().getClassName());
        }
        // setup() runs the lifecycle through resume, and passing the intent gives the new activity
        // the same extras that were sent.
        return Robolectric.buildActivity(expected, intent).setup();
    }
}
