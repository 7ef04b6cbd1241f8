/*
 * Blinks the whole screen between white and black every STROB_DELAY ms while the screen is in
 * front. onResume posts BlinkTimer, which flips isOn, repaints the layout's root and posts itself
 * again; onPause removes it, which ends the loop.
 */
package belrozo.colorflashlight.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import belrozo.colorflashlight.R;

/**
 * Flashes the whole screen black and white, one phase every STROB_DELAY ms, between onResume and
 * onPause. It uses the SOS screen's layout.
 */
public class StrobScreenlight extends AppCompatActivity implements View.OnClickListener {

    /**
     * Package-private so that StrobFlashlight and the tests use the same 100 ms phase.
     */
    static final int STROB_DELAY = 100;

    private Handler mHandler = new Handler();
    private Runnable mRunnable = new BlinkTimer();
    /**
     * Starts false, so the first run paints white; the value is kept across pause and resume.
     */
    private boolean isOn;
    private RelativeLayout strobscreenlight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sosscreenlight);

        strobscreenlight = this.findViewById(R.id.activity_sosscreenlight);
        Button turnOff = this.findViewById(R.id.turn_off_sos_screenlight);
        turnOff.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    class BlinkTimer implements Runnable {

        @Override
        public void run() {
            isOn = !isOn;
            strobscreenlight.setBackgroundColor(isOn ? Color.WHITE : Color.BLACK);
            mHandler.postDelayed(mRunnable, STROB_DELAY);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted without delay, so the first colour shows at once.
        mHandler.post(mRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mRunnable);
    }
}
