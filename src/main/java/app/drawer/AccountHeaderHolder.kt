package app.drawer

import android.app.Activity
import android.view.View
import com.mikepenz.materialdrawer.AccountHeader
import com.mikepenz.materialdrawer.AccountHeaderBuilder
import com.mikepenz.materialdrawer.model.interfaces.IProfile

/**
 * Wraps an AccountHeaderBuilder bound to the activity. The setters pass straight through, and
 * build() yields the header.
 */
class AccountHeaderHolder(activity: Activity) {
    private val builder = AccountHeaderBuilder().withActivity(activity)
    private val listener = ItemToggleListener()

    /**
     * Each call wraps the handler in a new ItemClickListener before passing it to the builder.
     */
    fun setOnItemClick(handler: (view: View?, info: IProfile<*>?, selected: Boolean) -> Boolean) {
        builder.withOnAccountHeaderListener(ItemClickListener(handler))
    }

    fun addProfile(profile: IProfile<*>) = builder.addProfiles(profile)

    fun setBackground(background: Int) {
        builder.withHeaderBackground(background)
    }

    fun setCloseOnClick(status: Boolean) {
        builder.withCloseDrawerOnProfileListClick(status)
    }

    fun setSelectionListEnabledForSingleProfile(status: Boolean) {
        builder.withSelectionListEnabledForSingleProfile(status)
    }

    fun build(): AccountHeader {
        // The toggle listener is registered only while isEnabled is true; otherwise the header is
        // built without one.
        if (listener.isEnabled) {
            builder.withOnAccountHeaderProfileImageListener(listener)
        }
        return builder.build()
    }

    /**
     * Adapts a Kotlin lambda to AccountHeader.OnAccountHeaderListener and returns the handler's
     * Boolean unchanged.
     */
    class ItemClickListener(private val handler: (view: View?, info: IProfile<*>?, current: Boolean) -> Boolean) :
        AccountHeader.OnAccountHeaderListener {
        override fun onProfileChanged(
            view: View?,
            profile: IProfile<*>?,
            currentSelection: Boolean
        ): Boolean = handler(view, profile, currentSelection)
    }

    /**
     * Both callbacks return false while their handler is null.
     */
    class ItemToggleListener : AccountHeader.OnAccountHeaderProfileImageListener {

        private var onCheckedHandler: ((View?, IProfile<*>?, isChecked: Boolean) -> Boolean)? = null

        private var onClickHandler: ((View?, IProfile<*>?, isChecked: Boolean) -> Boolean)? = null

        var isEnabled = false
            private set

        override fun onProfileImageClick(
            view: View?,
            profile: IProfile<*>?,
            isChecked: Boolean
        ): Boolean = onClickHandler?.invoke(view, profile, isChecked) ?: false

        override fun onProfileImageLongClick(
            view: View?,
            profile: IProfile<*>?,
            isChecked: Boolean
        ): Boolean = onCheckedHandler?.invoke(view, profile, isChecked) ?: false

    }
}
