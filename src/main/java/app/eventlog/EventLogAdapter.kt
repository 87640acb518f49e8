/*
 * Lists emergency events in a RecyclerView with date, time and a location line, and opens a detail
 * screen for a tapped row. Each EventViewHolder reports clicks back to the adapter, which starts
 * EventLogDetailActivity with the event at that position. When an event's main location has no
 * stored address, bindLocation shows the unknown-address text and registers the adapter for
 * LOCATION_ADDRESS_UPDATE on the environment state machine. It then queues a LocationAddressTask
 * in the background. That task geocodes the coordinates, writes the address into its LocationData
 * and the database, and posts the event, after which onMessage redraws all rows.
 */
package app.eventlog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Address
import android.os.Bundle
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import listener.ItemClickListener
import addressformat.AddressFormatter
import de.weltalor.umd.R
import de.weltalor.umd.data.db.UmdDbAdapter
import de.weltalor.umd.layer.app.ui.log.EventLogDetailActivity
import de.weltalor.umd.statehandler.EnvironmentStateEvent
import de.weltalor.umd.vo.EmergencyEventDataVO
import geocoding.ContextGeocoder
import geocoding.AddressLookup
import util.BackgroundExecutor
import util.CallbackRequest
import messaging.MessageCallback
import util.TextViewDrawables
import environment.EnvironmentStateMachine
import logging.Logger
import app.telemetry.LocationData
import java.text.SimpleDateFormat
import java.util.Locale

class EventLogAdapter(
    private val activity: Activity,
    private var dataSet: List<EmergencyEventDataVO>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), MessageCallback, ItemClickListener {
    private var dateFormat: SimpleDateFormat = SimpleDateFormat(
        "dd.MM.yyyy",
        Locale.getDefault()
    )
    private lateinit var unknownAddress: String
    private val timeFormat: SimpleDateFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
    /**
     * Built from the application context and called only from LocationAddressTask, which runs on a
     * background executor.
     */
    private val geocoder: AddressLookup = ContextGeocoder(activity.applicationContext)

    /**
     * The event is passed as an intent extra under the key "eventDetailsData". For putExtra to
     * accept it, EmergencyEventDataVO must be Parcelable or Serializable.
     */
    override fun onItemClick(view: View, position: Int) {
        val intent = Intent(activity, EventLogDetailActivity::class.java)
        intent.putExtra("eventDetailsData", dataSet[position])
        activity.startActivity(intent)
    }

    /**
     * Runs when the state machine delivers LOCATION_ADDRESS_UPDATE through a CallbackRequest bound
     * to the main looper. It ignores rootView and message and rebinds every row, not just the one
     * whose address arrived.
     */
    override fun onMessage(rootView: View, message: Message) {
        notifyDataSetChanged()
    }

    /**
     * Holds the Views for each list item and handles the reactions
     */
    inner class EventViewHolder(view: View, private val clickListener: ItemClickListener) :
        RecyclerView.ViewHolder(view), View.OnClickListener {
        /**
         * Views are looked up once per holder and reused each time the holder is rebound to
         * another event.
         */
        val dateView: TextView = view.findViewById(R.id.event_date)
        val locationView: TextView = view.findViewById(R.id.event_location)
        val timeView: TextView = view.findViewById(R.id.event_time)


        init {
            // Only the entry layout receives clicks, and the holder itself is the listener that
            // forwards them.
            view.findViewById<LinearLayout>(R.id.eventLogEntryLayout).setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            if (view == null) {
                return
            }
            // adapterPosition is read at click time, so it reflects the row's current place in
            // dataSet rather than its place when it was bound.
            clickListener.onItemClick(view, adapterPosition)

        }

    }

    /**
     * Delivers the number of items in the adapter
     * @return Count of items
     */
    override fun getItemCount(): Int {
        return dataSet.size
    }

    /**
     * Delivers the data currently shown by the adapter
     */
    fun getDataSet(): List<EmergencyEventDataVO> {
        return dataSet
    }

    /**
     * Replaces the data in the adapter with the new one
     * @param filteredList The dataset to show
     */
    fun setDataSet(filteredList: List<EmergencyEventDataVO>) {
        // Only swaps the reference and does not notify the RecyclerView. A caller must trigger a
        // notify call itself for the list to redraw.
        this.dataSet = filteredList
    }

    /**
     * Binds the data to the View of each item
     * @param holder Holder for each item
     * @param position Position in the list of itemsd
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val emergencyEventDataVO: EmergencyEventDataVO = dataSet.get(position)

        // The cast holds because onCreateViewHolder returns an EventViewHolder for every view
        // type.
        val eventViewHolder: EventViewHolder = holder as EventViewHolder

        // Date and time both come from the same event date, formatted with the device's default
        // locale.
        eventViewHolder.dateView.text = dateFormat.format(emergencyEventDataVO.getEventDate())
        eventViewHolder.timeView.text = timeFormat.format(emergencyEventDataVO.getEventDate())

        bindLocation(eventViewHolder.locationView, emergencyEventDataVO)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        unknownAddress = parent.context.getString(R.string.unknown_address)
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.event_log_item, parent, false)
        return EventViewHolder(view, this)
    }

    /**
     * With a null event, nothing is touched, so a recycled row keeps the text and icon from its
     * previous binding.
     */
    private fun bindLocation(locationView: View, emergencyEvent: EmergencyEventDataVO?) {
        if (emergencyEvent != null) {
            val textView: TextView = locationView as TextView

            val drawable: Int =
                EventLogDetailActivity.iconResourceFor(emergencyEvent)
            // A value of -1 from iconResourceFor means no icon is set on this bind.
            if (drawable != -1) {
                TextViewDrawables.setDrawables(
                    textView,
                    drawable,
                    0,
                    0,
                    0
                )
            }

            val formatString: String = activity.getString(R.string.event_location)
            val unknownAddress: String = activity.getResources()
                .getString(R.string.unknown_address)
            // The unknown-address text is written before the lookup so a recycled row never shows
            // the previous event's address while the new one is pending.
            textView.text = String.format(formatString, unknownAddress)

            val locationEvent: LocationData? = emergencyEvent.getMainLocation()

            if (locationEvent != null) {
                val addressString: String? = locationEvent.getAddressString()
                // Null and empty addresses both start a lookup. Every bind of such a row registers
                // another request and queues another task, so a row scrolled back into view before
                // its address is stored starts a second lookup.
                if (addressString == null || addressString.length == 0) {
                    // The request delivers on the main looper because onMessage calls
                    // notifyDataSetChanged, which must run on the UI thread.
                    val request: CallbackRequest = CallbackRequest.CallbackRequestBuilder().setLooper(
                        Looper.getMainLooper()
                    ).setRootView(locationView).setCallback(this).build()

                    //Warten auf die Adresse
                    EnvironmentStateMachine.getInstance().register(
                        request,
                        EnvironmentStateEvent.LOCATION_ADDRESS_UPDATE
                    )

                    val context: Context = activity.getApplicationContext()

                    val locationAddressTask: LocationAddressTask = LocationAddressTask(
                        context,
                        locationEvent
                    )

                    //Adresse ermittlen
                    BackgroundExecutor.getInstance().execute(locationAddressTask)
                } else {
                    // The stored address fills the same placeholder that the unknown-address text
                    // used above.
                    textView.text = String.format(formatString, addressString)
                }
            }
        }
    }
    /**
     * Aktualisiert die Adresse, die zu einer Position ermittelt wurde.
     */
    private inner class LocationAddressTask(
        private val context: Context,
        private val locationData: LocationData
    ) : Runnable {

        /**
         * Returns null when locationData is null or when any step throws. A null latitude or
         * longitude makes the !! throw, and the catch logs it. The geocoder is asked for at most
         * one result, and the first entry, or null when the list is empty, goes to
         * AddressFormatter.
         */
        private fun resolveAddress(locationData: LocationData?): String? {
            var address: String? = null
            if (locationData != null) {
                try {
                    val latitude:Double = locationData.getLatitude()!!
                    val longitude: Double = locationData.getLongitude()!!
                    val addresses: List<Address?>? = geocoder.getFromLocation(
                        latitude,
                        longitude,
                        1
                    )
                    val addr: Address? = if (addresses != null && addresses.size > 0) addresses[0] else null
                    address = AddressFormatter.format(addr)
                } catch (e: Exception) {
                    Logger.warn(
                        EVENT_LOG_ADAPTER,
                        e.message,
                        e
                    )
                }
            }
            return address
        }

        /**
         * Only a non-empty address is saved and announced. Otherwise nothing happens and the row
         * keeps the unknown-address text. The database update comes before postEvent, so the
         * address is stored before listeners redraw.
         */
        override fun run() {
            try {
                val address: String? = resolveAddress(locationData)
                if (address != null && address.length != 0) {
                    this.locationData.setAddressString(address)
                    // If getInstance returns null, the !! throws, and the outer catch logs it as
                    // an error, so no update event is posted.
                    UmdDbAdapter.getInstance(context)!!.getLocationDataAdapter()
                        .updateAddress(this.locationData)
                    val bundle: Bundle = Bundle()
                    bundle.putString(
                        "LocationAddressUpdate",
                        address
                    )

                    //Ereignis im Statemachine oder auf Handler auslösen
                    EnvironmentStateMachine.getInstance().postEvent(
                        context,
                        bundle, EnvironmentStateEvent.LOCATION_ADDRESS_UPDATE
                    )
                }
            } catch (e: Exception) {
                Logger.error(
                    EVENT_LOG_ADAPTER,
                    e.message,
                    e
                )
            }
        }
    }

    companion object {
        /**
         * Log tag shared by the adapter's warning and error messages.
         */
        private const val EVENT_LOG_ADAPTER: String = "EventLogAdapter"
    }

}
