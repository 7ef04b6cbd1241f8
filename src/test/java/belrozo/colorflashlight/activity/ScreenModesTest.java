/*
 * Robolectric tests that open each screen-light mode from the main Flashlight activity and check
 * what that mode shows: swiped colours and brightness, darkening on shake and proximity, a police
 * siren with swapping colours, SOS timings and a strobe. The @Before step builds Flashlight and
 * clicks its screen button; each test then clicks one mode button and starts the activity it asked
 * for through Phone.open. Delays are checked on the looper clock through Phone.idle, except for
 * SOS, which is timed in real time through waitForColor.
 */
package belrozo.colorflashlight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import belrozo.colorflashlight.R;

@RunWith(RobolectricTestRunner.class)
public class ScreenModesTest {

    private Flashlight flashlight;

    @Before
    public void mainScreen() {
        flashlight = Robolectric.buildActivity(Flashlight.class).setup().get();
        flashlight.findViewById(R.id.flashlight_screen_button).performClick();
    }

    private static int color(View view) {
        // Assumes the background is a plain ColorDrawable; any other drawable makes the cast throw
        // ClassCastException.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * Only a DOWN and an UP event are sent, with no moves between them, so the screen sees just
     * the start and end points of each swipe.
     */
    private static void swipe(Screenlight screenlight, float fromX, float fromY, float toX, float toY) {
        screenlight.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        screenlight.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void theColourScreenSwipesColoursAndBrightnessAndDarkensOnShakeAndProximity() throws Exception {
        // The pause is stored as a string before Screenlight opens; the test then expects both
        // shakes, 1000 ms apart, to take effect.
        Phone.app().getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putString("ShakePausaValue", "0").commit();
        Sensor accelerometer = Phone.sensor(Sensor.TYPE_ACCELEROMETER);
        Sensor proximity = Phone.sensor(Sensor.TYPE_PROXIMITY);
        flashlight.findViewById(R.id.screenlight_color_button).performClick();
        Screenlight screenlight = Phone.open(flashlight, Screenlight.class).get();
        View screen = screenlight.findViewById(R.id.activity_screenlight);
        String[] colors = screenlight.getResources().getStringArray(R.array.colorArray);
        // The colour indices used below assume exactly ten entries.
        assertEquals(10, colors.length);
        assertNotNull(screenlight.findViewById(R.id.handone).getAnimation());
        assertNotNull(screenlight.findViewById(R.id.handtwo).getAnimation());

        // A rightward swipe is expected to show the last colour; two leftward swipes then land on
        // colors[8], and that colour is also saved as "Color".
        swipe(screenlight, 100, 500, 400, 500);
        assertEquals(Color.parseColor(colors[9]), color(screen));
        swipe(screenlight, 400, 500, 100, 500);
        swipe(screenlight, 400, 500, 100, 500);
        assertEquals(Color.parseColor(colors[8]), color(screen));
        assertEquals(Color.parseColor(colors[8]), Phone.app().getSharedPreferences("Settings", Context.MODE_PRIVATE).getInt("Color", 0));
        // A downward swipe, from y 100 to y 400, is expected to set the window brightness to 0.1.
        swipe(screenlight, 300, 100, 300, 400);
        assertEquals(0.1f, screenlight.getWindow().getAttributes().screenBrightness, 0.001f);

        Thread.sleep(2);
        // The first shake blacks the screen; the second, 1000 ms later, brings back colors[8].
        Phone.shake(accelerometer, 0);
        assertEquals(Color.BLACK, color(screen));
        Thread.sleep(2);
        Phone.shake(accelerometer, 1000);
        assertEquals(Color.parseColor(colors[8]), color(screen));

        // A reading of 0 is below the sensor's range of 5, so it counts as near; the screen must
        // still show its colour at 1999 ms and turn black only at 2000 ms.
        Phone.send(proximity, 2000, 0);
        Phone.idle(1999);
        assertEquals(Color.parseColor(colors[8]), color(screen));
        Phone.idle(1);
        assertEquals(Color.BLACK, color(screen));

        screenlight.findViewById(R.id.turn_off).performClick();
        assertTrue(screenlight.isFinishing());
    }

    @Test
    public void thePoliceScreenSwapsBlueAndRedWhileTheSirenPlays() {
        // Tells the shadow media player about the siren resource: it lasts 1600 ms and is prepared
        // with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + Phone.app().getPackageName() + "/" + R.raw.policesiren),
                new ShadowMediaPlayer.MediaInfo(1600, 0));
        flashlight.findViewById(R.id.screenlight_police_button).performClick();
        ActivityController<PoliceScreenlight> controller = Phone.open(flashlight, PoliceScreenlight.class);
        MediaPlayer siren = controller.get().mp;
        // a rotation releases the old siren, and the new screen plays its own
        controller.recreate();
        // END means the player from before the rotation was released, not just stopped.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(siren).getState());
        PoliceScreenlight police = controller.get();
        View first = police.findViewById(R.id.firstscreen);
        View second = police.findViewById(R.id.secondscreen);
        assertTrue(police.mp.isPlaying());

        // At 250 ms the first half is blue and the second half red; at 4250 ms the two have
        // swapped.
        Phone.idle(250);
        assertEquals(Color.BLUE, color(first));
        assertEquals(Color.RED, color(second));
        Phone.idle(4000);
        assertEquals(Color.RED, color(first));
        assertEquals(Color.BLUE, color(second));

        police.findViewById(R.id.turn_off_police_screenlight).performClick();
        // Turning the screen off leaves the siren STOPPED rather than released, and finishes the
        // activity.
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(police.mp).getState());
        assertTrue(police.isFinishing());
    }

    /** Waits, in real time, until the view's colour is `wanted`; returns the milliseconds since `since`. */
    private static long waitForColor(View view, int wanted, long since) throws InterruptedException {
        // Checks every 5 ms and runs the work now due on the main looper between checks; it gives
        // up after 5 s, which is 5,000,000,000 ns.
        while (color(view) != wanted) {
            if (System.nanoTime() - since > 5000000000L) {
                throw new AssertionError("no colour change");
            }
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return (System.nanoTime() - since) / 1000000;
    }

    @Test
    public void theSosScreenFlashesTheSosDurations() throws Exception {
        flashlight.findViewById(R.id.screenlight_sos_button).performClick();
        // Timing starts before the activity opens, so the first wait also covers its start-up.
        long start = System.nanoTime();
        SOSScreenlight sos = Phone.open(flashlight, SOSScreenlight.class).get();
        View screen = sos.findViewById(R.id.activity_sosscreenlight);
        waitForColor(screen, Color.BLACK, start);
        // White must appear no sooner than 900 ms after start, counting the time spent before the
        // first black.
        assertTrue(waitForColor(screen, Color.WHITE, start) >= 900);
        // Timed from a fresh clock reading, so this is how long white stays on: at least 200 ms.
        assertTrue(waitForColor(screen, Color.BLACK, System.nanoTime()) >= 200);

        sos.findViewById(R.id.turn_off_sos_screenlight).performClick();
        assertTrue(sos.isFinishing());
    }

    @Test
    public void theStrobeScreenAlternatesUntilStopped() {
        flashlight.findViewById(R.id.screenlight_strob_button).performClick();
        StrobScreenlight strob = Phone.open(flashlight, StrobScreenlight.class).get();
        // The strobe screen's views carry the SOS screen's ids.
        View screen = strob.findViewById(R.id.activity_sosscreenlight);
        // The screen starts white and is expected to flip after each STROB_DELAY on the looper
        // clock.
        assertEquals(Color.WHITE, color(screen));
        Phone.idle(StrobScreenlight.STROB_DELAY);
        assertEquals(Color.BLACK, color(screen));
        Phone.idle(StrobScreenlight.STROB_DELAY);
        assertEquals(Color.WHITE, color(screen));

        strob.findViewById(R.id.turn_off_sos_screenlight).performClick();
        assertTrue(strob.isFinishing());
    }
}
