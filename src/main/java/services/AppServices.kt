package services

import android.content.Context
import app.backend.BackendApi
import app.backend.NetworkCoreService
import app.phone.PhoneService
import app.phone.PhoneServiceImpl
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

    private lateinit var backendApi: BackendApi

    private lateinit var info: AppInfo

    fun init(context: Context) {
        appStore = DefaultAppStore(context)
        phoneService = PhoneServiceImpl()
        backendApi = NetworkCoreService(context)
        info = AppInfo(context)
    }

    /** The backend's nine calls. */
    fun network(): BackendApi = backendApi

    /** The app and device facts the backend requests carry. */
    fun appInfo(): AppInfo = info
}
