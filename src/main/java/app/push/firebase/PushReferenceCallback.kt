/*
 * Receives the push reference string once a provider has obtained it.
 */
package app.push.firebase

interface PushReferenceCallback {
    fun onPushReference(pushReference: String)
}
