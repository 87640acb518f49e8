package de.weltalor.umd.util

/**
 * The kind of an emergency event: a crash or manual emergency, a breakdown, or the function test.
 */
enum class EventType {
    EMERGENCY,
    BREAKDOWN,
    TEST
}
