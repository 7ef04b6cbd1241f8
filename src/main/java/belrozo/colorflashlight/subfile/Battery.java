package belrozo.colorflashlight.subfile;

import belrozo.colorflashlight.R;

import java.util.Observable;

/**
 * Battery level in percent and temperature in tenths of a degree Celsius. Each setter notifies the
 * observers, so the main screen redraws on every battery broadcast.
 */
public class Battery extends Observable {

    private int batteryLevel;
    private int batteryTemperature;

    public Battery(int batteryLevel, int batteryTemperature) {
        this.batteryLevel = batteryLevel;
        this.batteryTemperature = batteryTemperature;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
        setChanged();
        notifyObservers();
    }

    public int getBatteryTemperature() {
        return batteryTemperature;
    }

    public void setBatteryTemperature(int batteryTemperature) {
        this.batteryTemperature = batteryTemperature;
        setChanged();
        notifyObservers();
    }

    /**
     * Up to 15% is low, up to 50% half, up to 80% high and above that full.
     */
    public int getBatteryLevelImageId() {
        if (batteryLevel <= 15) {
            return R.drawable.battery_low;
        } else if (batteryLevel <= 50) {
            return R.drawable.battery_half;
        } else if (batteryLevel <= 80) {
            return R.drawable.battery_high;
        }
        return R.drawable.battery_full;
    }
}
