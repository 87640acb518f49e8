package de.weltalor.umd.vo;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.weltalor.umd.util.SensorStatus;

import app.telemetry.SensorRecord;
import app.telemetry.SensorRecordImpl;

/**
 * Sensor records read from the Sensor table. The cursor columns come in the order of
 * UmdDbAdapter's sensor columns: Sid, AccountSid, RegistrationDate, HardwareVersion,
 * FirmwareVersionMajor, FirmwareVersionMinor, ProtocolVersion, MacAddress, State,
 * RegisteredInBackend.
 */
public final class SensorDataVO {

	private SensorDataVO() {
	}

	/**
	 * Names the record's fields as the sensor reports them, in the columns UmdDbAdapter writes them
	 * to: the MAC address is the operator, the main and minor version are the device name and sensor
	 * model, the uptime is the sensor address, the speed the serial number and registered the
	 * enabled flag.
	 */
	public static class SensorDataBuilder extends SensorRecordImpl.SensorRecordBuilder {

		public SensorDataBuilder() {
		}

		/**
		 * Starts from the values of the record, all but its user account.
		 */
		public SensorDataBuilder(SensorRecord record) {
			super(record.getSensorAddress(), record.getTimestamp(), record.getRecordId(), record.getDeviceName(),
					record.getSensorModel(), record.getSerialNumber(), record.getUserAccountId(), record.getOperator(),
					record.getStatus() != null ? record.getStatus().getCode() : null, record.getEnabled());
		}

		public SensorDataBuilder setMacAddress(String macAddress) {
			setOperator(macAddress);
			return this;
		}

		@Override
		public SensorDataBuilder setStatus(SensorStatus status) {
			super.setStatus(status);
			return this;
		}

		@Override
		public SensorDataBuilder setTimestamp(Long timestamp) {
			super.setTimestamp(timestamp);
			return this;
		}

		public SensorDataBuilder setRegistered(Boolean registered) {
			setEnabled(registered);
			return this;
		}

		public SensorDataBuilder setUptime(String uptime) {
			setSensorAddress(uptime);
			return this;
		}

		public SensorDataBuilder setSpeed(String speed) {
			setSerialNumber(speed);
			return this;
		}

		public SensorDataBuilder setMainVersion(String mainVersion) {
			setDeviceName(mainVersion);
			return this;
		}

		public SensorDataBuilder setMinorVersion(String minorVersion) {
			setSensorModel(minorVersion);
			return this;
		}

	}

	/**
	 * A null cursor gives an empty list.
	 */
	public static List<SensorRecord> fromCursor(Cursor cursor) {
		final List<SensorRecord> sensors = new ArrayList<SensorRecord>();
		while (cursor != null && cursor.moveToNext()) {
			sensors.add(new SensorRecordImpl.SensorRecordBuilder()
					.setRecordId(cursor.getInt(0))
					.setUserAccountId(cursor.getInt(1))
					.setTimestamp(cursor.getLong(2))
					.setSensorAddress(cursor.getString(3))
					.setDeviceName(cursor.getString(4))
					.setSensorModel(cursor.getString(5))
					.setSerialNumber(cursor.getString(6))
					.setOperator(cursor.getString(7))
					.setStatusCode(cursor.getInt(8))
					.setEnabled(cursor.getInt(9) != 0)
					.build());
		}
		return sensors;
	}

	/**
	 * Maps rows of (MacAddress, AccountSid) to a map from MAC address to account Sid.
	 */
	public static Map<String, Object> toMap(Cursor cursor) {
		final Map<String, Object> accounts = new HashMap<String, Object>();
		while (cursor.moveToNext()) {
			accounts.put(cursor.getString(0), cursor.getInt(1));
		}
		return accounts;
	}

}
