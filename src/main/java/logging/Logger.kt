/*
 * Wraps android.util.Log for Kotlin and Java alike; @JvmOverloads gives Java callers warn and
 * error both with and without a throwable.
 */
package logging

import android.util.Log

/**
 * The app's log: every line goes to android.util.Log under the caller's tag.
 */
object Logger {
    @JvmStatic
    fun verbose(tag: String, message: String?) {
        // Log throws on a null message, so null becomes an empty line.
        Log.v(tag, message ?: "")
    }

    @JvmStatic
    fun debug(tag: String, message: String?) {
        Log.d(tag, message ?: "")
    }

    @JvmStatic
    fun info(tag: String, message: String?) {
        Log.i(tag, message ?: "")
    }

    @JvmStatic
    @JvmOverloads
    fun warn(tag: String, message: String?, throwable: Throwable? = null) {
        Log.w(tag, message ?: "", throwable)
    }

    @JvmStatic
    @JvmOverloads
    fun error(tag: String, message: String?, throwable: Throwable? = null) {
        Log.e(tag, message ?: "", throwable)
    }
}
