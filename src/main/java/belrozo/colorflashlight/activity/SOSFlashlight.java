package belrozo.colorflashlight.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import belrozo.colorflashlight.R;

/**
 * Switches the camera torch through the SOS pattern of SOSScreenlight once: odd entries of sosarray
 * are lit and even ones dark, as the SOS screen shows them white and black. The camera is opened
 * only with CAMERA granted and a flash present, and leaving the screen turns the torch off and
 * releases it.
 */
@SuppressWarnings("deprecation")
public class SOSFlashlight extends AppCompatActivity implements View.OnClickListener {

    private Camera camera;
    private Handler mHandler = new Handler();
    private Runnable mRunnable = new StepTimer();
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sosscreenlight);

        Button turnOff = this.findViewById(R.id.turn_off_sos_screenlight);
        turnOff.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    /**
     * How many milliseconds the phase at this position lasts, or -1 once the pattern is over.
     */
    protected int phaseDuration(int position) {
        return position < SOSScreenlight.sosarray.length ? SOSScreenlight.sosarray[position] : -1;
    }

    class StepTimer implements Runnable {

        @Override
        public void run() {
            int duration = phaseDuration(position);
            setTorch(duration >= 0 && position % 2 == 1);
            if (duration >= 0) {
                position++;
                mHandler.postDelayed(mRunnable, duration);
            }
        }
    }

    private void setTorch(boolean on) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            camera = Camera.open();
            camera.startPreview();
        }
        position = 0;
        mHandler.post(mRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mRunnable);
        if (camera != null) {
            setTorch(false);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
