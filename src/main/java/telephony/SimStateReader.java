package telephony;

/**
 * Reads the state of the SIM card, one of TelephonyManager's SIM_STATE_ values.
 */
public interface SimStateReader {

    int getSimState();
}
