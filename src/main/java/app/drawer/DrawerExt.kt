/*
 * Applies setup to a new DrawerHolder for this activity and returns its built drawer.
 */
package app.drawer

import android.app.Activity
import com.mikepenz.materialdrawer.Drawer

fun Activity.drawer(setup: DrawerHolder.() -> Unit): Drawer {
    val holder = DrawerHolder(this)
    holder.apply {
        setup()
    }
    return holder.build()
}
