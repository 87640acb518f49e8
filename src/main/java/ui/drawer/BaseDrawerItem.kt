package ui.drawer

import android.content.Context
import com.mikepenz.materialdrawer.R
import ui.drawer.style.ColorHolder2
import ui.drawer.style.ColorResolver
import ui.drawer.style.ImageHolder
import ui.drawer.style.ItemName

/**
 * a abstract base drawerItem which can be used to create a custom one
 */
abstract class BaseDrawerItem: AbstractDrawerItem() {
    /** the icon which will be used for this item */
    private var icon: ImageHolder? = null
    /** the selected icon which will be used for this item */
    private var selectedIcon: ImageHolder? = null
    /** the name which will be used for this item */
    private var name: ItemName? = null
    /** a boolean which describes if we want to have this item selected */
    private var selected = false
    /**
     * Private with no setter, so it always stays 1 and getLevel always returns 1.
     */
    private var level = 1

    /* The color used for the icon when the item is enabled. */
    private var primaryIconStyle: ColorHolder2? = null
    /* The color used for the selected text. */
    private var selectedTextStyle: ColorHolder2? = null
    /* The color used for the icon when the item is disabled. */
    private var hintIconStyle: ColorHolder2? = null

    /**
     * sets the icon for the drawerItem
     *
     * @param icon
     */
    open fun setIcon(icon: ImageHolder?) {
        this.icon = icon
    }

    /**
     * sets the selectedIcon for the drawerItem
     *
     * @param selectedIcon
     */
    fun setSelectedIcon(selectedIcon: ImageHolder?) {
        this.selectedIcon = selectedIcon
    }

    /**
     * set the text for the drawerItem
     *
     * @param name
     */
    open fun setName(name: ItemName?) {
        this.name = name
    }

    /**
     * defines if we want to have this item selected or not
     *
     * @param selected
     */
    fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    /** Has no effect; the given style is not stored. */
    fun setHintIconStyle(hintIconStyle: ColorHolder2) {
    }



    fun getSelectedIcon(): ImageHolder? {
        return selectedIcon
    }

    /** Return name. */
    open fun getName(): ItemName? {
        return name
    }

    /** Return icon. */
    open fun getIcon(): ImageHolder? {
        return icon
    }

    /**
     * Read-only view of the flag written by setSelected.
     */
    val isSelected: Boolean
        get() = selected

    /** Has no effect; the given style is not stored. */
    fun setPrimaryIconStyle(primaryIconStyle: ColorHolder2) {
    }

    /** Has no effect; the given style is not stored. */
    fun setSelectedTextStyle(selectedTextStyle: ColorHolder2) {
    }

    /**
     * Always null, because the setter stores nothing and nothing else assigns the field.
     */
    fun getHintIconStyle(): ColorHolder2? {
        return hintIconStyle
    }

    /**
     * Always null, because setPrimaryIconStyle stores nothing.
     */
    fun getPrimaryIconStyle(): ColorHolder2? {
        return primaryIconStyle
    }

    /**
     * Always null, because setSelectedTextStyle stores nothing.
     */
    fun getSelectedTextStyle(): ColorHolder2? {
        return selectedTextStyle
    }

    fun getLevel(): Int {
        return level
    }

    /**
     * helper method to decide for a color
     *
     * @param ctx
     * @return the color as Int for the icon
     */
    fun resolveIconColor(ctx: Context): Int {
        // Enabled items use the primary icon attribute, and disabled items use the hint icon
        // attribute. The style passed is always null, so the color comes from ColorResolver with
        // the given attribute and color resource.
        return if (isEnabled) {
            ColorResolver.resolveColor(primaryIconStyle, ctx, R.attr.material_drawer_primary_icon, R.color.material_drawer_primary_icon)
        }
        else {
            ColorResolver.resolveColor(hintIconStyle, ctx, R.attr.material_drawer_hint_icon, R.color.material_drawer_hint_icon)
        }
    }

    /**
     * helper method to decide for a color
     *
     * @param ctx
     * @return the color as Int for the selectedText
     */
    protected fun resolveSelectedTextColor(ctx: Context): Int {
        // selectedTextStyle is always null here, so the result depends only on the attribute and
        // the color resource.
        return ColorResolver.resolveColor(selectedTextStyle, ctx, R.attr.material_drawer_selected_text, R.color.material_drawer_selected_text)
    }
}
