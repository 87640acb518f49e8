/*
 * Represents a sensor record tied to a user account, built through a builder that the record keeps
 * and reads from, so setStatus on the record and later builder calls change the same state.
 * Setting a user account copies its id, build() rejects an explicit account id that disagrees with
 * the account's id, and getUserAccountId falls back to the account's id. equals compares ten
 * values and hashCode the matching raw fields; the enabled flag takes part in neither.
 */
package app.telemetry;

import de.weltalor.umd.util.SensorStatus;

public class SensorRecordImpl implements SensorRecord {
	
	private SensorRecordBuilder data;
	
	public static class SensorRecordBuilder {
		
		private String sensorAddress;
		private Long timestamp;
		private Integer recordId;
		private String deviceName;
		private String sensorModel;
		private String serialNumber;
		private Integer userAccountId;
		private UserAccount userAccount;
		private String operator;
		private SensorStatus status;
		private Boolean enabled;
		
		/**
		 * Leaves every field null; the status and the account must be set through the setters.
		 */
		public SensorRecordBuilder(){
		}
		
		public SensorRecordBuilder setStatus(SensorStatus status) {
			// ILLEGAL is stored as null, so getStatus never returns ILLEGAL; the same rule applies
			// to codes given to setStatusCode and to the protected constructor.
			this.status = (status == null || status == SensorStatus.ILLEGAL ? null : status);
			return this;
		}
		
		public SensorRecordBuilder setEnabled(Boolean enabled) {
			this.enabled = enabled;
			return this;
		}
		
		public SensorRecordBuilder setRecordId(Integer recordId) {
			this.recordId = recordId;
			return this;
		}
		
		public SensorRecordBuilder setTimestamp(Long timestamp) {
			this.timestamp = timestamp;
			return this;
		}
		
		public SensorRecordBuilder setSensorAddress(String sensorAddress) {
			this.sensorAddress = sensorAddress;
			return this;
		}
		
		public SensorRecordBuilder setUserAccount(UserAccount userAccount) {
			this.userAccount = userAccount;
			if (userAccount != null) {
				// The account's id is copied even when it is null, which clears an id set earlier
				// with setUserAccountId.
				this.setUserAccountId(userAccount.getAccountId());
			}
			return this;
		}
		
		/**
		 * A null code gives a null status without calling SensorStatus.fromCode.
		 */
		public SensorRecordBuilder setStatusCode(Integer statusCode){
			return setStatus(statusCode != null ? SensorStatus.fromCode(statusCode) : null);
		}

		public SensorRecordBuilder setSerialNumber(String serialNumber) {
			this.serialNumber = serialNumber;
			return this;
		}

		public SensorRecordBuilder setUserAccountId(Integer userAccountId) {
			this.userAccountId = userAccountId;
			return this;
		}
		
		public SensorRecordBuilder setOperator(String operator) {
			this.operator = operator;
			return this;
		}

		public SensorRecordBuilder setDeviceName(String deviceName) {
			this.deviceName = deviceName;
			return this;
		}

		public SensorRecordBuilder setSensorModel(String sensorModel) {
			this.sensorModel = sensorModel;
			return this;
		}
		
		public SensorRecordImpl build(){
			// A mismatch needs setUserAccountId after setUserAccount: account 7 and then
			// setUserAccountId(8) throws, while the reverse order keeps 7. A null on either side
			// skips the check.
			if (this.userAccount != null && this.userAccount.getAccountId() != null && this.userAccountId != null) {
				if (!this.userAccount.getAccountId().equals(userAccountId)) {
					throw new IllegalArgumentException("Illegal user account correlation!");
				}
				
			}
			// The builder itself becomes the record's state, so reusing it after build() changes
			// the earlier record too.
			return new SensorRecordImpl(this);
		}
		
		/**
		 * Sets every field except the user account. Unlike setStatusCode, this passes the status
		 * code to SensorStatus.fromCode even when it is null.
		 */
		protected SensorRecordBuilder(String sensorAddress, Long timestamp, Integer recordId, String deviceName, 
				String sensorModel, String serialNumber, Integer userAccountId, String operator, Integer statusCode, Boolean enabled){
			setSensorAddress(sensorAddress);
			setTimestamp(timestamp);
			setRecordId(recordId);
			setDeviceName(deviceName);
			setSensorModel(sensorModel);
			setSerialNumber(serialNumber);
			setUserAccountId(userAccountId);
			setOperator(operator);
			setStatus(SensorStatus.fromCode(statusCode));
			setEnabled(enabled);
		}
		
	}

	protected SensorRecordImpl(SensorRecordBuilder data){
		this.data = data;
	}
	
	@Override
	public Integer getUserAccountId() {
		// The fallback reads the account's id at call time; an explicit id, such as the protected
		// constructor sets, takes precedence.
		return (data.userAccountId != null ? data.userAccountId : (data.userAccount != null ? data.userAccount.getAccountId() : null));
	}
	
	@Override
	public Integer getRecordId() {
		return data.recordId;
	}
	
	@Override
	public String getSensorModel() {
		return data.sensorModel;
	}
	
	@Override
	public boolean equals(final Object obj) {
		// Reads the other record through getters, so any SensorRecord implementation can match.
		// UserAccountImpl.equals does not compare its sensor record, so comparing accounts here
		// does not loop back.
		if (obj != null && obj instanceof SensorRecord) {
			SensorRecord other = null;
			boolean result = true;
			other = (SensorRecord) obj;
			result = result && ValueEquality.areEqual(getRecordId(), other.getRecordId());
			result = result && ValueEquality.areEqual(getUserAccountId(), other.getUserAccountId()); 
			result = result && ValueEquality.areEqual(getTimestamp(), other.getTimestamp());
			result = result && ValueEquality.areEqual(getDeviceName(), other.getDeviceName());
			result = result && ValueEquality.areEqual(getSensorModel(), other.getSensorModel());
			result = result && ValueEquality.areEqual(getSensorAddress(), other.getSensorAddress());
			result = result && ValueEquality.areEqual(getSerialNumber(), other.getSerialNumber());
			result = result && ValueEquality.areEqual(getUserAccount(), other.getUserAccount());
			result = result && ValueEquality.areEqual(getOperator(), other.getOperator());
			result = result && ValueEquality.areEqual(getStatus(), other.getStatus());
			return result;
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// Starts at 17 and ORs in one value per non-null field; a missing record id ORs in 17
		// again. With only recordId 5 set: 89 ^ 5 = 92 and 17 | 92 = 93.
		int hash = 17;
	
		if (data.recordId != null) {
			hash = hash | (89 ^ data.recordId.hashCode());
		} else {
			hash= hash | 17;
		}
		if (data.userAccountId != null) {
			hash = hash | (31 ^ 7 ^ data.userAccountId.hashCode());
		} else {
		}
		if (data.timestamp != null) {
			hash = hash | (data.timestamp.hashCode() >>> 32);
		} else {
		}
		if (data.deviceName != null) {
			hash = hash | (17 + data.deviceName.hashCode());
		} else {
		}
		if (data.sensorModel != null) {
			hash = hash | (17 ^ data.sensorModel.hashCode() ^ 13);
		} else {
		}
		if (data.sensorAddress != null) {
			hash = hash | (3 ^ data.sensorAddress.hashCode());
		} else {
		}
		if (data.serialNumber != null) {
			hash = hash | (3 ^ data.serialNumber.hashCode());
		} else {
		}
		if (data.operator != null) {
			hash = hash | (73 ^ data.operator.hashCode());
		} else {
		}
		if (data.userAccount != null) {
			// UserAccountImpl.hashCode leaves out the sensor record, so this call does not come
			// back to this record.
			hash = hash | (73 ^ 31 ^ 13 ^ data.userAccount.hashCode());
		} else {
		}
		if (data.status != null) {
			hash = hash | (31 ^ 13 ^ data.status.hashCode());
		} else {
		}
	
		return hash;
	}
	
	@Override
	public UserAccount getUserAccount() {
		return data.userAccount;
	}
	
	@Override
	public String getDeviceName() {
		return data.deviceName;
	}
	
	@Override
	public Long getTimestamp() {
		return data.timestamp;
	}
	
	@Override
	public SensorStatus getStatus() {
		return data.status;
	}
	
	@Override
	public String getOperator() {
		return data.operator;
	}

	@Override
	public String getSensorAddress() {
		return data.sensorAddress;
	}

	@Override
	public Boolean getEnabled() {
		return data.enabled;
	}

	@Override
	public String getSerialNumber() {
		return data.serialNumber;
	}
	
	@Override
	public void setStatus(SensorStatus status) {
		// Goes through the builder's setter, so both ILLEGAL and null clear the status.
		data.setStatus(status);
		
	}

}
