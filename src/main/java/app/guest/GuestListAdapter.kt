/*
 * Feeds a RecyclerView from a mutable list of GuestItem rows. getItemViewType reports each item's
 * type code, and onCreateViewHolder inflates the layout and holder for that code. onBindViewHolder
 * then casts the holder back by the same code before filling its label and button. Both switches
 * must stay in step, or the cast throws ClassCastException. The list is handed out live through
 * getItems, so changes made there need the matching RecyclerView notify call before the rows
 * update.
 */
package app.guest

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.weltalor.umd.R

class GuestListAdapter(private var dataSet: MutableList<GuestItem>): RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    override fun getItemViewType(position: Int): Int {

        // Position indexes dataSet directly, and the type code returned here is what
        // onCreateViewHolder receives, so any code besides 1, 2 and 3 becomes a header.
        return dataSet[position].getType()
    }

    // View types: 1 main user section, 2 main user guest, 3 guest user, any other a header.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return when (viewType) {

            1 -> {

                // attachToRoot is false because RecyclerView attaches the row itself; the parent
                // is still passed so the layout's params resolve against it.
                val view =
                        LayoutInflater.from(parent.context)
                                .inflate(R.layout.guest_management_item_main_user_section, parent, false)

                MainUserSectionViewHolder(view)
            }

            2 -> {

                val view =
                        LayoutInflater.from(parent.context)
                                .inflate(R.layout.guest_management_item_main_user_guest, parent, false)

                MainUserGuestViewHolder(view)
            }

            3 -> {

                val view =
                        LayoutInflater.from(parent.context)
                                .inflate(R.layout.guest_management_item_guest_user, parent, false)

                GuestUserViewHolder(view)
            }
            else -> {

                // Unknown codes such as 0 or 7 all land here rather than failing.
                val view =
                        LayoutInflater.from(parent.context)
                                .inflate(R.layout.guest_management_item_header, parent, false)

                HeaderViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val currentItem = dataSet[position]

        // Switching on holder.itemViewType keeps each cast matched to the holder class that
        // onCreateViewHolder built for this type.
        when (holder.itemViewType) {

            1 -> {

                val mainUserSectionHolder = (holder as GuestListAdapter.MainUserSectionViewHolder)

                mainUserSectionHolder.getSectionView().text = currentItem.getText()

                // Holders are reused across positions, so the listener is set on every bind, and a
                // null listener from the item replaces any earlier one.
                mainUserSectionHolder.getAddGuestButton().setOnClickListener(currentItem.getClickListener())

                // The position is stored as text in the content description, e.g. "4" for the
                // fifth row, and holds only the value from this bind.
                mainUserSectionHolder.getAddGuestButton().contentDescription = position.toString()
            }

            2 -> {

                val mainUserGuestHolder = (holder as GuestListAdapter.MainUserGuestViewHolder)

                mainUserGuestHolder.getAliasView().text = currentItem.getText()

                mainUserGuestHolder.getRemoveButton().setOnClickListener(currentItem.getClickListener())

                mainUserGuestHolder.getRemoveButton().contentDescription = position.toString()
            }

            3 -> {

                val guestHolder = (holder as GuestListAdapter.GuestUserViewHolder)

                // Guest rows put the item's text in the plate view; GuestItem's separate plate
                // value is not read by this adapter.
                guestHolder.getLicensePlateView().text = currentItem.getText()

                guestHolder.getRemoveButton().setOnClickListener(currentItem.getClickListener())

                guestHolder.getRemoveButton().contentDescription = position.toString()
            }

            else -> {

                // Headers get text only; no listener is set here.
                val headerHolder = (holder as GuestListAdapter.HeaderViewHolder)

                headerHolder.getHeaderView().text = currentItem.getText()
            }
        }
    }

    override fun getItemCount(): Int {

        return dataSet.size
    }

    /**
     * Returns the adapter's own list reference, so edits made through it change what getItemCount
     * and binding read.
     */
    fun getItems(): MutableList<GuestItem> {

        return dataSet
    }

    /**
     * Each holder resolves its child views once in init, so binding reuses the stored references
     * instead of searching the view tree again.
     */
    inner class HeaderViewHolder(view: View): RecyclerView.ViewHolder(view) {

        private val headerView: TextView

        init {

            headerView = view.findViewById(R.id.header_content)
        }

        fun getHeaderView(): TextView {

            return headerView
        }
    }

    inner class MainUserSectionViewHolder(view: View): RecyclerView.ViewHolder(view) {

        private val sectionView: TextView

        private val addGuestButton: ImageView

        init {

            sectionView = view.findViewById(R.id.main_user_section)

            addGuestButton = view.findViewById(R.id.main_user_section_add_new_guest_account)
        }

        fun getAddGuestButton(): ImageView {

            return addGuestButton
        }

        fun getSectionView(): TextView {

            return sectionView
        }
    }

    inner class MainUserGuestViewHolder(view: View): RecyclerView.ViewHolder(view) {

        private val aliasView: TextView

        private val removeButton: ImageView

        init {

            aliasView = view.findViewById(R.id.guest_alias_of_main_user)

            removeButton = view.findViewById(R.id.remove_guest_account_of_main_user)
        }

        fun getAliasView(): TextView {
            return aliasView
        }

        fun getRemoveButton(): ImageView {
            return removeButton
        }
    }

    inner class GuestUserViewHolder(view: View): RecyclerView.ViewHolder(view) {

        private val licensePlateView: TextView

        private val removeButton: ImageView

        init {

            licensePlateView = view.findViewById(R.id.guest_user_license_plate)

            removeButton = view.findViewById(R.id.remove_guest_account)
        }

        fun getLicensePlateView(): TextView {
            return licensePlateView
        }

        fun getRemoveButton(): ImageView {
            return removeButton
        }
    }
}
