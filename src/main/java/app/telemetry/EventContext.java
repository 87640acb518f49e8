package app.telemetry;

/**
 * Ids are boxed Integers, so each getter may return null.
 */
public interface EventContext {
	
	/**
	 * @return the Event Context Id
	 */
	Integer getEventId();
	
	/**
	 * @return the Sequence Id
	 */
	Integer getSequenceId();
	
	/**
	 * @return the Source Id
	 */
	Integer getSourceId();
	
	void setCorrelation(Correlation correlation);
	
	void setSequenceId (Integer sequenceId);
	
	/**
	 * @return location
	 */
	LocationData getLocation();

}
