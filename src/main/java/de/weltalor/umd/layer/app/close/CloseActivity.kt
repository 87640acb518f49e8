package de.weltalor.umd.layer.app.close

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/**
 * Closes the app: started on a cleared task, it finishes and leaves no screen behind.
 */
class CloseActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finishAndRemoveTask()
    }

    companion object {
        fun closeApp(activity: Activity) {
            activity.startActivity(Intent(activity, CloseActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            activity.finish()
        }
    }
}
