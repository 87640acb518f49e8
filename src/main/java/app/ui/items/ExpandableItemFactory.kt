package app.ui.items

import adapter.FastAdapter
import extensions.ItemFactory

class ExpandableItemFactory : ItemFactory<ExpandableItem> {

    override fun itemClass() = ExpandableItem::class.java as Class<ExpandableItem>

    /**
     * Each call builds a new item bound to the given adapter.
     */
    override fun create(fastAdapter: FastAdapter) = ExpandableItem(fastAdapter)
}
