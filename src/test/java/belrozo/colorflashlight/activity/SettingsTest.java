/*
 * A single Robolectric test that changes two preferences through SettingsActivity and then checks
 * that the still-running Flashlight follows them after it is paused and resumed. With battery
 * level off and a 500 ms shake pause, the battery view hides and two shakes 700 ms apart turn the
 * flash on and then off. After "Shake" is turned off, a further shake leaves the flash off.
 */
package belrozo.colorflashlight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.Sensor;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import belrozo.colorflashlight.R;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class SettingsTest {

    @Test
    public void theSettingsScreenWritesWhatTheMainScreenFollowsOnResume() {
        // Features and the camera permission are set before Flashlight is built, so they are in
        // place when it sets up.
        Phone.features(true);
        Phone.grantCamera();
        Sensor accelerometer = Phone.sensor(Sensor.TYPE_ACCELEROMETER);
        ActivityController<Flashlight> controller = Robolectric.buildActivity(Flashlight.class).setup();
        Flashlight flashlight = controller.get();

        flashlight.findViewById(R.id.flashlight_settings_button).performClick();
        SettingsActivity settings = Phone.open(flashlight, SettingsActivity.class).get();
        ((CheckBoxPreference) settings.findPreference("BatteryLevel")).setChecked(false);
        ((EditTextPreference) settings.findPreference("ShakePausaValue")).setText("500");
        // The change is already in the "Settings" file before any resume, so the main screen can
        // read it when it resumes.
        assertFalse(Phone.app().getSharedPreferences("Settings", Context.MODE_PRIVATE).getBoolean("BatteryLevel", true));

        // Pausing and resuming takes the place of coming back from the settings screen, which is
        // never closed.
        controller.pause().resume();
        assertEquals(View.INVISIBLE, flashlight.findViewById(R.id.flashlight_battery_level).getVisibility());
        Phone.idle(2000);
        Phone.shake(accelerometer, 0);
        assertTrue(flashlight.toggleButton.isChecked());
        Phone.idle(700);
        // 700 ms is longer than the 500 ms pause set above, so this second shake is expected to
        // switch the flash back off.
        Phone.shake(accelerometer, 700);
        assertFalse(flashlight.toggleButton.isChecked());

        ((CheckBoxPreference) settings.findPreference("Shake")).setChecked(false);
        // This resume reads "Shake" as off, so the shake at 1400 ms must leave the flash off.
        controller.pause().resume();
        Phone.idle(700);
        Phone.shake(accelerometer, 1400);
        assertFalse(flashlight.toggleButton.isChecked());
    }
}
