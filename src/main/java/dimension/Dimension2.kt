package dimension

import android.annotation.SuppressLint
import android.content.Context
import androidx.annotation.DimenRes
import androidx.annotation.Dimension
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

/**
 * Represents a dimension, which can either be a dimension resource or set via the `dp` unit, and can be resolved to
 * pixels depending on the application [Context].
 */
sealed class Dimension2 {

    /**
     * Gets the pixel value for the given [context].
     */
    abstract fun toPixels(context: Context): Int

    companion object {
        /**
         * Shared instances: each caches its first pixel result, so these keep the value resolved
         * for whichever context is used first.
         */
        @JvmField
        val defaultSize = fromDp(24f)
        @JvmField
        val hairline = fromDp(1f)

        @JvmStatic
        @SuppressLint("SupportAnnotationUsage")
        fun fromDp(@Dimension(unit = Dimension.DP) dp: Number): Dimension2 = DpDimension(dp)

        @JvmStatic
        fun fromRes(@DimenRes res: Int): Dimension2 = ResDimension(res)
    }
}
