package services

import android.content.Context
import app.storage.AppStore
import app.storage.DefaultAppStore

/**
 * The app's service hub. UMDApplication fills it once at start through init; every part of the app
 * reaches the shared services through it.
 */
object AppServices {
    lateinit var appStore: AppStore
        private set

    fun init(context: Context) {
        appStore = DefaultAppStore(context)
    }
}
