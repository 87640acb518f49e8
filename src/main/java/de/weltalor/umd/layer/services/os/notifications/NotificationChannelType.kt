package de.weltalor.umd.layer.services.os.notifications

/**
 * The notification channels, by the id each is created under (API 26 and up).
 */
enum class NotificationChannelType(val id: String)
{
    DEFAULT("UMD-Default"),

    SYSTEM_STATE_FOREGROUND("UMD-SystemState-Foreground"),

    SYSTEM_STATE_BACKGROUND("UMD-SystemState-Background")
}
