package app.telemetry;

import java.util.Objects;

/**
 * Null-safe equality for the value objects' equals methods.
 */
public final class ValueEquality {

	private ValueEquality() {
	}

	/**
	 * Two nulls are equal; a null and a non-null are not.
	 */
	public static boolean areEqual(Object first, Object second) {
		return Objects.equals(first, second);
	}

}
