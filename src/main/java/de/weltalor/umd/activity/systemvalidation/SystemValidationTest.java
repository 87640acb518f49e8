package de.weltalor.umd.activity.systemvalidation;

import android.app.Activity;

import common.ValidationCallback;

import java.lang.ref.WeakReference;

/**
 * A test of the system state screen: validate gives the result, and showResult shows the message
 * for it in the result view.
 */
public abstract class SystemValidationTest {
    protected final WeakReference<Activity> activityRef;
    protected final ValidationCallback validationCallback;

    protected SystemValidationTest(final Activity activity, final ValidationCallback validationCallback) {
        this.activityRef = new WeakReference<>(activity);
        this.validationCallback = validationCallback;
    }

    /**
     * VALID shows the valid message, INVALID the invalid one, UPDATE_REQUIRED the new firmware
     * message and UNKNOWN the no-sensor message.
     */
    protected void showResult(final SystemValidationResult result) {
        final String message;
        switch (result) {
            case VALID:
                message = getValidMessage();
                break;
            case INVALID:
                message = getInvalidMessage();
                break;
            case UPDATE_REQUIRED:
                message = newFirmwareMessage();
                break;
            default:
                message = noSensorMessage();
                break;
        }
        ResultView.getTextView().setText(message);
    }

    protected void showResultStyle(final SystemValidationResult result) {
        showResult(result);
    }

    protected String noSensorMessage() {
        return null;
    }

    protected String newFirmwareMessage() {
        return null;
    }

    protected abstract String getInvalidMessage();

    protected abstract String getValidMessage();

    protected abstract SystemValidationResult validate();

    public abstract String getTestName();
}
