package belrozo.colorflashlight.activity;

/**
 * The SOS flash with every phase STROB_DELAY ms long and no end: the torch blinks at a steady rate
 * until the screen is left.
 */
public class StrobFlashlight extends SOSFlashlight {

    @Override
    protected int phaseDuration(int position) {
        return StrobScreenlight.STROB_DELAY;
    }
}
