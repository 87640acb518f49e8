/*
 * Checks whether the sensor linked to the active user account meets the configured minimum device
 * version and sensor model, as one system-validation test. validate loads the active account and
 * then that account's sensor from the database, parses the record's device name and sensor model
 * as integers, and compares them through isVersionOutdated against the app config, giving VALID,
 * UPDATE_REQUIRED or UNKNOWN. The message getters and showResultStyle reach the activity through
 * activityRef and return null or skip styling once it has been collected.
 */
package de.weltalor.umd.activity.systemvalidation;

import android.app.Activity;
import android.content.Context;

import de.weltalor.umd.R;
import de.weltalor.umd.data.db.UmdDbQueries;
import de.weltalor.umd.layer.app.UMDApplication;
import common.ValidationCallback;
import app.limits.ConfigStore;
import app.telemetry.SensorRecord;
import app.telemetry.UserAccount;

/**
 * Provides verification of Sensor version.
 */
public class SensorVersionValidation extends SystemValidationTest {

    /**
     * Set on each validate run while the activity exists, to null when no active account is found.
     */
    private UserAccount userAccount;
    /**
     * Reassigned only when an active account exists, so after a run without one it still holds the
     * record from an earlier run.
     */
    private SensorRecord sensorRecord;

    public SensorVersionValidation(Activity nativeActivity, ValidationCallback validationCallback) {
        super(nativeActivity, validationCallback);
    }

    /**
     * Outdated when the device version is below its configured minimum, or equal to it with the
     * sensor model below its minimum. A version equal to both minimums passes.
     */
    private boolean isVersionOutdated(int deviceVersion, int sensorModel) {
        ConfigStore config = UMDApplication.getAppConfig();

        // With minimums device 5 and sensor 3: (4, 9) is outdated, (5, 2) is outdated, (5, 3)
        // passes and (6, 0) passes, because a higher device version ignores the sensor model.
        return deviceVersion < config.getMinDeviceVersion()
                || deviceVersion == config.getMinDeviceVersion() && sensorModel < config.getMinSensorModel();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void showResultStyle(SystemValidationResult result) {
        // Styling needs both the view and a live activity for its context; an UPDATE_REQUIRED
        // result gets the default text style, every other result the gray one, and neither is
        // clickable.
        if (resultView.getTextView() != null && activityRef.get() != null) {
            if (result == SystemValidationResult.UPDATE_REQUIRED) {
                resultView.getTextView().setTextAppearance(activityRef.get().getApplicationContext(), R.style.text_context_default);
                resultView.getTextView().setClickable(false);
            } else {
                resultView.getTextView().setTextAppearance(activityRef.get().getApplicationContext(), R.style.text_not_clickable_gray);
                resultView.getTextView().setClickable(false);
            }
        }

        // showResult still runs when the activity is gone and the styling above was skipped, as
        // long as the text view exists.
        if (resultView.getTextView() != null) {
            showResult(result);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getInvalidMessage() {
        // validate returns only VALID, UPDATE_REQUIRED or UNKNOWN, so no invalid text is supplied.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String noSensorMessage() {
        Activity activity = activityRef.get();

        String message = null;

        if (activity != null) {
            message = activity.getResources().getString(
                    R.string.system_validation_no_sensor_available);
        }

        return message;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String newFirmwareMessage() {
        Activity activity = activityRef.get();

        String message = null;

        if (activity != null) {
            message = activity.getResources().getString(
                    R.string.system_validation_new_firmware_version_available);
        }

        return message;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getValidMessage() {
        Activity activity = activityRef.get();
        String message = null;

        if (activity != null) {
            message = activity.getResources().getString(
                    R.string.system_validation_no_firmware_version_available);
        }

        return message;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected SystemValidationResult validate() {
        // Like the messages, gives nothing once the activity is gone.
        final Activity activity = activityRef.get();
        if (activity == null) {
            return SystemValidationResult.UNKNOWN;
        }
        // The application context outlives the activity and is what the database lookups take.
        Context ctx = activity.getApplicationContext();
        final UserAccount account = UmdDbQueries.getActiveUserAccount(ctx);
        userAccount = account;
        if (account != null) {
            final SensorRecord record = UmdDbQueries.getSensorForAccount(ctx, account);
            sensorRecord = record;
            // Both strings must be present; a record lacking either one, or no record at all,
            // leaves the result UNKNOWN.
            if (record != null && record.getDeviceName() != null
                    && record.getSensorModel() != null) {
                // Both strings are parsed as decimal integers; for example device name "5" and
                // sensor model "2" with minimums 5 and 3 give UPDATE_REQUIRED.
                if (isVersionOutdated(Integer.valueOf(record.getDeviceName()),
                        Integer.valueOf(record.getSensorModel()))) {
                    return SystemValidationResult.UPDATE_REQUIRED;
                } else {
                    return SystemValidationResult.VALID;
                }
            }
        }
        return SystemValidationResult.UNKNOWN;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTestName() {
        return "TestSensorVersion";
    }
}
