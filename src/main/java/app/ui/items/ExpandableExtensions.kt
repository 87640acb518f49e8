package app.ui.items

import adapter.Expandable
import adapter.ParentItem
import adapter.Selectable

fun Selectable.withExpandable(block: Expandable.() -> Any?) = (this as? Expandable)?.block()

/**
 * Null when not Expandable or when it has no parent.
 */
fun Selectable.withParent(block: (Selectable, ParentItem) -> Any?) = if (this is Expandable) {
    parent?.let { block(this, it) }
} else null

/**
 * Non-expandable items count as collapsed.
 */
fun Selectable.isItemExpanded() = (this as? Expandable)?.isExpanded ?: false
