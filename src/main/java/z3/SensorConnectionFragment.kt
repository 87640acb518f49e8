package z3

import androidx.fragment.app.Fragment
import de.weltalor.umd.R

/**
 * Overview information: Bluetooth is off and no sensor is stored for the account.
 */
class SensorConnectionFragment : Fragment(R.layout.sensor_connection_fragment)
