package de.weltalor.umd.layer.app.ui.overview

import androidx.fragment.app.Fragment
import de.weltalor.umd.R

/**
 * Overview information: the system state, when nothing more specific applies.
 */
class StatusFragment : Fragment(R.layout.status_fragment)
