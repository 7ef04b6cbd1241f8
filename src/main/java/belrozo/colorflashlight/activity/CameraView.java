/*
 * Shows a live camera preview over the whole screen. The activity registers for its SurfaceView's
 * callbacks. Once the surface exists and CAMERA is granted, surfaceCreated opens the camera and
 * previews onto that surface, and onPause stops and releases it.
 */
package belrozo.colorflashlight.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.IOException;

/**
 * The live camera preview over the whole screen. The camera is opened once the preview surface
 * exists and CAMERA is granted, and is released when the screen is left.
 */
@SuppressWarnings("deprecation")
public class CameraView extends AppCompatActivity implements SurfaceHolder.Callback {

    /**
     * Null until surfaceCreated opens it and null again after onPause, so it is set only while the
     * camera is held.
     */
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView surfaceView = new SurfaceView(this);
        setContentView(surfaceView);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            camera = Camera.open();
            try {
                // The preview target is set before startPreview so that frames go to this surface.
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                Log.i("CameraView", e.toString());
            }
            camera.startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // Cleared so that a later onPause skips the release.
            camera = null;
        }
    }
}
