/*
 * Status response that adds only the execution timestamp, read as a Long.
 */
package app.dto

import com.google.gson.annotations.SerializedName

class TimestampRecord : StatusResponse() {

    @SerializedName("executedTimestamp")
    private var executedTimestamp: Long = 0
}
