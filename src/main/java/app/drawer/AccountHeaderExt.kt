/*
 * Runs setup on a fresh AccountHeaderHolder, builds the header, then registers it on this drawer's
 * builder.
 */
package app.drawer

import com.mikepenz.materialdrawer.AccountHeader

fun DrawerHolder.accountHeader(setup: AccountHeaderHolder.() -> Unit): AccountHeader {
    val builder = AccountHeaderHolder(activity)
    builder.apply {
        setup()
    }
    val header = builder.build()
    addHeader(header)
    return header
}
