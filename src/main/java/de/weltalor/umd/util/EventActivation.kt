package de.weltalor.umd.util

/**
 * How an emergency event was started: by the user or by the sensor. The code is what the
 * EventActivationID column stores.
 */
enum class EventActivation(val code: Int) {
    MANUAL(0),
    AUTOMATIC(1);

    companion object {
        /**
         * A code no activation has, or null, gives null.
         */
        @JvmStatic
        fun fromCode(code: Int?): EventActivation? = values().firstOrNull { it.code == code }
    }
}
