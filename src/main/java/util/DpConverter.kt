package util

import android.content.Context

/**
 * Converts dp values to pixels with the display's density.
 */
object DpConverter {
    fun dpToPixels(context: Context, dp: Number): Int = Math.round(dp.toFloat() * context.resources.displayMetrics.density)
}
