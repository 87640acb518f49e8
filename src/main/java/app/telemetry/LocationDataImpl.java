/*
 * Holds one location fix (id, date, provider, coordinates, accuracy, address) in a builder that
 * the built object keeps and reads from, so the two interface setters and any later builder call
 * change the same state. equals compares all seven values through the getters, and hashCode ORs in
 * a value for each non-null field. toString lists the values in the same order as equals.
 */
package app.telemetry;

import com.google.android.gms.maps.model.LatLng;

public class LocationDataImpl implements LocationData {
	
	private final LocationDataBuilder data;

	protected LocationDataImpl(LocationDataBuilder data) {
		this.data = data;
	}

	@Override
	public Integer getLocationDataId() {
		return data.locationDataId;
	}

	@Override
	public Long getLocationDate() {
		return data.locationDate;
	}

	@Override
	public LatLng getLatLng() {
		// Returns null unless both coordinates are set; a new LatLng is created on each call.
		if (getLatitude() != null && getLongitude() != null)
			return new LatLng(getLatitude(), getLongitude());
		else
			return null;
	}

	@Override
	public String getProvider() {
		return data.provider;
	}

	@Override
	public boolean equals(final Object obj) {
		// Accepts any LocationData implementation, since every value is read through its getters;
		// the first mismatch makes the remaining && comparisons skip.
		if (obj != null && obj instanceof LocationData) {
			LocationData other = null;

			boolean result = true;

			other = (LocationData) obj;

			result = result && ValueEquality.areEqual(getLocationDataId(), other.getLocationDataId());
			result = result && ValueEquality.areEqual(getLocationDate(), other.getLocationDate());
			result = result && ValueEquality.areEqual(getProvider(), other.getProvider());
			result = result && ValueEquality.areEqual(getLongitude(), other.getLongitude());
			result = result && ValueEquality.areEqual(getLatitude(), other.getLatitude());
			result = result && ValueEquality.areEqual(getAccuracy(), other.getAccuracy());
			result = result && ValueEquality.areEqual(getAddressString(), other.getAddressString());

			return result;
		}
		return false;
	}
	@Override
	public Double getLongitude() {
		return data.longitude;
	}

	@Override
	public String getAddressString() {
		return data.addressString;
	}

	@Override
	public Double getLatitude() {
		return data.latitude;
	}

	@Override
	public int hashCode() {
		// Starts at 13 and ORs in one value per non-null field; a missing date ORs in 13 again, so
		// an empty builder hashes to 13. With only locationDataId 4 set: 13 | 13 = 13, then 13 |
		// (3 ^ 4) = 13 | 7 = 15.
		int hash = 13;
	
		if (data.locationDate != null) {
			hash = hash | (17 + data.locationDate.hashCode());
		} else {
			hash = hash | 13;
		}
		if (data.provider != null) {
			hash = hash | (17 ^ data.provider.hashCode() ^ 13);
		} else {
		}
		if (data.locationDataId != null) {
			hash = hash | (3 ^ data.locationDataId.hashCode());
		} else {
		}
		if (data.longitude != null) {
			hash = hash | (3 ^ data.longitude.hashCode());
		} else {
		}
		if (data.latitude != null) {
			hash = hash | (73 ^ data.latitude.hashCode());
		} else {
		}
		if (data.accuracy != null) {
			hash = hash | (73 ^ data.accuracy.hashCode());
		} else {
		}
		if (data.addressString != null) {
			hash = hash | (73 ^ 31 ^ 13 ^ data.addressString.hashCode());
		} else {
		}
	
		return hash;
	}

	@Override
	public Float getAccuracy() {
		return data.accuracy;
	}

	@Override
	public void setLocationDataId(Integer locationDataId) {
		// A null id is ignored, so an id once set cannot be cleared through this interface method.
		if(locationDataId != null){
			data.setLocationDataId(locationDataId);
		}
	}

	@Override
	public String toString() {
		// Produces pairs such as locationDataId= 4, locationDate= null, separated by commas, with
		// nulls printed as null and no enclosing brackets.
		return (new StringBuilder()).append("").append("locationDataId").append("= ").append(getLocationDataId()).append(", ").append("locationDate").append("= ").append(getLocationDate()).append(", ")
				.append("provider").append("= ").append(getProvider()).append(", ").append("longitude").append("= ").append(getLongitude()).append(", ").append("latitude").append("= ")
				.append(getLatitude()).append(", ").append("accuracy").append("= ").append(getAccuracy()).append(", ").append("addressString").append("= ").append(getAddressString()).toString();
	}

	@Override
	public void setAddressString(String addressString) {
		// Unlike setLocationDataId, a null address is passed through and clears the stored one.
		data.setAddressString(addressString);
		
	}

	public static class LocationDataBuilder {
		
		private Integer locationDataId;
		private Long locationDate;
		private String provider;
		private Double longitude;
		private Double latitude;
		private Float accuracy;
		private String addressString;
		
		public LocationDataBuilder setLatitude(Double latitude) {
			this.latitude = latitude;
			return this;
		}
		
		public LocationDataBuilder setAccuracy(Float accuracy) {
			this.accuracy = accuracy;
			return this;
		}
		
		public LocationDataBuilder setLocationDataId(Integer locationDataId) {
			this.locationDataId = locationDataId;
			return this;
		}
		
		public LocationDataBuilder setLocationDate(Long locationDate) {
			this.locationDate = locationDate;
			return this;
		}
		
		public LocationDataBuilder setAddressString(String addressString) {
			this.addressString = addressString;
			return this;
		}
		
		public LocationDataBuilder setLongitude(Double longitude) {
			this.longitude = longitude;
			return this;
		}
	
		public LocationDataBuilder setProvider(String provider) {
			this.provider = provider;
			return this;
		}
		
		/**
		 * The builder itself is handed to the new object, so reusing the builder after build()
		 * changes that object.
		 */
		public LocationDataImpl build(){
			return new LocationDataImpl(this);
		}
		
	}

}
