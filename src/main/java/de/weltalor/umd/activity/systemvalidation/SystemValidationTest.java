package de.weltalor.umd.activity.systemvalidation;

import android.app.Activity;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import common.ValidationCallback;

/**
 * One check of the system state screen: run validates, shows the result's message in the given
 * text view and reports the result to the callback.
 */
public abstract class SystemValidationTest {

    /**
     * The view a result is shown in.
     */
    public static final class ResultView {
        private TextView textView;

        public TextView getTextView() {
            return textView;
        }
    }

    protected final WeakReference<Activity> activityRef;
    protected final ResultView resultView = new ResultView();
    private final ValidationCallback validationCallback;

    protected SystemValidationTest(Activity nativeActivity, ValidationCallback validationCallback) {
        this.activityRef = new WeakReference<Activity>(nativeActivity);
        this.validationCallback = validationCallback;
    }

    public void run(TextView textView) {
        resultView.textView = textView;
        final SystemValidationResult result = validate();
        showResultStyle(result);
        validationCallback.onValidationFinished(getTestName(), result);
    }

    protected void showResultStyle(SystemValidationResult result) {
        showResult(result);
    }

    /**
     * Shows the message that belongs to the result.
     */
    protected void showResult(SystemValidationResult result) {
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
        }
        resultView.getTextView().setText(message);
    }

    /**
     * @return the message for UNKNOWN; only a test that can find no sensor has one
     */
    protected String noSensorMessage() {
        return null;
    }

    /**
     * @return the message for UPDATE_REQUIRED; only a test that can require an update has one
     */
    protected String newFirmwareMessage() {
        return null;
    }

    protected abstract String getValidMessage();

    protected abstract String getInvalidMessage();

    protected abstract SystemValidationResult validate();

    public abstract String getTestName();
}
