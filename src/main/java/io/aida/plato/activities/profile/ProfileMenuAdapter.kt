/*
 * Builds one flat list of profile entries, each tagged with the index of its group, once in the
 * constructor, and serves it to a RecyclerView whose sticky headers come from the same list. The
 * header id is the group index, so a new header starts wherever that index changes between
 * neighbouring rows. A tap on a row goes to onEntryClicked, which opens a modal carrying the
 * current level, opens an organisation URL, signs out, leaves for the default level's home screen
 * or shows the badge picker.
 */
package io.aida.plato.activities.profile

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter
import io.aida.plato.AppConfig
import io.aida.plato.Level
import io.aida.plato.activities.my_calendar.MyCalendarModalActivity
import io.aida.plato.activities.profile.settings.SettingsModalActivity
import io.aida.plato.activities.splash.LanguageSelectionModalActivity
import io.aida.plato.activities.splash.SplashRouter
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.models.UserFieldGroupList
import io.aida.plato.models.ProfileField
import io.aida.plato.models.User
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.UserApi
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.ImageUtils

/**
 * The profile screen's menu: the user's field groups and the built-in menu groups of
 * ProfileFragment, each under a sticky header with the group name. Fields show the user's value,
 * the appointment credits entry the user's credits; the other built-in entries (negative data
 * types, ProfileFragment.TYPE_*) open the screen they name.
 */
class ProfileMenuAdapter(private val activity: Activity,
                         private val groups: UserFieldGroupList,
                         private val level: Level,
                         private val themer: ColorTheme,
                         private val localiser: LocalizedStringProvider,
                         private val user: User,
                         private val fragment: ProfileFragment)
    : RecyclerView.Adapter<ProfileMenuAdapter.EntryViewHolder>(), StickyHeaderAdapter<ProfileMenuAdapter.HeaderViewHolder> {

    private val inflater: LayoutInflater = LayoutInflater.from(activity)

    /** Each shown entry with the index of its group. */
    private val entries = ArrayList<Pair<Int, ProfileField>>()

    /**
     * Runs once, so the list reflects the user as passed in; later changes to the user or groups
     * are not picked up unless a new adapter is made.
     */
    init {
        // Groups are walked in order and each group's entries are appended together, so rows of
        // one group stay next to each other; for example two entries in group 0 and one in group 1
        // give header ids 0, 0, 1 and two headers.
        groups.forEachIndexed { index, group ->
            val userFields = group.filterFieldsForUser(user)
            for (field in group.additionalUserFields) {
                // Built-in entries (negative data type) are always kept; a user field is kept only
                // if filterFieldsForUser returned it for this user, and its position follows the
                // order of additionalUserFields.
                if (field.dataType < 0 || userFields.contains(field)) {
                    entries.add(Pair(index, field))
                }
            }
        }
    }

    override fun getItemCount(): Int = entries.size

    /**
     * Rows with the same group index share one sticky header, which onBindHeaderViewHolder titles
     * with that group's name.
     */
    override fun getHeaderId(position: Int): Long = entries[position].first.toLong()

    override fun onCreateHeaderViewHolder(parent: ViewGroup): HeaderViewHolder {
        return HeaderViewHolder(inflater.inflate(R.layout.text_header_item, parent, false))
    }

    override fun onBindHeaderViewHolder(viewholder: HeaderViewHolder, position: Int) {
        viewholder.titleView.text = groups[entries[position].first].name
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EntryViewHolder {
        return EntryViewHolder(inflater.inflate(R.layout.user_field_card, parent, false))
    }

    override fun onBindViewHolder(holder: EntryViewHolder, position: Int) {
        holder.bind(entries[position].second)
    }

    /**
     * The level is attached through IntentBuilder, and build() runs before the intent is started.
     */
    private fun openModal(target: Class<*>) {
        val intent = Intent(activity, target)
        val builder = IntentBuilder(intent)
        builder.withLevel(level)
        builder.build()
        activity.startActivity(intent)
    }

    private fun openUrl(url: String?) {
        // A null or empty URL is ignored, so the tap does nothing instead of starting a view
        // intent with no target.
        if (url.isNullOrEmpty()) return
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * Signing out clears the session of this level and starts the app again from its first step.
     */
    private fun signOut() {
        UserApi(activity, level).clearSession()
        // The session is cleared for this adapter's level, but the restart is routed with the
        // app's default level.
        SplashRouter.INSTANCE.navigate(SplashRouter.INSTANCE.stepFirstTimeDownload, activity, AppConfig.getDefaultLevel())
    }

    /**
     * Leaves the event and returns to the home screen of the app's own level.
     */
    private fun exitContainer() {
        val defaultLevel = AppConfig.getDefaultLevel()
        val intent = Intent(activity, AppConfig.homeActivityFor(activity, defaultLevel))
        val builder = IntentBuilder(intent)
        builder.withLevel(defaultLevel)
        builder.build()
        // CLEAR_TOP drops the activities above an existing home screen instance, and finish()
        // closes this one as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        activity.startActivity(intent)
        activity.finish()
    }

    /**
     * Lets the user choose which earned badge the profile shows; the server keeps the choice and
     * the header is loaded again.
     */
    private fun pickBadge() {
        val badges = user.badges
        // Null badge titles become empty strings so the dialog gets no null item. The list keeps
        // the order of badges, so the clicked index `which` selects the matching badge.
        val titles = badges.map { it.title ?: "" }.toTypedArray()
        androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle(localiser.getString("profile.labels.pick_badge"))
                .setItems(titles) { _, which ->
                    UserApi(activity, level).awardBadge(user, badges[which].id, object : LoadCallback<User>() {
                        override fun onSuccess(items: User) {
                            // On success the fragment reloads so the header shows the newly chosen
                            // badge. A failure only shows the localised generic error.
                            fragment.refresh(null)
                        }

                        override fun onFailure(errors: List<String>?) {
                            io.aida.plato.util.ToastUtils.showErrorToast(activity, localiser.getString("global.message.error"))
                        }
                    })
                }
                .show()
    }

    private fun onEntryClicked(field: ProfileField) {
        // The organisation is read on every tap, although only the terms and privacy entries use
        // it.
        val organisation = level.createDatabase(activity).currentOrganisation
        // An entry whose data type matches none of these branches, such as a user field, does
        // nothing when tapped.
        when (field.dataType) {
            ProfileFragment.TYPE_TICKETS -> openModal(MyQrCodeModalActivity::class.java)
            ProfileFragment.TYPE_MY_SESSIONS -> openModal(MyCalendarModalActivity::class.java)
            ProfileFragment.TYPE_PICK_BADGE -> pickBadge()
            ProfileFragment.TYPE_EDIT -> openModal(EditProfileModalActivity::class.java)
            ProfileFragment.TYPE_ACTIVITY_LOG -> openModal(ActivityLogModalActivity::class.java)
            ProfileFragment.TYPE_SETTINGS -> openModal(SettingsModalActivity::class.java)
            ProfileFragment.TYPE_CHANGE_LANGUAGE -> openModal(LanguageSelectionModalActivity::class.java)
            ProfileFragment.TYPE_TERMS_OF_SERVICE -> openUrl(organisation.appConfig.termsUrl)
            ProfileFragment.TYPE_PRIVACY_POLICY -> openUrl(organisation.appConfig.privacyUrl)
            ProfileFragment.TYPE_SIGN_OUT -> signOut()
            ProfileFragment.TYPE_EXIT_CONTAINER -> exitContainer()
        }
    }

    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Styled once here, when the holder is created, not on each bind.
         */
        val titleView: TextView = view.findViewById(com.facebook.R.id.title)

        init {
            themer.styleSecondaryTexts(listOf(titleView), emptyList())
        }
    }

    inner class EntryViewHolder(view: View) : ViewHolderBase(view) {
        private val labelView: TextView = view.findViewById(R.id.user_field_label)
        private val valueView: TextView = view.findViewById(R.id.user_field_value)
        private val separatorView: View = view.findViewById(R.id.user_field_sep)
        private var field: ProfileField? = null

        init {
            applyTheme()
            // Installed once per holder; it reads the field from the latest bind, and a tap before
            // any bind finds null and does nothing.
            itemView.setOnClickListener {
                field?.let { onEntryClicked(it) }
            }
        }

        override fun applyTheme() {
            themer.styleCardWithText(itemView, listOf(valueView), listOf(labelView))
            // The separator uses the link colour at 10% alpha.
            separatorView.setBackgroundColor(ImageUtils.withAlpha(themer.linkColor(), 0.1f))
        }

        fun bind(entry: ProfileField) {
            field = entry
            labelView.text = entry.name
            // Visibility is set on both paths because holders are recycled, and a row that was
            // hidden before may now need its value again.
            if (entry.dataType < 0 && entry.dataType != ProfileFragment.TYPE_APPOINTMENT_CREDITS) {
                valueView.visibility = View.GONE
            } else {
                valueView.visibility = View.VISIBLE
                // This branch runs only for data types of zero or more, or for
                // TYPE_APPOINTMENT_CREDITS. So a negative type here can only be the credits entry,
                // which shows the user's credits as text.
                valueView.text = if (entry.dataType < 0) user.appointmentCredits.toString() else entry.getDisplayValue(user)
            }
        }
    }
}
