/*
 * Holds one DrawerBuilder that setup code configures through pass-through setters, and turns it
 * into a Drawer in build(). Three private fields choose among four build paths, checked in a fixed
 * order. Every setter and item call must come before build(), because the builder and listener
 * state are read only there. Items added through addItem go to the main list, while footer() sends
 * them to the sticky footer through the same builder.
 */
package app.drawer

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import com.mikepenz.materialdrawer.AccountHeader
import com.mikepenz.materialdrawer.Drawer
import com.mikepenz.materialdrawer.DrawerBuilder
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem

/**
 * Gathers drawer settings on one DrawerBuilder and picks how build() creates the drawer. It
 * also takes custom items through DrawerItemAdder.
 */
class DrawerHolder(
    val activity: Activity
) : DrawerItemAdder {

    private val listener = DrawerListener()

    /**
     * Internal so footer() can wrap this same builder in a FooterItemAdder.
     */
    internal val builder = DrawerBuilder(activity)

    /**
     * Build path selectors: attached wins over container, container wins over customView, and
     * build() falls back to builder.build() when none applies.
     */
    private var attached: Boolean = false
    private var container: ViewGroup? = null
    private var customView: Drawer? = null

    fun addHeader(header: AccountHeader) {
        builder.withAccountHeader(header)
    }

    fun setStickyFooter(stickyFooter: Boolean) {
        builder.withStickyFooterShadow(stickyFooter)
    }

    fun setHasStableIds(stableIds: Boolean) {
        builder.withHasStableIds(stableIds)
    }

    fun setToolbar(toolbar: Toolbar) {
        builder.withToolbar(toolbar)
    }

    fun setTranslucentStatusBar(translucentStatusBar: Boolean) {
        builder.withTranslucentStatusBar(translucentStatusBar)
    }

    fun setWidthDp(widthDp: Int) {
        builder.withDrawerWidthDp(widthDp)
    }

    fun build(): Drawer {
        // The drawer listener is registered only when isEnabled is true.
        if (listener.isEnabled) {
            // Registration happens at build time, so the check sees whatever isEnabled holds at
            // that moment.
            builder.withOnDrawerListener(listener)
        }
        // With attached set, the drawer comes from buildView() and is returned with nothing else
        // done to it.
        return if (attached) {
            builder.buildView()
        } else if (container != null) {
            // The built drawer's slider view is added into the given ViewGroup, and the drawer is
            // then returned.
            val drawer = builder.buildView()
            container!!.addView(drawer.slider)
            drawer
        } else if (customView != null) {
            // Appends this builder's configuration to the existing Drawer held in customView.
            builder.append(customView!!)
        } else {
            // Default path, used when attached is false and both container and customView are
            // null.
            builder.build()
        }
    }

    override fun addItem(item: IDrawerItem<*, *>) {
        builder.addDrawerItems(item)
    }

    /**
     * Forwards drawer events to optional handlers. When a handler is null, its callback returns
     * Unit and does nothing.
     */
    class DrawerListener : Drawer.OnDrawerListener {

        private var slideHandler: ((drawerView: View?, slideOffset: Float) -> Unit)? = null

        private var closedHandler: ((drawerView: View?) -> Unit)? = null

        private var openedHandler: ((drawerView: View?) -> Unit)? = null

        var isEnabled = false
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
