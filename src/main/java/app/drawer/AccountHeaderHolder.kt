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
    private val listener = ProfileImageListener()

    /**
     * Each call wraps the handler in a new ProfileChangedListener before passing it to the builder.
     */
    fun setOnProfileChanged(handler: (view: View?, info: IProfile<*>?, selected: Boolean) -> Boolean) {
        builder.withOnAccountHeaderListener(ProfileChangedListener(handler))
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
        // The image listener is registered only while isEnabled is true; otherwise the header is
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
    class ProfileChangedListener(private val handler: (view: View?, info: IProfile<*>?, current: Boolean) -> Boolean) :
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
    class ProfileImageListener : AccountHeader.OnAccountHeaderProfileImageListener {

        private var onLongClickHandler: ((View?, IProfile<*>?, isChecked: Boolean) -> Boolean)? = null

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
        ): Boolean = onLongClickHandler?.invoke(view, profile, isChecked) ?: false

    }
}
