/*
 * Shows whether the location and phone permissions are granted, and lets the user request them or
 * leave the app. On every resume and after every permission result, refreshPermissionState asks
 * AppServices.permissionService for both grants. It then swaps each container's fragment to a
 * granted or not-granted layout and relabels the proceed button. Pressing proceed finishes the
 * activity once verifyPermissions passes. Otherwise it either starts a system request with code 1
 * or shows a dialog whose buttons open this app's settings page or close the app.
 */
package de.weltalor.umd.layer.app.ui.permission

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import app.di.ServiceLocator
import de.weltalor.umd.R
import de.weltalor.umd.layer.app.UMDApplication
import de.weltalor.umd.layer.app.close.CloseActivity

import permission.ui.PermissionFragment
import services.AppServices

/**
 * This activity asks for the necessary permissions.
 */
class PermissionActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Assigned in onCreate. onClick compares the clicked view against it by reference, and
     * updateProceedButton relabels it.
     */
    private lateinit var proceedButton : Button

    override fun onClick(view : View) {
        if (view == proceedButton) {
            handleProceed()
        }
    }

    /**
     * The request code and grant arrays are ignored, and the state is read again from the
     * permission service, so the screen shows the actual grants whatever the user answered.
     */
    override fun onRequestPermissionsResult(requestCode : Int, permissions : Array<out String>, grantResults : IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        refreshPermissionState()
    }

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.permission_activity)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        proceedButton = findViewById(R.id.proceed_button)
        proceedButton.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()

        UMDApplication.onActivityResumed()

        // Reading the state again here also catches grants changed while the app was away, for
        // example after the user returns from the settings page that the dialog opens.
        refreshPermissionState()
    }

    override fun onPause() {
        super.onPause()

        UMDApplication.onActivityPaused()
    }

    override fun onBackPressed() {
        super.onBackPressed()

        // Backing out of this screen is treated like declining: after super has handled the press,
        // closeApp is called, which is the same call the dialog's negative button makes.
        CloseActivity.closeApp(this)
    }

    private fun handleProceed() {
        // Checked before anything else, so once both grants exist the button only finishes, and no
        // dialog or request follows.
        if (AppServices.permissionService().verifyPermissions(this)) { // Both permissions are granted.
            finish() // Finish the current activity.
            return
        }

        // When shouldRequestPermissions is true, no system prompt is made and the user is pointed
        // to settings through the dialog. Only the false case asks the system, with request code
        // 1, and the answer arrives in onRequestPermissionsResult.
        if (AppServices.permissionService().shouldRequestPermissions(this)) {
            val dialog = createPermanentlyDeniedDialog()
            dialog.show()
        } else {
            AppServices.permissionService().requestPermissions(this, 1)
        }
    }

    private fun refreshPermissionState() {
        val locationPermissionGranted = AppServices.permissionService().hasLocationPermissions(this)
        val telephonePermissionGranted = AppServices.permissionService().hasPhonePermissions(this)
        updateFragments(locationPermissionGranted, telephonePermissionGranted)
        // The button switches to the proceed text only when both checks are true. With either one
        // missing it keeps the request text.
        updateProceedButton(locationPermissionGranted && telephonePermissionGranted)
    }

    private fun updateProceedButton(granted : Boolean) {
        if (granted) {
            proceedButton.text = getString(R.string.permission_activity_proceed)
        } else {
            proceedButton.text = getString(R.string.permission_activity_request_permission)
        }
    }

    private fun updateFragments(isLocationPermissionGranted : Boolean, isPhonePermissionGranted : Boolean) {
        // Both replacements go into one transaction and are committed together. New fragments are
        // created on every refresh, even when no grant has changed.
        val ft = supportFragmentManager.beginTransaction()

        val locationFragmentId = if (isLocationPermissionGranted) {
            R.layout.location_permission_granted_fragment
        } else {
            R.layout.location_permission_not_granted_fragment
        }
        ft.replace(R.id.permission_location_container, createPermissionFragment(locationFragmentId))

        val phoneFragmentLayoutId = if (isPhonePermissionGranted) {
            R.layout.phone_permission_granted_fragment
        } else {
            R.layout.phone_permission_not_granted_fragment
        }
        ft.replace(R.id.permission_telephone_container, createPermissionFragment(phoneFragmentLayoutId))

        ft.commit()
    }

    /**
     * Builds a PermissionFragment whose only argument is the layout resource id, stored under the
     * key "layoutID".
     */
    private fun createPermissionFragment(layoutId : Int) : Fragment {
        val fragment = PermissionFragment()
        val args = Bundle()
        args.putInt("layoutID", layoutId)
        fragment.arguments = args
        return fragment
    }

    private fun createPermanentlyDeniedDialog() : AlertDialog = ServiceLocator.dialogHelper.createConfirmationDialog(
            this,
            R.string.permission_activity_permission_permanently_denied_dialog_message,
            R.string.permission_activity_permission_permanently_denied_dialog_title,
            R.string.permission_activity_permission_permanently_denied_dialog_positive,
            R.string.permission_activity_permission_permanently_denied_dialog_negative,
            false,
            { _, _ -> openAppSettings(this) }, // class = PermissionActivity, doesn't touch the receiving dialog
            { _, _ -> closeFromDialog(this) } // class = PermissionActivity, doesn't touch the receiving dialog
    )

    /**
     * Opens the system's details page for this app through a package URI built from the activity's
     * package name.
     */
    private fun openAppSettings(activity : Activity) {
        val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", activity.packageName, null)
        intent.data = uri
        activity.startActivity(intent)
    }

    private fun closeFromDialog(activity : PermissionActivity) {
        CloseActivity.closeApp(activity)
    }
}
