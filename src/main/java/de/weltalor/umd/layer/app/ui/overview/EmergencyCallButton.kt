package de.weltalor.umd.layer.app.ui.overview

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import de.weltalor.umd.R

/**
 * The overview's emergency call button: its colour tells whether the system is active; the
 * overview sets its text.
 */
class EmergencyCallButton(activity: Activity, listener: View.OnClickListener) {

    private val button: Button = activity.findViewById(R.id.emergency_call)

    init {
        button.setOnClickListener(listener)
    }

    /** The look while the system is not active. */
    fun showDefault(context: Context) {
        button.setBackgroundColor(ContextCompat.getColor(context, R.color.emergency_call_inactive_color))
    }

    /** The look while the system is active. */
    fun showInternational(context: Context) {
        button.setBackgroundColor(ContextCompat.getColor(context, R.color.emergency_call_color))
    }

    fun setText(text: CharSequence) {
        button.text = text
    }
}
