/*
 * Runs a police-style light: on start it plays a siren sound and, while the activity is resumed, a
 * Handler repeats a BlinkTimer every 125 ms that repaints two screen halves in blue and red and
 * blacks out one half between coloured frames. BlinkTimer flips isOn after each repaint, and
 * ColorUpdater reads isOn and policeCounter to choose the colours, so the two always advance
 * together. onResume starts the blinking and resumes a siren that was paused earlier. onPause
 * cancels the pending tick and pauses the siren. The stop button and the back press stop the
 * sound, and onDestroy frees the player.
 */
package belrozo.colorflashlight.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import belrozo.colorflashlight.R;

public class PoliceScreenlight extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created once by runPolice and reused afterwards. BlinkTimer posts itself back on it, so it
     * is also the handle used to cancel the loop.
     */
    Handler mHandler;
    Runnable mRunnable;
    /**
     * Flips on every tick. When true, the next ColorUpdater run paints colours; when false, it
     * blacks out one half.
     */
    private Boolean isOn;
    private Boolean isRunning;
    /**
     * Counts coloured frames from 0 to 32 and decides which half is blue and which half goes
     * black; see ColorUpdater.
     */
    private int policeCounter;
    private RelativeLayout firstscreen, secondscreen;
    private Button turnOff;
    MediaPlayer mp;
    /**
     * Set only when onPause paused a siren that was playing, so onResume restarts only that case
     * and not a siren that has finished or been stopped.
     */
    private boolean sirenPaused;
    private SharedPreferences settingsValues;
    private boolean custom = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_police_screenlight);

        settingsValues = getSharedPreferences("Settings", MODE_PRIVATE);

        // MediaPlayer.create returns a player that is already prepared, so start can follow
        // directly.
        mp= MediaPlayer.create(PoliceScreenlight.this,R.raw.policesiren);
        mp.start();

        init();
        setClickListeners();
    }

    public void init() {

        // Blinking starts in the dark phase: the first tick sees isOn false and counter 0, so it
        // blacks out firstscreen before any colour is shown.
        isRunning = isOn = false;
        policeCounter = 0;
        firstscreen = this.findViewById(R.id.firstscreen);
        secondscreen = this.findViewById(R.id.secondscreen);
        turnOff = this.findViewById(R.id.turn_off_police_screenlight);
        turnOff.setText(getResources().getString(R.string.screenlight_stop_button));
    }

    private void setClickListeners() {

        turnOff.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.turn_off_police_screenlight:
                // The siren stops at once; the player itself is released in onDestroy.
                mp.stop();
                finish();
                break;
        }
    }

    /**
     * Removing callbacks before posting keeps a single loop running even if onResume runs again
     * while a tick is still pending. The first tick follows 125 ms later.
     */
    private void runPolice() {
        if (mHandler == null) {
            mHandler = new Handler();
        }
        if (mRunnable == null) {
            mRunnable = new BlinkTimer();
        }
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, 125);
    }

    /**
     * Removes the pending tick, which ends the self-posting loop. The counter and isOn keep their
     * values, so runPolice later continues the pattern where it stopped.
     */
    private void stopPolice() {
        if (mHandler != null && mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    class BlinkTimer implements Runnable {

        @Override
        public void run() {
            if (firstscreen != null) {
                updateColor();
            }
            isOn = !isOn;
            // Reposting from inside run keeps a fixed 125 ms step, so one coloured frame plus one
            // dark frame last 250 ms.
            mHandler.postDelayed(mRunnable, 125);
        }
    }

    /**
     * On coloured frames, counters 0 to 15 paint firstscreen blue and secondscreen red, 16 to 31
     * swap the two, and each frame advances the counter. At 32 the counter resets to 0 and that
     * frame paints nothing. Dark frames keep the colours and black out one half by counter range.
     * For example, after the coloured frame at counter 3 the counter is 4, so firstscreen goes
     * black; after the frame at 12 it is 13, so secondscreen goes black.
     */
    class ColorUpdater implements Runnable {

        @Override
        public void run() {
            if (isOn) {
                if (policeCounter == 0) {
                    firstscreen.setBackgroundColor(Color.BLUE);
                    secondscreen.setBackgroundColor(Color.RED);
                    policeCounter++;
                } else if (policeCounter < 8) {
                    firstscreen.setBackgroundColor(Color.BLUE);
                    secondscreen.setBackgroundColor(Color.RED);
                    policeCounter++;
                } else if (policeCounter < 16) {
                    firstscreen.setBackgroundColor(Color.BLUE);
                    secondscreen.setBackgroundColor(Color.RED);
                    policeCounter++;
                } else if (policeCounter < 24) {
                    firstscreen.setBackgroundColor(Color.RED);
                    secondscreen.setBackgroundColor(Color.BLUE);
                    policeCounter++;
                } else if (policeCounter < 32) {
                    firstscreen.setBackgroundColor(Color.RED);
                    secondscreen.setBackgroundColor(Color.BLUE);
                    policeCounter++;
                } else if (policeCounter == 32) {
                    policeCounter = 0;
                }
            } else {
                if (policeCounter < 8) {
                    firstscreen.setBackgroundColor(Color.BLACK);
                } else if (policeCounter < 16) {
                    secondscreen.setBackgroundColor(Color.BLACK);
                } else if (policeCounter < 24) {
                    firstscreen.setBackgroundColor(Color.BLACK);
                } else if (policeCounter < 32) {
                    secondscreen.setBackgroundColor(Color.BLACK);
                }
            }
        }
    }

    /**
     * The Handler was made on the main thread in onResume, so ticks already run there, and
     * runOnUiThread runs ColorUpdater at once rather than queuing it.
     */
    private void updateColor() {
        runOnUiThread(new ColorUpdater());
    }

    /**
     * True when the device lacks a hardware back key or home key, which is taken as a sign that an
     * on-screen navigation bar exists.
     */
    public boolean isNavigationBarAvailable() {
        return (
                !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
                        || !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Applied on every focus gain so the bars stay hidden. With immersive sticky, a swipe
        // shows the bars only briefly before they hide again.
        if (hasFocus && isNavigationBarAvailable()) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {


        super.onBackPressed();
        // super.onBackPressed finishes the activity first. The sound is then stopped, and the
        // player is released later in onDestroy.
        mp.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        runPolice();
        if (sirenPaused) {
            sirenPaused = false;
            mp.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The blinking is cancelled before the siren is handled, so no tick repaints while the
        // activity is out of the foreground.
        stopPolice();
        // A siren still playing is paused with the blinking, and goes on when it resumes.
        if (mp.isPlaying()) {
            sirenPaused = true;
            mp.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player whether it was stopped or paused. mp must not be used after this.
        mp.release();
    }
}
