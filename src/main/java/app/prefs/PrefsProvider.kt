/*
 * Opens a named SharedPreferences file for a context.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences

interface PrefsProvider {

    fun openPrefs(context: Context, name: String): SharedPreferences
}
