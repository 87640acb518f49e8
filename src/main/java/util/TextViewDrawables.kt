package util

import android.widget.TextView

/**
 * Sets the compound drawables of a text view by resource id; 0 leaves that side empty.
 */
object TextViewDrawables {
    @JvmStatic
    fun setDrawables(textView: TextView, left: Int, top: Int, right: Int, bottom: Int) {
        textView.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
    }
}
