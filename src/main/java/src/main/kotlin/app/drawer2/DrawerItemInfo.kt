package app.drawer2

import app.drawer.base.Identifiable
import app.drawer.holder.ImageHolder
import app.drawer.holder.ItemName

/**
 * Display data for a drawer entry: an icon, a name and a description.
 */
interface DrawerItemInfo : Identifiable {
    val icon: ImageHolder
    val name: ItemName
    val description: ItemName
    fun isSelectable(): Boolean
}
