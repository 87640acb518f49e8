package app.backend

import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import network.request.RequestConfig
import org.json.JSONObject
import logging.Logger

/**
 * Implements the necessary methods to send http requests in json format using the android Volley framework.
 *
 * @see RequestQueue
 * @see Response
 * @see DefaultRetryPolicy
 * @see JsonRequest
 */
class NetworkRequestHandler(context: Context) {
    /**
     * One queue per handler. TlsHurlStack gives every connection the custom TLS socket factory and
     * hostname verifier.
     */
    private val volleyQueue: RequestQueue = Volley.newRequestQueue(context, TlsHurlStack())

    private fun createJsonRequest(
        requestMethod: Int,
        url: String,
        requestObject: JSONObject,
        listener: Response.Listener<JSONObject>,
        errorListener: Response.ErrorListener
    ): JsonRequest {
        val jsonRequest = JsonRequest(requestMethod, url, requestObject, listener, errorListener)
        jsonRequest.setTag(TAG)
        return jsonRequest
    }

    /**
     * Sends a http request in json format by using the android Volley framework.
     */
    fun sendRequest(networkRequest: RequestConfig) {
        // JsonObjectRequest takes a JSONObject body, so the DTO is serialised with Gson and parsed
        // again. A request that serialises to a non-object JSON value throws JSONException here,
        // which the caller catches.
        val json: String = Gson().toJson(networkRequest.request)
        val jsonObject = JSONObject(json)
        // The body carries the security token, so only the type and address are logged.
        Logger.debug(
            TAG, networkRequest.request.requestType.name +
                    " (" + networkRequest.serviceUrl + ")"
        )
        val request = createJsonRequest(
            networkRequest.requestMethod,
            networkRequest.serviceUrl,
            jsonObject, networkRequest.responseListener, networkRequest.errorListener
        )
        // Timeout, retry count and backoff come from the RequestConfig, so each call sets its own
        // policy.
        request.setRetryPolicy(
            DefaultRetryPolicy(
                networkRequest.timeout,
                networkRequest.retryCount,
                networkRequest.backoffMultiplier
            )
        )
        // add returns at once. The listeners fire later, after the request completes or fails.
        volleyQueue.add(request)
    }

    companion object {
        private const val TAG = "NetworkRequestHandler"
    }
}
