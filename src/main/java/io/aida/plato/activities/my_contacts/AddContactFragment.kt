/*
 * Shows a contact note for one user: the profile, the organisation's user fields, saved tags,
 * free-text notes and a hot/warm/cold category, and lets the user save it with optional tags.
 * onCreate reads the contact JSON from the arguments into user, selectedCategory and selectedTags,
 * and later steps render or change those fields. bindProfile draws the profile from them,
 * updateCategory repaints the three category circles, and saveContact serialises the current state
 * back into a UserNote, stores it and closes the activity. onContentShown loads the tag list, and
 * the add button uses it to choose between saving at once and opening the tag picker. EventBus
 * updates for the same user rebind the profile while the view exists.
 */
package io.aida.plato.activities.my_contacts

import agency.tango.android.avatarview.views.AvatarView
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.otaliastudios.elements.Adapter
import com.otaliastudios.elements.Source
import com.pnikosis.materialishprogress.ProgressWheel
import de.greenrobot.event.EventBus
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.base.StarterFragment
import io.aida.plato.components.cards.CardElement
import io.aida.plato.components.floatingactionbutton.FloatingActionButton
import io.aida.plato.models.BannerList
import io.aida.plato.models.TagList
import io.aida.plato.models.User
import io.aida.plato.models.UserField
import io.aida.plato.models.UserNote
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.BadgeManager
import io.aida.plato.repository2.ContactsFeature
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.OrganisationRepository
import io.aida.plato.repository2.TagFeature
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.image.AvatarLoader
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonParser

/**
 * Fragment whose layout is add_contact; the theming, localiser and level members it uses come from
 * StarterFragment.
 */
class AddContactFragment : StarterFragment() {


    override fun getLayoutResId(): Int = R.layout.add_contact


    /**
     * All tags the user may choose from, filled by onContentShown from the cached list and then
     * from a successful remote fetch.
     */
    private lateinit var myContactTags: BannerList

    /**
     * Tags that saveContact writes under "tags". They start as the contact's own tags and can be
     * swapped through setSelectedTags.
     */
    private lateinit var selectedTags: BannerList

    /**
     * Feature id from the arguments, used to build the contacts and tag services.
     */
    private lateinit var featureId: String

    private lateinit var tagsAdapter: ContactTagAdapter

    /**
     * Contact note parsed from the "contact" argument. user, selectedCategory and selectedTags are
     * copied from it once in onCreate.
     */
    private lateinit var contact: UserNote

    private lateinit var myContactTagsService: TagFeature

    private lateinit var user: User

    private lateinit var myContactsService: ContactsFeature
    private lateinit var organisationService: OrganisationRepository
    private lateinit var imageLoader: AvatarLoader
    /**
     * One of UserNote.CONSTANTS HOT, WARM or COLD, or whatever value the contact held.
     * updateCategory changes it only when a known constant is clicked.
     */
    private var selectedCategory: Int = 0

    // Looks up a view inside the fragment's inflated layout.
    private fun findViewById(id: Int): View = requireView().findViewById(id)

    /**
     * Fills every profile view from the current user and contact. onEvent calls it again after an
     * update, so every view is set in both its filled and empty states to undo any earlier
     * binding.
     */
    private fun bindProfile() {
        (findViewById(R.id.profile_name) as TextView).text = user.fullName

        if (StringUtils.isNotEmpty(user.status)) {
            findViewById(R.id.profile_status).visibility = View.VISIBLE
            (findViewById(R.id.profile_status) as TextView).text = user.status
        } else {
            findViewById(R.id.profile_status).visibility = View.GONE
        }

        if (StringUtils.isNotEmpty(user.designation)) {
            findViewById(R.id.profile_designation).visibility = View.VISIBLE
            (findViewById(R.id.profile_designation) as TextView).text = user.designation
        } else {
            findViewById(R.id.profile_designation).visibility = View.GONE
        }

        if (StringUtils.isNotEmpty(user.company)) {
            findViewById(R.id.profile_company).visibility = View.VISIBLE
            (findViewById(R.id.profile_company) as TextView).text = user.company
        } else {
            findViewById(R.id.profile_company).visibility = View.GONE
        }

        // The badge card shows if the stored contact had tags, but the horizontal list shows
        // selectedTags, which may differ after setSelectedTags.
        if (contact.tags.size != 0) {
            findViewById(R.id.badge_card).visibility = View.VISIBLE
            val tagsLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            val adapter = ContactTagAdapter(requireActivity(), selectedTags, selectedTags, level, this, true)
            (findViewById(R.id.badge_list) as RecyclerView).layoutManager = tagsLayoutManager
            (findViewById(R.id.badge_list) as RecyclerView).adapter = wrapAdapter(adapter)

        } else {
            findViewById(R.id.badge_card).visibility = View.GONE
        }
        val thumbnailUrl = user.photoUrl
        imageLoader.loadImage(findViewById(R.id.profile_image) as AvatarView, thumbnailUrl, user.firstName)

        // The organisation's menu items give the user fields; each is shown as a card whose value
        // is resolved against the current user.
        val orgFields = organisationService.currentOrganisation.menuItems
        val fields = orgFields.getFieldsWithValue(user)
        // Element type 0 here matches the 0 passed to CardElement below, which pairs this source
        // with that presenter.
        val list = Source.fromList(fields, 0)
        val listView = findViewById(R.id.user_fields_list) as RecyclerView
        listView.layoutManager = LinearLayoutManager(activity)
        val adapter = Adapter.Builder(this)
        adapter.addSource(list)
        // The first lambda themes a new card's label, value and separator; the last one binds the
        // label text and the value resolved from user.
        adapter.addPresenter(CardElement<UserField>(
                context!!,
                R.layout.user_field_card, 0, { holder, _ ->
            themer.styleCardAll(holder.itemView,
                    listOf(holder.itemView.findViewById<TextView>(R.id.user_field_label), holder.itemView.findViewById<TextView>(R.id.user_field_value)),
                    listOf())
            (holder.itemView.findViewById(R.id.user_field_label) as TextView).setTextColor(themer.accentColor())
            (holder.itemView.findViewById<View>(R.id.user_field_sep)).setBackgroundColor(themer.linkColor())
        },
                { _, _, _ ->

                },
                { _, h, e ->
                    (h.itemView.findViewById(R.id.user_field_label) as TextView).text = e.text
                    (h.itemView.findViewById(R.id.user_field_value) as TextView).text = e.resolveText(user)
                }
        ))
        adapter.into(listView)
        (findViewById(R.id.notes) as EditText).setText(contact.notes)
        // Runs after the views are bound so the circles show the current category, including after
        // a rebind from onEvent.
        updateCategory(selectedCategory)
    }


    /**
     * Resets all three category circles to the unselected look: an oval filled with the card
     * colour, a 2dp stroke and text in the category colour. updateCategory casts these backgrounds
     * to GradientDrawable, so it must run first.
     */
    private fun applyCategoryColors() {
        var color = themer.parseColor("#e74c3c")
        var gd = GradientDrawable()
        gd.setColor(themer.cardColor())
        gd.shape = GradientDrawable.OVAL
        gd.setStroke(ImageUtils.dpToPx(requireActivity(), 2), color)
        findViewById(R.id.hot_container).background = gd
        (findViewById(R.id.hot_text) as TextView).setTextColor(color)


        color = themer.parseColor("#f1c40f")
        gd = GradientDrawable()
        gd.setColor(themer.cardColor())
        gd.shape = GradientDrawable.OVAL
        gd.setStroke(ImageUtils.dpToPx(requireActivity(), 2), color)
        findViewById(R.id.warm_container).background = gd
        (findViewById(R.id.warm_text) as TextView).setTextColor(color)


        color = themer.parseColor("#2980b9")
        gd = GradientDrawable()
        gd.setColor(themer.cardColor())
        gd.shape = GradientDrawable.OVAL
        gd.setStroke(ImageUtils.dpToPx(requireActivity(), 2), color)
        findViewById(R.id.cold_container).background = gd
        (findViewById(R.id.cold_text) as TextView).setTextColor(color)
    }

    /**
     * Redraws the circles, then fills the chosen one with its own stroke colour and turns its text
     * to the card colour. For example, with WARM the hot and cold circles stay outlined and the
     * warm one is filled. A value matching none of the constants leaves all three outlined and
     * selectedCategory unchanged.
     */
    private fun updateCategory(category: Int) {
        applyCategoryColors()
        if (category == UserNote.CONSTANTS.HOT) {
            selectedCategory = UserNote.CONSTANTS.HOT
            // The colour literals here must match applyCategoryColors so the filled circle matches
            // its outline.
            val color = themer.parseColor("#e74c3c")
            (findViewById(R.id.hot_container).background as GradientDrawable).setColor(color)
            (findViewById(R.id.hot_text) as TextView).setTextColor(themer.cardColor())
        }
        if (category == UserNote.CONSTANTS.WARM) {
            selectedCategory = UserNote.CONSTANTS.WARM
            val color = themer.parseColor("#f1c40f")
            (findViewById(R.id.warm_container).background as GradientDrawable).setColor(color)
            (findViewById(R.id.warm_text) as TextView).setTextColor(themer.cardColor())

        }
        if (category == UserNote.CONSTANTS.COLD) {
            selectedCategory = UserNote.CONSTANTS.COLD
            val color = themer.parseColor("#2980b9")
            (findViewById(R.id.cold_container).background as GradientDrawable).setColor(color)
            (findViewById(R.id.cold_text) as TextView).setTextColor(themer.cardColor())
        }
    }

    /**
     * Builds the note from live state: the user (which may have been replaced by onEvent, unlike
     * contact.user), the notes text, selectedTags and selectedCategory. Both user and tags are
     * turned into strings and re-parsed as JSON.
     */
    private fun saveContact() {
        val jsonObject = JsonBuilder().apply {
            putJson("user", JsonParser.parseObject("$user"))
            putString("notes", (findViewById(R.id.notes) as EditText).text.toString())
            putArray("tags", JsonParser.parseArray("$selectedTags"))
            putInt("category", selectedCategory)
        }.build()
        // Stores the note through the contacts service, then shows the message and ends the
        // activity, so any save closes the screen.
        myContactsService.saveAndSync(UserNote(jsonObject))
        ToastUtils.showErrorToast(activity, localiser.getString("my_contact.message.add_success"))
        requireActivity().finish()
    }


    /**
     * Binds the profile, then fades out the progress indicator.
     */
    override fun initViews2() {
        bindProfile()
        fadeOutProgress()
    }

    override fun onContentShown() {
        // Cached tags are usable at once. A successful remote fetch replaces them, and a failed
        // one keeps the cached list. Tags are read as BannerList entries from their JSON.
        myContactTags = BannerList(JsonParser.parseArray(myContactTagsService.getFromRepository().toString()))
        // An empty onFailure keeps the cached tags assigned just above.
        myContactTagsService.fetchRemote(object : LoadCallback<TagList>() {
            override fun onSuccess(data: TagList) {
                myContactTags = BannerList(JsonParser.parseArray(data.toString()))
            }

            override fun onFailure(errors: List<String>) {

            }

        })
    }

    /**
     * Replaces the tags that the next saveContact will write.
     */
    fun setSelectedTags(selected: BannerList) {
        selectedTags = selected
    }

    /**
     * Wires the buttons. The add button reads myContactTags, so it relies on onContentShown having
     * assigned that field first.
     */
    override fun initData() {
        (findViewById(R.id.add_btn) as FloatingActionButton).setOnClickListener {

            // Tags are only offered for a contact that is not saved yet and when tags exist.
            val existing = myContactsService.findById(user.id)
            // Example: a new contact with five tags available skips this branch; the first tap
            // opens the picker and the second closes it without saving.
            if (existing != null || myContactTags.isEmpty()) {
                saveContact()
            } else {
                // The add button toggles the picker panel and its mask together.
                if (findViewById(R.id.select_tag_container).visibility == View.VISIBLE) {
                    findViewById(R.id.select_tag_container).visibility = View.GONE
                    findViewById(R.id.mask).visibility = View.GONE
                } else {
                    findViewById(R.id.mask).visibility = View.VISIBLE
                    findViewById(R.id.select_tag_container).visibility = View.VISIBLE
                    val tagsLayoutManager = GridLayoutManager(activity, 3)
                    // Each opening builds a new three-column grid adapter over all tags, passing
                    // selectedTags as the current selection and this fragment as a collaborator.
                    tagsAdapter = ContactTagAdapter(requireActivity(), myContactTags, selectedTags, level, this, false)
                    (findViewById(R.id.tags_list) as RecyclerView).layoutManager = tagsLayoutManager
                    (findViewById(R.id.tags_list) as RecyclerView).adapter = wrapAdapter(tagsAdapter)
                }
            }
        }

        (findViewById(R.id.save_with_tags) as Button).setOnClickListener {

            // Saves from inside the tag picker with whatever selectedTags holds.
            saveContact()
        }

        (findViewById(R.id.hot_container) as LinearLayout).setOnClickListener { updateCategory(UserNote.CONSTANTS.HOT) }
        (findViewById(R.id.warm_container) as LinearLayout).setOnClickListener { updateCategory(UserNote.CONSTANTS.WARM) }
        (findViewById(R.id.cold_container) as LinearLayout).setOnClickListener { updateCategory(UserNote.CONSTANTS.COLD) }
    }

    /**
     * Hides the loading container when the views are set up.
     */
    override fun initViews() {
        findViewById(R.id.loading_container).visibility = View.GONE
    }

    /**
     * Applies the theme colours to every card, separator, button and icon, then sets the fixed
     * labels.
     */
    override fun refresh() {
        themer.styleGradientCard(requireView())
        themer.styleCardAll(findViewById(R.id.select_tag_container), listOf(), listOf())
        themer.styleSecondaryWithText(findViewById(R.id.select_tag_title_container), listOf(findViewById(R.id.select_tag_title) as TextView), listOf())
        themer.styleButtonsPlain(listOf(findViewById(R.id.save_with_tags) as Button))
        themer.styleCardAll(findViewById(R.id.notes_card), listOf(findViewById(R.id.notes_label) as TextView), listOf())
        themer.styleCardAll(findViewById(R.id.tag_card), listOf(), listOf(findViewById(R.id.hot_text) as TextView, findViewById(R.id.warm_text) as TextView, findViewById(R.id.cold_text) as TextView))
        themer.applyBackgroundTexts(listOf<TextView>(findViewById(R.id.notes) as EditText))
        themer.styleCard(findViewById(R.id.profile_card),
                listOf(findViewById(R.id.profile_status) as TextView, findViewById(R.id.profile_name) as TextView, findViewById(R.id.profile_designation) as TextView, findViewById(R.id.profile_company) as TextView),
                listOf())


        findViewById(R.id.card_separator_badge).setBackgroundColor(themer.linkColor())
        findViewById(R.id.card_separator_notes).setBackgroundColor(themer.linkColor())

        (findViewById(R.id.badge) as TextView).setTextColor(themer.accentColor())


        (findViewById(R.id.notes_label) as TextView).setTextColor(themer.accentColor())
        (findViewById(R.id.loading_container) as LinearLayout).apply {
            themer.styleCardAll(this, listOf(this@AddContactFragment.findViewById(R.id.loading_text) as TextView), listOf())
        }
        (findViewById(R.id.progress_wheel) as ProgressWheel).apply {
            this.setBarColor(themer.linkColor())
        }
        (findViewById(R.id.add_btn) as FloatingActionButton).apply {
            colorNormal = themer.accentColor()
            colorPressed = themer.accentColor()
            val scaledBitmap = ImageUtils.getTintedBitmap(requireActivity(), R.drawable.modal_ok, themer.secondaryColor())
            this.setIconDrawable(BitmapDrawable(requireActivity().resources, scaledBitmap))
        }

        // Repeated here so the filled category circle uses the card colour just themed.
        updateCategory(selectedCategory)

        (findViewById(R.id.badge) as TextView).setText(localiser.getString("user_badges.action"))
        (findViewById(R.id.notes_label) as TextView).setText("Notes")
        (findViewById(R.id.notes) as EditText).setHint("Type your notes here")
        (findViewById(R.id.hot_text) as TextView).setText("HOT")
        (findViewById(R.id.warm_text) as TextView).setText("WARM")
        (findViewById(R.id.cold_text) as TextView).setText("COLD")
        (findViewById(R.id.save_with_tags) as TextView).setText("Save")
        (findViewById(R.id.select_tag_title) as TextView).setText("SelectTags")
    }

    override fun trackPageView() {
    }

    /**
     * Reads the required arguments and builds the services. Both "feature_id" and "contact" must
     * be present, because the !! operators throw if either is missing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        featureId = args?.getString("feature_id")!!
        contact = UserNote(JsonParser.parseObject(args.getString("contact")!!))
        user = contact.user
        // Category and tags start from the stored contact, so an existing note opens with its
        // previous choices.
        selectedCategory = contact.category
        selectedTags = contact.tags
        localiser = LocalizedStringProvider(requireActivity(), level)
        BadgeManager(requireActivity(), level)
        myContactsService = ContactsFeature(requireActivity(), featureId, level)
        myContactTagsService = TagFeature(requireActivity(), featureId, level)
        organisationService = OrganisationRepository(requireActivity(), level)
        imageLoader = AvatarLoader()
    }

    /**
     * Unregisters before the view is gone, because onEvent calls bindProfile, which needs
     * requireView.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Picked up by EventBus by its onEvent name. Only User posts whose id matches the shown user
     * replace the user and rebind the profile.
     */
    fun onEvent(event: PostEvent) {
        if (event.type == User.type) {
            val user = User(JsonParser.parseObject(event.json))
            if (this.user.id == user.id) {
                this.user = user
                bindProfile()
            }
        }
    }

    /**
     * Registers only once the view exists, which pairs with the unregister in onDestroyView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)

    }

}
