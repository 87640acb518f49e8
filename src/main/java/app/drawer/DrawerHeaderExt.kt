package app.drawer

/**
 * Items added in setup go to the header through the holder's shared builder.
 */
fun DrawerHolder.header(setup: DrawerItemAdder.() -> Unit) {
    val adapter = DrawerItemAdapter(this.builder)
    adapter.setup()
}
