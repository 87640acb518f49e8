package ui.items

import app.drawer.DrawerItemAdder
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem

/**
 * Sets up a [PrimaryDrawerItem] using [setup] and adds it to the drawer.
 */
fun DrawerItemAdder.buildAndAppend(
    builderItem: PrimaryDrawerItem,
    nameRes: Int,
    descriptionRes: Int?,
    setup: PrimaryDrawerItem.() -> Unit
): PrimaryDrawerItem {
    with(builderItem) {
        withName(nameRes)
        descriptionRes?.let { withDescription(it) }
        // setup runs last, so it can override the name or description set above.
        setup()
    }
    return builderItem.also { addItem(it) }
}
