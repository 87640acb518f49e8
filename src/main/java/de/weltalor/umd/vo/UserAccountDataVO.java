package de.weltalor.umd.vo;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.weltalor.umd.util.UserAccountStatus;

import app.telemetry.UserAccount;
import app.telemetry.UserAccountImpl;

/**
 * A user account read from the Account table. The cursor columns come in the order of
 * UmdDbAdapter's account columns: Sid, AccountId, Type, MainAccountSid, LicensePlate, Alias,
 * ValidFrom, State.
 */
public class UserAccountDataVO extends UserAccountImpl {

	protected UserAccountDataVO(UserAccountBuilder data) {
		super(data);
	}

	/**
	 * Reads the columns as UmdDbAdapter writes them: Sid is the account id and LicensePlate the
	 * session token; AccountId gives the user name, MainAccountSid the tenant id, Alias the display
	 * name and ValidFrom the last login time. A null cursor gives an empty list.
	 */
	public static List<UserAccount> fromCursor(Cursor cursor) {
		final List<UserAccount> accounts = new ArrayList<UserAccount>();
		while (cursor != null && cursor.moveToNext()) {
			accounts.add(new UserAccountDataVO(new UserAccountBuilder(null, cursor.getLong(6), cursor.getString(4),
					cursor.isNull(3) ? null : cursor.getInt(3), null, cursor.getString(1), cursor.getInt(7),
					cursor.getInt(0), cursor.getInt(2), null, cursor.getString(5)) { }));
		}
		return accounts;
	}

	/**
	 * @return the first account with the status, or null when there is none or no list
	 */
	public static UserAccount findByStatus(List<UserAccount> accounts, UserAccountStatus status) {
		if (accounts != null) {
			for (UserAccount account : accounts) {
				if (account.getStatus() == status) {
					return account;
				}
			}
		}
		return null;
	}

	/**
	 * Maps rows of (LicensePlate, Sid) to a map from Sid to license plate.
	 */
	public static Map<Integer, Object> toMap(Cursor cursor) {
		final Map<Integer, Object> plates = new HashMap<Integer, Object>();
		while (cursor.moveToNext()) {
			plates.put(cursor.getInt(1), cursor.getString(0));
		}
		return plates;
	}

}
