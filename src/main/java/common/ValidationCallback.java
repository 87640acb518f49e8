package common;

import de.weltalor.umd.activity.systemvalidation.SystemValidationResult;

/**
 * Told the result of each system validation once it is shown.
 */
public interface ValidationCallback {

	void onValidationFinished(String testName, SystemValidationResult result);
}
