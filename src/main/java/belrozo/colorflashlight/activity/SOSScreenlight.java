/*
 * Flashes the whole screen black and white in a fixed timing pattern, once per creation of the
 * activity. A background thread walks sosarray step by step. At each step it posts a
 * SosColorRunnable to the UI thread, which paints black or white according to isOn, then sleeps
 * for the current entry and toggles isOn. isRunning is the shared stop flag: the thread clears it
 * at the end of the array or on an interrupt, and onDestroy clears it so the loop ends after its
 * current sleep.
 */
package belrozo.colorflashlight.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import belrozo.colorflashlight.R;

public class SOSScreenlight extends AppCompatActivity implements View.OnClickListener {

    /**
     * Read on the UI thread by SosColorRunnable and flipped by the loop thread after each step.
     * True paints black and false paints white.
     */
    private Boolean isOn;
    private Boolean isRunning;
    private RelativeLayout sosscreenlight;
    private Button stopSOSScreenlight;
    /**
     * Index of the sosarray entry the loop is currently sleeping on.
     */
    private int position;
    /**
     * Hold times in milliseconds, one per step. The steps alternate between black and white,
     * starting with black.
     */
    static int sosarray[] = {900, 300, 300, 300, 300, 300,
            900, 900, 900, 900, 900, 900,
            900, 300, 300, 300, 300, 300,
            300, 900, 300, 300, 300, 300,
            300, 900, 900, 900, 900, 900,
            900, 900, 300, 300, 300, 300,
            300, 300, 900, 300, 300, 300,
            300, 300, 900, 900, 900, 900,
            900, 900, 900, 300, 300, 300,
            300, 300, 300, 900, 300, 300,
            300, 300, 300, 900, 900, 900,
            900, 900, 900, 900, 300, 300,
            300, 300, 300, 300};
    private SharedPreferences settingsValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sosscreenlight);

        settingsValues = getSharedPreferences("Settings", MODE_PRIVATE);

        init();
        setClickListeners();
        // runSOS is called only here, so the pattern plays once per creation. onPause and onResume
        // neither halt it nor restart it.
        runSOS();
    }

    public void init() {

        isRunning = false;
        isOn = true;
        position = 0;
        sosscreenlight = this.findViewById(R.id.activity_sosscreenlight);
        stopSOSScreenlight = this.findViewById(R.id.turn_off_sos_screenlight);
        stopSOSScreenlight.setText(getResources().getString(R.string.screenlight_stop_button));
    }

    private void setClickListeners() {

        stopSOSScreenlight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.turn_off_sos_screenlight:
                finish();
                break;
            default:break;
        }
    }

    // SOS screenlight
    private void runSOS() {
        // Both flags must be true before the thread starts: isRunning admits the first pass of the
        // loop, and isOn makes the first step black.
        isOn = isRunning = true;
        new Thread(new SosLoopRunnable()).start();
    }

    /**
     * Sleeping here keeps the UI thread free. Each step posts the colour, waits for the current
     * entry, then toggles. After the last entry the loop ends and position goes back to 0, so the
     * pattern plays once. An interrupt or onDestroy also ends the loop after the current step.
     */
    class SosLoopRunnable implements Runnable {

        @Override
        public void run() {
            while (isRunning) {
                updateColor();
                try {
                    Thread.sleep(sosarray[position]);
                } catch (InterruptedException e) {
                    // An interrupt still finishes the step: isOn and position are updated before
                    // the loop test sees the cleared flag.
                    isRunning = false;
                }
                isOn = !isOn;
                if (position < sosarray.length - 1) {
                    position++;
                } else {
                    isRunning = false;
                    position = 0;
                }
            }
        }
    }

    /**
     * A new instance is built for each step and run on the UI thread. It reads isOn at the moment
     * it runs, not at the moment it was posted.
     */
    class SosColorRunnable implements Runnable {

        @Override
        public void run() {
            if (isOn) {
                sosscreenlight.setBackgroundColor(Color.BLACK);
            } else {
                sosscreenlight.setBackgroundColor(Color.WHITE);
            }
        }
    }

    private void updateColor() {
        runOnUiThread(new SosColorRunnable());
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
        // Applied on every focus gain so the pattern fills the screen with the bars hidden.
        // Immersive sticky brings the bars back only briefly after a swipe.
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
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loop thread ends at its next check of the flag, which comes after the current sleep
        // of up to 900 ms.
        isRunning = false;
    }
}
