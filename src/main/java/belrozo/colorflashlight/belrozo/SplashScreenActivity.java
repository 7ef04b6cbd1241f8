package belrozo.colorflashlight.belrozo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import adstandin.InterstitialAd;
import belrozo.colorflashlight.R;
import belrozo.colorflashlight.activity.Flashlight;

/**
 * Launcher: shows the splash, loads one interstitial and after SPLASH_DELAY ms opens the main
 * screen and closes itself.
 */
public class SplashScreenActivity extends AppCompatActivity {

    public static final int SPLASH_DELAY = 1000;

    private static InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.load();

        new Handler().postDelayed(new OpenMainScreenRunnable(), SPLASH_DELAY);
    }

    /**
     * Shows the loaded interstitial; does nothing when none is loaded.
     */
    public static void showAdmobInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    class OpenMainScreenRunnable implements Runnable {

        @Override
        public void run() {
            startActivity(new Intent(SplashScreenActivity.this, Flashlight.class));
            finish();
        }
    }
}
