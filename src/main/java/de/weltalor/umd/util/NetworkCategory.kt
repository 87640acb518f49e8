package de.weltalor.umd.util

import android.content.Context
import app.platform.Platform

/**
 * The kind of network the phone was connected through, as the NetworkType column stores it. The
 * categories are the phone's network classes.
 */
enum class NetworkCategory(val code: Int) {
    UNKNOWN(0),
    WIFI(1),
    MOBILE_2G(2),
    MOBILE_3G(3),
    MOBILE_4G(4),
    MOBILE_5G(5);

    companion object {
        /**
         * A code no category has, or null, gives UNKNOWN.
         */
        @JvmStatic
        fun fromCode(code: Int?): NetworkCategory = values().firstOrNull { it.code == code } ?: UNKNOWN

        /**
         * The category of the network the phone is connected through now.
         */
        @JvmStatic
        fun fromContext(context: Context): NetworkCategory = valueOf(Platform.getPhoneInfo().getNetworkClass(context).name)
    }
}
