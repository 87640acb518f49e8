package services

import android.content.Context
import app.backend.BackendApi
import app.bluetooth.BluetoothScanService
import app.bluetooth.BluetoothScanServiceImpl
import app.backend.NetworkCoreService
import app.phone.PhoneService
import app.phone.PhoneServiceImpl
import app.phone.PhoneInfo
import app.platform.Platform
import permissions.DefaultPermissionChecker
import permissions.PermissionChecker
import app.storage.AppStore
import app.storage.DefaultAppStore

/**
 * The app's service hub. UMDApplication fills it once at start through init; every part of the app
 * reaches the shared services through it.
 */
object AppServices {
    lateinit var appStore: AppStore
        private set

    lateinit var phoneService: PhoneService
        private set

    lateinit var bluetoothScanService: BluetoothScanService
        private set

    private lateinit var backendApi: BackendApi

    private lateinit var info: AppInfo

    private lateinit var permissions: PermissionChecker

    private lateinit var userSettings: Settings

    fun init(context: Context) {
        appStore = DefaultAppStore(context)
        phoneService = PhoneServiceImpl()
        bluetoothScanService = BluetoothScanServiceImpl()
        backendApi = NetworkCoreService(context)
        info = AppInfo(context)
        permissions = DefaultPermissionChecker()
        userSettings = Settings(context)
    }

    /** The backend's nine calls. */
    fun network(): BackendApi = backendApi

    /** The app and device facts the backend requests carry. */
    fun appInfo(): AppInfo = info

    /** The app's runtime permissions: checks and requests. */
    fun permissionService(): PermissionChecker = permissions

    /** The user's settings and the accepted terms. */
    fun settings(): Settings = userSettings

    /** The phone's own data, such as its number. */
    fun telephony(): PhoneInfo = Platform.getPhoneInfo()

    /** Closes the database; Room opens it again on its next use. */
    fun release() = appStore.database.close()
}
