/*
 * Holds the SQL text for the emergency records. NetworkData and LocationData hold measurements,
 * and EmergencyEvent points at one network row. EmergencyLocationCorrelation and PositionUpdate
 * each link an event to ordered locations. Two views flatten these joins into one row set with
 * prefixed column names, so a reader can tell which table each column came from.
 */
package de.weltalor.umd.data.db;

/**
 * The tables and views of the emergency data that UmdDbAdapter reads and writes beside the Room
 * tables. They are created in this order, so a view comes after the tables it reads.
 */
public final class SqlScripts {
	/**
	 * The columns both views take from NetworkData n and LocationData l.
	 */
	private static final String networkAndLocationColumns = "n.NetworkDataId AS Network_NetworkDataId, "
		+ "n.NetworkType AS Network_NetworkType, "
		+ "n.NetworkStrength AS Network_NetworkStrength, "
		+ "l.LocationDataId AS Location_LocationDataId, "
		+ "l.LocationDate AS Location_LocationDate, "
		+ "l.Provider AS Location_Provider, "
		+ "l.Longitude AS Location_Longitude, "
		+ "l.Latitude AS Location_Latitude, "
		+ "l.Accuracy AS Location_Accuracy, "
		+ "l.AddressString AS Location_AddressString ";

	/**
	 * Network rows are shared by reference: EmergencyEvent.NetworkDataId and
	 * PositionUpdate.NetworkDataId point here, and both views join on this id.
	 */
	public static final String firstCreateStatement = "CREATE TABLE NetworkData ("
		+ "NetworkDataId INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ "NetworkType INTEGER, "
		+ "NetworkStrength REAL)";

	/**
	 * LocationDataId is the value that EmergencyLocationCorrelation and PositionUpdate store, and
	 * AUTOINCREMENT keeps a deleted id from being handed out again.
	 */
	public static final String secondCreateStatement = "CREATE TABLE LocationData ("
		+ "LocationDataId INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ "LocationDate INTEGER, "
		+ "Provider TEXT, "
		+ "Longitude REAL, "
		+ "Latitude REAL, "
		+ "Accuracy REAL, "
		+ "AddressString TEXT)";

	/**
	 * NetworkDataId is a plain integer, not a foreign key, so a missing NetworkData row just
	 * leaves the Network_ columns null in EmergencyDataView.
	 */
	public static final String thirdCreateStatement = "CREATE TABLE EmergencyEvent ("
		+ "EmergencyEventId INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ "UserAccountId INTEGER, "
		+ "NetworkDataId INTEGER, "
		+ "EventDate INTEGER, "
		+ "EventNumber TEXT, "
		+ "SMSCorrelationID INTEGER, "
		+ "CrashState INTEGER, "
		+ "EventActivationID INTEGER, "
		+ "EventContextID INTEGER, "
		+ "IsCancelled INTEGER, "
		+ "VehicleRegistrationMark TEXT)";

	/**
	 * A link table with no key: one event may list many locations, ordered by PositionOrder.
	 * Nothing stops the same pair being stored twice, and a stored duplicate gives
	 * EmergencyDataView two equal rows.
	 */
	public static final String fourthCreateStatement = "CREATE TABLE EmergencyLocationCorrelation ("
		+ "EmergencyEventId INTEGER, "
		+ "LocationDataId INTEGER, "
		+ "PositionOrder INTEGER)";

	/**
	 * Unlike the correlation table, each update carries its own network row and date as well as
	 * its location.
	 */
	public static final String fifthCreateStatement = "CREATE TABLE PositionUpdate ("
		+ "EmergencyEventId INTEGER, "
		+ "PositionOrder INTEGER, "
		+ "LocationDataId INTEGER, "
		+ "NetworkDataId INTEGER, "
		+ "EventDate INTEGER)";

	/**
	 * One row per event and correlated location; an event without locations gives one row with
	 * the Correlation_ and Location_ columns null.
	 */
	public static final String sixthCreateStatement = "CREATE VIEW EmergencyDataView AS SELECT "
		+ "e.EmergencyEventId AS Event_EmergencyEventId, "
		+ "e.UserAccountId AS Event_UserAccountId, "
		+ "e.NetworkDataId AS Event_NetworkDataId, "
		+ "e.EventDate AS Event_EventDate, "
		+ "e.EventNumber AS Event_EventNumber, "
		+ "e.SMSCorrelationID AS Event_SMSCorrelationID, "
		+ "e.CrashState AS Event_CrashState, "
		+ "e.EventActivationID AS Event_EventActivationID, "
		+ "e.EventContextID AS Event_EventContextID, "
		+ "e.IsCancelled AS Event_IsCancelled, "
		+ "c.EmergencyEventId AS Correlation_EmergencyEventId, "
		+ "c.LocationDataId AS Correlation_LocationDataId, "
		+ "c.PositionOrder AS Correlation_PositionOrder, "
		+ "e.VehicleRegistrationMark AS Event_VehicleRegistrationMark, "
		+ networkAndLocationColumns
		+ "FROM EmergencyEvent e "
		+ "LEFT JOIN EmergencyLocationCorrelation c ON c.EmergencyEventId = e.EmergencyEventId "
		+ "LEFT JOIN NetworkData n ON n.NetworkDataId = e.NetworkDataId "
		+ "LEFT JOIN LocationData l ON l.LocationDataId = c.LocationDataId";

	/**
	 * Gives one row per position update, and the LEFT JOINs keep an update whose location or
	 * network row is missing, with those columns null.
	 */
	public static final String seventhCreateStatement = "CREATE VIEW PositionDataView AS SELECT "
		+ "p.EmergencyEventId AS Position_EmergencyEventId, "
		+ "p.PositionOrder AS Position_PositionOrder, "
		+ "p.LocationDataId AS Position_LocationDataId, "
		+ "p.NetworkDataId AS Position_NetworkDataId, "
		+ "p.EventDate AS Position_EventDate, "
		+ networkAndLocationColumns
		+ "FROM PositionUpdate p "
		+ "LEFT JOIN NetworkData n ON n.NetworkDataId = p.NetworkDataId "
		+ "LEFT JOIN LocationData l ON l.LocationDataId = p.LocationDataId";

	/**
	 * EmergencyDataView joins the correlation table on EmergencyEventId, and a query filtered by
	 * event id can use these indexes instead of scanning the link tables.
	 */
	public static final String eighthCreateStatement = "CREATE INDEX EmergencyLocationCorrelation_EmergencyEventId "
		+ "ON EmergencyLocationCorrelation (EmergencyEventId)";

	public static final String ninthCreateStatement = "CREATE INDEX PositionUpdate_EmergencyEventId "
		+ "ON PositionUpdate (EmergencyEventId)";
}
