/*
 * Shows the main overview screen: a status line, an emergency-call button, an accident-help button
 * and an information panel, all driven by the environment state machine and the active account.
 * onCreate builds the views and registers a callback request for all UI environment states; each
 * state message reaches onMessage, which calls updateEnvironmentState to redraw the status text,
 * the buttons and the information fragment. Clicks go through onClick to dialling, to scheduling
 * calls through EmergencyCallSchedule, or to the system state screen. clearAndReload refreshes the
 * device cache, redraws the screen and may ask the user to confirm a changed mobile number.
 */
package de.weltalor.umd.layer.app.ui.overview

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.di.ServiceLocator
import de.weltalor.umd.R
import de.weltalor.umd.layer.app.UMDApplication
import de.weltalor.umd.layer.app.ui.AbstractNavDrawerActivity
import de.weltalor.umd.layer.app.ui.registration.functionTest.FunctionTestStartActivity
import de.weltalor.umd.layer.model.database.account.AccountState
import de.weltalor.umd.statehandler.EnvironmentStateEvent
import environment.EnvironmentStateType
import de.weltalor.umd.util.EventActivation
import de.weltalor.umd.util.EventType
import de.weltalor.umd.util.UserAccountStatus
import de.weltalor.umd.vo.EmergencyEventDataVO
import de.weltalor.umd.data.db.UmdDbQueries
import country.CountryIdentificationService
import util.CallbackRequest
import devicecache.DeviceCacheManager
import util.PhoneDialer
import util.TextViewDrawables
import environment.EnvironmentStateMachine
import app.phone.EmergencyCallSchedule

/**
 * Activity showing overview interface
 */
class OverviewActivity : AbstractNavDrawerActivity(), View.OnClickListener {

    /** Textview for current system state  */
    private lateinit var emergencyStateTextView: TextView

    /** Button to trigger emergency call  */
    private lateinit var emergencyCallButton: EmergencyCallButton

    /** Button to trigger accident help  */
    private lateinit var accidentHelpButton: AccidentHelpButton

    /**
     * Updates all UI elements to reflect current [currentState]
     *
     * @param currentState current environment state
     */
    private fun updateEnvironmentState(currentState: Long) {
        // The state type comes from the state machine, but the event flags used by updateButtons
        // come from the currentState argument, so both sources feed one redraw.
        val environmentStateType = EnvironmentStateMachine.currentStateType()
        updateStateText(environmentStateType)
        updateButtons(currentState, environmentStateType)
        showInformationFragment()
    }

    /**
     * Runs in two stages: first the state type decides whether the buttons are shown or hidden,
     * then the INTERNATIONAL_POSITION flag sets the call button label and can hide accident help
     * again. For example, in an active state abroad, with an unsupported country and an empty
     * unsupported-country number resource, accident help is hidden even though the first stage
     * showed it.
     */
    private fun updateButtons(currentState: Long, environmentStateType: EnvironmentStateType) {
        if (EnvironmentStateType.DEACTIVATED == environmentStateType
                || EnvironmentStateType.INACTIVE == environmentStateType
                || EnvironmentStateType.DEACTIVATED_NEW_APP_VERSION == environmentStateType) {
            emergencyCallButton.showDefault(applicationContext)
            accidentHelpButton.hide(applicationContext)
        } else {
            emergencyCallButton.showInternational(applicationContext)
            accidentHelpButton.show(applicationContext)
        }
        // This check must stay after the first block, because its hide call overrides the show
        // call above.
        if (EnvironmentStateEvent.isSet(currentState, EnvironmentStateEvent.INTERNATIONAL_POSITION)) {
            emergencyCallButton.setText(
                    getText(de.weltalor.umd.R.string.emergency_international_call_number))
            if (!CountryIdentificationService.getInstance().isSupported) {
                val accidentInternationalCallNumber = resources
                        .getString(
                                de.weltalor.umd.R.string.international_call_number_unsupported_foreign_countries)
                if (accidentInternationalCallNumber.isEmpty()) {
                    accidentHelpButton.hide(applicationContext)
                }
            }
        } else {
            emergencyCallButton.setText(getText(de.weltalor.umd.R.string.emergency_call_aid))
        }
    }

    /**
     * Account state takes priority over environment state. For a deactivated or not-yet-valid
     * account, the text is greyed out and disabled and names the licence plate, and the
     * environment text is used only otherwise.
     */
    private fun updateStateText(environmentStateType: EnvironmentStateType) {
        // Expects an active account, because the non-null assertion throws if the account service
        // returns none.
        val activeAccount = ServiceLocator.accountService.getActiveAccount()!!
        val accountState = activeAccount.state
        val stateText: String
        when (accountState) {
            AccountState.DEACTIVATED -> {
                emergencyStateTextView.isEnabled = false
                emergencyStateTextView.setTextColor(ContextCompat.getColor(applicationContext,
                        de.weltalor.umd.R.color.gray_not_clickable))
                stateText = String.format(
                        getString(de.weltalor.umd.R.string.system_account_not_active_anymore,
                                activeAccount.licensePlate))
            }
            AccountState.NOT_VALID_YET -> {
                emergencyStateTextView.isEnabled = false
                emergencyStateTextView.setTextColor(ContextCompat.getColor(applicationContext,
                        de.weltalor.umd.R.color.gray_not_clickable))
                stateText = String.format(
                        getString(de.weltalor.umd.R.string.system_account_not_active_yet,
                                activeAccount.licensePlate, activeAccount.getValidFromFormatted()))
            }
            else -> {
                emergencyStateTextView.isEnabled = true
                emergencyStateTextView.setTextColor(ContextCompat.getColor(applicationContext,
                        de.weltalor.umd.R.color.clickable_text_highlight_color))
                // Only this branch keeps the view enabled, so the click through to openSystemState
                // works only here.
                stateText = getString(EnvironmentStateMachine.stateTextResId(environmentStateType))
            }
        }
        emergencyStateTextView.text = stateText
        val iconResId = EnvironmentStateMachine.stateIconResId(environmentStateType)
        // A negative icon id means no icon, and the previously set drawable is then left in place.
        if (iconResId >= 0) {
            TextViewDrawables.setDrawables(emergencyStateTextView, iconResId, 0, 0, 0)
        }
    }

    /**
     * Has three outcomes: a supported country schedules the aid call, an unsupported country with
     * no configured number cancels any pending BREAKDOWN call, and an unsupported country that has
     * a number does nothing here.
     */
    private fun scheduleEmergencyCall(emergencyCallSchedule: EmergencyCallSchedule,
                                      isCountrySupported: Boolean,
                                      accidentInternationalCallNumberExists: Boolean) {
        if (isCountrySupported) {
            scheduleAidCall(emergencyCallSchedule)
        } else if (!accidentInternationalCallNumberExists) {
            emergencyCallSchedule.cancelCall(EventType.BREAKDOWN, applicationContext)
        }
    }

    /**
     * Chooses the panel by account status first, then by event flags in a fixed order.
     * PHONE_NUMBER_NOT_VALIDATED wins over every sensor flag, so with both it and
     * SENSOR_REGISTRATION_INITIATED set the phone-number fragment is returned.
     */
    private fun createInformationFragment(): Fragment {
        val userAccount = UmdDbQueries
                .getActiveUserAccount(applicationContext) ?: return StatusFragment()
        val accountState = userAccount.status.code
        if (accountState == UserAccountStatus.NOT_VALID_YET.code
                || accountState == UserAccountStatus.DEACTIVE.code) {
            return StatusFragment()
        } else {
            val environmentState = EnvironmentStateMachine.getInstance().state
            if (EnvironmentStateEvent.isSet(environmentState,
                            EnvironmentStateEvent.PHONE_NUMBER_NOT_VALIDATED)) {
                return PhoneNumberNotValidatedFragment()
            } else if (EnvironmentStateEvent.isSet(environmentState,
                            EnvironmentStateEvent.BLUETOOTH_ENABLED)) {
                // When BLUETOOTH_ENABLED is set but neither registration nor firmware update is
                // flagged, control falls through to the BLUETOOTH_DISABLED check below.
                if (EnvironmentStateEvent.isSet(environmentState,
                                EnvironmentStateEvent.SENSOR_REGISTRATION_INITIATED)) {
                    return SensorRegistrationFragment()
                } else if (EnvironmentStateEvent.isSet(environmentState,
                                EnvironmentStateEvent.SENSOR_FIRMWARE_UPDATE_STARTED)) {
                    return FirmwareUpdateFragment()
                }
            }
            if (EnvironmentStateEvent.isSet(environmentState,
                            EnvironmentStateEvent.BLUETOOTH_DISABLED)) {
                // With Bluetooth disabled, an account without a stored sensor is sent to sensor
                // connection and one with a sensor is sent to sensor identity.
                return if (UmdDbQueries.getSensorForAccount(applicationContext,
                                userAccount) == null) {
                    SensorConnectionFragment()
                } else {
                    SensorIdentityFragment()
                }
            } else {
                return StatusFragment()
            }
        }
    }

    /**
     * Used on the international path, where the BREAKDOWN event is scheduled and followed by a
     * notification instead of the scheduleCall used in callAccidentHelp's domestic branch.
     */
    private fun scheduleAidCall(emergencyCallSchedule: EmergencyCallSchedule) {
        emergencyCallSchedule.schedule(
                EmergencyEventDataVO.Builder().withActivation(EventActivation.MANUAL).withType(
                        EventType.BREAKDOWN).build(), applicationContext)
        emergencyCallSchedule.sendNotification(EventType.BREAKDOWN, applicationContext)
    }

    /**
     * Calls for aid
     */
    private fun callAccidentHelp() {
        // Both branches record a manual BREAKDOWN event, and they differ only in how the call is
        // started.
        val emergencyCallSchedule = EmergencyCallSchedule.get()
        if (EnvironmentStateEvent.isSet(EnvironmentStateMachine.getInstance()
                        .state, EnvironmentStateEvent.INTERNATIONAL_POSITION)) {
            val isCountrySupported = CountryIdentificationService
                    .getInstance().isSupported
            // An empty string here means no number exists for unsupported foreign countries, and
            // scheduleEmergencyCall receives that as its third argument.
            val accidentInternationalCallNumber = applicationContext
                    .resources
                    .getString(
                            de.weltalor.umd.R.string.international_call_number_unsupported_foreign_countries)
            scheduleEmergencyCall(emergencyCallSchedule, isCountrySupported,
                    accidentInternationalCallNumber.isNotEmpty())
        } else {
            emergencyCallSchedule.schedule(
                    EmergencyEventDataVO.Builder().withActivation(EventActivation.MANUAL).withType(
                            EventType.BREAKDOWN).build(), applicationContext)
            emergencyCallSchedule.scheduleCall(EventActivation.MANUAL, EventType.BREAKDOWN,
                    applicationContext)
        }
    }

    /**
     * Abroad, the international emergency number is dialled directly and no event is scheduled. At
     * home, a manual EMERGENCY event is scheduled and then the call is scheduled for it.
     */
    private fun callEmergency() {
        val environmentState = EnvironmentStateMachine.getInstance().state
        if (EnvironmentStateEvent.isSet(environmentState,
                        EnvironmentStateEvent.INTERNATIONAL_POSITION)) {
            PhoneDialer.dial(applicationContext, applicationContext.resources
                    .getString(de.weltalor.umd.R.string.emergency_international_call_number))
        } else {
            val emergencyData = EmergencyEventDataVO
                    .Builder()
                    .withActivation(EventActivation.MANUAL)
                    .withType(EventType.EMERGENCY)
                    .build()
            val schedule = EmergencyCallSchedule.get()
            schedule.schedule(emergencyData, applicationContext)
            schedule.scheduleCall(EventActivation.MANUAL, EventType.EMERGENCY,
                    applicationContext)
        }
    }

    /**
     * Opens system state view.
     */
    private fun openSystemState() {
        val intent = Intent(this, SystemStateActivity::class.java)
        startActivity(intent)
    }

    /**
     * Dispatches on the view id, and a null view or an unknown id is ignored.
     */
    override fun onClick(view: View?) {
        if (view != null) {
            if (R.id.system_activation_state_text == view.id) {
                openSystemState()
            } else if (R.id.emergency_call == view.id) {
                callEmergency()
            } else if (R.id.accident_help == view.id) {
                callAccidentHelp()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initDrawer and initViews look up their views.
        setContentView(R.layout.overview_activity)
        initDrawer()
        // Views are initialised before the listener is registered, because a state message calls
        // updateEnvironmentState, which reads the lateinit fields, and reading them before
        // assignment would throw.
        initViews()
        // The request is stored in the companion. It outlives this instance and is unregistered
        // in onDestroy.
        stateListener = CallbackRequest.CallbackRequestBuilder()
                .setRootView(findViewById(android.R.id.content)).setCallback(this)
                .build()
        val environmentStateMachine = EnvironmentStateMachine.getInstance()
        // Registers for every state in ALL_UI_ENVIRONMENT_STATES, and each change then arrives
        // through onMessage.
        environmentStateMachine.register(stateListener!!,
                *EnvironmentStateEvent.ALL_UI_ENVIRONMENT_STATES)
        // The first panel is shown directly, without waiting for a state message.
        showInformationFragment()
    }

    /**
     * Does nothing when the app configuration disables the information panel, so
     * createInformationFragment is not even evaluated then.
     */
    private fun showInformationFragment() {
        if (!UMDApplication.appConfig.isInformationEnabled) {
            return
        }
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction
                .replace(R.id.system_information_frame_container,
                        createInformationFragment())
        // Updates can arrive from state callbacks after the activity has saved its state, and a
        // plain commit would then throw IllegalStateException, so the transaction is committed
        // allowing state loss instead.
        if (fragmentManager.isStateSaved) {
            fragmentTransaction.commitAllowingStateLoss()
        } else {
            fragmentTransaction.commit()
        }
    }

    private fun initViews() {
        emergencyStateTextView = findViewById(R.id.system_activation_state_text)
        emergencyStateTextView.setOnClickListener(this)
        // The button wrappers receive this activity both as context and as click listener, so
        // their clicks are routed into onClick.
        emergencyCallButton = EmergencyCallButton(
                this, this)
        accidentHelpButton = AccidentHelpButton(this, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Assumes onCreate has run and set stateListener, because the non-null assertion throws
        // otherwise.
        EnvironmentStateMachine.getInstance().unregister(
                stateListener!!)
    }

    override fun clearAndReload() {
        // The cache is refreshed before the state is redrawn, so the redraw uses the refreshed
        // data.
        DeviceCacheManager.getInstance().refresh(applicationContext)
        updateEnvironmentState(EnvironmentStateMachine.getInstance().state)
        val locator = ServiceLocator
        val manager = locator.simChangeCheck
        // The positive answer opens the function test start screen, and the negative answer closes
        // every activity in this task through finishAffinity.
        if (manager.isChangeRequired(applicationContext)) {
            locator.dialogHelper.createConfirmationDialog(this,
                    R.string.mobile_number_changed_text,
                    R.string.mobile_number_changed_header,
                    R.string.mobile_number_changed_positive,
                    R.string.mobile_number_changed_negative,
                    false,
                    DialogInterface.OnClickListener { dialog, id ->
                        startActivity(Intent(this@OverviewActivity,
                                FunctionTestStartActivity::class.java))
                    },
                    DialogInterface.OnClickListener { dialog, id ->
                        finishAffinity()
                    }).show()
        }
    }

    override fun onMessage(rootView: View, message: Message) {
        super.onMessage(rootView, message)
        // Bundle.getLong returns 0 when the key is absent, so a message without OverallState
        // redraws the screen with a zero flag set.
        val overallState = message.data.getLong("OverallState")
        updateEnvironmentState(overallState)
    }

    companion object {
        /** Holds reference to current state callback instance  */
        private var stateListener: CallbackRequest? = null
    }
}
