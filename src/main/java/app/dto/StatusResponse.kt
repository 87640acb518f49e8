/*
 * Shared base whose status string Gson fills for each derived response model.
 */
package app.dto

import com.google.gson.annotations.SerializedName

abstract class StatusResponse {

    @SerializedName("status")
    private var status: String? = null
}
