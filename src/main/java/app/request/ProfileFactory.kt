package app.request

import com.mikepenz.materialdrawer.model.ProfileDrawerItem
import app.drawer.AccountHeaderHolder

/**
 * Creates a new profile in a human-friendly way.
 * The resulting profile will automatically be added to this [AccountHeaderHolder]!
 *
 * @param name The name of the profile
 * @param email The email of the profile. Defaults to `null`
 * @param configurator A configurator function to eventually do specific configurations in the inner [ProfileBuilder]
 *
 * @return The newly created [ProfileDrawerItem]. Remember that it was already added to the builder!
 */
fun AccountHeaderHolder.createProfile(
    name: String = "",
    email: String? = null,
    configurator: ProfileBuilder.() -> Unit = {}): ProfileDrawerItem = (ProfileBuilder()
    .apply {
        // The name is always set, even when empty; the email is set only when it is not null.
        setName(name)
        email?.let(this::setEmail)
        // Runs last, so the configurator can override the name and email set above.
        apply(configurator)
    }
    .item)
    .also(this::addProfile)
