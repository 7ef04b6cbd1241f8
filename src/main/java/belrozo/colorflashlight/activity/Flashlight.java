/*
 * Main torch screen: it turns the camera LED on and off through a toggle, and shows battery level
 * and temperature taken from battery broadcasts. onCreate builds the views and asks for camera
 * permission. Once permission is granted, PermissionListener attaches the toggle's listener,
 * checks the hardware again, handles the widget extra and registers the battery receiver. Taps,
 * shakes, proximity events and the widget extra all change the toggle's checked state, and
 * CheckedChangeListener then lights or darkens the torch. onResume reloads settings and registers
 * sensors, while onPause, onStop and back release the camera after a delay.
 */
package belrozo.colorflashlight.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import belrozo.colorflashlight.R;
import belrozo.colorflashlight.belrozo.SplashScreenActivity;
import belrozo.colorflashlight.subfile.Alertdialog;
import belrozo.colorflashlight.subfile.Battery;
import belrozo.colorflashlight.subfile.BatteryImage;
import belrozo.colorflashlight.subfile.ShakeEventListener;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

/**
 * The deprecation warnings come from the android.hardware.Camera API, which drives the torch here.
 */
@SuppressWarnings("deprecation")
public class Flashlight extends AppCompatActivity implements View.OnClickListener, Observer, SurfaceHolder.Callback {

	/**
	 * The checked state stands for the torch state; its change listener is attached only after
	 * camera permission is granted, so earlier changes do not reach the camera.
	 */
	ToggleButton toggleButton;
	private TextView batteryTemperatureText;
	private TextView batteryLevelText;
	private BatteryImage batteryLevelImage;

	private Battery battery;

	private Camera camera;
	/**
	 * hasFlash is filled by checkSensorsAndFlashlight in onCreate, before the toggle listener can
	 * unbox it; isOff is only a scratch copy of the toggle state inside onShake.
	 */
	private Boolean isOff, hasFlash, sensorProximityOnOff, firstStart;

	private ShakeEventListener shakeEventListener;
	private SensorManager sensorManager;
	private Camera.Parameters parameters;
	private SharedPreferences settingsValues;
	private Alertdialog alertdialog;
	private SharedPreferences.Editor editor;
	protected String backButtonId = "";
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	/**
	 * Milliseconds that posted camera and toggle actions wait before running.
	 */
	private int delay = 500;
	private int sensordelay;

	Button flashlight_settings_button, flashlight_screen_button, flashlight_sos_button, flashlight_strob_button, screenlight_sos_button, screenlight_strob_button, screenlight_police_button, screenlight_color_button, cameraview;
	Button flashlight;
	LinearLayout flashlist;
	/**
	 * True means the flash list is hidden, so the next tap on the flashlight button opens it.
	 */
	boolean flashlightlistshow = true;
	LinearLayout screenlist;
	private Boolean admobstart = true;

	@Override
	public void onClick(View button) {

		// The flashlight and screen buttons each open or close an option list, hiding the other
		// list and the torch toggle while one is open; the remaining buttons start other screens,
		// most of them followed by an interstitial.
		switch (button.getId()) {
			case R.id.flashlight:
				// Opening the flash list always closes the screen list, so at most one list is
				// visible.
				screenlist.setVisibility(View.GONE);
				if (flashlightlistshow) {
					toggleButton.setVisibility(View.INVISIBLE);
					flashlist.setVisibility(View.VISIBLE);
					flashlightlistshow = false;

				} else {
					flashlist.setVisibility(View.GONE);
					flashlightlistshow = true;
					toggleButton.setVisibility(View.VISIBLE);

				}
				break;
			case R.id.flashlight_sos_button:
				toggleButton.setVisibility(View.VISIBLE);
				flashlightlistshow = true;
				startActivity(new Intent(this, SOSFlashlight.class));
				SplashScreenActivity.showAdmobInterstitial();
				break;
			case R.id.flashlight_strob_button:
				toggleButton.setVisibility(View.VISIBLE);
				flashlightlistshow = true;
				startActivity(new Intent(this, StrobFlashlight.class));
				SplashScreenActivity.showAdmobInterstitial();
				break;
			case R.id.screenlight_strob_button:
				startActivity(new Intent(this, StrobScreenlight.class));
				SplashScreenActivity.showAdmobInterstitial();
				break;
			case R.id.screenlight_sos_button:
				startActivity(new Intent(this, SOSScreenlight.class));
				SplashScreenActivity.showAdmobInterstitial();
				break;
			case R.id.screenlight_police_button:
				startActivity(new Intent(this, PoliceScreenlight.class));
				break;
			case R.id.screenlight_color_button:
				startActivity(new Intent(this, Screenlight.class));
				SplashScreenActivity.showAdmobInterstitial();
				break;
			case R.id.flashlight_screen_button:
				flashlist.setVisibility(View.GONE);
				flashlightlistshow = true;

				// Same open and close pattern as the flash list, driven by screenlistshow.
				if (screenlistshow) {
					toggleButton.setVisibility(View.INVISIBLE);
					screenlist.setVisibility(View.VISIBLE);
					screenlistshow = false;

				} else {
					toggleButton.setVisibility(View.VISIBLE);
					screenlist.setVisibility(View.GONE);
					screenlistshow = true;

				}
				break;
			case R.id.cameraview:
				startActivity(new Intent(this, CameraView.class));
				SplashScreenActivity.showAdmobInterstitial();
				break;
			case R.id.flashlight_settings_button:
				startActivity(new Intent(this, SettingsActivity.class));
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fullscreen flags are set before setContentView so the layout is built without the
		// status bar.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_flashlight);

		// alertdialog must exist before the hardware check, which reports missing features through
		// it.
		alertdialog = new Alertdialog(this);
		// This check runs again from permissionAllowed once camera permission is granted.
		checkSensorsAndFlashlight();

		// init comes before the permission request because, when permission is already held, the
		// granted path runs at once and uses toggleButton and the battery receiver.
		init();

		// With permission already granted, PermissionListener.permissionAllowed runs synchronously
		// inside this call; otherwise the answer arrives in onRequestPermissionsResult under code
		// 122.
		checkPermission(Manifest.permission.CAMERA, 122, getString(R.string.permission_camera_rationale), getString(R.string.permission_camera_save_settings), new PermissionListener());
	}

	public void widgetFlashlight() {
		// The extra defaults to false, so a normal launch leaves the torch off; when it is true,
		// the delayed check of the toggle lights the torch through CheckedChangeListener.
		Boolean isFlashOn = getIntent().getBooleanExtra("isFlashOn", false);
		if (isFlashOn) {
			new Handler().postDelayed(new ToggleOnRunnable(), delay);
		}
	}

	/**
	 * Also stores hasFlash for the toggle listener. The message gets one line per missing feature,
	 * in the order flash, proximity, accelerometer; for example, a phone lacking only proximity
	 * and accelerometer gets two lines, each ending in a newline.
	 */
	public void checkSensorsAndFlashlight() {
		hasFlash = getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH);

		Boolean isProximity = getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_SENSOR_PROXIMITY);

		Boolean isShakeAvailable = getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_SENSOR_ACCELEROMETER);

		if (!isShakeAvailable || !isProximity || !hasFlash) {
			String error = "";

			if (!hasFlash) {
				error = error + getString(R.string.no_LED_flash) + "\n";
			}

			if (!isProximity) {
				error = error + getString(R.string.no_proximity) + "\n";
			}

			if (!isShakeAvailable) {
				error = error + getString(R.string.no_accelerometer) + "\n";
			}

			alertdialog.showAlertdialog(error);
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Runs when battery notifies its observers. The temperature is kept in tenths of a degree,
		// so 315 is split into 31 and 5 and shown as "31,5°C".
		batteryLevelText.setText(String.valueOf(battery.getBatteryLevel()) + "%");
		batteryTemperatureText.setText(String.valueOf(battery
				.getBatteryTemperature() / 10)
				+ ","
				+ String.valueOf(battery.getBatteryTemperature() % 10)
				+ "°C");
		batteryLevelImage.setImageResource(battery.getBatteryLevelImageId());
	}

	private void init() {

		// Starts at zero level and temperature until the first battery broadcast arrives.
		this.battery = new Battery(0, 0);
		this.battery.addObserver(this);
		this.settingsValues = getSharedPreferences("Settings", Context.MODE_PRIVATE);
		this.editor = settingsValues.edit();
		// The screen is kept awake unless the KeepScreenOn setting has been turned off.
		if (settingsValues.getBoolean("KeepScreenOn", true)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		this.isOff = false;
		this.sensorProximityOnOff = true;
		this.firstStart = false;
		this.delay = 500;
		// Both values are stored as strings and parsed here, with 2000 ms as the default; a stored
		// text that is not a number makes parseInt throw.
		shakepausa = Integer.parseInt(settingsValues.getString("ShakePausaValue", "2000"));
		sensordelay = Integer.parseInt(settingsValues.getString("DelayValue", "2000"));

		this.sensorManager = (SensorManager)this.getSystemService(Context.SENSOR_SERVICE);

		this.surfaceView = findViewById(R.id.surfaceView);
		// The holder of this surface becomes the camera's preview display in turnOnFlashLight.
		this.surfaceHolder = surfaceView.getHolder();
		this.surfaceHolder.addCallback(this);

		this.batteryTemperatureText = findViewById(R.id.flashlight_battery_temperature);
		this.batteryLevelText = findViewById(R.id.flashlight_battery_level);
		this.batteryLevelImage = findViewById(R.id.flashlight_battery_level_image);
		this.toggleButton = findViewById(R.id.turn_on_off_flashlight_button);
		this.flashlight_screen_button = findViewById(R.id.flashlight_screen_button);
		this.flashlight_screen_button.setOnClickListener(this);
		this.flashlight_settings_button = findViewById(R.id.flashlight_settings_button);
		this.flashlight_settings_button.setOnClickListener(this);
		// The same visibility rules are applied again in onResume, so changes made on the settings
		// screen show up on return.
		if (settingsValues.getBoolean("BatteryTemperature", true)) {
			this.batteryTemperatureText.setVisibility(View.VISIBLE);
		} else {
			this.batteryTemperatureText.setVisibility(View.INVISIBLE);
		}

		if (settingsValues.getBoolean("BatteryLevel", true)) {
			this.batteryLevelText.setVisibility(View.VISIBLE);
			this.batteryLevelImage.setVisibility(View.VISIBLE);
		} else {
			this.batteryLevelText.setVisibility(View.INVISIBLE);
			this.batteryLevelImage.setVisibility(View.INVISIBLE);
		}

		flashlight = findViewById(R.id.flashlight);
		flashlight.setOnClickListener(this);
		flashlist = findViewById(R.id.flashlist);
		flashlight_sos_button = findViewById(R.id.flashlight_sos_button);
		flashlight_sos_button.setOnClickListener(this);
		flashlight_strob_button = findViewById(R.id.flashlight_strob_button);
		flashlight_strob_button.setOnClickListener(this);

		screenlist = findViewById(R.id.screenlist);
		screenlight_strob_button = findViewById(R.id.screenlight_strob_button);
		screenlight_strob_button.setOnClickListener(this);
		screenlight_sos_button = findViewById(R.id.screenlight_sos_button);
		screenlight_sos_button.setOnClickListener(this);
		screenlight_police_button = findViewById(R.id.screenlight_police_button);
		screenlight_police_button.setOnClickListener(this);
		screenlight_color_button = findViewById(R.id.screenlight_color_button);
		screenlight_color_button.setOnClickListener(this);
		cameraview = findViewById(R.id.cameraview);
		cameraview.setOnClickListener(this);
	}

	/**
	 * Request state saved by checkPermission and read later by the result callbacks and dialog
	 * listeners, so only one request can be tracked at a time.
	 */
	private String permission;
	private int permissionCode;
	private String message;
	private String message2;
	IPermissionInterface instance;

	public interface IPermissionInterface {
		void permissionAllowed();
		void permissionDenied();
	}

	/**
	 * Hook called before permissionAllowed; empty here.
	 */
	protected void onRequestedPermission(String permission, int permissionCode) {
	}

	/**
	 * Hook called before permissionDenied; empty here.
	 */
	protected void onDeniedPermission(String permission, int permissionCode) {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result is read, because checkPermission asks for a single permission.
		if (grantResults.length > 0) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (requestCode == permissionCode) {
					this.onRequestedPermission(permission, permissionCode);
					if (this.instance != null) {
						this.instance.permissionAllowed();
					}
				}
			} else if (grantResults[0] == PackageManager.PERMISSION_DENIED &&
					requestCode == permissionCode) {
				// This returns false after the user has chosen not to be asked again, which leaves
				// the settings screen as the only way to grant the permission.
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
					alertDialog.setTitle(this.getString(R.string.permission_denied));
					alertDialog.setMessage(this.message);

					alertDialog.setPositiveButton(this.getString(R.string.yes), new RationaleRetryListener());
					alertDialog.setNegativeButton(this.getString(R.string.no), new RationaleDenyListener());
					alertDialog.show();
				} else {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
					alertDialog.setTitle(this.getString(R.string.permission_denied));
					alertDialog.setMessage(this.message2);

					alertDialog.setPositiveButton(this.getString(R.string.goToSettings), new GoToSettingsListener());
					alertDialog.setNegativeButton(this.getString(R.string.cancel), new CancelDenyListener());
					alertDialog.show();
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == this.permissionCode) {
			if (ContextCompat.checkSelfPermission(this, this.permission) == PackageManager.PERMISSION_GRANTED) {
				this.onRequestedPermission(this.permission, this.permissionCode);
				if (this.instance != null) {
					this.instance.permissionAllowed();
				}
			}
		}

	}

	/**
	 * Only a camera currently in torch mode is switched to off; the camera itself stays open until
	 * destroyCamera. getFlashMode returns null on devices without flash modes, and the resulting
	 * exception is absorbed by the catch.
	 */
	public void turnOffFlashLight() {
		try {
			if (camera != null) {
				parameters = camera.getParameters();

				if (parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					camera.setParameters(parameters);
				}
			}
		} catch (Exception ex) {
			// do nothing
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The callback is removed first, then the preview is stopped and the camera released.
		surfaceView.getHolder().removeCallback(Flashlight.this);
		if (camera != null) {
			camera.stopPreview();
			camera.release();
		}
	}

	/**
	 * unregisterListener with only the listener detaches it from every sensor, shake and proximity
	 * alike.
	 */
	public void sensorOFF() {
		sensorManager.unregisterListener(shakeEventListener);
		this.sensorProximityOnOff = false;
	}

	public void proximitySensorON() {
		// The same listener object serves both sensors: proximity at the normal rate, and the
		// accelerometer at the faster UI rate.
		sensorManager.registerListener(shakeEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);
		this.sensorProximityOnOff = true;
	}

	public void shakeSensorON() {
		sensorManager.registerListener(shakeEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
	}

	private class BatteryReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extras fall back to 0; the values are handed to battery, whose observer is
			// this activity.
			battery.setBatteryLevel(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0));
			battery.setBatteryTemperature(intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0));
		}
	}

	/**
	 * The first call opens the default camera, attaches the surface as the preview display and
	 * starts the preview; later calls reuse the open camera and only set torch mode.
	 */
	public void turnOnFlashLight() {
		try {
			if (deviceHasFlashlight()) {
				if (camera == null) {
					camera = Camera.open();
					try {
						camera.setPreviewDisplay(surfaceHolder);
					} catch (IOException e) {
						e.printStackTrace();
						Log.i("FlashlightActivity", e.toString());
						Log.i("FlashlightActivity", e.getMessage());
					}

					camera.startPreview();
				}

				parameters = camera.getParameters();
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				camera.setParameters(parameters);
			}
		} catch (Exception ex) {
			// The torch stays dark, for instance while another app holds the camera, so the
			// toggle goes back to off.
			toggleButton.setChecked(false);
		}
	}

	/**
	 * Clearing the field makes the next turnOnFlashLight open the camera again.
	 */
	public void destroyCamera() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		destroyCameraDelay();
	}

	/**
	 * Posted on the main thread's handler; it can be posted from onPause, onStop and back in a
	 * row, and repeated runs find camera already null and do nothing.
	 */
	private void destroyCameraDelay() {
		new Handler().postDelayed(new DestroyCameraRunnable(), delay);
	}

	/**
	 * Queries the package manager on each call instead of reading hasFlash.
	 */
	public Boolean deviceHasFlashlight() {
		return getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH);
	}

	/**
	 * Saves the request state for the later callbacks; empty messages fall back to the camera
	 * texts. When the permission is already held, the hook and permissionAllowed run before this
	 * method returns.
	 */
	public void checkPermission(String permission, int permissionCode, String message, String message2, IPermissionInterface instance) {
		this.instance = instance;
		this.permission = permission;
		this.permissionCode = permissionCode;
		this.message = message;
		this.message2 = message2;
		if (message.equals(""))
			this.message = this.getString(R.string.permission_camera_rationale);
		if (message2.equals(""))
			this.message2 = this.getString(R.string.permission_camera_save_settings);
		if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{permission}, permissionCode);
		} else {
			onRequestedPermission(permission, permissionCode);
			if (instance != null)
				instance.permissionAllowed();
		}
	}

	/**
	 * Called only from permissionAllowed, so the torch cannot be driven before the camera may be
	 * used.
	 */
	private void setClickListeners() {
		toggleButton.setOnCheckedChangeListener(new CheckedChangeListener());
	}

	/**
	 * The order matters: the toggle listener is attached before widgetFlashlight posts its toggle
	 * change, so that change reaches the camera.
	 */
	class PermissionListener implements IPermissionInterface {

		@Override
		public void permissionAllowed() {
			setClickListeners();
			checkSensorsAndFlashlight();
			widgetFlashlight();
			registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		}

		@Override
		public void permissionDenied() {
			// Reached from either deny button in the permission dialogs, and it closes the screen.
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// The torch is turned off at once, while the camera release waits for the delay.
		super.onBackPressed();
		turnOffFlashLight();
		destroyCameraDelay();
	}

	/**
	 * Time of the last accepted shake, used to space out shakes.
	 */
	private long mLastClickTime = 0;
	private long mLastClickTime2 = 0;
	private int shakepausa;

	/**
	 * One listener is shared by every ShakeEventListener that onResume creates.
	 */
	ShakeEventListener.OnShakeListener listener = new ShakeListener();

	/**
	 * True until the first onResume and again after each onPause; proximity events are ignored
	 * while it is set.
	 */
	public boolean isInPause = true;

	class ShakeListener implements ShakeEventListener.OnShakeListener {
		@Override
		public void onShake() {
			// With shakepausa at 2000, a shake accepted at 10000 ms of elapsed time makes one at
			// 11500 return here (1500 < 2000), while one at 12100 is accepted.
			if (SystemClock.elapsedRealtime() - mLastClickTime < shakepausa) {
				return;
			}
			// The timestamp is updated before the Shake setting is checked, so a shake still
			// starts a new pause window while the setting is off.
			mLastClickTime = SystemClock.elapsedRealtime();

			if (!settingsValues.getBoolean("Shake", true)) {
				return;
			}

			// isOff is read from the toggle, which a tap or the proximity sensor may have switched.
			// setChecked fires CheckedChangeListener, which switches the torch.
			isOff = toggleButton.isChecked();
			// Flips the toggle: on becomes off and off becomes on.
			if (isOff) {
				isOff = false;
				toggleButton.setChecked(false);
			} else {
				isOff = true;
				toggleButton.setChecked(true);
			}
		}

		@Override
		public void ProximityON() {
			// ProximityON checks the toggle, and ProximityOFF below unchecks it, both only while
			// resumed and with the Proximity setting on.
			if (!isInPause) {

				if (settingsValues.getBoolean("Proximity", true)) {
					toggleButton.setChecked(true);
				}
			}
		}

		@Override
		public void ProximityOFF() {
			if (!isInPause) {
				if (settingsValues.getBoolean("Proximity", true)) {
					toggleButton.setChecked(false);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isInPause = false;

		registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (settingsValues.getBoolean("BatteryLevel", true)) {
			this.batteryLevelText.setVisibility(View.VISIBLE);
			this.batteryLevelImage.setVisibility(View.VISIBLE);
		} else {
			this.batteryLevelImage.setVisibility(View.INVISIBLE);
			this.batteryLevelText.setVisibility(View.INVISIBLE);
		}

		if (settingsValues.getBoolean("BatteryTemperature", true)) {
			this.batteryTemperatureText.setVisibility(View.VISIBLE);
		} else {
			this.batteryTemperatureText.setVisibility(View.INVISIBLE);
		}
		// If the torch was on, the camera is dropped and turned on again after the delay. Since
		// onPause posted its release with the same delay earlier, any pending release runs before
		// this reopen.
		if (toggleButton.isChecked()) {
			destroyCamera();
			new Handler().postDelayed(new TurnOnFlashRunnable(), delay);
		}

		// A fresh listener is built on each resume with the stored shake speed (default 30);
		// onPause detaches the previous one through sensorOFF.
		shakeEventListener = new ShakeEventListener();
		shakeEventListener.setShakeSpeed(settingsValues.getInt("ShakeSpeed", 30));
		shakeEventListener.setOnShakeListener(listener);
		if (settingsValues.getBoolean("Shake", true)) {
			shakeSensorON();
		} else {
			sensorOFF();
		}
		if (settingsValues.getBoolean("Proximity", true)) {
			proximitySensorON();
		}

		shakepausa = Integer.parseInt(settingsValues.getString("ShakePausaValue", "2000"));

	}

	@Override
	protected void onPause() {
		super.onPause();
		isInPause = true;
		destroyCameraDelay();
		// Pairs with the registerReceiver call in onResume.
		unregisterReceiver(mBatInfoReceiver);
		sensorOFF();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private BroadcastReceiver mBatInfoReceiver = new BatteryReceiver();
	boolean screenlistshow = true;
	private boolean custom = true;

	/**
	 * Negative button of the settings dialog; it runs the deny hook and then permissionDenied,
	 * which finishes the activity.
	 */
	class CancelDenyListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			onDeniedPermission(permission, permissionCode);
			if (instance != null)
				instance.permissionDenied();
		}
	}

	/**
	 * Opens this app's details page in system settings; the return lands in onActivityResult with
	 * permissionCode.
	 */
	class GoToSettingsListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			startActivityForResult((new Intent()).setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
					.setData(Uri.fromParts("package", getPackageName(), null)), permissionCode);
		}
	}

	/**
	 * Negative button of the rationale dialog, with the same outcome as CancelDenyListener.
	 */
	class RationaleDenyListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			onDeniedPermission(permission, permissionCode);
			if (instance != null)
				instance.permissionDenied();
		}
	}

	/**
	 * Asks again; the answer comes back through onRequestPermissionsResult.
	 */
	class RationaleRetryListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			ActivityCompat.requestPermissions(Flashlight.this, new String[]{permission}, permissionCode);
		}
	}

	/**
	 * Posted by widgetFlashlight; checking the toggle lights the torch through the listener.
	 */
	class ToggleOnRunnable implements Runnable {
		@Override
		public void run() {
			toggleButton.setChecked(true);
		}
	}

	/**
	 * Posted by onResume; it calls turnOnFlashLight directly, without going through the toggle
	 * listener.
	 */
	class TurnOnFlashRunnable implements Runnable {
		@Override
		public void run() {
			turnOnFlashLight();
		}
	}

	/**
	 * Posted by destroyCameraDelay.
	 */
	class DestroyCameraRunnable implements Runnable {
		@Override
		public void run() {
			destroyCamera();
		}
	}

	/**
	 * Turning on checks for a flash inside turnOnFlashLight, while turning off uses the hasFlash
	 * value stored by checkSensorsAndFlashlight.
	 */
	class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				turnOnFlashLight();
			} else {
				if (hasFlash) {
					turnOffFlashLight();
				}
			}
		}
	}


}
