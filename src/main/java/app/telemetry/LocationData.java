package app.telemetry;

import com.google.android.gms.maps.model.LatLng;

/**
 * Coordinates are boxed; in LocationDataImpl, getLatLng returns null unless both latitude and
 * longitude are set.
 */
public interface LocationData {
	
	/**
	 * @return the Id of the location data
	 */
	public Integer getLocationDataId();
	
	/**
	 * @return the date of the location
	 */
	public Long getLocationDate();
	
	public String getProvider();
	
	/**
	 * @return the longitude (GPS coordinate)
	 */
	public Double getLongitude();
	
	/**
	 * @return the latitude (GPS coordinate)
	 */
	public Double getLatitude();
	
	/**
	 * @return the accuracy
	 */
	public Float getAccuracy();
	
	/**
	 * @return the address string
	 */
	public String getAddressString();
	
	/**
	 * @return the LatLng wrapper
	 */
	public LatLng getLatLng();
	
	public void setLocationDataId (Integer locationDataId);
	
	public void setAddressString (String addressString);

}
