package network.request

import com.android.volley.Response
import org.json.JSONObject
import network.requests.NetworkRequest

/**
 * Class representing a set of network & request configuration parameters
 * associated with a given request to a backend service.
 *
 * @property request The NetworkRequest instance that this config is associated with.
 * @property requestMethod The http method to be invoked (int representation).
 * @property serviceUrl The url that the request will be sent to.
 * @property responseListener The Response.Listener instance containing the callback function that will be
 * invoked in the case of a successful response.
 * @property errorListener The Response.ErrorListener instance containing the callback function that will be
 * invoked in the case of an error.
 * @property timeout Timeout length.
 * @property retryCount Maximum number of retry attempts.
 * @property backoffMultiplier Multiplier applied to the timeout length on retry attempts.
 */

class RequestConfig(val request: NetworkRequest,
                    val requestMethod: Int,
                    val serviceUrl: String,
                    val responseListener: Response.Listener<JSONObject>,
                    val errorListener: Response.ErrorListener,
                    val timeout: Int,
                    val retryCount: Int,
                    val backoffMultiplier: Float)
