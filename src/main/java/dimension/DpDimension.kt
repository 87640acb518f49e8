/*
 * Converts a dp value to pixels once, then reuses that result.
 */
package dimension

import android.annotation.SuppressLint
import android.content.Context
import androidx.annotation.Dimension
import util.DpConverter

/**
 * Represents a dimension specified by a `dp` value.
 */
class DpDimension(
    @SuppressLint("SupportAnnotationUsage") @Dimension(unit = Dimension.DP) private val dpValue: Number
) : Dimension2() {

    /**
     * Set by the first toPixels call, so later calls ignore their context.
     */
    private var cachedPixels: Int? = null

    override fun toPixels(context: Context) =
        cachedPixels ?: DpConverter.dpToPixels(context, dpValue).also {
            cachedPixels = it
        }
}
