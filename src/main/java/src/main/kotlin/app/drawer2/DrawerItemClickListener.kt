package app.drawer2

import android.view.View

/**
 * A fun interface, so a lambda receiving the item and its clicked view works.
 */
fun interface DrawerItemClickListener {
    fun onItemClick(drawerItem: DrawerItem, view: View)
}
