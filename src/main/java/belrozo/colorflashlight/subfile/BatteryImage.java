package belrozo.colorflashlight.subfile;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The battery level image on the main screen; Flashlight sets its picture from
 * Battery.getBatteryLevelImageId().
 */
public class BatteryImage extends ImageView {

    public BatteryImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
