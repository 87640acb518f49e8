package app.phone5

import android.os.Build
import androidx.annotation.RequiresApi
import app.phone4.PhoneOsServiceApi26

@RequiresApi(Build.VERSION_CODES.P)
internal class PhoneOsApi28 : PhoneOsServiceApi26()
