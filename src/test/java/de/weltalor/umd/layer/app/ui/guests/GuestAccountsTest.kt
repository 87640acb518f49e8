/*
 * Tests guest management for a main account registered with the backend. It covers the list rows,
 * creating a guest through the create and result screens, deleting it, refusing a fifth guest and
 * rejecting an empty alias. Each step reads the next intent started by one activity and builds the
 * next activity from it. The list reloads only when paused and resumed with the main looper idled,
 * and backend work is awaited with Backend.await before its effects are asserted.
 */
package de.weltalor.umd.layer.app.ui.guests

import account.dao.Account
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.NavUtils
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.google.android.material.textfield.TextInputLayout
import de.weltalor.umd.R
import de.weltalor.umd.layer.app.ui.guests.registration.CreateGuestAccountActivity
import de.weltalor.umd.layer.app.ui.guests.registration.CreateGuestAccountResultActivity
import de.weltalor.umd.layer.app.ui.guests.registration.DeleteGuestAccountActivity
import de.weltalor.umd.layer.model.database.account.AccountState
import de.weltalor.umd.layer.model.database.account.AccountType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import services.AppServices
import validation.ValidationPatterns

@RunWith(RobolectricTestRunner::class)
class GuestAccountsTest {
    private val store = AppServices.appStore
    /**
     * Set before each test from the registered account; the fifth-guest test links its guests to
     * it and the alias test passes it as accountSID.
     */
    private var mainSid = 0L

    @Before
    fun registerTheMainAccount() {
        // Registering C0FFEE makes its account exist in the profile store before each test.
        Backend.register("C0FFEE", "R5J9D2LV")
        mainSid = store.profileStore.getAccountByAccountId("C0FFEE").sid
    }

    /**
     * Idles the main looper after setup so the list's load has filled the adapter before rows are
     * read.
     */
    private fun openList(): ActivityController<GuestManagementActivity> =
        Robolectric.buildActivity(GuestManagementActivity::class.java).setup().also { shadowOf(Looper.getMainLooper()).idle() }

    /** The text of each row: a header is a text view, the other rows start with one. */
    private fun rows(screen: Activity): List<String> {
        val list = screen.findViewById<RecyclerView>(R.id.guestManagementRecyclerView)
        // Every position must be laid out, since the view holder is taken with !!. A header row is
        // itself a TextView, and any other row gives the text of its first child, such as the
        // guest name Clara.
        return (0 until list.adapter!!.itemCount).map { position ->
            val row = list.findViewHolderForAdapterPosition(position)!!.itemView
            ((row as? ViewGroup)?.getChildAt(0) ?: row).let { (it as TextView).text.toString() }
        }
    }

    /** Taps a row's image; returns the screen it opens. */
    private fun tap(screen: Activity, position: Int, image: Int): Intent? {
        // The image id picks the action within the row: add for the section row, remove for a
        // guest row.
        screen.findViewById<RecyclerView>(R.id.guestManagementRecyclerView).findViewHolderForAdapterPosition(position)!!
            .itemView.findViewById<ImageView>(image).performClick()
        // Null when the tap starts no screen, as when the limit dialog is shown instead.
        return shadowOf(screen).nextStartedActivity
    }

    @Test
    fun guestIsCreatedWithItsCredentialsListedAndDeleted() {
        val list = openList()
        // The rows are the header, the main account's section and the empty-list placeholder.
        assertEquals(listOf("Meine Gastnutzer", "Gastnutzer für M-XY42", "Keine Gastnutzer"), rows(list.get()))

        // Position 1 is the main account's section; its add image starts creation with the intent
        // built from it.
        val create = Robolectric.buildActivity(CreateGuestAccountActivity::class.java,
            tap(list.get(), 1, R.id.main_user_section_add_new_guest_account)).setup().get()
        assertEquals("Neuer Gastnutzer für M-XY42", create.findViewById<TextView>(R.id.guestAccountHeader).text.toString())
        create.findViewById<EditText>(R.id.guest_user_alias).setText("Clara")
        create.findViewById<Button>(R.id.register_guest_user).performClick()
        // Registration goes to the backend, so the test waits until the create screen finishes.
        Backend.await { create.isFinishing }

        val result = Robolectric.buildActivity(CreateGuestAccountResultActivity::class.java, shadowOf(create).nextStartedActivity).setup().get()
        // The guest id shown on the result screen is checked against the backend's list and,
        // later, against the profile store.
        val guestId = result.findViewById<TextView>(R.id.guestAccountID).text.toString()
        assertEquals("Clara ist jetzt Gastnutzer für M-XY42.", result.findViewById<TextView>(R.id.created_guest_user_title).text.toString())
        assertEquals(listOf(guestId), Backend.server.guestsOf("C0FFEE"))
        // The shown activation code must match the app's own activation code pattern.
        assertTrue(ValidationPatterns.activationCodePattern.matches(result.findViewById<TextView>(R.id.guestAccountActivationCode).text))
        result.findViewById<Button>(R.id.finish_guest_user_registration).performClick()
        // navigating up from the result goes to the list, which reloads as it resumes
        assertEquals(GuestManagementActivity::class.java.name, NavUtils.getParentActivityName(result))

        // The list reloads only on resume, so it is paused, resumed and the looper idled before
        // the rows are read.
        list.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        // Clara's row replaces the placeholder.
        assertEquals(listOf("Meine Gastnutzer", "Gastnutzer für M-XY42", "Clara"), rows(list.get()))

        // Position 2 is now Clara's row; its remove image opens the delete screen.
        val delete = Robolectric.buildActivity(DeleteGuestAccountActivity::class.java,
            tap(list.get(), 2, R.id.remove_guest_account_of_main_user)).setup()
        assertEquals("Gastnutzer Clara für M-XY42 löschen?", delete.get().findViewById<TextView>(R.id.guest_user_deletion_question).text.toString())
        delete.get().findViewById<Button>(R.id.delete_guest_account).performClick()
        // Deletion leaves the guest's local account in place as DEACTIVATED and empties the
        // backend's guest list.
        Backend.await { store.profileStore.getAccountByAccountId(guestId).state == AccountState.DEACTIVATED }
        assertEquals(emptyList<String>(), Backend.server.guestsOf("C0FFEE"))
        // Stops the delete screen before the list is resumed.
        delete.pause().stop()

        list.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        // The list is back to its starting rows.
        assertEquals(listOf("Meine Gastnutzer", "Gastnutzer für M-XY42", "Keine Gastnutzer"), rows(list.get()))
    }

    @Test
    fun fifthGuestIsRefusedWithTheDialog() {
        for (alias in listOf("Anna", "Ben", "Carl", "Dora")) {
            // Four ACTIVE CREATED_GUEST accounts linked to the main account are inserted directly,
            // filling the limit without the backend.
            store.profileStore.insertAccount(Account(mainAccountSID = mainSid, accountID = alias, type = AccountType.CREATED_GUEST,
                alias = alias, validFrom = 0L, state = AccountState.ACTIVE))
        }
        val list = openList()
        // The add tap starts no screen; the latest alert dialog's text names the limit of four.
        assertNull(tap(list.get(), 1, R.id.main_user_section_add_new_guest_account))
        assertEquals("Für M-XY42 sind schon vier Gastnutzer angelegt. Mehr sind nicht möglich.",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
    }

    @Test
    fun emptyAliasShowsTheFieldsError() {
        // Started with only the main account's sid as the accountSID extra.
        val create = Robolectric.buildActivity(CreateGuestAccountActivity::class.java,
            Intent().putExtra("accountSID", mainSid)).setup().get()
        create.findViewById<Button>(R.id.register_guest_user).performClick()
        assertEquals("Bitte ausfüllen", create.findViewById<TextInputLayout>(R.id.guestUserAliasTextInputLayout).error.toString())
        // The button stays enabled after the error, so the alias can be corrected and sent again.
        assertTrue(create.findViewById<Button>(R.id.register_guest_user).isEnabled)
    }
}
