package devicecache

import android.content.Context
import scanning.CountryLocationListener

/**
 * Caches the device services bound to the application context: the location listener of the
 * country detection, which is null until the first refresh.
 */
class DeviceCacheManager private constructor() {
    private var locationListener: CountryLocationListener? = null

    /** One listener per application context: a second one would hand each fix to the country detection twice. */
    fun refresh(context: Context) {
        if (locationListener?.context !== context.applicationContext) {
            locationListener = CountryLocationListener(context.applicationContext)
        }
    }

    fun getLocationListener(): CountryLocationListener? = locationListener

    companion object {
        private val instance = DeviceCacheManager()

        @JvmStatic
        fun getInstance(): DeviceCacheManager = instance
    }
}
