/*
 * A debug screen that follows the device location and shows on a map and in text fields what the
 * country detection has concluded. clearAndReload builds and connects a Play services location
 * client; once connected, onConnected asks for updates as fast as the provider delivers them. Each
 * fix in onLocationChanged reads the shared CountryIdentificationService and
 * EnvironmentStateMachine singletons and then redraws the markers, the circle, the line and the
 * labels. The map arrives asynchronously and gets the country outlines drawn once in onMapReady.
 * Fixes that arrive before then are dropped. onDestroy relies on clearAndReload having run.
 */
package de.weltalor.umd.layer.app.ui.debug

import android.location.Location
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ToggleButton
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import de.weltalor.umd.R
import de.weltalor.umd.layer.app.ui.AbstractActivity
import de.weltalor.umd.statehandler.EnvironmentStateEvent
import environment.EnvironmentStateType
import location.GoogleLocationClient
import location.LocationClientController
import country.CountryIdentificationService
import environment.EnvironmentStateMachine
import org.locationtech.jts.geom.Polygon
import org.locationtech.jts.geom.prep.PreparedPolygon

/**
 * Activity which enables platform developer to monitor some country detection
 * specific components of the application.
 */
class DebugCountryDetectionActivity : AbstractActivity(), OnMapReadyCallback,
    GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * The map which is used to display the geographic area with country
     * polygons, the nearest border marker and a distance line.
     */
    private lateinit var googleMap: GoogleMap

    /**
     * Green marker for the latest drawn fix, created on the first one and moved on later ones.
     */
    private var locationMarker: Marker? = null
    /**
     * Blue marker at the detection result's nearest border coordinate, created on the first update
     * that has such a coordinate.
     */
    private var nearestBorderMarker: Marker? = null
    /**
     * Circle around the border coordinate whose radius is getDistanceToNewLocation(), refreshed on
     * every update that has a border coordinate.
     */
    private var radiusCircle: Circle? = null

    /**
     * Line from the border coordinate to the current coordinate, only created or updated while
     * INTERNATIONAL_POSITION is set. When the flag clears, the line is not removed and keeps its
     * last points.
     */
    private var distanceLine: Polyline? = null

    /**
     * Google location client controller.
     */
    private lateinit var locationClientController: LocationClientController

    /**
     * Country detection service.
     */
    private lateinit var countryIdentificationService: CountryIdentificationService

    /**
     * Application state service.
     */
    private lateinit var environmentStateMachine: EnvironmentStateMachine



    /**
     * The text fields below are bound in onCreate and written only in onLocationChanged.
     */
    private lateinit var providerCountryIsoValue: TextView

    private lateinit var gpsCountryCodeValue: TextView

    private lateinit var countrySupported: TextView

    private lateinit var countryStateValue: TextView

    private lateinit var distanceToBorderValue: TextView

    private lateinit var distanceToNewLocationValue: TextView

    private lateinit var accidentButtonState: TextView

    /**
     * When checked, each drawn fix moves the camera onto it.
     */
    private lateinit var followLocation: ToggleButton


    //------------------------------------------------------------------------//
    //-- Implementation of abstract methods                                 --//
    //------------------------------------------------------------------------//

    override fun clearAndReload() {
        // This activity receives both the connection callbacks and the failure callback, so a
        // successful connect leads to onConnected.
        val googleClient = GoogleApiClient.Builder(applicationContext)
            .addApi(LocationServices.API)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this).build()

        // The controller is assigned only here, so onConnected and onDestroy depend on this method
        // having run.
        locationClientController = GoogleLocationClient(googleClient)
        locationClientController.connect()
    }

    //------------------------------------------------------------------------//
    //-- Implementation of callback methods from super classes               --//
    //------------------------------------------------------------------------//

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        /* Set the layout */
        setContentView(R.layout.debug_country_detection_activity)

        /* Request a transparent region for the content container. */
        val contentContainer = findViewById<View>(R.id.debugging_container) as ViewGroup
        contentContainer.requestTransparentRegion(contentContainer)

        // Both singletons are shared with the rest of the app and are read again on every location
        // fix.
        countryIdentificationService = CountryIdentificationService.getInstance()
        environmentStateMachine = EnvironmentStateMachine.getInstance()

        val mapView = findViewById<View>(R.id.debug_map) as MapView
        // Of the MapView lifecycle calls, only onCreate, onResume and onDestroy are forwarded;
        // onResume is issued right away instead of from the activity's own onResume.
        mapView.onCreate(savedInstanceState)
        mapView.onResume()
        // The map arrives asynchronously in onMapReady; onLocationChanged drops fixes delivered
        // before then.
        mapView.getMapAsync(this)

        // Each cast throws ClassCastException if the layout id refers to a different view type.
        providerCountryIsoValue = findViewById<View>(R.id.debug_provider_country_iso_value) as TextView
        gpsCountryCodeValue = findViewById<View>(R.id.debug_gps_country_code_value) as TextView
        countrySupported = findViewById<View>(R.id.debug_country_supported_value) as TextView
        countryStateValue = findViewById<View>(R.id.debug_country_state_value) as TextView
        distanceToBorderValue = findViewById<View>(R.id.debug_distance_to_border_value) as TextView
        distanceToNewLocationValue = findViewById<View>(R.id.debug_distance_to_new_location_value) as TextView
        accidentButtonState = findViewById<View>(R.id.debug_accident_button_state_value) as TextView
        followLocation = findViewById<View>(R.id.debug_follow_location) as ToggleButton
    }

    override fun onDestroy() {
        // Both calls need clearAndReload to have run first, otherwise the lateinit controller
        // throws. Updates are removed before the client is disconnected.
        locationClientController.removeLocationUpdates(this)
        locationClientController.disconnect()
        (findViewById<View>(R.id.debug_map) as MapView).onDestroy()

        // The superclass is destroyed only after location updates and the map have been released.
        super.onDestroy()
    }

    //------------------------------------------------------------------------//
    //-- Implementation of callback methods from Google API                 --//
    //------------------------------------------------------------------------//

    override fun onConnected(bundle: Bundle?) {
        /* Register the activity as location listener */
        val locationRequest = LocationRequest.create()
        // A zero interval, zero fastest interval and zero displacement ask for every fix the
        // provider produces, even without movement.
        locationRequest.setInterval(0L)
        locationRequest.setFastestInterval(0L)
        locationRequest.setSmallestDisplacement(0.0f)

        // Fixes are delivered to this activity's onLocationChanged.
        locationClientController.requestLocationUpdates(locationRequest, this)
    }

    /**
     * Suspension and connection failure are ignored, so the screen then simply receives no fixes.
     */
    override fun onConnectionSuspended(i: Int) {}

    //------------------------------------------------------------------------//
    //-- Implementation of methods from com.google.android.gms.location.LocationListener  --//
    //------------------------------------------------------------------------//

    override fun onLocationChanged(location: android.location.Location?) {
        // Nothing is drawn until the map is ready
        if (!::googleMap.isInitialized) {
            return
        }

        // The state, a bit set held in a Long, is read once per fix. The map drawing and the
        // labels therefore reflect the same snapshot.
        val environmentState = environmentStateMachine.state

        updateBorderMarkerAndLine(environmentState)
        // The !! throws NullPointerException if the listener is handed a null location.
        updateLocationMarker(location!!)

        // Concatenating with "" renders a null value as the text "null" instead of failing.
        providerCountryIsoValue.setText("" + countryIdentificationService.detectionResult.providerCountryIso)
        gpsCountryCodeValue.setText("" + countryIdentificationService.detectionResult.gpsCountryCode)

        distanceToBorderValue.setText("" + countryIdentificationService.getDistanceToBorder())
        distanceToNewLocationValue.setText("" + countryIdentificationService.getDistanceToNewLocation())

        countrySupported.setText(if (countryIdentificationService.isSupported) "Supported" else "Unsupported")
        // NATIONAL_POSITION is tested first, so it wins if both flags are set. With neither flag
        // set, the label shows UNBEKANNT.
        if (EnvironmentStateEvent.isSet(environmentState, EnvironmentStateEvent.NATIONAL_POSITION)) {
            countryStateValue.setText("NATIONAL")
        } else if (EnvironmentStateEvent.isSet(environmentState, EnvironmentStateEvent.INTERNATIONAL_POSITION)) {
            countryStateValue.setText("INTERNATIONAL")
        } else {
            countryStateValue.setText("UNBEKANNT")
        }
        // Uses the same state snapshot as the rest of this fix.
        accidentButtonState.setText(if (isAccidentButtonEnabled(environmentState)) "Enabled" else "Disabled")

    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {}

    //------------------------------------------------------------------------//
    //-- Implementation of methods from OnMapReadyCallback                  --//
    //------------------------------------------------------------------------//

    override fun onMapReady(googleMap: GoogleMap) {
        // Once this is assigned, onLocationChanged stops dropping fixes.
        this.googleMap = googleMap
        this.googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN)

        // The collection is walked by index with size() and valueAt(i).
        val preparedPolygons = CountryIdentificationService.getInstance().getCountryPolygons()

        val polygonCount = preparedPolygons.size()
        for (i in 0 until polygonCount) {
            // A prepared polygon's geometry may have several parts, and each part is drawn
            // separately.
            val polygonGeometry = (preparedPolygons.valueAt(i) as PreparedPolygon).geometry
            val geometryCount = polygonGeometry.numGeometries
            for (j in 0 until geometryCount) {
                // Each part is cast to Polygon, which throws ClassCastException for any other
                // geometry type.
                val geometry = polygonGeometry.getGeometryN(j) as Polygon
                val points = geometry.exteriorRing.coordinates

                val interiorRingCount = geometry.numInteriorRing
                var polygonOption = createPolygonOptions()
                for (point in points) {
                    // The coordinate's y is passed as latitude and x as longitude.
                    polygonOption.add(LatLng(point.y, point.x))
                }
                // The outer ring becomes its own map polygon. No fill colour is set, so only the
                // outline is styled.
                this.googleMap.addPolygon(polygonOption)

                // Holes are drawn as separate outlines rather than as holes of the outer shape. A
                // part with 2 interior rings yields 3 map polygons.
                for (n in 0 until interiorRingCount) {
                    val interiorRing = geometry.getInteriorRingN(n)
                    val coordinates = interiorRing.coordinates

                    polygonOption = createPolygonOptions()
                    for (coordinate in coordinates) {
                        polygonOption.add(LatLng(coordinate.y, coordinate.x))
                    }
                    this.googleMap.addPolygon(polygonOption)
                }
            }
        }
    }

    //------------------------------------------------------------------------//
    //-- Private helper methods                                             --//
    //------------------------------------------------------------------------//

    private fun createPolygonOptions(): PolygonOptions {
        val options = PolygonOptions()
        // The hex literal exceeds Int range and is a Long in Kotlin, so toInt() keeps its low 32
        // bits as a full-alpha ARGB int.
        options.strokeColor(0xFFBA7E16.toInt())
        options.strokeWidth(3f)
        return options
    }

    /**
     * @param appState State of the application
     * @return True if the accident button should be clickable
     */
    private fun isAccidentButtonEnabled(appState: Long): Boolean {
        // In an unsupported foreign country the button is disabled only if the configured number
        // string is empty. Otherwise the check falls through to the state type below.
        if (EnvironmentStateEvent.isSet(appState, EnvironmentStateEvent.INTERNATIONAL_POSITION)
            && !CountryIdentificationService.getInstance().isSupported) {
            // Prüfe ob der Nutzer trotzdem den direkten Aufruf anklicken kann.
            val numberForUnsupportedForeignCountries = resources
                .getString(R.string.international_call_number_unsupported_foreign_countries)
            if (numberForUnsupportedForeignCountries.isEmpty()) {
                return false
            }
        }

        // Any of the three listed state types disables the button, and every other type enables
        // it.
        val state = EnvironmentStateMachine.getStateType(appState)
        return !(state == EnvironmentStateType.DEACTIVATED ||
                state == EnvironmentStateType.INACTIVE ||
                state == EnvironmentStateType.DEACTIVATED_NEW_APP_VERSION)
    }

    private fun updateLocationMarker(location: android.location.Location) {
        val coordinates = LatLng(location.getLatitude(), location.getLongitude())

        if (locationMarker == null) {
            val markerOptions = MarkerOptions().position(coordinates)
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))

            locationMarker = googleMap.addMarker(markerOptions)
        } else {
            // Moving the existing marker avoids stacking a new marker on each fix.
            locationMarker!!.position = coordinates
        }

        if (followLocation.isChecked()) {
            // moveCamera jumps without animation and resets the zoom to 7 on every fix while
            // following.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinates, 7f))
        }
    }

    private fun updateBorderMarkerAndLine(environmentState: Long) {
        // Through the safe call, a missing result or a missing coordinate skips all border
        // drawing, including the circle and the line.
        val nearestBorderCoordinate = countryIdentificationService.detectionResult?.nearestBorderCoordinate

        if (nearestBorderCoordinate == null) {
            return
        }

        val borderCoordinate = LatLng(nearestBorderCoordinate.y, nearestBorderCoordinate.x)

        if (nearestBorderMarker == null) {
            val markerOptions = MarkerOptions().position(borderCoordinate)
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE))

            nearestBorderMarker = googleMap.addMarker(markerOptions)
        } else {
            nearestBorderMarker!!.position = borderCoordinate
        }

        // The circle is centred on the border point, not on the device. Google Maps reads the
        // radius in metres, so a distance of 5000 draws a 5 km circle around the border point.
        if (radiusCircle == null) {
            val circleOptions = CircleOptions().strokeWidth(5f)
                    .strokeColor(0xFF0000FF.toInt())
                    .fillColor(0x370000FF.toInt())
                    .center(borderCoordinate)
                    .radius(countryIdentificationService.getDistanceToNewLocation())
            radiusCircle = googleMap.addCircle(circleOptions)
        } else {
            radiusCircle!!.center = borderCoordinate
            radiusCircle!!.radius = countryIdentificationService.getDistanceToNewLocation()
        }

        // Only draw the distance line if we really got an [INTERNATIONAL POSITION] event
        if (EnvironmentStateEvent.isSet(environmentState, EnvironmentStateEvent.INTERNATIONAL_POSITION)) {

            // Returning here leaves any existing line at its previous points.
            val currentCoordinate = countryIdentificationService.getCurrentCoordinate()
            if (currentCoordinate == null) {
                return
            }

            val currentPosition = LatLng(currentCoordinate.y, currentCoordinate.x)

            if (distanceLine == null) {
                val polylineOptions = PolylineOptions()
                        .width(5f)
                        .color(0xFF0000FF.toInt())
                        .add(borderCoordinate)
                        .add(currentPosition)
                distanceLine = googleMap.addPolyline(polylineOptions)
            } else {
                val points = arrayListOf<LatLng>(
                    borderCoordinate,
                    currentPosition
                )

                // The point list is replaced as a whole, so the line always has exactly two
                // points.
                distanceLine!!.points = points
            }
        }
    }
}
