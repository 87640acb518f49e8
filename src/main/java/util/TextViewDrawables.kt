package util

import android.widget.TextView

/**
 * Sets the compound drawables of a text view from resource ids; 0 leaves a side empty.
 */
object TextViewDrawables {
    fun setDrawables(textView: TextView, left: Int, top: Int, right: Int, bottom: Int) {
        textView.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
    }
}
