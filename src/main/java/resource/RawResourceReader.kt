package resource

import android.content.Context
import androidx.annotation.RawRes

/**
 * Reads a raw resource as UTF-8 text.
 */
object RawResourceReader {
    fun read(context: Context, @RawRes resourceId: Int): String =
        context.resources.openRawResource(resourceId).bufferedReader(Charsets.UTF_8).use { it.readText() }
}
