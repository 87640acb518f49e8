package app.drawer

import app.drawer2.DrawerItem
import app.navdrawer.NavDrawerBuilder

/**
 * Sends items to the builder's header items. DrawerHolder.addItem sends them to custom items
 * instead.
 */
class DrawerItemAdapter(private val builder: NavDrawerBuilder) : DrawerItemAdder {
    override fun addItem(item: DrawerItem) {
        builder.addHeaderItem(item)
    }
}
