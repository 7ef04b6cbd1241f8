/*
 * Checks the main screen, Flashlight, on a phone that by default has a flash, a proximity sensor
 * and an accelerometer. The tests cover the CAMERA request and the two dialogs shown on a denial,
 * and the toggle, shake and proximity control of the torch. They also cover the delayed torch for
 * the isFlashOn extra, the single dialog for missing hardware, the battery texts and image, and
 * the buttons that open the lists and the other screens. Settings are written to the "Settings"
 * preferences and are expected to take effect after a pause and resume.
 */
package belrozo.colorflashlight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import belrozo.colorflashlight.R;

@RunWith(RobolectricTestRunner.class)
public class FlashlightTest {

    @Before
    public void phoneWithFlashAndSensors() {
        Phone.features(true);
    }

    private static ActivityController<Flashlight> launch() {
        return Robolectric.buildActivity(Flashlight.class).setup();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        Phone.idle(0);
    }

    /**
     * Feeds a CAMERA denial straight to onRequestPermissionsResult. mayAskAgain sets whether the
     * system would show a rationale, and that picks the dialog: true gives one whose positive
     * button asks again, false gives one whose positive button opens the app's settings. Both
     * carry the title checked here.
     */
    private static AlertDialog permissionDenied(Flashlight flashlight, boolean mayAskAgain) {
        shadowOf(Phone.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, mayAskAgain);
        flashlight.onRequestPermissionsResult(122, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission denied", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void cameraIsAskedForAndAGrantJoinsTheToggle() {
        Flashlight flashlight = launch().get();
        ShadowActivity.PermissionsRequest request = shadowOf(flashlight).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Checking the toggle before the grant must open no camera.
        flashlight.toggleButton.setChecked(true);
        assertNull(Phone.camera(flashlight));

        Phone.grantCamera();
        flashlight.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The toggle is unchecked and then checked again, because setting it to the state it
        // already has does not notify its listener.
        flashlight.toggleButton.setChecked(false);
        flashlight.toggleButton.setChecked(true);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Phone.flashMode(Phone.camera(flashlight)));
    }

    @Test
    public void aDenialThatMayBeAskedAgainOffersYesToAskAndNoToClose() {
        Flashlight flashlight = launch().get();
        ShadowActivity.PermissionsRequest first = shadowOf(flashlight).getLastRequestedPermission();
        click(permissionDenied(flashlight, true), DialogInterface.BUTTON_POSITIVE);
        // A positive click on the ask-again dialog is expected to send a new request and leave the
        // screen open; a negative click closes it.
        assertNotSame(first, shadowOf(flashlight).getLastRequestedPermission());
        assertFalse(flashlight.isFinishing());

        click(permissionDenied(flashlight, true), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(flashlight.isFinishing());
    }

    @Test
    public void aDenialForGoodOffersTheAppSettingsOrCancelToClose() {
        Flashlight flashlight = launch().get();
        click(permissionDenied(flashlight, false), DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(flashlight).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent names this app's package as a package: URI.
        assertEquals("package:belrozo.colorflashlight", settings.getDataString());
        assertFalse(flashlight.isFinishing());

        // granted on the app's settings screen: back from it, the toggle lights the torch
        Phone.grantCamera();
        // The return from the settings screen arrives as a cancelled result, and the test expects
        // the main screen to pick up the new grant from it.
        shadowOf(flashlight).receiveResult(settings, Activity.RESULT_CANCELED, null);
        flashlight.toggleButton.setChecked(true);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Phone.flashMode(Phone.camera(flashlight)));

        click(permissionDenied(flashlight, false), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(flashlight.isFinishing());
    }

    @Test
    public void theToggleSwitchesTheTorchAndLeavingReleasesTheCamera() {
        Phone.grantCamera();
        ActivityController<Flashlight> controller = launch();
        Flashlight flashlight = controller.get();
        SurfaceView surfaceView = flashlight.findViewById(R.id.surfaceView);
        // The main screen registers itself for its SurfaceView's callbacks, and the camera's
        // preview is expected on that holder.
        assertTrue(shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks().contains(flashlight));

        flashlight.toggleButton.setChecked(true);
        Camera camera = Phone.camera(flashlight);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Phone.flashMode(camera));
        assertSame(surfaceView.getHolder(), shadowOf(camera).getPreviewDisplay());
        flashlight.toggleButton.setChecked(false);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, Phone.flashMode(camera));

        // The camera is checked only after stop and 500 ms of idling, the time the test allows for
        // the release.
        controller.pause().stop();
        Phone.idle(500);
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void startedWithIsFlashOnTheTorchLights500msLater() {
        Phone.grantCamera();
        Intent intent = new Intent(Phone.app(), Flashlight.class).putExtra("isFlashOn", true);
        Flashlight flashlight = Robolectric.buildActivity(Flashlight.class, intent).setup().get();
        // setting the activity up takes part of the 500 ms on the phone's clock
        Phone.idle(400);
        // 400 ms after setup the camera is still not open; 100 ms later the torch is on.
        assertNull(Phone.camera(flashlight));
        Phone.idle(100);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Phone.flashMode(Phone.camera(flashlight)));
    }

    @Test
    public void onePhoneLackingFlashAndSensorsGetsOneDialogListingAllThree() {
        // Overrides the @Before setup so that the phone lacks all three features. The message has
        // one newline-ended line for each missing feature, and all of them are in a single dialog.
        Phone.features(false);
        launch();
        assertEquals("This device has no LED flash.\nThis device has no proximity sensor.\nThis device has no accelerometer.\n",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
    }

    @Test
    public void theBatteryBroadcastIsShownAndTheSettingsHideIt() {
        // The sticky broadcast is sent before launch so that it is already there when the main
        // screen starts. Level 57 is above 50 and at most 80, so Battery.getBatteryLevelImageId
        // gives battery_high; a temperature of 253 tenths of a degree shows as 25,3°C.
        Phone.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_TEMPERATURE, 253));
        ActivityController<Flashlight> controller = launch();
        Flashlight flashlight = controller.get();
        TextView level = flashlight.findViewById(R.id.flashlight_battery_level);
        TextView temperature = flashlight.findViewById(R.id.flashlight_battery_temperature);
        View image = flashlight.findViewById(R.id.flashlight_battery_level_image);
        assertEquals("57%", level.getText().toString());
        assertEquals("25,3°C", temperature.getText().toString());
        assertEquals(R.drawable.battery_high, shadowOf(((android.widget.ImageView) image).getDrawable()).getCreatedFromResId());

        // commit writes synchronously, and the pause and resume that follow let the main screen
        // read the switched-off keys again.
        Phone.app().getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putBoolean("BatteryLevel", false).putBoolean("BatteryTemperature", false).commit();
        controller.pause().resume();
        assertEquals(View.INVISIBLE, level.getVisibility());
        assertEquals(View.INVISIBLE, image.getVisibility());
        assertEquals(View.INVISIBLE, temperature.getVisibility());
    }

    @Test
    public void aShakeTogglesTheTorchOncePerPauseAndProximitySwitchesIt() {
        Phone.grantCamera();
        Sensor accelerometer = Phone.sensor(Sensor.TYPE_ACCELEROMETER);
        Sensor proximity = Phone.sensor(Sensor.TYPE_PROXIMITY);
        ActivityController<Flashlight> controller = launch();
        Flashlight flashlight = controller.get();
        Phone.idle(2000);

        Phone.shake(accelerometer, 0);
        assertTrue(flashlight.toggleButton.isChecked());
        // A second shake 1900 ms after the first leaves the torch on, and one 2000 ms after it
        // turns the torch off, so shakes closer together than that are expected to be ignored.
        Phone.idle(1900);
        Phone.shake(accelerometer, 1000);
        assertTrue(flashlight.toggleButton.isChecked());
        Phone.idle(100);
        Phone.shake(accelerometer, 2000);
        assertFalse(flashlight.toggleButton.isChecked());

        // A proximity value of 0 is below the sensor's maximum range, so ShakeEventListener
        // reports the sensor as covered and the torch is expected on. A value of 5 is expected to
        // read as uncovered and turn the torch off.
        Phone.send(proximity, 3000, 0);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Phone.flashMode(Phone.camera(flashlight)));
        Phone.send(proximity, 3100, 5);
        assertFalse(flashlight.toggleButton.isChecked());

        // With the Shake and Proximity keys off, after a pause and resume neither a shake nor a
        // covered sensor may check the toggle.
        Phone.app().getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putBoolean("Shake", false).putBoolean("Proximity", false).commit();
        controller.pause().resume();
        Phone.idle(2000);
        Phone.shake(accelerometer, 6000);
        Phone.send(proximity, 6200, 0);
        assertFalse(flashlight.toggleButton.isChecked());
    }

    @Test
    public void theListButtonsShowTheirListsAndOpenTheirScreens() {
        Flashlight flashlight = launch().get();
        View flashlist = flashlight.findViewById(R.id.flashlist);
        View screenlist = flashlight.findViewById(R.id.screenlist);
        // The flashlight button shows the flash list and hides the toggle. The screen button swaps
        // to the screen list, and a second click on it hides that list and shows the toggle again.
        flashlight.findViewById(R.id.flashlight).performClick();
        assertEquals(View.VISIBLE, flashlist.getVisibility());
        assertEquals(View.INVISIBLE, flashlight.toggleButton.getVisibility());
        flashlight.findViewById(R.id.flashlight_screen_button).performClick();
        assertEquals(View.GONE, flashlist.getVisibility());
        assertEquals(View.VISIBLE, screenlist.getVisibility());
        flashlight.findViewById(R.id.flashlight_screen_button).performClick();
        assertEquals(View.GONE, screenlist.getVisibility());
        assertEquals(View.VISIBLE, flashlight.toggleButton.getVisibility());

        // Parallel arrays: the button at each index must start the screen at the same index.
        int[] buttons = {R.id.flashlight_sos_button, R.id.flashlight_strob_button, R.id.screenlight_color_button,
                R.id.screenlight_police_button, R.id.screenlight_sos_button, R.id.screenlight_strob_button, R.id.cameraview};
        Class<?>[] screens = {SOSFlashlight.class, StrobFlashlight.class, Screenlight.class,
                PoliceScreenlight.class, SOSScreenlight.class, StrobScreenlight.class, CameraView.class};
        for (int i = 0; i < buttons.length; i++) {
            flashlight.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(flashlight).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
