package telephony;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Reads the SIM state from the activity's TelephonyManager.
 */
public class SimStateProvider implements SimStateReader {
    private final TelephonyManager telephonyManager;

    public SimStateProvider(final Activity activity) {
        this.telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override
    public int getSimState() {
        return this.telephonyManager.getSimState();
    }
}
