package de.weltalor.umd.layer.app.ui.overview

import androidx.fragment.app.Fragment
import de.weltalor.umd.R

/**
 * Overview information: the mobile number is not validated.
 */
class PhoneNumberNotValidatedFragment : Fragment(R.layout.phone_number_not_validated_fragment)
