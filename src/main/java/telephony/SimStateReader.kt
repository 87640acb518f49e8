package telephony

/**
 * Reads the state of the phone's SIM card, as a TelephonyManager.SIM_STATE_* code.
 */
interface SimStateReader {
    val simState: Int
}
