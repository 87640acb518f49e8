package app.drawer2

import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.drawer.base.Enableable
import app.drawer.base.Selectable

/**
 * A drawer entry that can be selected, enabled and turned into its own view.
 */
interface DrawerItem : Selectable, Enableable {
    /**
     * @return the layout for this item
     */
    val layoutId: Int
    override val id: Long
    override val isEnabled: Boolean
    override var isSelected: Boolean
    override fun isSelectable(): Boolean
    /**
     * Both arguments are nullable, so implementations must handle either being absent.
     */
    fun createView(ctx: Context?, parent: ViewGroup?): View
}
