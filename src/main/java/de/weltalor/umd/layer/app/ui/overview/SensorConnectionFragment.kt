package de.weltalor.umd.layer.app.ui.overview

import androidx.fragment.app.Fragment
import de.weltalor.umd.R

/**
 * Overview information: Bluetooth is off and no sensor is stored for the account.
 */
class SensorConnectionFragment : Fragment(R.layout.sensor_connection_fragment)
