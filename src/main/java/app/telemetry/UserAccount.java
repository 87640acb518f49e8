/*
 * Contract for a user account: identity, tenant, tokens, credentials, status and type, plus a link
 * to one sensor record; the tokens, the status and the sensor record can be changed after
 * creation.
 */
package app.telemetry;

import de.weltalor.umd.util.UserAccountAction;
import de.weltalor.umd.util.UserAccountStatus;
import de.weltalor.umd.util.UserAccountType;

public interface UserAccount {
	
	public Integer getAccountId();
	
	public Integer getTenantId();
	
	public UserAccountAction getAction();
	
	public UserAccountType getAccountType();
	
	public void setAuthToken(String authToken);
	
	public String getSessionToken();
	
	public String getUserName();
	
	public String getDisplayName();
	
	public String getPasswordHash();
	
	public UserAccountStatus getStatus();
	
	public Long getLastLoginTime();
	
	public String getAuthToken();
	
	/**
	 * Derived from the status in UserAccountImpl, not stored separately.
	 */
	public boolean isLocked();
	
	public void setStatus(UserAccountStatus status);
	
	public SensorRecord getSensorRecord();
	
	public void setSessionToken(String sessionToken);
	
	public void setSensorRecord(SensorRecord sensorRecord);
}
