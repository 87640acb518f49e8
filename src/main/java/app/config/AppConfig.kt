package app.config

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build

/**
 * App and device facts: the app version from the package manager, the device and OS from Build.
 * init must run before any other member is read.
 */
object AppConfig {

    private lateinit var packageInfo: PackageInfo

    fun init(context: Context) {
        packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
    }

    /**
     * The app's version name, e.g. "1.0".
     */
    fun appVersion(): String = packageInfo.versionName!!

    /**
     * The device manufacturer.
     */
    fun smartphoneManufacturer(): String = Build.MANUFACTURER

    /**
     * The Android release, e.g. "15".
     */
    fun platform(): String = Build.VERSION.RELEASE

    /**
     * The device model.
     */
    fun smartphoneModel(): String = Build.MODEL

    /**
     * The API level.
     */
    fun apiLevel(): Int = Build.VERSION.SDK_INT

    /**
     * The app's version code.
     */
    @Suppress("DEPRECATION")
    fun appVersionCode(): Int = packageInfo.versionCode
}
