/*
 * Keeps one SQLite database behind a process-wide singleton, with inner adapter objects that each
 * map one kind of record to a table, view or join, turning model objects into ContentValues or
 * returning raw Cursors. Callers get the instance through getInstance with a Context, then reach
 * the adapters through the getters. Every public operation holds the read or write view of one
 * shared ReentrantReadWriteLock, and the write lock is reentrant, so save can call the network and
 * location adapters while already holding it. All writes go through insert, updateInTransaction
 * and delete, which open the writable handle on demand. A DbOperation value passed along a chain
 * of inserts decides which call opens and begins the transaction, which calls only write, and
 * which call commits and closes. Reads open a separate readable handle lazily, and close() does
 * not close it.
 */
package de.weltalor.umd.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import de.weltalor.umd.layer.model.database.account.AccountState;
import de.weltalor.umd.util.SensorStatus;
import de.weltalor.umd.util.UserAccountStatus;
import de.weltalor.umd.util.UserAccountType;
import exceptions.DatabaseException;
import logging.Logger;
import app.telemetry.Correlation;
import app.telemetry.CorrelationIds;
import app.telemetry.CorrelationLinker;
import app.telemetry.EmergencyEvent;
import app.telemetry.EventContext;
import app.telemetry.LocationData;
import app.telemetry.NetworkInfo2;
import app.telemetry.SensorRecord;
import app.telemetry.UserAccount;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class UmdDbAdapter {
	/**
	 * Projection for the Sensor queries queryByAccount and queryByMac; the cursor's column indexes
	 * follow this order.
	 */
	private static final String[] sensorColumns = { 
		"Sid", "AccountSid", 
		"RegistrationDate", "HardwareVersion", 
		"FirmwareVersionMajor", "FirmwareVersionMinor", "ProtocolVersion",
		"MacAddress", "State",
		"RegisteredInBackend"};

	/**
	 * Projection for most Account queries; the queries that return only Sid, or LicensePlate and
	 * Sid, build their own arrays.
	 */
	private static final String[] accountColumns = { 
		"Sid", "AccountId", "Type",
		"MainAccountSid", "LicensePlate", "Alias", 
		"ValidFrom", "State"
	};

	private static final String[] emergencyEventColumns = { 
		"EmergencyEventId", 		"UserAccountId", 
		"NetworkDataId",			"EventDate", 
		"EventNumber",			"SMSCorrelationID", 
		"CrashState",				"EventActivationID", 
		"EventContextID",			"IsCancelled",
		"VehicleRegistrationMark" 
	};
	
	private static final String[] emergencyLocationColumns = { 
		"EmergencyEventId", 		"LocationDataId", 
		"PositionOrder" 
	};
	
	private static final String[] networkDataColumns = { 
		"NetworkDataId", 		"NetworkType", 
		"NetworkStrength"
	};

	
	/**
	 * Projection of EmergencyDataView read by queryEmergencyData, in cursor index order.
	 */
	private static final String[]	emergencyDataViewColumns = { "Event_EmergencyEventId", "Event_UserAccountId", "Event_NetworkDataId", "Event_EventDate", "Event_EventNumber", "Event_SMSCorrelationID", "Event_CrashState", "Event_EventActivationID", "Event_EventContextID", "Event_IsCancelled", "Correlation_EmergencyEventId", "Correlation_LocationDataId", "Correlation_PositionOrder", "Event_VehicleRegistrationMark", "Network_NetworkDataId", "Network_NetworkType", "Network_NetworkStrength", "Location_LocationDataId", "Location_LocationDate", "Location_Provider", "Location_Longitude", "Location_Latitude", "Location_Accuracy", "Location_AddressString" };
	private static final String[]	positionColumns = { "Position_EmergencyEventId", "Position_PositionOrder", "Position_LocationDataId", "Position_NetworkDataId", "Position_EventDate", "Network_NetworkDataId", "Network_NetworkType", "Network_NetworkStrength", "Location_LocationDataId", "Location_LocationDate", "Location_Provider", "Location_Longitude", "Location_Latitude", "Location_Accuracy", "Location_AddressString" };
	
	private static final String[] locationDataColumns = { 
		"LocationDataId", 		"LocationDate", 
		"Provider",				"Longitude",	
		"Latitude",				"Accuracy",	
		"AddressString"
	};
	
	private static final String[] timeTypeColumns = { 
		"Time", "Type"
	};

	
	/**
	 * Created once in getInstance from the first non-null Context. openReadable and openWritable
	 * take their handles from it, so neither can run before getInstance has.
	 */
	private static DatabaseHelper dbHelper;
	/**
	 * Set once under the class lock in getInstance and then returned to every caller.
	 */
	private static UmdDbAdapter instance;

	/**
	 * Opened lazily by openReadable for queries and left open afterwards, so cursors already
	 * returned stay readable.
	 */
	private SQLiteDatabase readableDatabase;
	/**
	 * Opened by the first step of a write chain (NO or START) and closed by its last step (NO or
	 * END). Between START and END this same handle carries the open transaction, so every step of
	 * a chain has to run on it.
	 */
	private SQLiteDatabase writableDatabase;
	
	private final EmergencyEventAdapter emergencyEventAdapter;
	private final AccountAdapter accountAdapter;
	private final SensorAdapter sensorAdapter;
	private final NetworkDataAdapter networkDataAdapter;
	private final LocationDataAdapter locationDataAdapter;
	private final PositionAdapter positionAdapter;
	private final EmergencyLocationCorrelationAdapter emergentyLocationCorrelationAdapter;
	private final EmergencyDataAdapter emergencyDataAdapter;
	private final PlaceholderAdapter placeholderAdapter;
	private final SensorActionAdapter sensorActionAdapter;
	/**
	 * Readers share readLock while every write takes writeLock. The write lock can be taken again
	 * by the thread that holds it, which lets save call insertNetworkData and insertList, and
	 * these lock again.
	 */
	private final ReentrantReadWriteLock lock;
	private final Lock readLock;
	private final Lock writeLock ;

	// NO/START open the writable database (START also begins a transaction), END commits, NO/END close it afterwards
	private enum DbOperation{
		/**
		 * IN_TRANSACTION neither opens, begins, commits nor closes; it writes on the handle an
		 * earlier START step left open, so it cannot be the first step of a chain.
		 */
		NO_TRANSACTION, START_TRANSACTION, IN_TRANSACTION, END_TRANSACTION;
	}
	/**
	 * Private, so getInstance is the only way to build the adapter. It creates one instance of
	 * each inner adapter, all bound to this object's database handles, and the single lock whose
	 * two views every adapter uses.
	 */
	private UmdDbAdapter() { 
		this.emergencyEventAdapter = new EmergencyEventAdapter();
		this.accountAdapter = new AccountAdapter();
		this.sensorAdapter = new SensorAdapter();
		this.networkDataAdapter = new NetworkDataAdapter();
		this.locationDataAdapter = new LocationDataAdapter();
		this.positionAdapter = new PositionAdapter();
		this.emergentyLocationCorrelationAdapter = new EmergencyLocationCorrelationAdapter();
		this.emergencyDataAdapter = new EmergencyDataAdapter();
		this.placeholderAdapter = new PlaceholderAdapter();
		this.sensorActionAdapter = new SensorActionAdapter();
		this.lock = new ReentrantReadWriteLock();
		this.readLock = this.lock.readLock();
		this.writeLock = this.lock.writeLock();
	}
	/**
	 * Saves an emergency event together with its network reading, its locations and its event
	 * contexts as one transaction, and rewrites its cancellation flag.
	 */
	public class EmergencyEventAdapter{
		private boolean defaultCancelled = true;
		private String eventIdWhereClause(){
			return String.format("%s = ?", "EmergencyEventId");
		}
		private ContentValues toCancelValues(Correlation correlation){
			final ContentValues values = new ContentValues();
			values.put("IsCancelled", correlation.isCancelled());
			return values;
		}
		/**
		 * Writes only the IsCancelled column, through a NO_TRANSACTION update that opens and then
		 * closes the writable handle. It returns the changed row count, or null without touching
		 * the database when the correlation is null.
		 */
		public Integer setCancelled(Correlation correlation) throws DatabaseException{
			Integer result = null;
			if(correlation != null){
				writeLock.lock();
				try {
					final String whereClause = eventIdWhereClause();
					final ContentValues values = toCancelValues(correlation);
					final String[] whereArgs = { String.valueOf(correlation.getUserId()) };
					result = update("EmergencyEvent", values, whereClause, whereArgs);
				} finally {
					writeLock.unlock();
				}
			}
			return result;
		}
		/**
		 * Maps the event to an EmergencyEvent row without its id, which the database generates.
		 * NetworkDataId prefers an explicit id and falls back to the id that insertNetworkData set
		 * on the attached network, so the network row must be inserted first. Enum-like fields are
		 * stored as their numeric codes, and a null cancel flag is stored as false.
		 */
		private ContentValues toContentValues(Correlation event){
			final ContentValues values = new ContentValues();
			
			values.put("UserAccountId", event.getUserAccountId());
			values.put("NetworkDataId", event.getNetworkDataId()!=null?event.getNetworkDataId():(event.getNetwork()!=null?event.getNetwork().getNetworkId():null));
			values.put("EventDate", event.getEventDate());
			values.put("EventNumber", event.getEventNumber());
			values.put("SMSCorrelationID", event.getSmsCorrelationId());
			values.put("CrashState", event.getCrashState());
			values.put("EventActivationID", event.getEventActivationId()!=null?Integer.valueOf(event.getEventActivationId().getCode()):null);
			values.put("EventContextID", event.getEventContextId()!= null? Integer.valueOf(event.getEventContextId().getCode()):null);
			values.put("SMSCorrelationID", event.getSmsCorrelationId());
			values.put("IsCancelled", event.isCancelled()!= null?event.isCancelled():Boolean.FALSE);
			values.put("VehicleRegistrationMark", event.getVehicleRegistrationMark());
			return values;
		}
		/**
		 * Stores the generated row id on the event itself, so rows written later in the chain can
		 * refer to it. SQLiteDatabase.insert reports a failed insert as -1, and that value would
		 * then be stored as the id.
		 */
		private final Correlation insertEvent(Correlation event, DbOperation transactionMode) throws DatabaseException{
			final ContentValues values = toContentValues(event);
			final Long emergencyEventId = insert("EmergencyEvent", values, transactionMode);
			event.setEmergencyEventId(emergencyEventId);
			return event;
		}
		/**
		 * Runs inside the transaction save has opened. Each context's location is inserted first,
		 * so its generated id is on the location object before the context row is written. Only
		 * the last context row uses END_TRANSACTION, which commits and closes the whole chain; for
		 * three contexts the context rows get IN, IN, END.
		 */
		private void insertCorrelations(List<EventContext> correlations) throws DatabaseException{
			if(correlations != null){
				for(int i = 0; i< correlations.size();i++){
					final EventContext correlation = correlations.get(i);
					if(correlation != null && correlation.getLocation() != null){
						getLocationDataAdapter().insertAll(DbOperation.IN_TRANSACTION, correlation.getLocation());
					}
					final DbOperation transactionMode =  i<correlations.size()-1?DbOperation.IN_TRANSACTION:DbOperation.END_TRANSACTION;
					getEmergencyLocationCorrelationAdapter().insertCorrelations(transactionMode, correlation);
				}
			}
		}
		/**
		 * Returns the same event with its generated ids set, or null when given null. Locations
		 * and contexts must both be null or be lists of equal size; otherwise a DatabaseException
		 * is thrown before anything is written.
		 */
		public Correlation save(Correlation event) throws DatabaseException{
			if(event != null){
				DbOperation transactionMode = DbOperation.NO_TRANSACTION;
				writeLock.lock();
				try {
					final List<LocationData> locations = event.getLocations();
					final List<EventContext> correlations = event.getEventContexts();
					if( (locations != null && correlations != null && correlations.size() != locations.size()) 
						|| locations != null && correlations == null
						|| locations == null && correlations != null
							) {
						throw new DatabaseException("Illegal IEmergencyEvent event: location and correlations don't match!");
					}
					// The network row goes first and opens the transaction, because the event row
					// reads the network's generated id.
					if(event.getNetwork() != null){
						getNetworkDataAdapter().insertNetworkData(event.getNetwork(), DbOperation.START_TRANSACTION);
						event.setNetwork(event.getNetwork());
					}
					// With a network the transaction is already open, so the event insert either
					// continues it or, when no locations or contexts follow, commits and closes it
					// with END.
					if(event.getNetwork() != null){
						event = insertEvent(event, (correlations!=null && correlations.size() > 0) || (locations!=null && locations.size() > 0)?DbOperation.IN_TRANSACTION:DbOperation.END_TRANSACTION);
					}
					else{
						// Without a network the event row starts the transaction itself when more
						// rows follow. When none follow, it is a single self-committing NO insert.
						transactionMode = (correlations!=null && correlations.size() > 0) || (locations!=null && locations.size() > 0)?DbOperation.START_TRANSACTION:DbOperation.NO_TRANSACTION;
						event = insertEvent(event, transactionMode);
					}
					// Example with a network, two locations and two contexts, and a user id that
					// is set: NetworkData START, EmergencyEvent IN, two LocationData IN, then for
					// each context a LocationData IN and a correlation row, IN for the first and
					// END for the second, which commits.
					if(locations != null && locations.size() > 0){
						getLocationDataAdapter().insertList(DbOperation.IN_TRANSACTION, locations);
					}
					// Context rows are written only when getUserId is set and not -1. Otherwise no
					// END step runs after a START, and the finally block below rolls the whole
					// chain back.
					if(event.getUserId() != null && event.getUserId() != -1){
						if(correlations != null){
							CorrelationLinker.link(event, correlations);
							insertCorrelations(correlations);
						}
					}
				} finally {
					// A chain left without its END step, by a failed event insert or a throwing
					// step, is rolled back and the database closed.
					if(writableDatabase != null && writableDatabase.isOpen() && writableDatabase.inTransaction()){
						writableDatabase.endTransaction();
						close();
					}
					writeLock.unlock();
				}
			}
			return event;
		}
	}
	
	/**
	 * Read-only access to the EmergencyDataView view.
	 */
	public class EmergencyDataAdapter{
		private EmergencyDataAdapter(){ }
		/**
		 * Returns all rows of the view, newest Event_EventDate first. The read lock covers only
		 * opening the cursor, and the caller owns the cursor that is returned.
		 */
		public Cursor queryEmergencyData() throws DatabaseException{
			readLock.lock();
			try {
				return queryDatabase(false, "EmergencyDataView", emergencyDataViewColumns, null, null, null, "Event_EventDate DESC", null);
			} finally {
				readLock.unlock();
			}
			
		}
	}
	public class NetworkDataAdapter{
		private NetworkDataAdapter(){}
		private ContentValues toContentValues(NetworkInfo2 network){
			final ContentValues values = new ContentValues();
			values.put("NetworkType", network.getCategoryCode());
			values.put("NetworkStrength", network.getSignalStrength());
			return values;
		}
		/**
		 * Inserts one NetworkData row in the given mode and writes the generated id, narrowed to
		 * int, back onto the same object; the event and position rows then read it from there.
		 * Null input writes nothing and returns null. With START the handle stays open inside a
		 * transaction for the rows that follow.
		 */
		protected NetworkInfo2 insertNetworkData(NetworkInfo2 networkData, DbOperation transactionMode) throws DatabaseException{
			if(networkData != null){
				writeLock.lock();
				try {
					final ContentValues values = toContentValues(networkData);
					final Long networkId = insert("NetworkData", values, transactionMode);
					networkData.setNetworkId(networkId != null ? Integer.valueOf(networkId.intValue()) : null);
				} finally {
					writeLock.unlock();
				}
			}
			return networkData;
		}
	}
	public class LocationDataAdapter{
		/**
		 * Spreads a self-contained NO_TRANSACTION request over a list. A list of size 1 stays NO;
		 * otherwise the first element STARTs, the last ENDs and the rest are IN, so size 3 gives
		 * START, IN, END. Any other mode is passed unchanged to every element, which is how
		 * callers already inside a chain keep all rows IN.
		 */
		private DbOperation transactionFor(DbOperation param, int currentIndex, int size){
			DbOperation mode = DbOperation.NO_TRANSACTION;
			if(param == DbOperation.NO_TRANSACTION){
				if(size == 1){
					mode = DbOperation.NO_TRANSACTION;
				}
				else if(currentIndex == 0){
					mode = DbOperation.START_TRANSACTION;
				}
				else if(currentIndex == size - 1){
					mode = DbOperation.END_TRANSACTION;
				}
				else{
					mode = DbOperation.IN_TRANSACTION;				
				}
			}
			else{
				mode = param;
			}

			return mode;
		}
		/**
		 * A null location still produces a row, with every column null.
		 */
		private ContentValues toContentValues(LocationData location){
			final ContentValues values = new ContentValues();
			values.put("LocationDate", location != null ? location.getLocationDate() : null);
			values.put("Provider", location != null ? location.getProvider() : null);
			values.put("Longitude", location != null ? location.getLongitude() : null);
			values.put("Latitude", location != null ? location.getLatitude() : null);
			values.put("Accuracy", location != null ? location.getAccuracy() : null);
			values.put("AddressString", location != null ? location.getAddressString() : null);
			return values;
		}
		private String locationIdWhereClause(){
			return String.format("%s = ?", "LocationDataId");
		}
		private ContentValues toAddressValues(LocationData location){
			final ContentValues values = new ContentValues();
			values.put("AddressString", location.getAddressString());
			return values;
		}
		private LocationDataAdapter(){ 
			
		}
		/**
		 * For each element, the mode comes from transactionFor. A null element still inserts an
		 * all-null row but gets no id back, while each non-null location receives its generated id
		 * narrowed to int. Null or empty lists write nothing.
		 */
		protected void insertList(DbOperation mode, List<LocationData> locations) throws DatabaseException{
			if(locations != null && locations.size() > 0){
				writeLock.lock();
				try {
					for(int i = 0; i < locations.size(); i++){
						final DbOperation transactionMode = transactionFor(mode, i, locations.size());
						LocationData location = locations.get(i);
						final ContentValues values = toContentValues(location);
						final Long locationDataId = insert("LocationData", values, transactionMode);
						if(location != null){
							location.setLocationDataId(locationDataId!=null?Integer.valueOf(locationDataId.intValue()):null);
						}
					}
				} finally {
					writeLock.unlock();
				}
			}
		}
		/**
		 * Varargs wrapper over insertList; a null array becomes a null list, which writes nothing.
		 */
		public void insertAll(DbOperation transactionMode, LocationData... locations) throws DatabaseException{
			insertList(transactionMode, locations != null ? Arrays.asList(locations) : null);
		}
		/**
		 * Rewrites only AddressString of the row matched by LocationDataId and returns the changed
		 * row count. When the location or its id is null it returns null without writing.
		 */
		public Integer updateAddress(LocationData location) throws DatabaseException{
			Integer result = null;
			if(location != null && location.getLocationDataId() != null){
				writeLock.lock();
				try {
					final String whereClause = locationIdWhereClause();
					final ContentValues values = toAddressValues(location);
					final String[] whereArgs = { String.valueOf(location.getLocationDataId()) }; 
					result = update("LocationData", values, whereClause, whereArgs);
				} finally {
					writeLock.unlock();
				}
			}
			return result;
		}
	}
	public class PositionAdapter{
		/**
		 * Each foreign key prefers the id that an earlier insert set on the attached object and
		 * falls back to the id stored on the position itself. The event id comes from the
		 * correlation's getUserId, then the position's own; the location and network ids follow
		 * the same pattern. PositionOrder takes getEmergencyCallId.
		 */
		private final ContentValues toContentValues(EmergencyEvent position){
			final ContentValues values = new ContentValues();
			final Integer correlationId = (position.getCorrelation() != null && position.getCorrelation().getUserId() != null) ? position.getCorrelation().getUserId() : position.getUserId();
			values.put("EmergencyEventId", correlationId);
			values.put("PositionOrder", position.getEmergencyCallId());
			final Integer locationId = (position.getLocation() != null && position.getLocation().getLocationDataId() != null) ? position.getLocation().getLocationDataId() : position.getLocationId();
			values.put("LocationDataId", locationId);
			Integer networkId = (position.getNetwork() != null && position.getNetwork().getNetworkId() != null) ? position.getNetwork().getNetworkId() : position.getNetworkId();
			values.put("NetworkDataId", networkId);
			values.put("EventDate", position.getTimestamp());
			return values;
		}
		/**
		 * SQLiteDatabase.insert reports failure as -1, which turns the returned position into
		 * null.
		 */
		private final EmergencyEvent insertPosition(EmergencyEvent position, DbOperation transaction) throws DatabaseException{
			final ContentValues values = toContentValues(position);
			Long insertId = insert("PositionUpdate", values, transaction);
			if(insertId < 0){
				position = null;
			}
			return position;
		}
		private PositionAdapter(){ }
		/**
		 * Returns null without writing when the position or its correlation is missing. The modes
		 * are chosen so exactly one call commits. With a network and a location: NetworkData
		 * START, LocationData IN, PositionUpdate END. With only a location: START, then END. With
		 * only a network: START, then END. With neither, the position is a single NO insert.
		 */
		public EmergencyEvent savePosition(EmergencyEvent position) throws DatabaseException{
			if(position != null && position.getCorrelation() != null ){
				writeLock.lock();
				try {
					DbOperation transaction = DbOperation.NO_TRANSACTION;
					if(position.getNetwork() != null){
						getNetworkDataAdapter().insertNetworkData(position.getNetwork(), DbOperation.START_TRANSACTION);
						transaction = DbOperation.IN_TRANSACTION;
					}
					if(position.getLocation() != null){
						if(transaction == DbOperation.NO_TRANSACTION){
							transaction = DbOperation.START_TRANSACTION;
						}
						getLocationDataAdapter().insertAll(transaction, position.getLocation());
						position.setLocation(position.getLocation());
						transaction = DbOperation.END_TRANSACTION;
					}
					else if(transaction == DbOperation.IN_TRANSACTION){
						// the transaction started for the network data has to be finished by the position insert
						transaction = DbOperation.END_TRANSACTION;
					}
					position = insertPosition(position, transaction);
				} finally {
					writeLock.unlock();
				}
			}
			else{
				position = null;
			}
			return position;
		}
	}
	public class EmergencyLocationCorrelationAdapter{
		private ContentValues toContentValues(EventContext correlation){
			final ContentValues values = new ContentValues();
			values.put("EmergencyEventId", correlation.getSequenceId());
			values.put("LocationDataId", correlation.getEventId());
			values.put("PositionOrder", correlation.getSourceId());
			return values;
		}
		private EmergencyLocationCorrelationAdapter(){ }
		/**
		 * All rows in one call share the mode passed in, so a multi-row call with NO_TRANSACTION
		 * opens and closes the database once per row. save passes one context per call, so each
		 * call is a single insert.
		 */
		protected void insertCorrelations(DbOperation transactionMode, EventContext... correlations) throws DatabaseException{
			if(correlations != null && correlations.length > 0){
				writeLock.lock();
				try {
					for(int i = 0; i<correlations.length;i++){
						final EventContext correlation = correlations[i];
						final ContentValues values = toContentValues(correlation);
						insert("EmergencyLocationCorrelation", values, transactionMode);
					}
				} finally {
					writeLock.unlock();
				}
			}
		}
	}
	public class AccountAdapter{
		private AccountAdapter(){
		}
		private String accountIdWhereClause(){
			return String.format("%s = ?", "AccountId");
		}
		private String sidWhereClause(){
			return String.format("%s = ?", "Sid");
		}
		private ContentValues toPlateValues(UserAccount account){
			final ContentValues values = new ContentValues();
			values.put("LicensePlate", account.getSessionToken());
			return values;
		}
		private ContentValues toStatusValues(UserAccountStatus accountStatus){
			final ContentValues values = new ContentValues();
			values.put("State", Integer.valueOf(accountStatus.getCode()));
			return values;
		}
		private ContentValues toTypeValues(UserAccountType accountType){
			final ContentValues values = new ContentValues();
			values.put("Type", Integer.valueOf(accountType.getCode()));
			return values;
		}
		/**
		 * Matches the row by Sid. Callers hold the write lock.
		 */
		private Integer updateAccountStatus(Integer sid, UserAccountStatus accountStatus, DbOperation transactionMode) throws DatabaseException{
			final String whereClause = sidWhereClause();
			final ContentValues values = toStatusValues(accountStatus);
			final String[] whereArgs = {String.valueOf(sid)};
			final Integer result = updateInTransaction("Account", values, whereClause, whereArgs, transactionMode);
			return result;
		}
		/**
		 * Returns -1 without writing when the id or the status is null; otherwise it returns the
		 * updated row count.
		 */
		private Integer updateStatusRow(Integer accountId, UserAccountStatus accountStatus, DbOperation transaction) throws DatabaseException{
			Integer result = -1;
			if(accountId != null && accountStatus != null){
				writeLock.lock();
				try {
					result = updateAccountStatus(accountId, accountStatus, transaction);
				} finally {
					writeLock.unlock();
				}
			}
			return result;
		}
		/**
		 * The account's getAccountId is used as the Sid to match, and a null account gives -1.
		 */
		private Integer updateStatusOf(UserAccount account, DbOperation transaction) throws DatabaseException{
			return account != null ? updateStatusRow(account.getAccountId(), account.getStatus(), transaction).intValue() : -1;
		}
		//State <> ? AND ( State = ? OR State = ? ... )
		public Cursor queryNotInStatuses(UserAccountStatus ... accountStatuses) throws DatabaseException{
			// Deactivated rows are excluded by the first argument, DEACTIVE's code. For two
			// statuses a and b, the clause becomes State <> ? AND ( State = ?  OR State = ?  )
			// with the arguments DEACTIVE, a, b. A null or empty status list returns null without
			// a query.
			Cursor cursor = null;
			if(accountStatuses != null && accountStatuses.length > 0){
				readLock.lock();
				try {
					final StringBuilder sb = new StringBuilder();
					sb.append("State <> ? AND ( ");
					for(int i = 0; i < accountStatuses.length; i++){
						sb.append("State = ? ");
						if(i < accountStatuses.length - 1){
							sb.append(" OR ");
						}
					}
					sb.append(" )");
					final String whereClause = sb.toString();
					final List<String> whereArgs = new ArrayList<String>(accountStatuses.length + 1);
					whereArgs.add(String.valueOf(UserAccountStatus.DEACTIVE.getCode()));
					for(int i = 0; i < accountStatuses.length; i++){
						whereArgs.add(String.valueOf(accountStatuses[i].getCode()));
					}
					cursor = query(false, "Account", accountColumns, whereClause, whereArgs.toArray(new String[whereArgs.size()]));
				} finally {
					readLock.unlock();
				}
			}
			return cursor;
		}
		/**
		 * Returns every Account row whose State differs from DEACTIVE's code, with no ordering.
		 */
		public Cursor queryNotDeactivated() throws DatabaseException{
			readLock.lock();
			try {
				final String whereClause1 = String.format("%s <> ?", "State");
				final String[] whereArgs1 = { String.valueOf(UserAccountStatus.DEACTIVE.getCode()) };
				return query(false, "Account", accountColumns, whereClause1, whereArgs1);
			} finally {
				readLock.unlock();
			}
		}
		/**
		 * Under the write lock, deletes every Account row whose MainAccountSid equals the main
		 * account's id and whose Type has the given code. It returns the number of deleted rows,
		 * or null when any argument is missing.
		 */
		public Integer countByMainAndType(UserAccount mainAccount, UserAccountType type) throws DatabaseException{
			Integer result = null;
			writeLock.lock();
			try {
				if(mainAccount != null && mainAccount.getAccountId() != null && type != null){
					final String whereClause = String.format("%s = ? AND %s = ?", "MainAccountSid", "Type");
					final String[] whereArgs = { String.valueOf(mainAccount.getAccountId()), String.valueOf(type.getCode()) };
					result = delete("Account", whereClause, whereArgs);	
				}
			} finally {
				writeLock.unlock();
			}
			return result;
		}
		/**
		 * Matches by Sid; a null sid returns null without a query.
		 */
		public Cursor queryById(Integer sid) throws DatabaseException{
			Cursor cursor = null;
			if(sid != null){
				readLock.lock();
				try{
					final String whereClause = sidWhereClause();
					final String[] whereArgs = { String.valueOf(sid) };
					cursor = query(false, "Account", accountColumns, whereClause, whereArgs);
				} finally {
					readLock.unlock();
				}
			}
			return cursor;
		}
		/**
		 * The id is bound exactly as passed, while hasGuestAccount upper-cases it first; a null id
		 * returns null.
		 */
		public Cursor queryByAccountId(String accountId) throws DatabaseException{
			Cursor cursor = null;
			if(accountId != null){
				readLock.lock();
				try {
					final String whereClause = accountIdWhereClause();
					final String[] whereArgs = {accountId};
					cursor = query(false, "Account", accountColumns, whereClause, whereArgs);
				} finally {
					readLock.unlock();
				}
			}
			return cursor;
		}
		/**
		 * True when a row exists that has a MainAccountSid, Type CREATED_GUEST and this AccountId
		 * upper-cased. A DatabaseException is printed and yields false. The cursor is closed here
		 * because only its row count is needed.
		 */
		public boolean hasGuestAccount(String accountId){
			boolean result = false;		
			Cursor cursor = null;
			readLock.lock();
			try{
				final String whereClause = String.format("%s IS NOT NULL AND %s = ? AND %s = ?", "MainAccountSid", "Type", "AccountId");
				final String[] whereArgs = { String.valueOf(UserAccountType.CREATED_GUEST.getCode()), String.valueOf(accountId.toUpperCase()) };
				cursor = query(false, "Account", accountColumns, whereClause, whereArgs);
				if(cursor != null && cursor.getCount() > 0)
				{
					result = true;
				}
			} catch (DatabaseException e) {
				e.printStackTrace();
			}
			finally{
				if(cursor != null){
					cursor.close();
				}
				readLock.unlock();
			}
			return result;
		}
		/**
		 * A null type returns null. Otherwise the rows come newest ValidFrom first.
		 */
		public Cursor queryByType(UserAccountType accountType) throws DatabaseException{
			Cursor cursor = null;
			readLock.lock();
			try {
				if(accountType != null){
					final String whereClause = String.format("%s = ? ", "Type");
					final String[] whereArgs = {String.valueOf(accountType.getCode())};
					cursor = queryDatabase(false, "Account", accountColumns, whereClause, whereArgs, null, "ValidFrom DESC", null);
				}
			} finally {
				readLock.unlock();
			}
			return cursor;
		}
		/**
		 * Returns -1 for a null account, or when its id or status is null. Otherwise it returns
		 * the row count of a self-contained NO_TRANSACTION update.
		 */
		public Integer setAccountStatus(UserAccount account) throws DatabaseException{
			return account != null ? updateStatusOf(account, DbOperation.NO_TRANSACTION).intValue() : -1;
		}
		/**
		 * Copies getSessionToken into LicensePlate for the account's own row and for every row
		 * naming it as MainAccountSid, so dependent accounts get the same value. It returns the
		 * row count, or null for null input.
		 */
		public Integer updateAccount(UserAccount iam) throws DatabaseException{
			Integer result = null;
			if(iam != null){
				writeLock.lock();
				try{
					final String whereClause = String.format("%s = ? OR %s = ?", "Sid", "MainAccountSid");
					final ContentValues values = toPlateValues(iam);
					final String[] whereArgs = {String.valueOf(iam.getAccountId()), String.valueOf(iam.getAccountId())};
					result = update("Account", values, whereClause, whereArgs);
				}finally{
					writeLock.unlock();
				}
			}
			return result;
		}
		public Integer updateAccountType(UserAccount account, UserAccountType accountType) throws DatabaseException{
			Integer result = null;
			if(account != null && accountType != null){
				writeLock.lock();
				try{
					// Only Type changes, and the row is matched by Sid.
					final String whereClause = sidWhereClause();
					final ContentValues values = toTypeValues(accountType);
					final String[] whereArgs = {String.valueOf(account.getAccountId())};
					result = update("Account", values, whereClause, whereArgs);
				}finally{
					writeLock.unlock();
				}
			}
			return result;
		}
		/**
		 * Returns the Sid of active main-user and guest accounts that no Sensor row references
		 * through AccountSid, ordered by Type.
		 */
		public Cursor queryMainAndGuestActive() throws DatabaseException {
			readLock.lock();
			try {
				final String whereClause = String.format("(%s = ? OR %s = ?) AND %s = ? AND %s NOT IN (SELECT %s.%s FROM %s)", "Type", "Type", "State", "Sid", "Sensor", "AccountSid", "Sensor");
				final String[] whereArgs = { String.valueOf(UserAccountType.MAIN_USER.getCode()), String.valueOf(UserAccountType.GUEST.getCode()), String.valueOf(UserAccountStatus.ACTIVE.getCode()) };
				final String[] columns = { "Sid" };
				return queryDatabase(false, "Account", columns, whereClause, whereArgs, null, "Type", null);
			}
			finally{
				readLock.unlock();
			}
		}
		/**
		 * Returns at most one Sid (limit 1) of an active account with no MainAccountSid and no
		 * sensor, lowest Type first. The state is formatted into the SQL as a number rather than
		 * bound; Locale.ROOT makes %d produce ASCII digits under any default locale. The value is
		 * AccountState's id, not UserAccountStatus's code.
		 */
		public Cursor queryUnlinkedActive() throws DatabaseException{
			readLock.lock();
			
			try {
				final String[] columns = { "Sid" };
				final String whereClause = String.format(Locale.ROOT, "%s IS NULL AND %s IS %d AND %s NOT IN (SELECT %s.%s FROM %s)", "MainAccountSid", "State", Integer.valueOf(AccountState.ACTIVE.getId()), "Sid", "Sensor", "AccountSid", "Sensor");
				return queryDatabase(false, "Account", columns, whereClause, null, null, "Type", "1");
			}
			finally{
				readLock.unlock();
			}
		}
		/**
		 * Same match as queryUnlinkedActive but in any state and with no limit, returning
		 * LicensePlate and Sid.
		 */
		public Cursor queryUnlinked() throws DatabaseException{
			readLock.lock();
			
			try {
				final String[] columns = { "LicensePlate", "Sid" };
				final String whereClause = String.format("%s IS NULL AND %s NOT IN (SELECT %s.%s FROM %s)", "MainAccountSid", "Sid", "Sensor", "AccountSid", "Sensor");
				return queryDatabase(false, "Account", columns, whereClause, null, null, "Type", null);
			}
			finally{
				readLock.unlock();
			}
		}
	}
	public class SensorAdapter{
		private ContentValues toFirmwareValues(SensorRecord sensor){
			final ContentValues values = new ContentValues();
			values.put("FirmwareVersionMajor", sensor.getDeviceName());
			values.put("FirmwareVersionMinor", sensor.getSensorModel());
			return values;
		}
		private String macWhereClause(){
			return String.format("%s = ?", "MacAddress");
		}
		/**
		 * The sensor's MAC address is held in getOperator, the same value toContentValues writes
		 * to MacAddress. Rows with that MacAddress get both firmware columns rewritten. A null
		 * sensor or MAC returns null.
		 */
		public Integer updateFirmware(SensorRecord sensor) throws DatabaseException{
			Integer result = null;
			if(sensor != null && sensor.getOperator() != null){
				writeLock.lock();
				try {
					final String whereClause = macWhereClause();
					final ContentValues values = toFirmwareValues(sensor);
					final String[] whereArgs = {String.valueOf(sensor.getOperator())};
					// The qualifier is needed because this class's own update(SensorRecord) hides
					// the outer update method by name; delete below needs it for the same reason.
					result = UmdDbAdapter.this.update("Sensor", values, whereClause, whereArgs);
				} finally {
					writeLock.unlock();
				}
			}
			return result;
		}
		private String accountWhereClause(){
			return String.format("%s = ?", "AccountSid");
		}
		public Cursor queryByAccount(UserAccount account) throws DatabaseException{
			Cursor cursor = null;
			// An account without an id, or with -1, skips the query and returns null.
			if(account != null && account.getAccountId() != null && account.getAccountId()!= -1){
				readLock.lock();
				try {
					final String whereClause = accountWhereClause();
					final String[] whereArgs = {String.valueOf(account.getAccountId())};
					cursor = query(false, "Sensor", sensorColumns, whereClause, whereArgs);
				} finally {
					readLock.unlock();
				}
			}
			return cursor;
			
		}
		/**
		 * Fills every column except Sid. State stores getStatus's code, so a sensor passed here
		 * needs a status.
		 */
		private ContentValues toContentValues(SensorRecord sensor){
			final ContentValues values = new ContentValues();
			values.put("AccountSid", sensor.getUserAccountId());
			values.put("RegistrationDate", sensor.getTimestamp());
			values.put("MacAddress", sensor.getOperator());
			values.put("State", Integer.valueOf(sensor.getStatus().getCode()));
			values.put("FirmwareVersionMajor", sensor.getDeviceName());
			values.put("FirmwareVersionMinor", sensor.getSensorModel());
			values.put("HardwareVersion", sensor.getSensorAddress());
			values.put("ProtocolVersion", sensor.getSerialNumber());
			values.put("RegisteredInBackend", sensor.getEnabled());
			return values;
		}
		private String sidWhereClause(){
			return String.format("%s = ?", "Sid");
		}
		/**
		 * Returns MacAddress and AccountSid of VALID sensors, most recently registered first.
		 */
		public Cursor getAllSensors() throws DatabaseException{
			readLock.lock();
			try {
				final String selection = String.format("%s = ?", "State");
				final String[] selectionArgs = { String.valueOf(SensorStatus.VALID.getCode()) };
				final String[] columns = { "MacAddress", "AccountSid" };
				return queryDatabase(false, "Sensor", columns, selection, selectionArgs, null, "RegistrationDate DESC", null);
			} finally {
				readLock.unlock();
			}
		}
		/**
		 * Rewrites all columns of the row whose Sid equals getRecordId. It returns the row count,
		 * or null when the sensor or its id is null.
		 */
		public Integer update(SensorRecord sensor) throws DatabaseException{
			Integer result = null;
			if(sensor != null && sensor.getRecordId() != null){
				writeLock.lock();
				try{
					final String whereClause = sidWhereClause();
					final ContentValues values = toContentValues(sensor);
					final String[] whereArgs = {String.valueOf(sensor.getRecordId())};
					result = UmdDbAdapter.this.update("Sensor", values, whereClause, whereArgs);
				} finally {
					writeLock.unlock();
				}
			}
			return result;
		}
		/**
		 * Blank or whitespace-only input returns null, but the untrimmed string is what gets
		 * bound.
		 */
		public Cursor queryByMac(String macAddress) throws DatabaseException{
			Cursor cursor = null;
			if(macAddress != null && macAddress.trim().length() > 0){
				readLock.lock();
				try{
					final String whereClause = macWhereClause();
					final String[] whereArgs = { macAddress };
					cursor = query(false, "Sensor", sensorColumns, whereClause, whereArgs);
				} finally {
					readLock.unlock();
				}
			}
			return cursor;
		}
		/**
		 * True only when at least one row was removed. The writable handle is closed afterwards,
		 * as after every delete.
		 */
		public boolean delete(SensorRecord sensor) throws DatabaseException{
			int rows = 0;
			boolean result = false;
			if(sensor != null && sensor.getRecordId() != null){
				writeLock.lock();
				try{
					final String whereClause = sidWhereClause();
					final String[] whereArgs = {String.valueOf(sensor.getRecordId())};
					rows = UmdDbAdapter.this.delete("Sensor", whereClause, whereArgs);
					if(rows > 0){
						result = true;
					}
				} finally {
					writeLock.unlock();
				}
			}
			return result;
		}
		/**
		 * Removes every sensor row of the account; returns true when any row was removed.
		 */
		public boolean deleteByAccount(UserAccount account) throws DatabaseException {
			int rows = 0;
			boolean result = false;
			if(account != null && account.getAccountId() != null){
				writeLock.lock();
				try {
					final String whereClause = accountWhereClause();
					final String[] whereArgs = {String.valueOf(account.getAccountId())};
					rows = UmdDbAdapter.this.delete("Sensor", whereClause, whereArgs);
					if(rows > 0){
						result = true;
					}	
				} finally{
					writeLock.unlock();
				}
			}
			return result;	
		}
		private SensorAdapter(){
		}
	}
	public class SensorActionAdapter{
		private final String sensorAlias = "s";
		private final String actionAlias = "a";
		/**
		 * Implicit join of the two tables; the join condition itself lives in joinWhereClause.
		 */
		private final String fromClause = String.format("%s %s, %s %s", "Sensor",  sensorAlias, "SensorAction",  actionAlias);
		private final String[] joinColumns = { 
			String.format("%s.%s", actionAlias, "AccountSid"),
			String.format("%s.%s", actionAlias, "SensorSid"),
		 };
		private String joinWhereClause(){
			return String.format("%s.%s = %s.%s AND %s.%s = ?", 
					sensorAlias, "Sid", 
					actionAlias, "SensorSid",
					sensorAlias, "MacAddress");
		}
		/**
		 * The primary id goes to AccountSid and the secondary id to SensorSid; delete below
		 * matches the same pairing.
		 */
		private ContentValues toContentValues(CorrelationIds correlations){
			final ContentValues values = new ContentValues();
			values.put("SensorSid", correlations.getSecondaryId());
			values.put("AccountSid", correlations.getPrimaryId());
			return values;
		}
		/**
		 * Returns distinct AccountSid and SensorSid pairs of the actions whose sensor has this
		 * MAC. Null or empty input returns null; unlike SensorAdapter.queryByMac, whitespace is
		 * not trimmed.
		 */
		public Cursor queryByMac(String macAddress) throws DatabaseException{
			Cursor cursor = null;
			if(macAddress != null && !macAddress.isEmpty()){
				readLock.lock();
				try {
					cursor = query(true, fromClause, joinColumns, joinWhereClause(), new String[]{macAddress});
				} finally {
					readLock.unlock();
				}
			}
			return cursor;
		}
		/**
		 * True only when a row id of 0 or more comes back, since SQLiteDatabase.insert returns -1
		 * on error. A null correlation gives false without a write.
		 */
		protected boolean insertAction(CorrelationIds correlation, DbOperation transactionMode) throws DatabaseException{
			boolean result = false;
			long rowId = -1;
			if(correlation != null){
				writeLock.lock();
				try {
					final ContentValues values = toContentValues(correlation);
					rowId = insert("SensorAction", values, transactionMode);
				} finally {
					writeLock.unlock();
				}
				result = rowId >= 0;
			}
			return result;
		}
		public boolean addAction(CorrelationIds correlation) throws DatabaseException{
			return insertAction(correlation, DbOperation.NO_TRANSACTION);
		}
		
		/**
		 * Both ids are required. Returns true when at least one row was removed.
		 */
		public boolean delete(CorrelationIds correlation) throws DatabaseException{
			int rows = 0;
			boolean result = false;
			if(correlation != null && correlation.getSecondaryId() != null && correlation.getPrimaryId() != null){
				writeLock.lock();
				try {
					final String selection = String.format("%s = ? AND %s = ?", "SensorSid", "AccountSid");
					final String[] selectionArgs = { String.valueOf(correlation.getSecondaryId()), String.valueOf(correlation.getPrimaryId()) };
					rows = UmdDbAdapter.this.delete("SensorAction", selection, selectionArgs);
					if(rows > 0){ result = true; }
				} finally {
					writeLock.unlock();
				}
			}
			return result;
		}
		private SensorActionAdapter(){ }
	}
	public class PlaceholderAdapter{
		private PlaceholderAdapter(){ }
	}
	/**
	 * Reuses the handle while it is open; otherwise it asks the helper for a new one.
	 */
	public void openReadable(){
		if(!(this.readableDatabase != null && this.readableDatabase.isOpen())){
			//open database
			this.readableDatabase  = UmdDbAdapter.dbHelper.getReadableDatabase();
		}
	}
	/**
	 * An already open handle is reused, so a running transaction continues on it. Foreign keys are
	 * enabled on every new handle, because SQLite keeps that setting per connection.
	 */
	protected void openWritable(){
		if(!(this.writableDatabase != null && this.writableDatabase.isOpen())){
			this.writableDatabase  = UmdDbAdapter.dbHelper.getWritableDatabase();
			this.enableForeignKeys();
		}
	}
	/**
	 * Only the writable handle is closed. Every NO or END write and every delete closes it, so the
	 * next write reopens it, unless the readable handle is the same database, whose cursors may
	 * still be read.
	 */
	protected void close(){
		if(this.writableDatabase != null && this.writableDatabase.isOpen() && this.writableDatabase != this.readableDatabase)
		{
			this.writableDatabase.close();
		}
	}
	protected Long enableForeignKeys(){
		Long enabled = null;
		try {
			writableDatabase.execSQL("PRAGMA foreign_keys = ON;");
			Cursor cursor = writableDatabase.rawQuery("PRAGMA foreign_keys", null);
			if(cursor != null && cursor.moveToNext()){
				enabled = Long.valueOf(cursor.getLong(0));
			}
			cursor.close();
		} catch (Exception e) {
			Logger.error("UmdDbAdapter", e.getMessage(), e);
		}
		
		return enabled;
	}
	/**
	 * The first call with a non-null Context builds the helper and the instance under the class
	 * lock. The null check is repeated inside the lock so two racing first calls build only one
	 * instance. Later contexts are ignored, and a null context before creation returns null.
	 */
	public static UmdDbAdapter getInstance(Context context) {
		if(UmdDbAdapter.instance == null && context != null)
		{
			synchronized(UmdDbAdapter.class){
				if(UmdDbAdapter.instance == null){
					UmdDbAdapter.dbHelper = new DatabaseHelper(context);
					UmdDbAdapter.instance = new UmdDbAdapter();
				}
			}
		}
		
		return UmdDbAdapter.instance;
	}
	/**
	 * Logs an SQLException and rethrows it as DatabaseException; the having clause is always null.
	 * The readable handle stays open so the returned cursor can still be read.
	 */
	private Cursor queryDatabase(boolean distinct, String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String orderBy, String limit) throws DatabaseException{
		Cursor cursor = null;
		try{
			openReadable();
			cursor = this.readableDatabase.query(distinct, table, columns, selection, selectionArgs, groupBy, null, orderBy, limit);
		}catch (SQLException e) {
			Logger.error("UmdDbAdapter", e.getMessage(), e);
			throw new DatabaseException(e.getMessage(), e);
		}
		return cursor;
	}
	/**
	 * Shortcut with no grouping, ordering or limit.
	 */
	private Cursor query(boolean distinct, String table, String[] columns, String selection,
			String[] selectionArgs) throws DatabaseException{
		return queryDatabase(distinct, table, columns, selection, selectionArgs, null, null, null);
	}
	//Datenbankmanagement (Anlegen, Updaten und Löschen v. Datensätzen / Zeilen)
	private final Long insert(String table, ContentValues values, DbOperation transactionMode) throws DatabaseException{
		// The mode decides the steps. NO opens, inserts and closes; START opens, begins and leaves
		// the transaction open; IN only inserts; END inserts, marks success, then ends and closes.
		// If END's insert throws, setTransactionSuccessful is skipped, so endTransaction in
		// finally rolls the whole chain back. SQLiteDatabase.insert returns -1 on error rather
		// than throwing.
		Long rowId = null;
		try{
			if(transactionMode == DbOperation.NO_TRANSACTION || transactionMode == DbOperation.START_TRANSACTION){
				this.openWritable();
				if(transactionMode == DbOperation.START_TRANSACTION){
					writableDatabase.beginTransaction();
				}
			}
			rowId = writableDatabase.insert(table, null, values);
			if(transactionMode == DbOperation.END_TRANSACTION){
				writableDatabase.setTransactionSuccessful();
			}
		}
		catch(SQLException e){
			Logger.error("UmdDbAdapter", e.getMessage(), e);
			throw new DatabaseException(e.getMessage(), e);
		}
		finally{
			if(transactionMode == DbOperation.NO_TRANSACTION || transactionMode == DbOperation.END_TRANSACTION){
				if(transactionMode == DbOperation.END_TRANSACTION){
					writableDatabase.endTransaction();
				}
				try {
					this.close();
				} catch (Exception e) {
					Logger.error("UmdDbAdapter", e.getMessage(), e);
				}
			}
		}
		return rowId;
	}
	/**
	 * Uses the same mode handling as insert and returns the number of updated rows.
	 */
	private Integer updateInTransaction(String table, ContentValues values, String whereClause, String[] whereArgs, DbOperation transactionMode) throws DatabaseException{
		Integer rows = null;
		try{
			if(transactionMode == DbOperation.NO_TRANSACTION || transactionMode == DbOperation.START_TRANSACTION){
				this.openWritable();
				if(transactionMode == DbOperation.START_TRANSACTION){
					this.writableDatabase.beginTransaction();
				}
			}
			rows = this.writableDatabase.update(table, values, whereClause, whereArgs);
			if(transactionMode == DbOperation.END_TRANSACTION){
				this.writableDatabase.setTransactionSuccessful();
			}
		}catch(SQLException e){
			Logger.error("UmdDbAdapter", e.getMessage(), e);
			throw new DatabaseException(e.getMessage(), e);
		}
		finally{
			if(transactionMode == DbOperation.NO_TRANSACTION || transactionMode == DbOperation.END_TRANSACTION){
				if(transactionMode == DbOperation.END_TRANSACTION){
					this.writableDatabase.endTransaction();
				}
				try {
					this.close();	
				} catch (Exception e) {
					Logger.error("UmdDbAdapter", e.getMessage(), e);
				}
			}
			
		}
		return rows;
	}
	/**
	 * Runs a self-contained update that opens the handle, writes and closes it.
	 */
	private final Integer update(String table, ContentValues values, String whereClause, String[] whereArgs) throws DatabaseException {
		return updateInTransaction(table, values, whereClause, whereArgs, DbOperation.NO_TRANSACTION);
	}
	/**
	 * Not part of a chain: it opens the writable handle if needed and closes it afterwards,
	 * whether or not the delete succeeds.
	 */
	private final Integer delete(String table, String whereClause, String[] whereArgs) throws DatabaseException{
		Integer rows = null;
		try{
			this.openWritable();
			rows = this.writableDatabase.delete(table, whereClause, whereArgs);
		}
		catch(SQLException e){
			Logger.error("UmdDbAdapter", e.getMessage(), e);
			throw new DatabaseException(e.getMessage(), e);
		}
		finally{
			try {
				this.close();
			} catch (Exception e) {
				Logger.error("UmdDbAdapter", e.getMessage(), e);
			}
		}
		return rows;
	}
	//Zugriff auf die subadapter
	public EmergencyEventAdapter getEmergencyEventAdapter() {
		return emergencyEventAdapter;
	}
	/**
	 * Each getter returns the single instance built in the constructor, bound to this adapter's
	 * handles and lock.
	 */
	public AccountAdapter getAccountAdapter() {
		return accountAdapter;
	}
	public SensorAdapter getSensorAdapter() {
		return sensorAdapter;
	}
	public NetworkDataAdapter getNetworkDataAdapter(){
		return networkDataAdapter;
	}
	public LocationDataAdapter getLocationDataAdapter(){
		return locationDataAdapter;
	}
	public PositionAdapter getPositionAdapter(){
		return positionAdapter;
	}
	public EmergencyLocationCorrelationAdapter getEmergencyLocationCorrelationAdapter(){
		return emergentyLocationCorrelationAdapter;
	}
	public EmergencyDataAdapter getEmergencyDataAdapter(){
		return emergencyDataAdapter;
	}
	public SensorActionAdapter getSensorActionAdapter(){
		return sensorActionAdapter;
	}
	
	public enum UserFilter{
		ServerAccountId,
		AliasName;
	}
}
