package dimension

import android.content.Context
import de.weltalor.umd.layer.app.UMDApplication

/**
 * Hands out the application context for code that has none of its own.
 */
object AppContextHolder {
    fun get(): Context = UMDApplication.appContext.get()!!
}
