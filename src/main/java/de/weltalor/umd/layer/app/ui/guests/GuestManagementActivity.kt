/*
 * Shows one list that combines the guest accounts created for each of the user's own accounts and
 * the accounts the user holds as a guest, and opens the create or delete screen for a tapped
 * entry. The builders append GuestItem rows to the adapter's own mutable list, and onClick reads
 * back from that list by the position stored in the tapped view. The list is filled only through
 * clearAndReload, which empties it before rebuilding, so entries are never doubled. Row types used
 * here: 0 for section headers, 1 for an own account, 2 for a created guest or a placeholder, 3 for
 * an account held as a guest.
 */
package de.weltalor.umd.layer.app.ui.guests

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di.ServiceLocator
import app.guest.GuestItem
import app.guest.GuestListAdapter
import de.weltalor.umd.R
import de.weltalor.umd.layer.app.ui.AbstractActivity
import de.weltalor.umd.layer.app.ui.guests.registration.CreateGuestAccountActivity
import de.weltalor.umd.layer.app.ui.guests.registration.DeleteGuestAccountActivity
import services.AppServices

class GuestManagementActivity : AbstractActivity(), View.OnClickListener {

    private lateinit var recyclerView: RecyclerView
    /**
     * Its item list is the one shared store: both builders append to it and onClick indexes into
     * it, so positions must match what was last built.
     */
    private lateinit var adapter: GuestListAdapter
    private lateinit var layoutManager: RecyclerView.LayoutManager

    /**
     * Adds a header and one type-3 row per guest account, carrying the account's sid and accountID
     * so the delete screen can load it.
     */
    private fun addIAmGuestEntries(dataSet: MutableList<GuestItem>) {
        val accounts = ServiceLocator.accountService.getGuestAccounts().orEmpty()
        // With no guest accounts the whole section, header included, is left out.
        if (accounts.isNotEmpty()) {
            dataSet.add(
                GuestItem(
                    0,
                    getString(R.string.manage_guest_user_i_am_guest_user_title)
                )
            )
            for (account in accounts) {
                val licensePlate = account.licensePlate!!
                dataSet.add(
                    GuestItem(
                        3,
                        licensePlate,
                        this,
                        account.sid,
                        account.accountID
                    )
                )
            }
        }
    }

    /**
     * Adds a header, then for each main account a type-1 row followed by its created guests as
     * type-2 rows, or a single placeholder row when it has none.
     */
    private fun addMyGuestEntries(dataSet: MutableList<GuestItem>) {
        val accounts = ServiceLocator.accountService.getMainAccounts().orEmpty()
        if (accounts.isNotEmpty()) {
            dataSet.add(
                GuestItem(
                    0,
                    getString(R.string.manage_guest_user_my_guest_user_title)
                )
            )
            val template = getString(R.string.manage_guest_user_guest_user_for_vehicle)
            val noGuestString = getString(R.string.manage_guest_user_no_guest_users)
            for (account in accounts) {
                // The template is filled with the account's plate, so its placeholder must accept
                // the licensePlate value, which may be null here.
                val guestTitle = String.format(template, account.licensePlate)
                dataSet.add(
                    GuestItem(
                        1,
                        guestTitle,
                        this,
                        account.sid,
                        null,
                        account.licensePlate
                    )
                )
                val guests = ServiceLocator.accountService.getCreatedGuests(account.sid).orEmpty()
                if (guests.isNotEmpty()) {
                    for (guest in guests) {
                        dataSet.add(
                            GuestItem(
                                2,
                                guest.alias!!,
                                this,
                                account.sid,
                                guest.accountID
                            )
                        )
                    }
                } else {
                    // The placeholder has only a title and no sid or account id.
                    dataSet.add(GuestItem(2, noGuestString))
                }
            }
        }
    }

    /**
     * Appends to whatever is already in the list, so callers must clear it first; own accounts
     * come before the guest section.
     */
    private fun rebuildAdapter() {
        val dataSet = adapter.getItems()
        addMyGuestEntries(dataSet)
        addIAmGuestEntries(dataSet)
        adapter.notifyDataSetChanged()
    }


    override fun clearAndReload() {
        adapter.getItems().clear()
        rebuildAdapter()
    }

    override fun onClick(view: View?) {
        if (view == null) return

        // the content description holds the item's position in the list
        val position = (view as ImageView).contentDescription.toString().toInt()
        val item = adapter.getItems()[position]
        val intent: Intent
        if (item.getType() == 1) {
            val accountDao = AppServices.appStore.profileStore
            val numGuestAccounts = accountDao.countGuestAccounts(item.getAccountSid()!!)
            // Creation is blocked once the main account already has four or more guests: with 3
            // the create screen opens, with 4 a dialog shows the plate instead.
            if (numGuestAccounts >= 4) {
                val message = String.format(
                    getString(R.string.manage_guest_user_create_guest_user_max),
                    item.getLicensePlateNumber()
                )
                ServiceLocator.dialogHelper.showMessageDialog(
                    this,
                    message
                )
                return
            }
            intent = Intent(this, CreateGuestAccountActivity::class.java)
        } else {
            intent = Intent(this, DeleteGuestAccountActivity::class.java)
        }
        // Both extras are always sent; for a type-1 row the guest id is null, and the create
        // screen reads only the SID.
        intent.putExtra("accountSID", item.getAccountSid())
        intent.putExtra("guestAccountID", item.getGuestAccountId())
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.guest_management_activity)
        setupToolbar(true)

        layoutManager = LinearLayoutManager(this)
        adapter = GuestListAdapter(mutableListOf())
        recyclerView = findViewById(R.id.guestManagementRecyclerView)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
    }

    companion object

}
