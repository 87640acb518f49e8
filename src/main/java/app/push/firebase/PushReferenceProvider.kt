/*
 * Lets callers request a push reference, delivered later through a PushReferenceCallback.
 */
package app.push.firebase

import android.content.Context

interface PushReferenceProvider {
    fun requestPushReference(context: Context, callback: PushReferenceCallback)
}
