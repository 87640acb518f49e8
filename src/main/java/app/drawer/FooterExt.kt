package app.drawer

/**
 * Items added in setup go to the sticky footer through the holder's shared builder.
 */
fun DrawerHolder.footer(setup: DrawerItemAdder.() -> Unit) {
    val adder = FooterItemAdder(this.builder)
    adder.setup()
}
