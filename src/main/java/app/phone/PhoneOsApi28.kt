/*
 * Adds nothing to PhoneOsServiceApi26; marked for Android P and later.
 */
package app.phone

import android.os.Build
import androidx.annotation.RequiresApi

@RequiresApi(Build.VERSION_CODES.P)
internal class PhoneOsApi28 : PhoneOsServiceApi26()
