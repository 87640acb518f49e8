package app.drawer

import app.drawer2.DrawerItem

interface DrawerItemAdder {

    @Deprecated(
        message = "Only for use with custom drawer items.",
        level = DeprecationLevel.WARNING
    )
    /**
     * Adds one custom item. Each implementation decides which builder list receives it.
     */
    fun addItem(item: DrawerItem)
}
