package app.telemetry;

/**
 * In NetworkInfoImpl the network id and the category code are held apart, so setting one leaves
 * the other unchanged.
 */
public interface NetworkInfo2 {
	
	/**
	 * @return code of the Network Category
	 */
	public Integer getCategoryCode();
	
	/**
	 * @return the Signal Strength
	 */
	public Double getSignalStrength();
	
	/**
	 * @return network Id of the Network
	 */
	public Integer getNetworkId();
	
	/**
	 * @param networkId of the Network
	 */
	public void setNetworkId (Integer networkId);

}
