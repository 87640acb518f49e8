/*
 * Declares the dialog calls the screens use, implemented by DialogHelperImpl; the three show
 * methods display their dialog at once, while createConfirmationDialog only builds one.
 */
package dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import androidx.annotation.StringRes

/**
 * The app's dialogs, each built on AlertDialog.
 */
interface DialogHelper {
    fun showError(activity: Activity, errorMessage: String)

    fun showDialog(activity: Activity, @StringRes message: Int, @StringRes title: Int)

    fun showMessageDialog(activity: Activity, message: String)

    /**
     * Message, title and both button texts are string resource ids; each listener runs on its own
     * button.
     */
    fun createConfirmationDialog(
        activity: Activity,
        @StringRes message: Int,
        @StringRes title: Int,
        @StringRes positiveText: Int,
        @StringRes negativeText: Int,
        cancelable: Boolean,
        positiveListener: DialogInterface.OnClickListener,
        negativeListener: DialogInterface.OnClickListener
    ): AlertDialog
}
