/*
 * Makes the given account the active one in the app store and, only when that is a change, posts
 * USER_CHANGED to the environment state machine with the new account's active or inactive state.
 * It returns true when a switch happened and false otherwise.
 */
package account

import android.content.Context
import environment.EnvironmentStateMachine
import services.AppServices
import de.weltalor.umd.layer.model.database.account.AccountState
import de.weltalor.umd.statehandler.EnvironmentStateEvent

class ActiveAccountSwitch(applicationContext: Context, newActiveAccountSID: Long) {
    private val context = applicationContext
    private val activeAccountSID = newActiveAccountSID

    fun switchActiveAccount(): Boolean {
        // Choosing the account that is already active posts no event and leaves the store
        // untouched.
        if (AppServices.appStore.accountSid == activeAccountSID) {
            return false
        } else {
            AppServices.appStore.accountSid = activeAccountSID
        }
        // The store is updated first, so handlers of this event already see the new account SID.
        EnvironmentStateMachine.getInstance().postEvent(context, userState(activeAccountSID), EnvironmentStateEvent.USER_CHANGED)
        return true
    }

    companion object {
        /** CURRENT_USER_IS_ACTIVE only for an ACTIVE profile; every other state counts as inactive. */
        fun userState(accountSID: Long): EnvironmentStateEvent =
            if (AppServices.appStore.profileStore.getAccountBySid(accountSID).state == AccountState.ACTIVE) EnvironmentStateEvent.CURRENT_USER_IS_ACTIVE
            else EnvironmentStateEvent.CURRENT_USER_IS_INACTIVE
    }
}
