package listener

import android.view.View

/**
 * Receives a tap on a list row with the row's position.
 */
interface ItemClickListener {
    fun onItemClick(view: View, position: Int)
}
