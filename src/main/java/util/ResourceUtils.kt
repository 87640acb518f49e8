package util

import android.content.Context

object ResourceUtils
{
    /**
     * The id of the resource with this name and type in the package, or 0 if there is none.
     */
    @JvmStatic
    fun getResourceId(context: Context, name: String, type: String, packageName: String): Int
    {
        return context.resources.getIdentifier(name, type, packageName)
    }
}
