package de.weltalor.umd.statehandler

private fun bit(index: Int): Long = 1L shl index

/**
 * An event of the environment state machine. An event that stands for a state sets its bit in the
 * overall state and clears the bits of the states it replaces; a message event (mask 0) only
 * reaches the listeners.
 */
enum class EnvironmentStateEvent(val mask: Long, val clearMask: Long = 0L) {
    AIRPLANE_MODE_ENABLED(bit(0), bit(1)),
    AIRPLANE_MODE_DISABLED(bit(1), bit(0)),
    APP_UPDATE_IS_REQUIRED(bit(2), bit(3)),
    APP_UPDATE_IS_NOT_REQUIRED(bit(3), bit(2)),
    BLUETOOTH_ENABLED(bit(4), bit(5)),
    BLUETOOTH_DISABLED(bit(5), bit(4)),
    CURRENT_USER_IS_ACTIVE(bit(6), bit(7)),
    CURRENT_USER_IS_INACTIVE(bit(7), bit(6)),
    NATIONAL_POSITION(bit(8), bit(9)),
    INTERNATIONAL_POSITION(bit(9), bit(8)),
    PERMISSIONS_GRANTED(bit(10), bit(11)),
    PERMISSIONS_NOT_GRANTED(bit(11), bit(10)),
    PHONE_NUMBER_VALIDATED(bit(12), bit(13)),
    PHONE_NUMBER_NOT_VALIDATED(bit(13), bit(12)),
    SENSOR_CONNECTED(bit(14), bit(15) or bit(16)),
    SENSOR_DISCONNECTED(bit(15), bit(14) or bit(16)),
    SENSOR_CONNECTION_ESTABLISHING(bit(16)),
    SENSOR_CONNECTION_NOT_ESTABLISHING(0L, bit(16)),
    SENSOR_REGISTRATION_INITIATED(bit(17), bit(18)),
    SENSOR_REGISTRATION_NOT_INITIATED(bit(18), bit(17)),
    SENSOR_SCANNING_ACTIVE(bit(19), bit(20)),
    SENSOR_SCANNING_INACTIVE(bit(20), bit(19)),
    SIM_VALID(bit(21), bit(22)),
    SIM_INVALID(bit(22), bit(21)),
    TELEPHONE_NETWORK_AVAILABLE(bit(23), bit(24)),
    TELEPHONE_NETWORK_NOT_AVAILABLE(bit(24), bit(23)),
    SENSOR_FIRMWARE_UPDATE_STARTED(bit(25), bit(26)),
    SENSOR_FIRMWARE_UPDATE_FINISHED(bit(26), bit(25)),
    SENSOR_SUCCESSFULLY_REGISTERED_IN_APP(bit(27)),

    ACCOUNT_DATA_CHANGED_MESSAGE(0L),
    ACCOUNT_STATE_CHANGED_MESSAGE(0L),
    USER_CHANGED(0L),
    DELAY_SENSOR_SCANNING(0L),
    START_SENSOR_SCANNING(0L),
    STOP_SENSOR_SCANNING(0L),
    LOCATION_ADDRESS_UPDATE(0L),
    SENSOR_ADD_TO_COMPAT_LIST(0L),
    SENSOR_CONNECTION_ACK(0L),
    SENSOR_PUBLISH_ACK(0L),
    SENSOR_MESSAGE(0L),
    SENSOR_FIRMWARE_UPDATE_PACKAGE(0L),
    SENSOR_FIRMWARE_UPDATE_STATUS(0L),
    WATCHDOG_TRIGGER(0L);

    /** The overall state after this event. */
    fun applyTo(state: Long): Long = (state and clearMask.inv()) or mask

    companion object {
        /** The events a screen shows: every state event and the account messages. */
        @JvmField
        val ALL_UI_ENVIRONMENT_STATES: Array<EnvironmentStateEvent> =
            (values().filter { it.mask != 0L } + listOf(ACCOUNT_DATA_CHANGED_MESSAGE, ACCOUNT_STATE_CHANGED_MESSAGE, USER_CHANGED)).toTypedArray()

        /** True when the state holds the state event; a message event is never set. */
        @JvmStatic
        fun isSet(state: Long, event: EnvironmentStateEvent): Boolean = event.mask != 0L && (state and event.mask) == event.mask
    }
}
