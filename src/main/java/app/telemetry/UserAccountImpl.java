/*
 * Holds a user account in a builder that the built account keeps and reads from; setters on the
 * account write through to it. The builder normalizes input: -1 ids and login times and ILLEGAL
 * enum values become null, and the protected constructor first turns raw codes into enums. The
 * sensor record can only be attached after building, through setSensorRecord on the account.
 * equals compares eleven values, leaving out the sensor record, and isLocked derives the lock
 * state from the status.
 */
package app.telemetry;

import de.weltalor.umd.util.UserAccountAction;
import de.weltalor.umd.util.UserAccountStatus;
import de.weltalor.umd.util.UserAccountType;

public class UserAccountImpl implements UserAccount {

	private final UserAccountBuilder data;

	public static class UserAccountBuilder {

		private Integer accountId;
		private Integer tenantId;
		private Integer correlationId;
		private String userName;
		private String authToken;
		private String displayName;
		private String sessionToken;
		private String passwordHash;
		private Long lastLoginTime;
		private UserAccountType accountType;
		private UserAccountStatus status;
		private UserAccountAction action;
		private SensorRecord sensorRecord;

		public UserAccountBuilder() {
		}

		/**
		 * Private; the outer class can still call it, which is how setSensorRecord on a built
		 * account reaches this field.
		 */
		private UserAccountBuilder setSensorRecord(SensorRecord sensorRecord) {
			this.sensorRecord = sensorRecord;
			return this;
		}

		public UserAccountBuilder setAction(UserAccountAction action) {
			// ILLEGAL is treated like null, so getAction never returns ILLEGAL; setStatus and
			// setAccountType below apply the same rule.
			this.action = (action == null || action == UserAccountAction.ILLEGAL) ? null : action;
			return this;
		}

		public UserAccountBuilder setStatus(UserAccountStatus status) {
			this.status = (status == null || status == UserAccountStatus.ILLEGAL) ? null : status;
			return this;
		}

		public UserAccountBuilder setAccountType(UserAccountType accountType) {
			this.accountType = (accountType == null || accountType == UserAccountType.ILLEGAL) ? null : accountType;
			return this;
		}

		public UserAccountBuilder setTenantId(Integer tenantId) {
			// Both null and -1 become null, and any other value, 0 included, is kept: -1 gives
			// null and 0 gives 0.
			this.tenantId = (tenantId == null || tenantId.equals(-1)) ? null : tenantId;
			return this;
		}

		public UserAccountBuilder setLastLoginTime(Long lastLoginTime) {
			// A time of -1 is stored as null, so getLastLoginTime returns null both when no time
			// was given and when -1 was given.
			this.lastLoginTime = (lastLoginTime == null || -1 == lastLoginTime.longValue()) ? null : lastLoginTime;
			return this;
		}

		public UserAccountBuilder setDisplayName(String displayName) {
			this.displayName = displayName;
			return this;
		}

		public UserAccountBuilder setAccountId(Integer accountId) {
			// Same -1-to-null rule as the tenant id, so SensorRecordImpl copies a null account id
			// from an account built with -1.
			this.accountId = (accountId == null || accountId.equals(-1)) ? null : accountId;
			return this;
		}

		public UserAccountBuilder setPasswordHash(String passwordHash) {
			this.passwordHash = passwordHash;
			return this;
		}

		public UserAccountBuilder setSessionToken(String sessionToken) {
			this.sessionToken = sessionToken;
			return this;
		}

		public UserAccountBuilder setAuthToken(String authToken) {
			this.authToken = authToken;
			return this;
		}

		public UserAccountBuilder setUserName(String userName) {
			this.userName = (userName == null || userName.equals(-1)) ? null : userName;
			return this;
		}

		/**
		 * Builds from raw codes. Each enum code goes through its type's fromCode() and then the
		 * ILLEGAL-to-null check.
		 */
		protected UserAccountBuilder(String passwordHash, Long lastLoginTime, String sessionToken, Integer tenantId, Integer actionCode,
				String userName, Integer statusCode, Integer accountId, Integer accountTypeCode, String authToken, String displayName) {
			setPasswordHash(passwordHash);
			setLastLoginTime(lastLoginTime);
			setSessionToken(sessionToken);
			setTenantId(tenantId);
			setAction(UserAccountAction.fromCode(actionCode));
			setUserName(userName);
			setStatus(UserAccountStatus.fromCode(statusCode));
			setAccountId(accountId);
			setAccountType(UserAccountType.fromCode(accountTypeCode));
			setAuthToken(authToken);
			setDisplayName(displayName);
		}


	}
	
	/**
	 * Keeps the builder itself, so later calls on that builder change this account.
	 */
	protected UserAccountImpl(UserAccountBuilder data) {
		this.data = data;
	}
	
	@Override
	public Integer getAccountId() {
		return data.accountId;
	}

	@Override
	public Integer getTenantId() {
		return data.tenantId;
	}

	@Override
	public UserAccountAction getAction() {
		return data.action;
	}

	@Override
	public UserAccountType getAccountType() {
		return data.accountType;
	}

	@Override
	public void setSessionToken(String sessionToken) {
		// Writes into the builder, so the builder that built this account sees the new token too.
		data.setSessionToken(sessionToken);
	}

	@Override
	public boolean equals(final Object obj) {
		// Reads the other account through getters, so other UserAccount implementations can match;
		// the first mismatch skips the rest.
		if (obj != null && obj instanceof UserAccount) {
			UserAccount other = null;

			boolean result = true;

			other = (UserAccount) obj;

			result = result && ValueEquality.areEqual(getAccountId(), other.getAccountId());
			result = result && ValueEquality.areEqual(getTenantId(), other.getTenantId());
			result = result && ValueEquality.areEqual(getUserName(), other.getUserName());
			result = result && ValueEquality.areEqual(getAccountType(), other.getAccountType());
			result = result && ValueEquality.areEqual(getSessionToken(), other.getSessionToken());
			result = result && ValueEquality.areEqual(getPasswordHash(), other.getPasswordHash());
			result = result && ValueEquality.areEqual(getLastLoginTime(), other.getLastLoginTime());
			result = result && ValueEquality.areEqual(getStatus(), other.getStatus());
			result = result && ValueEquality.areEqual(getAuthToken(), other.getAuthToken());
			result = result && ValueEquality.areEqual(getDisplayName(), other.getDisplayName());
			result = result && ValueEquality.areEqual(getAction(), other.getAction());

			return result;
		}
		return false;
	}

	@Override
	public SensorRecord getSensorRecord() {
		return data.sensorRecord;
	}

	@Override
	public String getAuthToken() {
		return data.authToken;
	}

	@Override
	public String getSessionToken() {
		return data.sessionToken;
	}

	@Override
	public String getUserName() {
		return data.userName;
	}

	@Override
	public String getDisplayName() {
		return data.displayName;
	}

	@Override
	public int hashCode() {
		// Starts at 13 and ORs in one value per non-null field; a missing account id ORs in 13
		// again. With only accountId 1 set: 31 ^ 7 ^ 1 = 25 and 13 | 25 = 29.
		int hash = 13;

		if (data.accountId != null) {
			hash = hash | (31 ^ 7 ^ data.accountId.hashCode());
		} else {
			hash = hash | 13;
		}
		if (data.tenantId != null) {
			hash = hash | (89 ^ data.tenantId.hashCode());
		} else {
		}
		if (data.authToken != null) {
			hash = hash | (73 ^ data.authToken.hashCode());
		} else {
		}
		if (data.userName != null) {
			hash = hash | (data.userName.hashCode() >>> 32);
		} else {
		}
		if (data.accountType != null) {
			hash = hash | (3 ^ data.accountType.hashCode());
		} else {
		}
		if (data.sessionToken != null) {
			hash = hash | (17 + data.sessionToken.hashCode());
		} else {
		}
		if (data.passwordHash != null) {
			hash = hash | (17 ^ data.passwordHash.hashCode() ^ 13);
		} else {
		}
		if (data.authToken != null) {
			hash = hash | (3 ^ data.authToken.hashCode());
		} else {
		}
		if (data.displayName != null) {
			hash = hash | (3 ^ data.displayName.hashCode());
		} else {
		}
		if (data.lastLoginTime != null) {
			hash = hash | (73 ^ data.lastLoginTime.hashCode());
		} else {
		}
		if (data.status != null) {
			hash = hash | (73 ^ data.status.hashCode());
		} else {
		}
		if (data.action != null) {
			hash = hash | (73 ^ 31 ^ 13 ^ data.action.hashCode());
		} else {
		}
		if (data.correlationId != null) {
			hash = hash | (67 ^ data.correlationId.hashCode());
		} else {
		}

		return hash;
	}

	@Override
	public Long getLastLoginTime() {
		return data.lastLoginTime;
	}

	@Override
	public UserAccountStatus getStatus() {
		return data.status;
	}

	@Override
	public String getPasswordHash() {
		return data.passwordHash;
	}

	@Override
	public boolean isLocked() {
		// Counts as locked when the status is null, NOT_VALID_YET or DEACTIVE, or when its code
		// has every bit of LOCKED's code set, which covers LOCKED itself; only other statuses give
		// false.
		if (this.getStatus() != null && this.getStatus() != UserAccountStatus.NOT_VALID_YET
				&& this.getStatus() != UserAccountStatus.DEACTIVE
				&&
				(this.getStatus().getCode() & UserAccountStatus.LOCKED.getCode()) != UserAccountStatus.LOCKED
						.getCode()) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void setAuthToken(String authToken) {
		// Goes straight to the builder, so a null token is stored as null.
		data.setAuthToken(authToken);
	}

	@Override
	public void setStatus(UserAccountStatus status) {
		// Uses the builder's setter, so both ILLEGAL and null clear the status, and isLocked then
		// returns true.
		data.setStatus(status);
		
	}

	@Override
	public void setSensorRecord(SensorRecord sensorRecord) {
		// Replaces any earlier record; null is stored as given.
		data.setSensorRecord(sensorRecord);
		
	}

}
