package de.weltalor.umd.layer.app.ui.overview

import androidx.fragment.app.Fragment
import de.weltalor.umd.R

/**
 * Overview information: Bluetooth is off and the account's sensor cannot be reached.
 */
class SensorIdentityFragment : Fragment(R.layout.sensor_identity_fragment)
