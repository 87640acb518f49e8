/*
 * initialize seeds the state without telling anyone, and register records which events each
 * observer or callback request wants. postEvent handles the events one at a time. Under the lock
 * it updates the state, builds the Message and copies out the matching receivers. It then delivers
 * outside the lock, so the lock is not held while receivers run. The companion ranks a state into
 * an EnvironmentStateType and maps each type to its text.
 */
package environment

import android.content.Context
import android.os.Bundle
import android.os.Message
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import de.weltalor.umd.R
import de.weltalor.umd.statehandler.EnvironmentStateEvent
import java.util.Observable
import java.util.Observer
import util.CallbackRequest

/**
 * The app's environment state machine. It holds the overall state as bits; each posted event
 * changes the state and reaches the observers and callback requests registered for it as a
 * Message: obj is an EventMessage, data holds the posted data and the new state under
 * "OverallState".
 */
class EnvironmentStateMachine private constructor() : Observable(), EnvironmentStateHolder {
    /**
     * Volatile so that currentStateType can read the latest value without the lock; every write
     * happens inside synchronized code.
     */
    @Volatile
    override var state: Long = 0L
        private set

    /**
     * LinkedHashMap notifies in registration order; registering the same observer again keeps its
     * first position but replaces its event set.
     */
    private val observers = LinkedHashMap<Observer, Set<EnvironmentStateEvent>>()
    private val requests = LinkedHashMap<CallbackRequest, Set<EnvironmentStateEvent>>()

    /** Sets the starting states without telling anyone. */
    @Synchronized
    fun initialize(context: Context, vararg events: EnvironmentStateEvent) {
        // Events are applied in the order given, each to the result of the one before, starting
        // from the current state.
        state = events.fold(state) { current, event -> event.applyTo(current) }
    }

    @Synchronized
    fun register(observer: Observer, vararg events: EnvironmentStateEvent) {
        // With no events the observer stays registered but never matches any post.
        observers[observer] = events.toSet()
    }

    @Synchronized
    fun register(request: CallbackRequest, vararg events: EnvironmentStateEvent) {
        requests[request] = events.toSet()
    }

    @Synchronized
    fun unregister(observer: Observer) {
        observers.remove(observer)
    }

    @Synchronized
    fun unregister(request: CallbackRequest) {
        requests.remove(request)
    }

    override fun postEvent(context: Context, vararg events: EnvironmentStateEvent) = postEvent(context, null, *events)

    override fun postEvent(context: Context, data: Bundle?, vararg events: EnvironmentStateEvent) {
        for (event in events) {
            // Each event gets its own Message, so a receiver sees the state right after that
            // event, not after the whole batch.
            val message = Message.obtain()
            val toObservers: List<Observer>
            val toRequests: List<CallbackRequest>
            synchronized(this) {
                state = event.applyTo(state)
                message.obj = EventMessage(event, data)
                // The fresh Bundle copies the posted data, so the caller's Bundle is left
                // unchanged; a posted key named OverallState is overwritten by the state.
                message.data = Bundle().apply {
                    data?.let { putAll(it) }
                    putLong("OverallState", state)
                }
                // The lists are copied under the lock, so register or unregister during delivery
                // cannot disturb the iteration.
                toObservers = observers.filterValues { event in it }.keys.toList()
                toRequests = requests.filterValues { event in it }.keys.toList()
            }
            // Every receiver of one event gets the same Message instance.
            toObservers.forEach { it.update(this, message) }
            toRequests.forEach { it.deliver(message) }
        }
    }

    companion object {
        private val instance = EnvironmentStateMachine()

        @JvmStatic
        fun getInstance(): EnvironmentStateMachine = instance

        /** An app update beats a deactivated user, which beats a sensor that is not connected. */
        @JvmStatic
        fun getStateType(state: Long): EnvironmentStateType = when {
            // Example: a state with both APP_UPDATE_IS_REQUIRED and CURRENT_USER_IS_INACTIVE set
            // gives DEACTIVATED_NEW_APP_VERSION; with neither set and SENSOR_CONNECTED clear, it
            // gives INACTIVE.
            EnvironmentStateEvent.isSet(state, EnvironmentStateEvent.APP_UPDATE_IS_REQUIRED) -> EnvironmentStateType.DEACTIVATED_NEW_APP_VERSION
            EnvironmentStateEvent.isSet(state, EnvironmentStateEvent.CURRENT_USER_IS_INACTIVE) -> EnvironmentStateType.DEACTIVATED
            !EnvironmentStateEvent.isSet(state, EnvironmentStateEvent.SENSOR_CONNECTED) -> EnvironmentStateType.INACTIVE
            else -> EnvironmentStateType.ACTIVE
        }

        /**
         * Reads the volatile state without locking, so a post still running on another thread may
         * not be reflected yet.
         */
        @JvmStatic
        fun currentStateType(): EnvironmentStateType = getStateType(instance.state)

        /**
         * The when covers every EnvironmentStateType, so a new type will not compile until it gets
         * a text.
         */
        @JvmStatic
        @StringRes
        fun stateTextResId(type: EnvironmentStateType): Int = when (type) {
            EnvironmentStateType.ACTIVE -> R.string.system_state_active
            EnvironmentStateType.INACTIVE -> R.string.system_state_inactive
            EnvironmentStateType.DEACTIVATED -> R.string.system_state_deactivated
            EnvironmentStateType.DEACTIVATED_NEW_APP_VERSION -> R.string.system_state_deactivated_new_app_version
        }

        /** The icon shown beside the state text; every type has one. */
        @JvmStatic
        @DrawableRes
        fun stateIconResId(type: EnvironmentStateType): Int =
            if (type == EnvironmentStateType.ACTIVE) R.drawable.ic_state_active else R.drawable.ic_state_inactive
    }
}
