package ui.drawer

import ui.drawer.style.ImageHolder
import ui.drawer.style.ItemName
import ui.style.ViewStyler

abstract class BindableDrawerItem: BaseDrawerItem() {

    private var nameHolder: ItemName? = null

    protected fun bindView(viewHolder: DrawerViewHolder) {
        //get the context
        val ctx = viewHolder.itemView.context
        //set the identifier from the drawerItem here.
        viewHolder.itemView.id = this.hashCode()

        //set the item selected if it is
        viewHolder.itemView.isSelected = this.isItemSelected()

        //set the item enabled if it is
        viewHolder.itemView.isEnabled = this.isEnabled
        //get the correct color for the background
        val selectedColor: Int = this.getSelectedColor(ctx)
        //get the correct color for the text
        val color = this.getTextColorStateList(this.getTextColor(ctx), this.getSelectedTextColor(ctx))
        //get the correct color for the icon
        val iconColor: Int = this.resolveIconColor(ctx)
        // The selected icon is tinted with the selected text color, not with an icon color of its
        // own.
        val selectedIconColor: Int = this.resolveSelectedTextColor(ctx)
        val drawable = this.getShapeAppearanceModel(ctx)
        ViewStyler.styleItemView(ctx, viewHolder.getView(), selectedColor, this.isSelectionAnimated(), drawable)
        ItemName.applyTo(this.getName(), viewHolder.getNameView())
        // The description view shows nameHolder, not the name. nameHolder stays null until
        // setNameHolder is called.
        ItemName.applyToOptional(nameHolder, viewHolder.getDescriptionView())

        viewHolder.getNameView().setTextColor(color)
        // The typeface is only applied when one is set. Without one, a recycled view keeps the
        // typeface from its previous bind.
        if (this.getTypeface() != null) {
            viewHolder.getNameView().typeface = getTypeface()
            viewHolder.getDescriptionView().typeface = getTypeface()
        }

        // The icons use the stored isSelected flag, while the row's selected state above comes
        // from isItemSelected().
        val icon = ImageHolder.getIconDrawable(this.getIcon(), ctx, iconColor, this.isSelected, 1)
        val selectedIcon = ImageHolder.getIconDrawable(this.getSelectedIcon(), ctx, selectedIconColor, this.isSelected, 1)

        // Without a normal icon, the selected icon is ignored and the icon view is given null.
        if (icon != null) {
            ImageHolder.applyIcons(icon, iconColor, selectedIcon, selectedIconColor, this.isSelected, viewHolder.getIconView())
        } else {
            ImageHolder.applyIconTo(null, viewHolder.getIconView(), iconColor, this.isSelected, 1)
        }

        //define how deep we want the padding
        ViewStyler.applyLevelPadding(viewHolder.getView(), this.getLevel())
    }

    fun setNameHolder(nameHolder: ItemName?) {
        this.nameHolder = nameHolder
    }
}
