package de.weltalor.umd.layer.model.phone

/**
 * The kind of network the phone is connected through: Wi-Fi, a mobile generation, or unknown.
 */
enum class PhoneNetworkClass
{
    UNKNOWN,

    WIFI,

    MOBILE_2G,

    MOBILE_3G,

    MOBILE_4G,

    MOBILE_5G
}
