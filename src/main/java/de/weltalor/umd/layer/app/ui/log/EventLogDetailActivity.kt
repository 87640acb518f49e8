/*
 * Shows one emergency event, passed as a parcelable intent extra: its vehicle mark, date,
 * activation type, address, coordinates, accuracy, location time and a map marker. loadEventData
 * drives everything: it stops early when the extra is missing, otherwise it fills each TextView
 * from the event's main location and requests the map asynchronously, and onMapReady places the
 * marker. When the address is still empty, a CallbackRequest is registered with the
 * EnvironmentStateMachine for address updates. onMessage then writes the delivered address, and
 * onDestroy unregisters the request. iconResourceFor maps an event to its activation icon.
 */
package de.weltalor.umd.layer.app.ui.log

import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.TextView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.MarkerOptions

import de.weltalor.umd.R
import de.weltalor.umd.layer.app.ui.AbstractActivity
import de.weltalor.umd.statehandler.EnvironmentStateEvent
import de.weltalor.umd.util.EventActivation
import de.weltalor.umd.util.EventType
import de.weltalor.umd.vo.EmergencyEventDataVO

import environment.EnvironmentStateMachine
import util.CallbackRequest
import util.DateFormats
import messaging.MessageCallback
import util.TextViewDrawables

import java.text.DecimalFormat
import java.util.Date

import logging.Logger

import app.telemetry.Correlation
import app.telemetry.LocationData

/**
 * Shows the details of one emergency event.
 */
class EventLogDetailActivity : AbstractActivity(),
    MessageCallback,
    OnMapReadyCallback {

    /**
     * Set only in onMapReady, and showEventOnMap is called from there, so this field is never read
     * before it is assigned.
     */
    private lateinit var googleMap: GoogleMap
    private lateinit var eventData: EmergencyEventDataVO
    /**
     * Non-null only while an address update is awaited, and kept so onDestroy can unregister it.
     */
    private var addressUpdate: CallbackRequest? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.event_log_detail_activity)
        setupToolbar(true)

        loadEventData()
    }

    /**
     * Loads the event data.
     */
    private fun loadEventData() {
        if (intent == null) {
            return
        }

        // Without the extra, eventData stays uninitialised and nothing below runs, including
        // initMap. As a result onMapReady, which reads eventData, is never triggered.
        eventData = intent.getParcelableExtra("eventDetailsData") ?: return

        val location = eventData.mainLocation

        initMap()
        showDetailsFor()
        showEventDate()
        showActivation()
        showAddress(location)
        // An address still being looked up reaches this screen as it reaches the event log.
        if (location != null && location.getAddressString().isNullOrEmpty()) {
            // The event_location TextView is passed as the root view; onMessage checks that this
            // view is a TextView before writing the address into it.
            addressUpdate = CallbackRequest.CallbackRequestBuilder().setRootView(findViewById(R.id.event_location)).setCallback(this).build()
            EnvironmentStateMachine.getInstance().register(addressUpdate!!, EnvironmentStateEvent.LOCATION_ADDRESS_UPDATE)
        }
        showLongitude(location)
        showLatitude(location)
        showAccuracy(location)
        showLocationTime(location)
    }

    override fun onDestroy() {
        addressUpdate?.let { EnvironmentStateMachine.getInstance().unregister(it) }
        super.onDestroy()
    }

    private fun showDetailsFor() {
        val detailsForView = findViewById<TextView>(R.id.event_details_for) ?: return

        var vehicleRegistrationMark = eventData.vehicleRegistrationMark
        if (vehicleRegistrationMark.isNullOrEmpty()) {
            vehicleRegistrationMark =
                resources.getString(R.string.event_details_unknown_vehicle_registration_mark)
        }

        // The TextView's layout text serves as the format template, so it needs a placeholder. For
        // example, the template 'Event of %s' with mark 'AB 123' reads 'Event of AB 123'. An empty
        // or null mark inserts the unknown-mark string instead.
        detailsForView.text = String.format(detailsForView.text.toString(),
                vehicleRegistrationMark)
    }

    private fun showEventDate() {
        val eventDateTextView = findViewById<TextView>(R.id.event_date) ?: return

        try {
            var date: Date? = null
            // A null eventDate leaves date null. Any exception from the conversion or the
            // formatting is logged, and the view keeps its previous text.
            eventData.eventDate?.toLong()?.let { time ->
                date = Date(time)
            }
            val dateTimeString =
                String.format("%s - %s", DateFormats.formatDate(date), DateFormats.formatTime(date))

            eventDateTextView.text = dateTimeString
        } catch (e: Exception) {
            Logger.error(LOG_TAG,
                    e.message,
                    e)
        }
    }

    private fun showActivation() {
        val activationView = findViewById<TextView>(R.id.event_activation) ?: return

        var activationText =
            if (eventData.eventActivationId == EventActivation.AUTOMATIC) resources.getString(R.string.event_details_automatic_activation)
            else resources.getString(R.string.event_details_manual_activiation)
        // Only an explicit true marks cancellation, while null or false keep the plain activation
        // text. For a cancelled event, the activation text is inserted into the cancelled
        // template.
        if (eventData.isCancelled == true) {
            activationText = String.format(resources.getString(R.string.event_details_cancelled),
                    activationText)
        }
        activationView.text = activationText

        // The icon from iconResourceFor goes in the first drawable position, with 0 for the other
        // three.
        TextViewDrawables.setDrawables(activationView,
            iconResourceFor(eventData),
            0,
            0,
            0)
    }

    /**
     * Receives a location and shows its address, or a placeholder if it has none.
     */
    private fun showAddress(location: LocationData?) {
        val address = location?.getAddressString()
        // A null or empty address shows the unknown-address string, which a later update can still
        // replace through onMessage.
        setAddressText(if (address.isNullOrEmpty()) resources.getString(R.string.unknown_address) else address)
    }

    /**
     * Sets the text of the address TextView.
     */
    private fun setAddressText(addressText: String) {
        val addressTextView = findViewById<TextView>(R.id.event_location) ?: return

        addressTextView.text = addressText
    }

    /**
     * Receives a location and updates the longitude TextView.
     */
    private fun showLongitude(location: LocationData?) {
        // A missing location or longitude leaves the view untouched, so its layout text stays.
        if (location?.getLongitude() == null) {
            return
        }

        val longitudeTextView = findViewById<TextView>(R.id.event_location_longitude) ?: return

        // Shows at most five fraction digits and drops trailing zeros, e.g. 8.4037512 becomes
        // 8.40375 and 9.0 becomes 9.
        val df = DecimalFormat("#.#####")
        val textTemplate = resources.getString(R.string.event_details_longitude)
        val longitudeText = String.format(textTemplate,
                if (location.getLongitude() != null)
                    df.format(location.getLongitude())
                else "")

        longitudeTextView.text = longitudeText
    }

    /**
     * Receives a location and updates the latitude TextView.
     */
    private fun showLatitude(location: LocationData?) {
        if (location?.getLatitude() == null) {
            return
        }

        val latitudeTextView = findViewById<TextView>(R.id.event_location_latitude) ?: return

        val df = DecimalFormat("#.#####")
        val textTemplate = resources.getString(R.string.event_details_latitude)
        val latitudeText = String.format(textTemplate,
                if (location.getLatitude() != null)
                    df.format(location.getLatitude())
                else
                    "")

        latitudeTextView.text = latitudeText
    }

    /**
     * Receives a location and updates the accuracy TextView.
     */
    private fun showAccuracy(location: LocationData?) {
        if (location?.getAccuracy() == null) {
            return
        }

        val accuracyTextView = findViewById<TextView>(R.id.event_accuracy) ?: return

        // Uses the same five-digit pattern as the coordinates, e.g. an accuracy of 12.5 shows as
        // 12.5 and 3.1234567 as 3.12346.
        val df = DecimalFormat("#.#####")
        val textTemplate = resources.getString(R.string.event_details_accuracy)
        val accuracyText = String.format(textTemplate, df.format(location.getAccuracy()))

        accuracyTextView.text = accuracyText
    }

    /**
     * Receives a location and updates the location time TextView.
     */
    private fun showLocationTime(location: LocationData?) {
        if (location?.getLocationDate() == null) {
            return
        }

        val locationTimeTextView = findViewById<TextView>(R.id.location_time) ?: return

        // The location date is taken as epoch milliseconds and shown as 'date - time' inside the
        // location-time template.
        val date = Date(location.getLocationDate()!!)
        val locationTime =
            String.format("%s - %s", DateFormats.formatDate(date), DateFormats.formatTime(date))

        val locationTimeText = String.format(resources.getString(R.string.event_details_location_time),
                locationTime)
        locationTimeTextView.text = locationTimeText
    }

    private fun initMap() {
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap

        // Hybrid shows satellite imagery with road labels.
        this@EventLogDetailActivity.googleMap.mapType = GoogleMap.MAP_TYPE_HYBRID

        showEventOnMap()
    }

    override fun onMessage(rootView: View, message: Message) {
        if (message == null) {
            return
        }

        // Only a TextView root view is updated, and a message without the LocationAddressUpdate
        // string is ignored. Errors while writing the text are logged as warnings.
        if (rootView is TextView) {
            val address = message.data.getString("LocationAddressUpdate") ?: return
            try {
                setAddressText(address)
            } catch (e: Exception) {
                Logger.warn(LOG_TAG,
                        e.message,
                        e)
            }

        }
    }

    /**
     * Shows the position of the event on the map.
     */
    private fun showEventOnMap() : Boolean {
        // Without coordinates, the map keeps its default camera and shows no marker. onMapReady
        // does not use the Boolean result.
        val latLng = eventData.latLng ?: return false

        // Zoom 19 gives a close, street-level view centred on the event.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                latLng, 19f))

        googleMap.addMarker(MarkerOptions()
                .position(latLng))

        return true
    }

    companion object {
        private const val LOG_TAG = "EventLogDetailActivity"

        /**
         * Returns -1 for no event and the cancel icon for an event whose isCancelled is true.
         * Otherwise it returns the warning icon for a BREAKDOWN context and the flash icon for
         * every other context.
         */
        fun iconResourceFor(emergencyEvent: Correlation?): Int {
            if (emergencyEvent == null) {
                return -1
            }

            if (emergencyEvent.isCancelled != null) {
                val cancelled = emergencyEvent.isCancelled

                if (cancelled!!) {
                    return R.drawable.ic_action_cancel
                }
            }

            return if (emergencyEvent.eventContextId == EventType.BREAKDOWN) R.drawable.ic_action_warning else R.drawable.ic_action_flash_on

        }
    }
}
