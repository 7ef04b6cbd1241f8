/*
 * Checks the flash modes opened from the main screen's flash list. Each test starts from the main
 * screen on a phone with flash and sensors and CAMERA granted. It clicks one list button, opens
 * the screen that click started and checks the camera's flash mode as the clock moves forward. For
 * the SOS and strobe modes it also checks that turning off finishes the screen and that pausing
 * leaves the torch off and the camera released.
 */
package belrozo.colorflashlight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import belrozo.colorflashlight.R;

@RunWith(RobolectricTestRunner.class)
public class FlashModesTest {

    private Flashlight flashlight;

    @Before
    public void mainScreenWithCameraGranted() {
        Phone.features(true);
        Phone.grantCamera();
        flashlight = Robolectric.buildActivity(Flashlight.class).setup().get();
        // Opens the flash list, from which the mode buttons are clicked.
        flashlight.findViewById(R.id.flashlight).performClick();
    }

    private static void assertTorch(Camera camera, boolean lit) {
        assertEquals(lit ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF, Phone.flashMode(camera));
    }

    /**
     * Pausing runs SOSFlashlight.onPause, which turns the torch off before releasing, so both are
     * checked after the pause.
     */
    private static void stopAndAssertReleased(ActivityController<? extends SOSFlashlight> controller, Camera camera) {
        controller.get().findViewById(R.id.turn_off_sos_screenlight).performClick();
        assertTrue(controller.get().isFinishing());
        controller.pause();
        assertTorch(camera, false);
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void theSosFlashFollowsTheSosDurations() {
        flashlight.findViewById(R.id.flashlight_sos_button).performClick();
        ActivityController<SOSFlashlight> controller = Phone.open(flashlight, SOSFlashlight.class);
        Camera camera = Phone.camera(controller.get());
        assertTorch(camera, false);
        // The test expects the pattern's first dark phase to last 900 ms: dark at 899, lit at 900,
        // dark again 300 ms later.
        Phone.idle(899);
        assertTorch(camera, false);
        Phone.idle(1);
        assertTorch(camera, true);
        Phone.idle(300);
        assertTorch(camera, false);
        stopAndAssertReleased(controller, camera);
    }

    @Test
    public void theSosFlashEndsDarkAfterThePattern() {
        flashlight.findViewById(R.id.flashlight_sos_button).performClick();
        ActivityController<SOSFlashlight> controller = Phone.open(flashlight, SOSFlashlight.class);
        // Once phaseDuration returns -1, StepTimer sets the torch off and stops posting; 60 s is
        // taken to outlast the pattern.
        Phone.idle(60000);
        assertTorch(Phone.camera(controller.get()), false);
    }

    @Test
    public void theStrobeFlashBlinksUntilStopped() {
        flashlight.findViewById(R.id.flashlight_strob_button).performClick();
        ActivityController<StrobFlashlight> controller = Phone.open(flashlight, StrobFlashlight.class);
        Camera camera = Phone.camera(controller.get());
        // Even positions are dark and odd ones lit, and StrobFlashlight makes each one 100 ms
        // long: dark at 0 ms, lit at 100 ms, dark again at 200 ms.
        for (int i = 0; i < 4; i++) {
            assertTorch(camera, false);
            Phone.idle(StrobScreenlight.STROB_DELAY);
            assertTorch(camera, true);
            Phone.idle(StrobScreenlight.STROB_DELAY);
        }
        stopAndAssertReleased(controller, camera);
    }

    @Test
    public void withoutCameraPermissionTheFlashModesOpenNoCamera() {
        // With CAMERA denied, SOSFlashlight.onResume opens no camera, and StepTimer's torch
        // switching does nothing without one.
        shadowOf(Phone.app()).denyPermissions(Manifest.permission.CAMERA);
        flashlight.findViewById(R.id.flashlight_sos_button).performClick();
        SOSFlashlight sos = Phone.open(flashlight, SOSFlashlight.class).get();
        Phone.idle(2000);
        assertNull(Phone.camera(sos));
    }

    @Test
    public void theCameraViewPreviewsOnItsSurfaceAndReleasesWhenLeft() {
        flashlight.findViewById(R.id.cameraview).performClick();
        ActivityController<CameraView> controller = Phone.open(flashlight, CameraView.class);
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        // The content's only child is the SurfaceView that CameraView.onCreate set as its view.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) content.getChildAt(0)).getFakeSurfaceHolder();
        // Creating the surface by hand runs CameraView.surfaceCreated, which opens the camera and
        // previews on this holder.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera camera = Phone.camera(controller.get());
        assertTrue(shadowOf(camera).isPreviewing());
        assertSame(holder, shadowOf(camera).getPreviewDisplay());

        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
    }
}
