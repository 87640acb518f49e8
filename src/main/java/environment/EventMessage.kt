package environment

import android.os.Bundle
import de.weltalor.umd.statehandler.EnvironmentStateEvent

/**
 * The obj of every Message the state machine posts: the event and the data posted with it.
 */
class EventMessage(val event: EnvironmentStateEvent, val data: Bundle?)
