package app.ui.items

import com.mikepenz.fastadapter.IExpandable
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.ISubItem

fun IItem<*, *>.withExpandable(block: IExpandable<*, *>.() -> Any?) = (this as? IExpandable<*, *>)?.block()

/**
 * Null when not a sub item or when it has no parent.
 */
fun IItem<*, *>.withParent(block: (IItem<*, *>, IItem<*, *>) -> Any?) = if (this is ISubItem<*, *>) {
    parent?.let { block(this, it) }
} else null

/**
 * Non-expandable items count as collapsed.
 */
fun IItem<*, *>.isItemExpanded() = (this as? IExpandable<*, *>)?.isExpanded ?: false
