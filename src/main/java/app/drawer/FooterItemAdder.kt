package app.drawer

import com.mikepenz.materialdrawer.DrawerBuilder
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem

/**
 * Sends items to the builder's sticky footer items. DrawerHolder.addItem sends them to the drawer
 * items instead.
 */
class FooterItemAdder(private val builder: DrawerBuilder) : DrawerItemAdder {
    override fun addItem(item: IDrawerItem<*, *>) {
        builder.addStickyDrawerItems(item)
    }
}
