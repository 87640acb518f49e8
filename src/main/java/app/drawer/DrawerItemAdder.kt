/*
 * Shared by DrawerHolder and FooterItemAdder, so setup blocks can add raw drawer items.
 */
package app.drawer

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem

interface DrawerItemAdder {

    /**
     * At WARNING level, calls still compile but raise a warning.
     */
    @Deprecated(
        message = "Only for use with custom drawer items.",
        level = DeprecationLevel.WARNING
    )
    fun addItem(item: IDrawerItem<*, *>)
}
