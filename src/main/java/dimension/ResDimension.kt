package dimension

import android.content.Context
import androidx.annotation.DimenRes

/**
 * Represents a dimension specified by a resource.
 */
class ResDimension(@DimenRes private val resId: Int) : Dimension2() {

    /**
     * Looked up on every call, so each context's resources decide the value.
     */
    override fun toPixels(context: Context) = context.resources.getDimensionPixelSize(resId)
}
