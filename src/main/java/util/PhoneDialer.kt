package util

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Places a phone call to a number; the app holds CALL_PHONE.
 */
object PhoneDialer {
    @JvmStatic
    fun dial(context: Context, number: String) {
        val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$number"))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
