package app.telemetry;

import java.util.List;

import de.weltalor.umd.util.EventActivation;
import de.weltalor.umd.util.EventType;

/**
 * An emergency event: the EmergencyEvent row with its network, its locations and the contexts that
 * tie each location to the event.
 */
public interface Correlation {

	/**
	 * @return the id of the emergency event (the EmergencyEventId column)
	 */
	public Integer getUserId();

	public void setEmergencyEventId(Long emergencyEventId);

	public Integer getUserAccountId();

	public Integer getNetworkDataId();

	public NetworkInfo2 getNetwork();

	public void setNetwork(NetworkInfo2 network);

	public Long getEventDate();

	public String getEventNumber();

	public Integer getSmsCorrelationId();

	public Integer getCrashState();

	public EventActivation getEventActivationId();

	/**
	 * @return the type of the event (the EventContextID column)
	 */
	public EventType getEventContextId();

	public Boolean isCancelled();

	public String getVehicleRegistrationMark();

	public List<LocationData> getLocations();

	public List<EventContext> getEventContexts();

}
