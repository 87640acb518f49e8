package app.request

import builder.ItemBuilder
import drawer.ProfileDrawerItem
import holder.ImageHolder
import holder.ItemName

/**
 * A kotlin-specific class for building profile drawer items.
 * Extends the [ItemBuilder] class and provides
 * additional functions which are specific to the [ProfileDrawerItem]
 */
class RequestBuilder() : ItemBuilder(ProfileDrawerItem())
{
    /**
     * Sets the email address on the [ProfileDrawerItem].
     *
     * @param email The email address
     *
     * @see ProfileDrawerItem.setEmail
     */
    fun setEmail(email: String) { (item as ProfileDrawerItem)
        .setEmail(ItemName(email)) }

    /**
     * Sets the limit on the [ProfileDrawerItem], wrapped in an [ImageHolder]
     *
     * @param limit The limit
     *
     * @see ProfileDrawerItem.setLimit
     */
    fun setLimit(limit: Int) { (item as ProfileDrawerItem).setLimit(ImageHolder(limit)) }

    /**
     * Sets the name on the [ProfileDrawerItem].
     * This is a shorthand for [ProfileDrawerItem.setName], which wraps the text in an [ItemName]
     *
     * @param name The name
     *
     * @see ProfileDrawerItem.setName
     */
    fun setName(name: CharSequence) { (item as ProfileDrawerItem).setName(ItemName(name)) }

    /**
     * Sets whether this item is enabled or not on the [ProfileDrawerItem].
     * This is a shorthand for [ProfileDrawerItem.setEnabled]
     *
     * @param enabled `true` if this item should be enabled, `false` if not
     *
     * @see ProfileDrawerItem.setEnabled
     */
    fun setEnabled(enabled: Boolean) { (item as ProfileDrawerItem).setEnabled(enabled) }
}
