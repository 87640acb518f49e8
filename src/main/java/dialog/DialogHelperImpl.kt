/*
 * showError and showDialog turn their title and message into strings through the activity, then
 * all three hand off to the private show; showMessageDialog passes a null title, so its dialog has
 * no title line.
 */
package dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import de.weltalor.umd.R

/**
 * Shows each dialog at once with an OK button that only closes it; the confirmation dialog is
 * returned for the caller to show.
 */
class DialogHelperImpl : DialogHelper {

    override fun showError(activity: Activity, errorMessage: String) {
        // The title is always the app's error title, and only the message comes from the caller.
        show(activity, activity.getString(R.string.dialog_error_title), errorMessage)
    }

    override fun showDialog(activity: Activity, message: Int, title: Int) {
        // The arguments swap here: this method takes message before title, but show takes title
        // before message.
        show(activity, activity.getString(title), activity.getString(message))
    }

    override fun showMessageDialog(activity: Activity, message: String) {
        show(activity, null, message)
    }

    override fun createConfirmationDialog(
        activity: Activity,
        message: Int,
        title: Int,
        positiveText: Int,
        negativeText: Int,
        cancelable: Boolean,
        positiveListener: DialogInterface.OnClickListener,
        negativeListener: DialogInterface.OnClickListener
    ): AlertDialog {
        // With cancelable false, the back key does not close the dialog, so one of the two buttons
        // must.
        return AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(cancelable)
            .setPositiveButton(positiveText, positiveListener)
            .setNegativeButton(negativeText, negativeListener)
            .create()
    }

    /**
     * A null listener still closes the dialog, because AlertDialog dismisses itself after any
     * button click.
     */
    private fun show(activity: Activity, title: String?, message: String) {
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
