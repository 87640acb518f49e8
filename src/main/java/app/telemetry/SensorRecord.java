package app.telemetry;

import de.weltalor.umd.util.SensorStatus;

/**
 * The user account id falls back to the attached account's id when none was set directly.
 */
public interface SensorRecord {
	
	/**
	 * @return the id of the user account of the sensor record
	 */
	public Integer getUserAccountId();
	
	/**
	 * @return the record Id of the Sensor
	 */
	public Integer getRecordId();
	
	public String getSensorModel();
	
	public void setStatus(SensorStatus status);
	
	public SensorStatus getStatus();
	
	public Long getTimestamp();
	
	public String getDeviceName();
	
	public String getOperator();
	
	public String getSensorAddress();
	
	public UserAccount getUserAccount();
	
	public Boolean getEnabled();
	
	public String getSerialNumber();

}
