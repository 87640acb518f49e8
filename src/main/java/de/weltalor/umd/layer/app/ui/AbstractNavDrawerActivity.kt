package de.weltalor.umd.layer.app.ui

import android.content.Intent
import android.os.Message
import android.view.View
import android.widget.ImageView
import co.zsmb.materialdrawerkt.builders.accountHeader
import co.zsmb.materialdrawerkt.builders.drawer
import co.zsmb.materialdrawerkt.builders.footer
import co.zsmb.materialdrawerkt.draweritems.badgeable.primaryItem
import co.zsmb.materialdrawerkt.draweritems.profile.profile
import co.zsmb.materialdrawerkt.draweritems.sectionHeader
import com.mikepenz.materialdrawer.AccountHeader
import app.drawer.Drawer
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import de.weltalor.umd.R
import de.weltalor.umd.layer.app.ui.debug.DebugCountryDetectionActivity
import de.weltalor.umd.layer.app.ui.guests.GuestManagementActivity
import de.weltalor.umd.layer.app.ui.information.InformationActivity
import de.weltalor.umd.layer.app.ui.log.EventLogActivity
import de.weltalor.umd.layer.app.ui.registration.account.RegisterAccountActivity
import de.weltalor.umd.layer.app.ui.settings.SettingsActivity
import de.weltalor.umd.layer.model.database.account.AccountState
import de.weltalor.umd.layer.model.database.account.AccountType
import de.weltalor.umd.statehandler.EnvironmentStateEvent
import app.di.ServiceLocator
import messaging.MessageCallback
import statemachine.EnvironmentStateMachine
import statemachine.EventMessage
import support.AppServices
import kotlin.reflect.KClass

/**
 * Base for screens with the navigation drawer. Subclasses must call initDrawer() before any
 * message arrives, because onMessage and onBackPressed read lateinit fields that only initDrawer
 * assigns; earlier access throws UninitializedPropertyAccessException.
 */
abstract class AbstractNavDrawerActivity : AbstractActivity(), MessageCallback {

    /**
     * The navigation drawer.
     */
    private lateinit var navDrawer: Drawer

    /**
     * The navigation drawer header.
     */
    private lateinit var navDrawerHeader: AccountHeader

    /**
     * The other drawer entries.
     */
    private lateinit var emergencyLogItem: PrimaryDrawerItem
    private lateinit var informationItem: PrimaryDrawerItem
    private lateinit var itemRegisterAccount: PrimaryDrawerItem
    private lateinit var itemGuestAccountManagement: PrimaryDrawerItem
    private lateinit var itemSettings: PrimaryDrawerItem

    /**
     * Builds the click handler shared by every drawer entry: it starts the given activity and
     * always returns false.
     */
    private fun createActivityLauncher(kc: KClass<*>) : (View) -> Boolean
            = { _: View -> startActivity(Intent(this, kc.java)); false }

    /** Enables or disables the account text switcher image. */
    private fun updateHeaderSwitcher(disable: Boolean) {
        val view = navDrawerHeader.c()
                .findViewById<ImageView>(R.id.material_drawer_account_header_text_switcher)
        // The switcher is shown only when at least one account exists and the caller did not ask
        // to disable it; zero accounts hide it even with disable false.
        if (AppServices.instance.environment.accounts.count != 0 && !disable) {
            view.visibility = View.VISIBLE
        } else {
            // Close the account selection list before hiding its switcher.
            if (navDrawerHeader.d()) {
                navDrawerHeader.i(this)
            }
            view.visibility = View.GONE
        }
    }

    /** Updates the NavDrawer items depending on the actual state. */
    private fun updateItems() {
        // Guest management and settings below are enabled only while this is true.
        val registrationLocked = ServiceLocator.instance.notifier.activeAccount.isAvailable
        val state = EnvironmentStateMachine.instance().state()
        val international = EnvironmentStateEvent.isSet(state, EnvironmentStateEvent.INTERNATIONAL_POSITION)
        val connected = EnvironmentStateEvent.isSet(state, EnvironmentStateEvent.SENSOR_CONNECTED) || EnvironmentStateEvent.isSet(state, EnvironmentStateEvent.SENSOR_REGISTRATION_INITIATED) || EnvironmentStateEvent.isSet(state, EnvironmentStateEvent.SENSOR_CONNECTION_ESTABLISHING)
        val updateRequired = EnvironmentStateEvent.isSet(state, EnvironmentStateEvent.APP_UPDATE_IS_REQUIRED)

        // Registering is offered only with no international position, no sensor connecting,
        // connected or registration initiated, and no required app update; any one of these
        // disables it.
        itemRegisterAccount.J(!international && !connected && !updateRequired)
        navDrawer.y(itemRegisterAccount)

        itemGuestAccountManagement.J(registrationLocked)
        navDrawer.y(itemGuestAccountManagement)

        itemSettings.J(registrationLocked)
        navDrawer.y(itemSettings)
    }

    protected fun initDrawer() {
        navDrawer = drawer {

            h(toolbarSelection())
            i(false)
            g(false)
            j(250)
            f(false)

            navDrawerHeader = accountHeader {

                e(true)
                f(false)
                d(R.color.title_background_color)
                // Switching happens only when a profile other than the current one is picked; the
                // listener returns false in both cases.
                c { _, profile, current ->
                    if (!current) {
                        ServiceLocator.instance.notifier.switchActiveAccount(applicationContext, profile.b())
                        navDrawer.a()
                    }
                    false
                }
                val mainAccounts = AppServices.instance.environment.accounts.mainAccounts
                // With no main accounts a single placeholder profile is added, with an empty
                // second line, so the header is never left without a profile.
                if (mainAccounts.isEmpty()) {
                    profile {
                        k(false)
                        h(getString(R.string.account_no_valid_account))
                        j("")
                        e(false)
                    }
                } else {
                    mainAccounts.forEach {
                        profile {
                            f(it.id)
                            k(true)
                            // Any state other than the three listed falls back to the active icon.
                            i(when (it.state) {
                                AccountState.ACTIVE -> R.drawable.account_person
                                AccountState.DEACTIVATED -> R.drawable.deactive_account_person
                                AccountState.IN_REGISTRATION -> R.drawable.in_registration_account_person
                                else -> R.drawable.account_person
                            })
                            // A null sid is shown as an empty string.
                            j(it.sid ?: "")
                            h(when (it.type) {
                                AccountType.MAIN_USER -> getString(R.string.account_management_main_user)
                                AccountType.GUEST -> getString(R.string.account_management_guest_user)
                                else -> getString(R.string.empty)
                            })
                            e(true)
                        }
                    }
                }
            }

            sectionHeader(R.string.system) {
                h(false)
            }
            emergencyLogItem = primaryItem(R.string.emergency_log_name) {
                h(R.drawable.ic_action_about)
                g(false)
                d(createActivityLauncher(EventLogActivity::class))
            }
            informationItem = primaryItem(R.string.information_name) {
                h(R.drawable.ic_action_help)
                g(false)
                d(createActivityLauncher(InformationActivity::class))
            }

            sectionHeader(R.string.account)
            itemRegisterAccount = primaryItem(R.string.register_account_name) {
                h(R.drawable.ic_account)
                g(false)
                d(createActivityLauncher(RegisterAccountActivity::class))
            }
            itemGuestAccountManagement = primaryItem(R.string.manage_guests_user_name) {
                h(R.drawable.ic_action_cc_bcc)
                g(false)
                d(createActivityLauncher(GuestManagementActivity::class))
            }

            footer {
                itemSettings = primaryItem(R.string.settings_name) {
                    h(R.drawable.ic_action_settings)
                    g(false)
                    d(createActivityLauncher(SettingsActivity::class))
                }
                // The debug entry depends on a resource flag and is not kept in a field, so
                // updateItems never changes it.
                if (resources.getBoolean(R.bool.debug_location_screen)) {
                    primaryItem(R.string.debug_name) {
                        h(R.drawable.ic_action_help)
                        g(false)
                        d(createActivityLauncher(DebugCountryDetectionActivity::class))
                    }
                }
            }
        }

        // The current user is set after the header's profiles exist.
        navDrawerHeader.g(AppServices.instance.environment.currentUser)
        updateItems()

        val state = EnvironmentStateMachine.instance().state()
        // At start the switcher is disabled while the sensor is connecting or connected.
        updateHeaderSwitcher(EnvironmentStateEvent.isSet(state, EnvironmentStateEvent.SENSOR_CONNECTION_ESTABLISHING) || EnvironmentStateEvent.isSet(state, EnvironmentStateEvent.SENSOR_CONNECTED))
    }

    /**
     * Whatever the event, and even when obj is not an EventMessage, the method ends by refreshing
     * the header user and the items.
     */
    override fun onMessage(rootView: View, message: Message) {
        (message.obj as? EventMessage)?.let {
            when (it.event()) {
                EnvironmentStateEvent.USER_CHANGED -> {
                    navDrawerHeader.g(AppServices.instance.environment.currentUser)
                    updateItems()
                }
                EnvironmentStateEvent.ACCOUNT_DATA_CHANGED_MESSAGE,
                EnvironmentStateEvent.ACCOUNT_STATE_CHANGED_MESSAGE,
                EnvironmentStateEvent.INTERNATIONAL_POSITION,
                EnvironmentStateEvent.NATIONAL_POSITION -> {
                    updateItems()
                }
                EnvironmentStateEvent.SENSOR_CONNECTION_ESTABLISHING, EnvironmentStateEvent.SENSOR_REGISTRATION_INITIATED, EnvironmentStateEvent.SENSOR_CONNECTED -> {
                    updateHeaderSwitcher(true)
                }
                EnvironmentStateEvent.SENSOR_DISCONNECTED -> {
                    updateHeaderSwitcher(false)
                }
                else -> {
                }
            }
        }
        navDrawerHeader.g(AppServices.instance.environment.currentUser)
        updateItems()
    }

    override fun onBackPressed() {
        // Back reaches the superclass only when m() is false; otherwise it goes to a() and the
        // activity stays open.
        if (navDrawer.m()) {
            navDrawer.a()
        } else {
            super.onBackPressed()
        }
    }
}
