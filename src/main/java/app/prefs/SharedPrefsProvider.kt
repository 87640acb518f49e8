/*
 * Opens a named SharedPreferences file in MODE_PRIVATE, keeping it to the calling app.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences

class SharedPrefsProvider : PrefsProvider {

    override fun openPrefs(context: Context, name: String): SharedPreferences {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE)
    }
}
