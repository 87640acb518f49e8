package app.request

import com.mikepenz.materialdrawer.model.ProfileDrawerItem

/**
 * A kotlin-specific class for building profile drawer items.
 * Holds the [ProfileDrawerItem] it builds and provides
 * functions which are specific to the [ProfileDrawerItem]
 */
class ProfileBuilder(val item: ProfileDrawerItem = ProfileDrawerItem())
{
    /**
     * Sets the email address on the [ProfileDrawerItem].
     *
     * @param email The email address
     *
     * @see ProfileDrawerItem.withEmail
     */
    fun setEmail(email: String) { item.withEmail(email) }

    /**
     * Sets the icon on the [ProfileDrawerItem] from a drawable resource
     *
     * @param icon The drawable resource
     *
     * @see ProfileDrawerItem.withIcon
     */
    fun setIcon(icon: Int) { item.withIcon(icon) }

    /**
     * Sets the name on the [ProfileDrawerItem].
     * This is a shorthand for [ProfileDrawerItem.withName]
     *
     * @param name The name
     *
     * @see ProfileDrawerItem.withName
     */
    fun setName(name: CharSequence) { item.withName(name) }

    /**
     * Sets whether this item is enabled or not on the [ProfileDrawerItem].
     * This is a shorthand for [ProfileDrawerItem.withEnabled]
     *
     * @param enabled `true` if this item should be enabled, `false` if not
     *
     * @see ProfileDrawerItem.withEnabled
     */
    fun setEnabled(enabled: Boolean) { item.withEnabled(enabled) }
}
