package environment

import android.content.Context
import android.os.Bundle
import de.weltalor.umd.statehandler.EnvironmentStateEvent

/**
 * Holds the overall environment state as bits of EnvironmentStateEvent and takes the events that
 * change it.
 */
interface EnvironmentStateHolder {
    val state: Long

    fun postEvent(context: Context, vararg events: EnvironmentStateEvent)

    fun postEvent(context: Context, data: Bundle?, vararg events: EnvironmentStateEvent)
}
