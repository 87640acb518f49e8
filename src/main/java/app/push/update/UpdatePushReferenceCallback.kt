/*
 * Reports update outcome; by default success is ignored and errors logged.
 */
package app.push.update

import logging.Logger

interface UpdatePushReferenceCallback {
    fun onSuccess() {}

    fun onError(errorMessage: String) {
        Logger.info("IUpdatePushReferenceProcessCallback", errorMessage)
    }

}
