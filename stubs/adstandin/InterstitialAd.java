/*
 * Stand-in for the ad service, not the real one: it uses no network and shows no real ad. load()
 * makes one interstitial ready at once; show() shows a ready one as a plain toast and uses it up.
 */
package adstandin;

import android.content.Context;
import android.widget.Toast;

public class InterstitialAd {

    public static final String TEXT = "Interstitial ad (stand-in)";

    private final Context context;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void load() {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            Toast.makeText(context, TEXT, Toast.LENGTH_SHORT).show();
        }
    }
}
