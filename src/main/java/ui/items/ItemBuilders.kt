package ui.items

import app.drawer.DrawerItemAdder
import builders.DrawerItemBuilder
import ui.drawer.BindableDrawerItem

/**
 * Builds a [BindableDrawerItem], sets it up using [setup] and adds it to the drawer.
 */
fun DrawerItemAdder.buildAndAppend(
    builderItem: DrawerItemBuilder,
    nameRes: Int,
    descriptionRes: Int?,
    setup: DrawerItemBuilder.() -> Unit
): BindableDrawerItem {
    with(builderItem) {
        setName(nameRes)
        descriptionRes?.let { setDescription(it) }
        // setup runs last, so it can override the name or description set above.
        setup()
    }
    return builderItem.build().also { addItem(it) }
}
