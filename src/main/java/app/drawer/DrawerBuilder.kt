package app.drawer

import android.app.Activity
import android.view.View
import app.drawer2.DrawerItemInfo
import app.navdrawer.NavDrawerHeader
import app.navdrawer.NavDrawerHeaderBuilder

/**
 * Wraps a NavDrawerHeaderBuilder bound to the activity. The setters pass straight through, and
 * build() yields the header.
 */
class DrawerBuilder(activity: Activity) {
    private val builder = NavDrawerHeaderBuilder().withActivity(activity)
    private val listener = ItemToggleListener()

    /**
     * Each call wraps the handler in a new ItemClickListener before passing it to the builder.
     */
    fun setOnItemClick(handler: (view: View?, info: DrawerItemInfo?, selected: Boolean) -> Boolean) {
        builder.setItemClickListener(ItemClickListener(handler))
    }

    fun addProfile(profile: DrawerItemInfo) = builder.addProfile(profile)

    fun setSelection(selection: Int) {
        builder.setSelection(selection)
    }

    fun setCloseOnClick(status: Boolean) {
        builder.setCloseOnClick(status)
    }

    fun setMultiSelect(status: Boolean) {
        builder.setMultiSelect(status)
    }

    fun build(): NavDrawerHeader {
        // The toggle listener is registered only while isEnabled is true; otherwise the header is
        // built without one.
        if (listener.isEnabled) {
            builder.setItemToggleListener(listener)
        }
        return builder.build()
    }

    /**
     * Adapts a Kotlin lambda to NavDrawerHeader.OnItemClickListener and returns the handler's
     * Boolean unchanged.
     */
    class ItemClickListener(private val handler: (view: View?, info: DrawerItemInfo?, current: Boolean) -> Boolean) :
        NavDrawerHeader.OnItemClickListener {
        override fun onItemClick(
            view: View?,
            profile: DrawerItemInfo?,
            currentSelection: Boolean
        ): Boolean = handler(view, profile, currentSelection)
    }

    /**
     * Both callbacks return false while their handler is null.
     */
    class ItemToggleListener : NavDrawerHeader.OnItemToggleListener {

        private var onCheckedHandler: ((View?, DrawerItemInfo?, isChecked: Boolean) -> Boolean)? = null

        private var onClickHandler: ((View?, DrawerItemInfo?, isChecked: Boolean) -> Boolean)? = null

        var isEnabled = false
            private set

        override fun onItemCheck(
            view: View?,
            profile: DrawerItemInfo?,
            isChecked: Boolean
        ): Boolean = onClickHandler?.invoke(view, profile, isChecked) ?: false

        override fun onItemSelect(
            view: View?,
            profile: DrawerItemInfo?,
            isChecked: Boolean
        ): Boolean = onCheckedHandler?.invoke(view, profile, isChecked) ?: false

    }
}
