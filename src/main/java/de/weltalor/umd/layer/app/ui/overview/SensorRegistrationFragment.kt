package de.weltalor.umd.layer.app.ui.overview

import androidx.fragment.app.Fragment
import de.weltalor.umd.R

/**
 * Overview information: the sensor is being registered.
 */
class SensorRegistrationFragment : Fragment(R.layout.sensor_registration_fragment)
