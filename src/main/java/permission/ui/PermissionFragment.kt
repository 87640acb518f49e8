/*
 * Inflates whatever layout resource ID its arguments carry under "layoutID", without attaching it
 * to the container.
 */
package permission.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

class PermissionFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Missing arguments throw here; a bundle without the key yields 0, which inflate cannot
        // resolve.
        val layoutID = arguments?.getInt("layoutID") ?: throw RuntimeException("Bundle in PermissionFragment is null!")
        return inflater.inflate(layoutID, container, false)
    }
}
