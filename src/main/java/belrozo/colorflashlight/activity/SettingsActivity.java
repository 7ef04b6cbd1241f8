package belrozo.colorflashlight.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import belrozo.colorflashlight.R;

/**
 * Writes the keys that Flashlight and Screenlight read from the "Settings" preferences.
 */
@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceManager().setSharedPreferencesName("Settings");
        addPreferencesFromResource(R.xml.settings);
    }
}
