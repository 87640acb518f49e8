package de.weltalor.umd.layer.app.ui.overview

import androidx.fragment.app.Fragment
import de.weltalor.umd.R

/**
 * Overview information: the sensor firmware is being updated.
 */
class FirmwareUpdateFragment : Fragment(R.layout.firmware_update_fragment)
