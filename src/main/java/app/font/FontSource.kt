package app.font

import android.graphics.Typeface
import androidx.annotation.FontRes
import androidx.core.content.res.ResourcesCompat
import dimension.AppContextHolder

interface FontSource {

    val name: String

    @get:FontRes
    val fontRes: Int

    // Loads the font resource, falling back to the default typeface when it cannot be loaded
    val typeface: Typeface
        get() = runCatching {
            // Both a thrown exception and a null result give Typeface.DEFAULT, so typeface is
            // never null.
            ResourcesCompat.getFont(
                AppContextHolder.get(),
                fontRes
            )
        }.getOrNull() ?: Typeface.DEFAULT
}
