/*
 * Holds one emergency event for the event log. Events come from fromCursor, which folds the
 * per-location view rows into one object each, or from Builder and setLocation, which also set the
 * event contexts needed to save an event. writeToParcel and the Parcel constructor must handle the
 * same values in the same order. The enums travel as their codes, and each location travels as
 * seven values after a count. The first location counts as the main one for the map position.
 */
package de.weltalor.umd.vo;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import de.weltalor.umd.util.EventActivation;
import de.weltalor.umd.util.EventType;

import app.telemetry.Correlation;
import app.telemetry.EventContext;
import app.telemetry.EventContextImpl;
import app.telemetry.LocationData;
import app.telemetry.LocationDataImpl;
import app.telemetry.NetworkInfo2;
import app.telemetry.NetworkInfoImpl;

/**
 * An emergency event as the event log shows it. It travels to the detail screen as a Parcelable;
 * its network and event contexts stay behind.
 */
public class EmergencyEventDataVO implements Correlation, Parcelable {

	private Integer emergencyEventId;
	private Integer userAccountId;
	private Integer networkDataId;
	/**
	 * Set only by fromCursor, when the row has a network id, or by setNetwork; an event read from
	 * a Parcel has null here.
	 */
	private NetworkInfo2 network;
	private Long eventDate;
	private String eventNumber;
	private Integer smsCorrelationId;
	private Integer crashState;
	private EventActivation eventActivation;
	private EventType eventType;
	private Boolean cancelled;
	private String vehicleRegistrationMark;
	/**
	 * Index 0 is the main location; locations and eventContexts are paired by index.
	 */
	private List<LocationData> locations;
	/**
	 * Filled only by withEventContexts or setLocation; events from fromCursor or from a Parcel
	 * have null here.
	 */
	private List<EventContext> eventContexts;

	public static class Builder {

		/**
		 * build returns this same object. A with-call made after build still changes the built
		 * event, and a second build returns the same instance.
		 */
		private final EmergencyEventDataVO event = new EmergencyEventDataVO();

		/**
		 * An event built here happens now, unless withEventDate gives its time.
		 */
		public Builder() {
			// Milliseconds since the epoch, taken when the builder is created.
			event.eventDate = System.currentTimeMillis();
		}

		public Builder withActivation(EventActivation activation) {
			event.eventActivation = activation;
			return this;
		}

		public Builder withType(EventType type) {
			event.eventType = type;
			return this;
		}

		public Builder withEventDate(Long eventDate) {
			event.eventDate = eventDate;
			return this;
		}

		/**
		 * Locations and event contexts are paired by index, so both lists need the same size.
		 */
		public Builder withLocations(List<LocationData> locations) {
			event.locations = locations;
			return this;
		}

		public Builder withEventContexts(List<EventContext> eventContexts) {
			event.eventContexts = eventContexts;
			return this;
		}

		public EmergencyEventDataVO build() {
			return event;
		}

	}

	public static final Creator<EmergencyEventDataVO> CREATOR = new Creator<EmergencyEventDataVO>() {

		@Override
		public EmergencyEventDataVO createFromParcel(Parcel parcel) {
			return new EmergencyEventDataVO(parcel);
		}

		@Override
		public EmergencyEventDataVO[] newArray(int size) {
			return new EmergencyEventDataVO[size];
		}

	};

	private EmergencyEventDataVO() {
	}

	private EmergencyEventDataVO(Parcel parcel) {
		// Each readValue undoes one writeValue of writeToParcel, in the same order, and a null
		// that was written comes back as null; the null class loader is enough because only boxed
		// numbers and Strings are read.
		emergencyEventId = (Integer) parcel.readValue(null);
		userAccountId = (Integer) parcel.readValue(null);
		networkDataId = (Integer) parcel.readValue(null);
		eventDate = (Long) parcel.readValue(null);
		eventNumber = (String) parcel.readValue(null);
		smsCorrelationId = (Integer) parcel.readValue(null);
		crashState = (Integer) parcel.readValue(null);
		// A code that matches no constant becomes null here, just like a missing value.
		eventActivation = EventActivation.fromCode((Integer) parcel.readValue(null));
		eventType = EventType.fromCode((Integer) parcel.readValue(null));
		cancelled = (Boolean) parcel.readValue(null);
		vehicleRegistrationMark = (String) parcel.readValue(null);
		// Always a new list, so a null list becomes empty after a round trip, while eventContexts
		// and network stay null.
		locations = new ArrayList<LocationData>();
		// The count from writeInt comes first, and a count of zero reads no locations. Each
		// location takes exactly seven values, so a count of 2 is followed by 14 values.
		for (int i = parcel.readInt(); i > 0; i--) {
			locations.add(new LocationDataImpl.LocationDataBuilder()
					.setLocationDataId((Integer) parcel.readValue(null))
					.setLocationDate((Long) parcel.readValue(null))
					.setProvider((String) parcel.readValue(null))
					.setLongitude((Double) parcel.readValue(null))
					.setLatitude((Double) parcel.readValue(null))
					.setAccuracy((Float) parcel.readValue(null))
					.setAddressString((String) parcel.readValue(null))
					.build());
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeValue(emergencyEventId);
		parcel.writeValue(userAccountId);
		parcel.writeValue(networkDataId);
		parcel.writeValue(eventDate);
		parcel.writeValue(eventNumber);
		parcel.writeValue(smsCorrelationId);
		parcel.writeValue(crashState);
		// Each enum is written as its Integer code, or as null, which fromCode maps back on
		// reading.
		parcel.writeValue(eventActivation != null ? eventActivation.getCode() : null);
		parcel.writeValue(eventType != null ? eventType.getCode() : null);
		parcel.writeValue(cancelled);
		parcel.writeValue(vehicleRegistrationMark);
		// A null list is written as 0, so the reader can always start with readInt.
		parcel.writeInt(locations != null ? locations.size() : 0);
		if (locations != null) {
			for (LocationData location : locations) {
				parcel.writeValue(location.getLocationDataId());
				parcel.writeValue(location.getLocationDate());
				parcel.writeValue(location.getProvider());
				parcel.writeValue(location.getLongitude());
				parcel.writeValue(location.getLatitude());
				parcel.writeValue(location.getAccuracy());
				parcel.writeValue(location.getAddressString());
			}
		}
	}

	/**
	 * Reads the rows of EmergencyDataView, in the order of UmdDbAdapter's view columns. Each event
	 * has one row per location, so rows with the same event id make one event with a list of
	 * locations. Events keep the order of their first row.
	 */
	public static List<EmergencyEventDataVO> fromCursor(Cursor cursor) {
		final Map<Integer, EmergencyEventDataVO> events = new LinkedHashMap<Integer, EmergencyEventDataVO>();
		while (cursor.moveToNext()) {
			// Looks up the event by the id in column 0. Only an event's first row fills its
			// fields; later rows only add locations.
			EmergencyEventDataVO event = events.get(cursor.getInt(0));
			if (event == null) {
				event = new EmergencyEventDataVO();
				event.emergencyEventId = cursor.getInt(0);
				event.userAccountId = getInteger(cursor, 1);
				event.networkDataId = getInteger(cursor, 2);
				event.eventDate = cursor.isNull(3) ? null : cursor.getLong(3);
				event.eventNumber = cursor.getString(4);
				event.smsCorrelationId = getInteger(cursor, 5);
				event.crashState = getInteger(cursor, 6);
				event.eventActivation = EventActivation.fromCode(getInteger(cursor, 7));
				event.eventType = EventType.fromCode(getInteger(cursor, 8));
				event.cancelled = cursor.isNull(9) ? null : cursor.getInt(9) != 0;
				// Columns 10 to 12 are not read.
				event.vehicleRegistrationMark = cursor.getString(13);
				// The network is built only when column 14 holds a network id; otherwise network
				// stays null.
				if (!cursor.isNull(14)) {
					event.network = new NetworkInfoImpl.NetworkInfoBuilder()
							.setNetworkId(cursor.getInt(14))
							.setCategoryCode(getInteger(cursor, 15))
							.setSignalStrength(cursor.isNull(16) ? null : cursor.getDouble(16))
							.build();
				}
				// Starts empty, so an event whose rows carry no location keeps an empty list and
				// getMainLocation returns null.
				event.locations = new ArrayList<LocationData>();
				events.put(event.emergencyEventId, event);
			}
			// Rows with a null location id add nothing. For rows with event ids 5, 5, 7 and
			// location ids 11, 12, null, the result is event 5 with locations 11 and 12, and event
			// 7 with none.
			if (!cursor.isNull(17)) {
				event.locations.add(new LocationDataImpl.LocationDataBuilder()
						.setLocationDataId(cursor.getInt(17))
						.setLocationDate(cursor.isNull(18) ? null : cursor.getLong(18))
						.setProvider(cursor.getString(19))
						.setLongitude(cursor.isNull(20) ? null : cursor.getDouble(20))
						.setLatitude(cursor.isNull(21) ? null : cursor.getDouble(21))
						.setAccuracy(cursor.isNull(22) ? null : cursor.getFloat(22))
						.setAddressString(cursor.getString(23))
						.build());
			}
		}
		// A new list, in the order the events were first met.
		return new ArrayList<EmergencyEventDataVO>(events.values());
	}

	private static Integer getInteger(Cursor cursor, int index) {
		// The isNull check keeps SQL NULL as null instead of whatever getInt returns for it.
		return cursor.isNull(index) ? null : cursor.getInt(index);
	}

	/**
	 * @return the first location, or null without locations
	 */
	public LocationData getMainLocation() {
		return locations != null && !locations.isEmpty() ? locations.get(0) : null;
	}

	/**
	 * @return the position of the main location, or null without one
	 */
	public LatLng getLatLng() {
		return getMainLocation() != null ? getMainLocation().getLatLng() : null;
	}

	@Override
	public Integer getUserId() {
		return emergencyEventId;
	}

	/**
	 * The row id is narrowed to an int, as the other ids are.
	 */
	@Override
	public void setEmergencyEventId(Long emergencyEventId) {
		// intValue keeps the low 32 bits, so 2147483648 becomes -2147483648; a null id stays null.
		this.emergencyEventId = emergencyEventId != null ? Integer.valueOf(emergencyEventId.intValue()) : null;
	}

	@Override
	public Integer getUserAccountId() {
		return userAccountId;
	}

	@Override
	public Integer getNetworkDataId() {
		return networkDataId;
	}

	@Override
	public NetworkInfo2 getNetwork() {
		return network;
	}

	@Override
	public void setNetwork(NetworkInfo2 network) {
		// Apart from fromCursor, this is the only place network is set.
		this.network = network;
	}

	@Override
	public Long getEventDate() {
		return eventDate;
	}

	@Override
	public String getEventNumber() {
		return eventNumber;
	}

	@Override
	public Integer getSmsCorrelationId() {
		return smsCorrelationId;
	}

	@Override
	public Integer getCrashState() {
		return crashState;
	}

	@Override
	public EventActivation getEventActivationId() {
		return eventActivation;
	}

	@Override
	public EventType getEventContextId() {
		return eventType;
	}

	@Override
	public Boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(Boolean cancelled) {
		this.cancelled = cancelled;
	}

	@Override
	public String getVehicleRegistrationMark() {
		return vehicleRegistrationMark;
	}

	public void setVehicleRegistrationMark(String vehicleRegistrationMark) {
		this.vehicleRegistrationMark = vehicleRegistrationMark;
	}

	/**
	 * The event's one location, paired with its context as saving the event needs it.
	 */
	public void setLocation(LocationData location) {
		// Both lists become immutable singletons that replace any earlier ones, so adding to
		// getLocations() afterwards throws UnsupportedOperationException; the context gets source
		// id 0.
		this.locations = Collections.singletonList(location);
		this.eventContexts = Collections.<EventContext>singletonList(
				new EventContextImpl.EventContextBuilder().setLocation(location).setSourceId(0).build());
	}

	@Override
	public List<LocationData> getLocations() {
		// Returns the held list itself, so changes made through it change this event.
		return locations;
	}

	@Override
	public List<EventContext> getEventContexts() {
		return eventContexts;
	}

}
