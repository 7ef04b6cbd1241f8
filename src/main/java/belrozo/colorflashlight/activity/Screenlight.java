/*
 * Turns the screen into a coloured light. Horizontal swipes step through the colours of a resource
 * array and save the choice; vertical swipes step the window brightness. A ShakeEventListener is
 * registered with the accelerometer and, when enabled, with the proximity sensor, and it reports
 * to SensorListener. A shake toggles the light off and on. A proximity callback starts a timer
 * that darkens the screen unless ProximityOFF cancels it first. onResume registers sensors
 * according to the Shake and Proximity settings, and onPause unregisters them. Darkening sets
 * window brightness 0 with a black background; relighting sets full brightness and restores the
 * saved colour.
 */
package belrozo.colorflashlight.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import belrozo.colorflashlight.R;
import belrozo.colorflashlight.subfile.ShakeEventListener;

import java.util.Calendar;

public class Screenlight extends AppCompatActivity implements View.OnClickListener {

    private String colors[];
    private float brightness;
    private Button turnOff;
    /**
     * Touch positions recorded on finger down and read on finger up to classify a swipe.
     */
    private float startx, finalx, starty, finaly;
    private SensorManager sensorManager;
    private Handler handlerProximity;
    /**
     * colorID indexes colors. shakepausa is the minimum time in ms between two shake toggles.
     */
    private int colorID, shakepausa;
    private Calendar calendar;
    /**
     * isOff is true while a shake has darkened the screen. firstStart turns the first ProximityOFF
     * after creation into a no-op. sensorProximityOnOff records whether the proximity sensor is
     * registered. stopProximityTimer tells a pending ProximityTimer to do nothing.
     */
    private Boolean isOff, firstStart, sensorProximityOnOff, stopProximityTimer;
    private RelativeLayout screenLight;
    WindowManager.LayoutParams layoutParams;
    private SharedPreferences settingsValues;
    private ShakeEventListener shakeEventListener;
    private SharedPreferences.Editor editor;
    /**
     * Delay in ms between ProximityON and the screen going dark.
     */
    private int sensordelay;
    private TextView upDownText, leftRightText;
    /**
     * newtime holds the time of the last shake toggle, or the creation time if there has been
     * none. different is the elapsed time that is checked against shakepausa.
     */
    private long newtime, different;
    ImageView handone;
    ImageView handtwo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screenlight);

        settingsValues = getSharedPreferences("Settings", MODE_PRIVATE);
        editor = settingsValues.edit();

        init();
        setClickListeners();
    }

    private void init() {

        isOff = firstStart = false;

        // Both settings are stored as strings and parsed here, with a default of 2000 ms. A stored
        // value that is not a whole number makes parseInt throw, and creation fails.
        shakepausa = Integer.parseInt(settingsValues.getString("ShakePausaValue", "2000"));
        sensordelay = Integer.parseInt(settingsValues.getString("DelayValue", "2000"));

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        screenLight = this.findViewById(R.id.activity_screenlight);
        turnOff = this.findViewById(R.id.turn_off);
        turnOff.setAlpha(0.5f);
        upDownText = this.findViewById(R.id.screenlight_up_down);
        leftRightText = this.findViewById(R.id.screenlight_left_right);

        shakeEventListener = new ShakeEventListener();
        shakeEventListener.setShakeSpeed(settingsValues.getInt("ShakeSpeed", 30));

        colors = getResources().getStringArray(R.array.colorArray);
        // Starting one past the last index means the first swipe in either direction shows the
        // last colour. With 5 colours colorID is 5: incColor fails its test and shows colors[4],
        // while decColor steps to 4 and also shows colors[4].
        colorID = colors.length;
        // Starting the clock here makes shakes within the first shakepausa ms after opening have
        // no effect.
        newtime = Calendar.getInstance().getTimeInMillis();

        handtwo = findViewById(R.id.handtwo);
        handone = findViewById(R.id.handone);

        // Load the animations for both hand image views from xml
        final Animation zoomin = AnimationUtils.loadAnimation(this, R.anim.zoominout);
        final Animation blink = AnimationUtils.loadAnimation(this, R.anim.blink);

        // Start the two animations
        handone.startAnimation(zoomin);
        handtwo.startAnimation(blink);
    }

    private void setClickListeners() {

        turnOff.setOnClickListener(this);
        shakeEventListener.setOnShakeListener(new SensorListener());
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.turn_off:
                finish();
                break;
        }
    }

    class SensorListener implements ShakeEventListener.OnShakeListener {

        @Override
        public void onShake() {
            if (settingsValues.getBoolean("Shake", true)) {
                different = Calendar.getInstance().getTimeInMillis() - newtime;
                // A shake counts only when more than shakepausa ms have passed since the last
                // toggle. With the default of 2000, a shake 1500 ms after a toggle is ignored and
                // one at 2500 ms flips the screen.
                if (!isOff && different > shakepausa) {
                    Toast.makeText(Screenlight.this, getString(R.string.shake),
                            Toast.LENGTH_SHORT).show();
                    // Darkening drops the proximity sensor: sensorOFF unregisters the listener
                    // from every sensor, and then only the accelerometer is registered again, so
                    // only a shake can relight the screen.
                    sensorOFF();
                    shakeSensorON();
                    turnOffScreen();
                    newtime = Calendar.getInstance().getTimeInMillis();
                    isOff = true;
                } else if (isOff && different > shakepausa) {
                    // Relighting adds the proximity sensor again. The accelerometer stays
                    // registered from the darkening branch.
                    proximitySensorON();
                    turnOnScreen();
                    newtime = Calendar.getInstance().getTimeInMillis();
                    isOff = false;
                }
            }
        }

        @Override
        public void ProximityON() {
            if (settingsValues.getBoolean("Proximity", true)) {
                // Clearing the flag lets the pending timer darken the screen after sensordelay ms
                // unless ProximityOFF comes first. Each call cancels the earlier timer and posts a
                // new one on a new Handler.
                stopProximityTimer = false;
                // When proximity is not registered, it is registered alone, because sensorOFF also
                // removes the accelerometer.
                if (!sensorProximityOnOff) {
                    sensorOFF();
                    proximitySensorON();
                }
                if (handlerProximity != null) {
                    handlerProximity.removeCallbacksAndMessages(null);
                }
                handlerProximity = new Handler();
                handlerProximity.postDelayed(new ProximityTimer(), sensordelay);
            }
        }

        /**
         * Runs sensordelay ms after ProximityON. It darkens the screen without setting isOff, so
         * the next accepted shake still takes the darkening branch.
         */
        class ProximityTimer implements Runnable {

            @Override
            public void run() {
                if (!stopProximityTimer) {
                    Toast.makeText(Screenlight.this, getString(R.string.proximity),
                            Toast.LENGTH_SHORT).show();
                    turnOffScreen();
                }
            }
        }

        @Override
        public void ProximityOFF() {
            // The first call after creation only sets firstStart. Each later call registers the
            // accelerometer again, relights with the saved colour and stops a pending
            // ProximityTimer from acting.
            if (firstStart) {
                shakeSensorON();
                turnOnScreen();
                stopProximityTimer = true;
            }
            firstStart = true;
        }
    }

    // Horizontal swipes change the screen color, vertical swipes the brightness
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startx = event.getX();
                starty = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                finalx = event.getX();
                finaly = event.getY();
                // The horizontal tests come first, so a diagonal swipe with both offsets over 100
                // px changes the colour. For example, a swipe from (100, 500) to (150, 700) moves
                // 50 px across and 200 px down, so only the brightness goes up.
                if (startx < finalx && finalx - startx > 100) {
                    incColor();
                } else if (startx > finalx && startx - finalx > 100) {
                    decColor();
                } else if (starty < finaly && finaly - starty > 100) {
                    incBrightness();
                } else if (starty > finaly && starty - finaly > 100) {
                    decBrightness();
                }

                findViewById(R.id.activity_screenlight).invalidate();
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Steps one colour forward, clamping at the last entry. It commits the parsed colour under
     * Color so that turnOnScreen can restore it; commit writes synchronously.
     */
    public void incColor() {
        if (colorID < colors.length - 1) {
            colorID++;
            screenLight.setBackgroundColor(Color.parseColor(colors[colorID]));
            editor.remove("Color");
            editor.putInt("Color", Color.parseColor(colors[colorID]));
            editor.commit();
        } else {
            screenLight.setBackgroundColor(Color.parseColor(colors[colors.length - 1]));
            editor.remove("Color");
            editor.putInt("Color", Color.parseColor(colors[colors.length - 1]));
            editor.commit();
        }
    }

    /**
     * Steps one colour backward, clamping at index 0, and saves the colour under Color the same
     * way.
     */
    public void decColor() {
        if (colorID > 0) {
            colorID--;
            screenLight.setBackgroundColor(Color.parseColor(colors[colorID]));
            editor.remove("Color");
            editor.putInt("Color", Color.parseColor(colors[colorID]));
            editor.commit();
        } else {
            screenLight.setBackgroundColor(Color.parseColor(colors[0]));
            editor.remove("Color");
            editor.putInt("Color", Color.parseColor(colors[0]));
            editor.commit();
        }
    }

    /**
     * Reads the system brightness setting and divides it by 100 into brightness. If the setting is
     * missing, brightness keeps its value and only the stack trace is printed.
     */
    public void getBrightness() {
        try {
            brightness = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
            brightness = brightness / 100;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Raises the window override by 0.1 and clamps it to 1: from 0.85 it goes to 0.95, then to 1.
     * brightness starts at 0 and is not changed by turnOnScreen or turnOffScreen, so each swipe
     * continues from the last swiped level.
     */
    private void incBrightness() {
        if (brightness < 0.90) {
            brightness += 0.1;
            layoutParams = getWindow().getAttributes();
            layoutParams.screenBrightness = brightness;
            getWindow().setAttributes(layoutParams);
        } else {
            brightness = 1;
            layoutParams = getWindow().getAttributes();
            layoutParams.screenBrightness = brightness;
            getWindow().setAttributes(layoutParams);
        }
    }

    /**
     * Lowers the window override by 0.1 and clamps it to 0. The window takes values from 0 to 1 as
     * an override of the system brightness.
     */
    private void decBrightness() {
        if (brightness > 0.10) {
            brightness -= 0.1;
            layoutParams = getWindow().getAttributes();
            layoutParams.screenBrightness = brightness;
            getWindow().setAttributes(layoutParams);
        } else {
            brightness = 0;
            layoutParams = getWindow().getAttributes();
            layoutParams.screenBrightness = brightness;
            getWindow().setAttributes(layoutParams);
        }
    }

    /**
     * Sets full window brightness without updating the brightness field, then paints the saved
     * colour.
     */
    public void turnOnScreen() {
        layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = 1;
        getWindow().setAttributes(layoutParams);
        // The default -1 is opaque white (Color.WHITE), used when no colour has been saved yet.
        screenLight.setBackgroundColor(settingsValues.getInt("Color", -1));
    }

    /**
     * Called by a shake, by ProximityTimer and by onStop. It sets window brightness to 0 and
     * paints the background black.
     */
    public void turnOffScreen() {
        layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = 0;
        getWindow().setAttributes(layoutParams);
        screenLight.setBackgroundColor(Color.BLACK);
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
        // Applied on every focus gain so the light fills the screen with the bars hidden.
        // Immersive sticky shows the bars only briefly after a swipe.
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

    /**
     * Calling unregisterListener with only the listener removes it from every sensor, both
     * accelerometer and proximity, so the flag is reset to match.
     */
    public void sensorOFF() {
        sensorManager.unregisterListener(shakeEventListener);
        sensorProximityOnOff = false;
    }

    /**
     * Registers the proximity sensor at the normal rate and records this in sensorProximityOnOff,
     * which ProximityON checks.
     */
    public void proximitySensorON() {
        sensorManager.registerListener(shakeEventListener,
                sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),
                SensorManager.SENSOR_DELAY_NORMAL);
        sensorProximityOnOff = true;
    }

    /**
     * Registers the accelerometer at the UI rate. It leaves sensorProximityOnOff unchanged,
     * because the proximity registration is not affected.
     */
    public void shakeSensorON() {
        sensorManager.registerListener(shakeEventListener,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onStop() {
        // Darkens the window before stopping, so the activity returns dark until a shake or
        // proximity callback relights it.
        turnOffScreen();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        sensorOFF();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With Shake off, sensorOFF also drops any proximity registration. The check that follows
        // registers proximity again if that setting is enabled.
        if (settingsValues.getBoolean("Shake", true)) {
            shakeSensorON();
        } else {
            sensorOFF();
        }
        if (settingsValues.getBoolean("Proximity", true)) {
            proximitySensorON();
        }
    }

    @Override
    protected void onPause() {
        // Sensors are unregistered while paused. A ProximityTimer that is already posted is not
        // cancelled here.
        sensorOFF();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
