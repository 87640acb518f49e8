/*
 * Picks, by the running SDK level, one implementation for each platform service and hands out
 * those same instances through getters. As a Kotlin object, its fields are set when it is first
 * accessed, in declaration order. Each create function therefore runs once per process, and every
 * caller shares one instance per service. Push and prefs providers have no version choice.
 */
package app.platform

import android.os.Build
import app.bluetooth.BluetoothScanApi21
import app.bluetooth.BluetoothOsServiceLegacy
import app.bluetooth.BluetoothOsServiceApi27
import app.bluetooth.BluetoothOsService
import app.notification.LegacyNotifier
import app.notification.Notifier
import app.phone.PhoneInfo
import app.phone.PhoneOsApi18
import app.phone.PhoneOsServiceApi26
import app.phone.PhoneOsApi28
import app.prefs.PrefsProvider
import app.prefs.SharedPrefsProvider
import app.push.firebase.FirebasePushService
import app.push.firebase.PushReferenceProvider
import notifications.SystemNotificationFactory
import permission.check.PermissionChecker
import permission.check.PermissionCheckerLegacy
import permission.check.PermissionCheckerApi23

object Platform {

    private val permissionChecker: PermissionChecker = createPermissionChecker()

    private val bluetoothService: BluetoothOsService = createBluetoothService()

    private val notifier: Notifier = createNotifier()

    private val prefsProvider: PrefsProvider = createPrefsProvider()

    private val phoneInfo: PhoneInfo = createPhoneInfo()

    private val pushReferenceProvider: PushReferenceProvider = createPushReferenceProvider()

    @Suppress("DEPRECATION")
    private fun createBluetoothService(): BluetoothOsService = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 -> BluetoothOsServiceApi27()
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> BluetoothScanApi21()
        else -> BluetoothOsServiceLegacy()
    }

    private fun createNotifier(): Notifier = when {
        // SDK 26 and above get SystemNotificationFactory; older releases get LegacyNotifier.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> SystemNotificationFactory()
        else -> LegacyNotifier()
    }

    private fun createPermissionChecker(): PermissionChecker = when {
        // SDK 23 and above get PermissionCheckerApi23; below that, PermissionCheckerLegacy.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> PermissionCheckerApi23()
        else -> PermissionCheckerLegacy()
    }

    private fun createPhoneInfo(): PhoneInfo = when {
        // SDK 28 and up get PhoneOsApi28 and SDK 26 to 27 get PhoneOsServiceApi26. Every lower
        // level gets PhoneOsApi18.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> PhoneOsApi28()
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> PhoneOsServiceApi26()
        else -> PhoneOsApi18()
    }

    private fun createPushReferenceProvider(): PushReferenceProvider = FirebasePushService()

    private fun createPrefsProvider(): PrefsProvider = SharedPrefsProvider()

    /**
     * These getters return the instances created at initialization and never create new ones.
     */
    fun getBluetoothService(): BluetoothOsService = bluetoothService

    fun getNotifier(): Notifier = notifier

    fun getPermissionChecker(): PermissionChecker = permissionChecker

    fun getPhoneInfo(): PhoneInfo = phoneInfo

    fun getPushReferenceProvider(): PushReferenceProvider = pushReferenceProvider

    fun getPrefsProvider(): PrefsProvider = prefsProvider
}
