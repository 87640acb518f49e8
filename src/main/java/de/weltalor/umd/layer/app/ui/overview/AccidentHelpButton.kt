package de.weltalor.umd.layer.app.ui.overview

import android.app.Activity
import android.content.Context
import android.view.View
import de.weltalor.umd.R

/**
 * The overview's accident help button, shown only while the accident help is offered.
 */
class AccidentHelpButton(activity: Activity, listener: View.OnClickListener) {

    private val button: View = activity.findViewById(R.id.accident_help)

    init {
        button.setOnClickListener(listener)
    }

    fun show(context: Context) {
        button.visibility = View.VISIBLE
    }

    fun hide(context: Context) {
        button.visibility = View.GONE
    }
}
