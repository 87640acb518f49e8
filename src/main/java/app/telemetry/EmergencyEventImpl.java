/*
 * Assembles an emergency event from user, location, network, correlation, call id and timestamp
 * through a builder, which the built object keeps and reads from instead of copying. Setting a
 * correlation, location or network also copies that object's id into the matching id field, and
 * build() rejects a builder whose explicit id disagrees with the object's id. The id getters
 * prefer the explicit id and fall back to the object's current id. equals and hashCode combine all
 * of these values except the timestamp.
 */
package app.telemetry;

public class EmergencyEventImpl implements EmergencyEvent {

	private final EmergencyEventBuilder data;

	public static class EmergencyEventBuilder {

		private Integer userId;
		private Integer locationId;
		private Integer emergencyCallId;
		private Integer networkId;
		private NetworkInfo2 network;
		private LocationData location;
		private Long timestamp;
		private Correlation correlation;

		public EmergencyEventBuilder setUserId(Integer userId) {
			this.userId = userId;
			return this;
		}

		public EmergencyEventBuilder setTimestamp(Long timestamp) {
			this.timestamp = timestamp;
			return this;
		}

		public EmergencyEventBuilder setCorrelation(Correlation correlation) {
			this.correlation = correlation;
			// Copies the correlation's user id even when it is null, so a correlation without a
			// user clears a value set earlier with setUserId.
			if (correlation != null) {
				this.setUserId(correlation.getUserId());
			}
			return this;
		}

		public EmergencyEventBuilder setLocationId(Integer locationId) {
			this.locationId = locationId;
			return this;
		}
		
		public EmergencyEventBuilder setNetworkId(Integer networkId) {
			this.networkId = networkId;
			return this;
		}

		public EmergencyEventBuilder setEmergencyCallId(Integer emergencyCallId) {
			this.emergencyCallId = emergencyCallId;
			return this;
		}

		public EmergencyEventBuilder setLocation(LocationData location) {
			this.location = location;
			if (location != null) {
				this.setLocationId(location.getLocationDataId());
			}
			return this;
		}

		public EmergencyEventBuilder setNetwork(NetworkInfo2 network) {
			this.network = network;
			if (network != null) {
				this.setNetworkId(network.getNetworkId());
			}
			return this;
		}

		public EmergencyEventImpl build() {

			// Only a later setUserId can disagree with the correlation, since setCorrelation
			// overwrites userId. For example, setCorrelation with user 7 and then setUserId(8)
			// throws here, while the reverse order just keeps 7. A null on either side skips the
			// check.
			if (this.correlation != null && this.correlation.getUserId() != null && this.userId != null) {
				if (!this.correlation.getUserId().equals(userId)) {
					throw new IllegalArgumentException("Illegal emergency event correlation!");
				}
			}

			if (this.location != null && this.location.getLocationDataId() != null && this.locationId != null) {
				if (!this.location.getLocationDataId().equals(locationId)) {
					throw new IllegalArgumentException("Illegal emergency event correlation!");
				}
			}

			if (this.network != null && this.network.getNetworkId() != null && this.networkId != null) {
				if (!this.network.getNetworkId().equals(networkId)) {
					throw new IllegalArgumentException("Illegal emergency event correlation!");
				}
			}

			return new EmergencyEventImpl(this);
		}

	}

	protected EmergencyEventImpl(EmergencyEventBuilder data) {
		this.data = data;
	}

	public Integer getLocationId() {
		// The fallback reads the location's id at call time, so an id assigned to the LocationData
		// after building shows here while locationId is still null.
		return (data.locationId != null ? data.locationId : (data.location != null ? data.location.getLocationDataId() : null));
	}

	public Integer getUserId() {
		return (data.userId != null ? data.userId : (data.correlation != null ? data.correlation.getUserId() : null));
	}

	/**
	 * Writes into the shared builder, so locationId is replaced too when the new location is
	 * non-null; the id checks of build() are not repeated.
	 */
	public void setLocation(LocationData location) {
		data.setLocation(location);

	}

	/**
	 * Matches any EmergencyEvent. The timestamp is not compared.
	 */
	public boolean equals(Object object) {
		if (object != null && object instanceof EmergencyEvent) {
			EmergencyEvent other = (EmergencyEvent) object;

			// Compares through getters, so other EmergencyEvent implementations can match; once
			// one comparison fails, && skips the remaining ones.
			boolean result = true;

			result = result && ValueEquality.areEqual(getUserId(), other.getUserId());
			result = result && ValueEquality.areEqual(getEmergencyCallId(), other.getEmergencyCallId());
			result = result && ValueEquality.areEqual(getLocationId(), other.getLocationId());
			result = result && ValueEquality.areEqual(getNetworkId(), other.getNetworkId());
			result = result && ValueEquality.areEqual(getLocation(), other.getLocation());
			result = result && ValueEquality.areEqual(getCorrelation(), other.getCorrelation());
			result = result && ValueEquality.areEqual(getNetwork(), other.getNetwork());

			return result;
		}
		return false;
	}

	public Integer getNetworkId() {
		return (data.networkId != null ? data.networkId : data.network != null ? data.network.getNetworkId() : null);
	}

	public int hashCode() {
		// ORs a value for each non-null field into a start of 3, reading the raw fields except for
		// the user id, which comes from the fallback getter. With only userId 5 set, this gives 3
		// | (17 + 5) = 23.
		int hash = 3;

		if (getUserId() != null) {
			hash = hash | (17 + getUserId().hashCode());
		} else {
			hash = hash | 3;
		}
		if (data.emergencyCallId != null) {
			hash = hash | (17 ^ data.emergencyCallId.hashCode() ^ 13);
		} else {
		}
		if (data.locationId != null) {
			hash = hash | (3 ^ data.locationId.hashCode());
		} else {
		}
		if (data.networkId != null) {
			hash = hash | (3 ^ data.networkId.hashCode());
		} else {
		}
		if (data.location != null) {
			hash = hash | (73 ^ data.location.hashCode());
		} else {
		}
		if (data.correlation != null) {
			hash = hash | (73 ^ data.correlation.hashCode());
		} else {
		}
		if (data.network != null) {
			hash = hash | (73 ^ 31 ^ 13 ^ data.network.hashCode());
		} else {
		}

		return hash;
	}

	public Long getTimestamp() {
		return data.timestamp;
	}

	public Correlation getCorrelation() {
		return data.correlation;
	}

	public LocationData getLocation() {
		return data.location;
	}

	public NetworkInfo2 getNetwork() {
		return data.network;
	}

	public Integer getEmergencyCallId() {
		return data.emergencyCallId;
	}

}
