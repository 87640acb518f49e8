/*
 * Checks that the SIM card is ready and that the environment state machine reports a telephone
 * network, as one system-validation test. A SimStateReader is made in the constructor, or again in
 * validate if still absent, and getSimStateCode reads the SIM state from it, falling back to
 * SIM_STATE_UNKNOWN. validate needs both the ready state and the TELEPHONE_NETWORK_AVAILABLE flag,
 * while getInvalidMessage repeats the SIM check to tell a SIM problem from a network problem.
 */
package de.weltalor.umd.activity.systemvalidation;

import android.app.Activity;
import android.telephony.TelephonyManager;

import de.weltalor.umd.R;
import de.weltalor.umd.statehandler.EnvironmentStateEvent;
import common.ValidationCallback;
import environment.EnvironmentStateMachine;
import logging.Logger;
import telephony.SimStateProvider;
import telephony.SimStateReader;

/**
 * Provides verification of SIM card status.
 */
public class SimCardValidation extends SystemValidationTest {
    /**
     * Source of the SIM state; while null, getSimStateCode reports SIM_STATE_UNKNOWN.
     */
    private SimStateReader simStateReader;

    public SimCardValidation(Activity nativeActivity,
                             ValidationCallback validationCallback) {
        super(nativeActivity, validationCallback);
        // The field has no value yet here, so createSimState builds a new reader.
        simStateReader = createSimState();
    }

    @Override
    protected String getInvalidMessage() {
        Activity activity = activityRef.get();

        final int simState = getSimStateCode();
        // The SIM state is read again rather than taken from the last validate run.
        boolean simOk = (simState == TelephonyManager.SIM_STATE_READY);

        String message = null;

        if (activity != null) {
            // A ready SIM means the failure came from the missing network flag, so the connection
            // message is used; any other state, including SIM_STATE_UNKNOWN when there is no
            // reader, gives the SIM message.
            if (simOk) {
                message = activity.getResources().getString(
                        R.string.system_validation_sim_telephony_connection_invalid);
            } else {
                message = activity.getResources().getString(
                        R.string.system_validation_sim_invalid);
            }
        }

        return message;
    }

    @Override
    protected String getValidMessage() {
        Activity activity = activityRef.get();

        String message = null;

        if (activity != null) {
            message = activity.getResources().getString(
                    R.string.system_validation_sim_valid);
        }

        return message;
    }

    @Override
    protected SystemValidationResult validate() {
        // createSimState returns null when a reader already exists, so it is only called while the
        // field is empty.
        if (simStateReader == null) {
            simStateReader = createSimState();
        }

        // Stays INVALID unless both checks pass, and also when a check throws.
        SystemValidationResult simCardValidation = SystemValidationResult.INVALID;

        if (simStateReader != null) {
            try {
                final int simState = getSimStateCode();
                boolean simOk = (simState == TelephonyManager.SIM_STATE_READY);
                EnvironmentStateMachine stateMachine = EnvironmentStateMachine
                        .getInstance();

                boolean mobileNetworkFlag = EnvironmentStateEvent
                        .isSet(stateMachine.getState(),
                                EnvironmentStateEvent.TELEPHONE_NETWORK_AVAILABLE);
                // A ready SIM without the network flag, or the flag with a SIM in any other state,
                // leaves the result INVALID.
                if (simOk && mobileNetworkFlag) {
                    simCardValidation = SystemValidationResult.VALID;
                }
            } catch (Exception e) {
                // The exception is logged and swallowed, so the caller just sees INVALID.
                Logger.error("TestSimCardState", e.getMessage(), e);
            }
        }

        return simCardValidation;
    }

    /**
     * Creates a SIM state reader for the referenced activity.
     *
     * @return the new reader, or null if a reader already exists
     */
    protected SimStateReader createSimState() {
        SimStateReader simReader = null;

        if (simStateReader == null) {
            Activity activity = activityRef.get();
            // The activity may already have been collected; it is passed on as it is, even when
            // null.
            simReader = new SimStateProvider(activity);
        }

        return simReader;
    }

    /**
     * @return the SimState information as code
     */
    protected int getSimStateCode() {
        return simStateReader != null ? simStateReader
                .getSimState() : TelephonyManager.SIM_STATE_UNKNOWN;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTestName() {
        return "TestSimCardState";
    }
}
