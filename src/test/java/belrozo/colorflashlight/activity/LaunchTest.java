/*
 * Checks the launch path. The manifest's launcher is the splash screen, which after SPLASH_DELAY
 * finishes and opens the main screen, and the interstitial it loaded is shown once when a screen
 * is opened from there. It also checks that a missing interstitial does not stop a screen from
 * opening.
 */
package belrozo.colorflashlight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import adstandin.InterstitialAd;
import belrozo.colorflashlight.R;
import belrozo.colorflashlight.belrozo.SplashScreenActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void theLauncherLoadsAnInterstitialOpensTheMainScreenAndItShowsOnce() {
        Intent launch = Phone.app().getPackageManager().getLaunchIntentForPackage(Phone.app().getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        // Idling for SPLASH_DELAY runs OpenMainScreenRunnable, which starts Flashlight and
        // finishes the splash screen.
        Phone.idle(SplashScreenActivity.SPLASH_DELAY);
        assertTrue(splash.isFinishing());
        Flashlight flashlight = Phone.open(splash, Flashlight.class).get();

        flashlight.findViewById(R.id.flashlight_screen_button).performClick();
        flashlight.findViewById(R.id.screenlight_sos_button).performClick();
        // The test expects showing the interstitial to raise a toast with InterstitialAd.TEXT, and
        // the second click adds no further toast.
        assertEquals(InterstitialAd.TEXT, ShadowToast.getTextOfLatestToast());
        flashlight.findViewById(R.id.screenlight_sos_button).performClick();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void withNoInterstitialLoadedAScreenStillOpens() {
        // Clearing the static field makes the null check in SplashScreenActivity's static show
        // method skip the ad, so the screen opens with no toast.
        ReflectionHelpers.setStaticField(SplashScreenActivity.class, "interstitialAd", null);
        Flashlight flashlight = Robolectric.buildActivity(Flashlight.class).setup().get();
        flashlight.findViewById(R.id.screenlight_sos_button).performClick();
        assertEquals(SOSScreenlight.class.getName(), shadowOf(flashlight).getNextStartedActivity().getComponent().getClassName());
        assertNull(ShadowToast.getLatestToast());
    }
}
