package de.weltalor.umd.util

/**
 * The kind of an emergency event: a crash or manual emergency, a breakdown, or the function test.
 * The code is what the EventContextID column stores.
 */
enum class EventType(val code: Int) {
    EMERGENCY(0),
    BREAKDOWN(1),
    TEST(2);

    companion object {
        /**
         * A code no type has, or null, gives null.
         */
        @JvmStatic
        fun fromCode(code: Int?): EventType? = values().firstOrNull { it.code == code }
    }
}
