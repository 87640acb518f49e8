package telephony;

import android.telephony.SignalStrength;

/**
 * What NetworkInfoImpl reads from the phone's telephony service.
 */
public interface TelephonyInfo {

	/**
	 * @return the current signal strength, or null when it is not known
	 */
	public SignalStrength getSignalStrengthInfo();

}
