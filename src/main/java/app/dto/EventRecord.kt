/*
 * Gson response model that adds an event ID and an execution timestamp to the inherited status.
 */
package app.dto

import com.google.gson.annotations.SerializedName

class EventRecord : StatusResponse() {

    @SerializedName("eventID")
    private var eventId: Long = 0

    @SerializedName("executedTimestamp")
    private var executedTimestamp: Long = 0
}
