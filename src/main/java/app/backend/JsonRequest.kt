package app.backend

import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject

/**
 * JSON request that sends its body with the application/json content type header.
 *
 * @see JsonObjectRequest
 */
class JsonRequest(
    private val capturedRequestMethod: Int,
    private val capturedUrl: String,
    private val capturedRequestObject: JSONObject,
    private val capturedListener: Response.Listener<JSONObject>,
    private val capturedErrorListener: Response.ErrorListener
) : JsonObjectRequest(
    capturedRequestMethod,
    capturedUrl,
    capturedRequestObject,
    capturedListener,
    capturedErrorListener
) {
    /**
     * Returns the headers with the json content type.
     */
    override fun getHeaders(): MutableMap<String, String> {
        // A new map is built on every call and holds only the JSON content type.
        val map = HashMap<String, String>()
        map.put("Content-Type", "application/json")
        return map
    }
}
