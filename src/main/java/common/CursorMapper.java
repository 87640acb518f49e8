package common;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import app.telemetry.CorrelationIds;
import app.telemetry.CorrelationIdsImpl;

/**
 * Maps the rows of a cursor to value objects.
 */
public final class CursorMapper {

	private CursorMapper() {
	}

	/**
	 * Maps rows of (AccountSid, SensorSid) to correlation ids, the account as primary and the
	 * sensor as secondary id.
	 */
	public static List<CorrelationIds> mapEntries(Cursor cursor) {
		final List<CorrelationIds> entries = new ArrayList<CorrelationIds>();
		while (cursor.moveToNext()) {
			entries.add(new CorrelationIdsImpl.CorrelationIdsBuilder()
					.setPrimaryId(cursor.getInt(0))
					.setSecondaryId(cursor.getInt(1))
					.build());
		}
		return entries;
	}

}
