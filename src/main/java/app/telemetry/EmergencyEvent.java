package app.telemetry;

/**
 * The user, location and network ids may be set directly or fall back to the ids of the attached
 * correlation, location and network.
 */
public interface EmergencyEvent {

	public Integer getUserId();

	public Integer getLocationId();

	public void setLocation(LocationData location);

	public Integer getNetworkId();

	/**
	 * @return the timestamp of the event
	 */
	public Long getTimestamp();

	/**
	 * @return the correlation
	 */
	public Correlation getCorrelation();

	/**
	 * @return the location
	 */
	public LocationData getLocation();

	/**
	 * @return the network information
	 */
	public NetworkInfo2 getNetwork();

	/**
	 * @return emergency call id
	 */
	public Integer getEmergencyCallId();

}
