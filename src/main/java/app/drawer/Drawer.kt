package app.drawer

import app.navdrawer.NavDrawerHeader

/**
 * Builds a header from the setup block, adds it to this holder, and returns it so the caller keeps
 * a reference.
 */
fun DrawerHolder.drawer(setup: DrawerBuilder.() -> Unit): NavDrawerHeader {
    val builder = DrawerBuilder(activity)
    builder.apply {
        setup()
    }
    val drawer = builder.build()
    addHeader(drawer)
    return drawer
}
