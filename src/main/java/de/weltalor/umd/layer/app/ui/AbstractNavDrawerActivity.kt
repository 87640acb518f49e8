/*
 * Builds and maintains a navigation drawer for every activity that extends this base class. The
 * drawer has a header that lists the main accounts as switchable profiles, menu entries that each
 * start another activity, and a footer with settings and an optional debug entry. Subclasses must
 * call initDrawer before anything else uses the drawer, because it assigns all the lateinit fields
 * that later updates read. After that, onMessage re-reads the active account and the environment
 * state machine. It uses them to enable or disable the account-dependent entries and to show or
 * hide the header's account switcher.
 */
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
import com.mikepenz.materialdrawer.Drawer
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
import environment.EnvironmentStateMachine
import environment.EventMessage
import kotlin.reflect.KClass

/**
 * Subclasses get both the drawer and the onMessage reaction; every field below is assigned only
 * inside initDrawer.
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
    /**
     * These three entries are the ones updateItems enables or disables. Each change is set on the
     * item and then pushed to the drawer with updateItem.
     */
    private lateinit var itemRegisterAccount: PrimaryDrawerItem
    private lateinit var itemGuestAccountManagement: PrimaryDrawerItem
    private lateinit var itemSettings: PrimaryDrawerItem

    /**
     * Builds a click handler that starts the given activity. Returning false leaves the click
     * unconsumed, so the drawer library goes on with its default handling.
     */
    private fun createActivityLauncher(kc: KClass<*>) : (View?) -> Boolean
            = { _: View? -> startActivity(Intent(this, kc.java)); false }

    /** Enables or disables the account text switcher image. */
    private fun updateHeaderSwitcher(disable: Boolean) {
        // Looks up the header's switcher image inside the library's account header view.
        val view = navDrawerHeader.view
                .findViewById<ImageView>(R.id.material_drawer_account_header_text_switcher)
        // The switcher is visible only when at least one main account exists and disable is false.
        // A null or empty list hides it even when disable is false.
        if (!ServiceLocator.accountService.getMainAccounts().isNullOrEmpty() && !disable) {
            view.visibility = View.VISIBLE
        } else {
            // Close the account selection list before hiding its switcher.
            if (navDrawerHeader.isSelectionListShown) {
                // Toggling while the list is shown closes it, so no profile list stays open under
                // a hidden switcher.
                navDrawerHeader.toggleSelectionList(this)
            }
            view.visibility = View.GONE
        }
    }

    /** Updates the NavDrawer items depending on the actual state. */
    private fun updateItems() {
        // The "== true" turns a missing active account into false, just like an account that
        // reports itself unavailable.
        val accountAvailable = ServiceLocator.accountService.getActiveAccount()?.isAvailable() == true
        val state = EnvironmentStateMachine.getInstance().state
        val international = EnvironmentStateEvent.isSet(state, EnvironmentStateEvent.INTERNATIONAL_POSITION)
        // Any one of the three sensor states counts as connected.
        val connected = EnvironmentStateEvent.isSet(state, EnvironmentStateEvent.SENSOR_CONNECTED) || EnvironmentStateEvent.isSet(state, EnvironmentStateEvent.SENSOR_REGISTRATION_INITIATED) || EnvironmentStateEvent.isSet(state, EnvironmentStateEvent.SENSOR_CONNECTION_ESTABLISHING)
        val updateRequired = EnvironmentStateEvent.isSet(state, EnvironmentStateEvent.APP_UPDATE_IS_REQUIRED)

        // Registration is enabled only when all three flags are clear. For example, national
        // position, no sensor and no required update enables it; any single flag disables it.
        itemRegisterAccount.withEnabled(!international && !connected && !updateRequired)
        navDrawer.updateItem(itemRegisterAccount)

        // Guest management and settings both follow the same accountAvailable flag.
        itemGuestAccountManagement.withEnabled(accountAvailable)
        navDrawer.updateItem(itemGuestAccountManagement)

        itemSettings.withEnabled(accountAvailable)
        navDrawer.updateItem(itemSettings)
    }

    protected fun initDrawer() {
        navDrawer = drawer {

            toolbar = findToolbar()
            translucentStatusBar = false
            hasStableIds = false
            widthDp = 250
            stickyFooterShadow = false

            // The header is built inside the drawer builder, so it is attached to this drawer.
            navDrawerHeader = accountHeader {

                closeOnClick = true
                selectionListEnabledForSingleProfile = false
                background = R.color.title_background_color
                // The current parameter is true when the tapped profile is already active; then
                // nothing is switched. Otherwise the profile identifier, which is the account sid
                // set below, selects the new active account.
                onProfileChanged { _, profile, current ->
                    if (!current) {
                        ServiceLocator.accountService.switchActiveAccount(applicationContext, profile.identifier)
                        navDrawer.closeDrawer()
                    }
                    false
                }
                val mainAccounts = ServiceLocator.accountService.getMainAccounts().orEmpty()
                // Without main accounts, one disabled placeholder profile with no identifier is
                // shown. It carries only a label.
                if (mainAccounts.isEmpty()) {
                    profile {
                        nameShown = false
                        name = getString(R.string.account_no_valid_account)
                        email = ""
                        enabled = false
                    }
                } else {
                    mainAccounts.forEach {
                        profile {
                            identifier = it.sid
                            nameShown = true
                            // Account states not listed here fall back to the normal person icon.
                            icon = when (it.state) {
                                AccountState.ACTIVE -> R.drawable.account_person
                                AccountState.DEACTIVATED -> R.drawable.deactive_account_person
                                AccountState.IN_REGISTRATION -> R.drawable.in_registration_account_person
                                else -> R.drawable.account_person
                            }
                            // A null licence plate is shown as an empty string.
                            email = it.licensePlate ?: ""
                            name = when (it.type) {
                                AccountType.MAIN_USER -> getString(R.string.account_management_main_user)
                                AccountType.GUEST -> getString(R.string.account_management_guest_user)
                                else -> getString(R.string.empty)
                            }
                            enabled = true
                        }
                    }
                }
            }

            sectionHeader(R.string.system) {
                divider = false
            }
            emergencyLogItem = primaryItem(R.string.emergency_log_name) {
                icon = R.drawable.ic_action_about
                selectable = false
                onClick(createActivityLauncher(EventLogActivity::class))
            }
            informationItem = primaryItem(R.string.information_name) {
                icon = R.drawable.ic_action_help
                selectable = false
                onClick(createActivityLauncher(InformationActivity::class))
            }

            sectionHeader(R.string.account)
            itemRegisterAccount = primaryItem(R.string.register_account_name) {
                icon = R.drawable.ic_account
                selectable = false
                onClick(createActivityLauncher(RegisterAccountActivity::class))
            }
            itemGuestAccountManagement = primaryItem(R.string.manage_guests_user_name) {
                icon = R.drawable.ic_action_cc_bcc
                selectable = false
                onClick(createActivityLauncher(GuestManagementActivity::class))
            }

            footer {
                itemSettings = primaryItem(R.string.settings_name) {
                    icon = R.drawable.ic_action_settings
                    selectable = false
                    onClick(createActivityLauncher(SettingsActivity::class))
                }
                // The debug entry exists only when the boolean resource is true. It is not stored
                // in a field, so updateItems never changes it.
                if (resources.getBoolean(R.bool.debug_location_screen)) {
                    primaryItem(R.string.debug_name) {
                        icon = R.drawable.ic_action_help
                        selectable = false
                        onClick(createActivityLauncher(DebugCountryDetectionActivity::class))
                    }
                }
            }
        }

        // Marks the active account's profile. This works because profile identifiers equal account
        // sids.
        ServiceLocator.accountService.getActiveAccount()?.let { navDrawerHeader.setActiveProfile(it.sid) }
        // Applies the current enabled states right away instead of waiting for the first message.
        updateItems()

        val state = EnvironmentStateMachine.getInstance().state
        // The switcher starts hidden while a sensor connection is being established or is
        // connected.
        updateHeaderSwitcher(EnvironmentStateEvent.isSet(state, EnvironmentStateEvent.SENSOR_CONNECTION_ESTABLISHING) || EnvironmentStateEvent.isSet(state, EnvironmentStateEvent.SENSOR_CONNECTED))
    }

    /**
     * Only EventMessage objects go through the event switch. Any other message still reaches the
     * refresh at the end.
     */
    override fun onMessage(rootView: View, message: Message) {
        (message.obj as? EventMessage)?.let {
            when (it.event) {
                // A changed user means a different active profile, so the header selection is
                // reset before the items are refreshed.
                EnvironmentStateEvent.USER_CHANGED -> {
                    ServiceLocator.accountService.getActiveAccount()?.let { navDrawerHeader.setActiveProfile(it.sid) }
                    updateItems()
                }
                EnvironmentStateEvent.ACCOUNT_DATA_CHANGED_MESSAGE,
                EnvironmentStateEvent.ACCOUNT_STATE_CHANGED_MESSAGE,
                EnvironmentStateEvent.INTERNATIONAL_POSITION,
                EnvironmentStateEvent.NATIONAL_POSITION -> {
                    updateItems()
                }
                // While a sensor connects, registers or is connected, account switching is hidden.
                // Disconnecting shows the switcher again, provided main accounts exist.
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
        // Runs for every message, including ignored events and non-event messages. As a result,
        // USER_CHANGED performs this refresh twice.
        ServiceLocator.accountService.getActiveAccount()?.let { navDrawerHeader.setActiveProfile(it.sid) }
        updateItems()
    }

    override fun onBackPressed() {
        // Back reaches the superclass only when the drawer is closed; otherwise it closes the
        // drawer and the activity stays open.
        if (navDrawer.isDrawerOpen) {
            navDrawer.closeDrawer()
        } else {
            super.onBackPressed()
        }
    }
}
