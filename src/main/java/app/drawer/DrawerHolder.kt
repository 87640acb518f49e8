package app.drawer

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import app.drawer2.DrawerItem
import app.navdrawer.NavDrawer
import app.navdrawer.NavDrawerBuilder
import app.navdrawer.NavDrawerHeader

/**
 * Gathers drawer settings on one NavDrawerBuilder and picks how build() creates the drawer. It
 * also takes custom items through DrawerItemAdder.
 */
class DrawerHolder(
    val activity: Activity
) : DrawerItemAdder {

    private val listener = DrawerListener()

    /**
     * Internal so header() can wrap this same builder in a DrawerItemAdapter.
     */
    internal val builder = NavDrawerBuilder(activity)

    private var attached: Boolean = false
    private var container: ViewGroup? = null
    private var customView: NavDrawer? = null

    fun addHeader(header: NavDrawerHeader) {
        builder.addHeader(header)
    }

    fun setStickyFooter(stickyFooter: Boolean) {
        builder.setStickyFooter(stickyFooter)
    }

    fun setHasStableIds(stableIds: Boolean) {
        builder.setHasStableIds(stableIds)
    }

    fun setToolbar(toolbar: Toolbar) {
        builder.setToolbar(toolbar)
    }

    fun setTranslucentStatusBar(translucentStatusBar: Boolean) {
        builder.setTranslucentStatusBar(translucentStatusBar)
    }

    fun setSelection(selection: Int) {
        builder.setSelection(selection)
    }

    fun build(): NavDrawer {
        // The drawer listener is registered only when isOpened is true.
        if (listener.isOpened) {
            builder.setOnDrawerListener(listener)
        }
        // Precedence is attached, then container, then customView, then the default. The first
        // match wins, so a set container takes priority over customView.
        return if (attached) {
            builder.create()
        } else if (container != null) {
            val drawer = builder.create()
            // The created drawer's view is added to container before the drawer is returned.
            container!!.addView(drawer.viewByIdAccessor)
            drawer
        } else if (customView != null) {
            builder.create(customView!!)
        } else {
            builder.createDefault()
        }
    }

    override fun addItem(item: DrawerItem) {
        builder.addCustomItem(item)
    }

    /**
     * Forwards drawer events to optional handlers. An unset handler makes its callback a no-op.
     */
    class DrawerListener : NavDrawer.DrawerListener {

        private var slideHandler: ((drawerView: View?, slideOffset: Float) -> Unit)? = null

        private var closedHandler: ((drawerView: View?) -> Unit)? = null

        private var openedHandler: ((drawerView: View?) -> Unit)? = null

        var isOpened = false
            private set

        override fun onDrawerSlide(
            drawerView: View?,
            slideOffset: Float
        ) = slideHandler?.invoke(drawerView, slideOffset) ?: Unit

        override fun onDrawerClosed(
            drawerView: View?
        ) = closedHandler?.invoke(drawerView) ?: Unit

        override fun onDrawerOpened(
            drawerView: View?
        ) = openedHandler?.invoke(drawerView) ?: Unit
    }
}
