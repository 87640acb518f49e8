/*
 * Builds a selector background for a badge style, with one gradient for the pressed state and one
 * for every other state. Both come from the style's gradient resource, tinted from its colors and
 * optionally given rounded corners.
 */
package app.drawer

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.StateSet
import androidx.appcompat.content.res.AppCompatResources
import com.mikepenz.materialize.holder.ColorHolder
import com.mikepenz.materialdrawer.holder.BadgeStyle

class DrawerItemBackgroundFactory(private val style: BadgeStyle) {
    fun createDrawable(ctx: Context): StateListDrawable {
        // create the selector drawable
        val drawable = StateListDrawable()
        // The pressed gradient is a mutated copy of this one, so tinting it does not recolor the
        // default drawable that shares its constant state.
        val selectedDrawable =
            AppCompatResources.getDrawable(ctx, style.gradientDrawable) as GradientDrawable?
        val activatedDrawable =
            selectedDrawable?.constantState?.newDrawable()?.mutate() as GradientDrawable?
        ColorHolder.applyToOrTransparent(style.color, ctx, selectedDrawable)
        // without a pressed color the pressed state gets the base color
        ColorHolder.applyToOrTransparent(style.colorPressed ?: style.color, ctx, activatedDrawable)
        val roundedCornerRadius = style.corners
        if (roundedCornerRadius != null) {
            selectedDrawable?.cornerRadius = roundedCornerRadius.asPixel(ctx).toFloat()
            activatedDrawable?.cornerRadius = roundedCornerRadius.asPixel(ctx).toFloat()
        }
        // StateListDrawable uses the first matching entry, so pressed must be added before the
        // wildcard, which matches any state.
        drawable.addState(intArrayOf(android.R.attr.state_pressed), activatedDrawable)
        drawable.addState(StateSet.WILD_CARD, selectedDrawable)
        return drawable
    }
}
