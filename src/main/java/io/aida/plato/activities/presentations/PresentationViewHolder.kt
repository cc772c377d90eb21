/*
 * Binds one presentation (a slide deck) into a list card: cover, author header, slide count,
 * relative time, counts, standing badge, description and like state. The constructor fixes the
 * icons, wires every click listener once and applies the theme, while bindPresentation fills the
 * views and sets the lateinit presentation that those listeners read, so it must run before any
 * click. A like tap uses the local interaction repository to choose between like and unlike, dims
 * the button while the request runs, and on success updates the local record, the icon and the
 * EventBus. hideTime, setHeading and updateActionVisibility adjust the card after binding.
 */
package io.aida.plato.activities.presentations

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.squareup.picasso.Picasso
import de.greenrobot.event.EventBus
import io.aida.plato.AppConfig
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.activities.connects.UserModalActivity
import io.aida.plato.activities.posts.CommentsModalActivity
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.app.R
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.components.aspectviews.CoverImageView
import io.aida.plato.components.fragments.FeatureFragmentFactory
import io.aida.plato.models.ItemViewRecord
import io.aida.plato.models.Likable
import io.aida.plato.models.Presentation
import io.aida.plato.models.User
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.PresentationInteractionRepository
import io.aida.plato.util.Action
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.json.JsonBuilder
import org.ocpsoft.prettytime.PrettyTime
import java.util.Arrays

/**
 * Holds one reusable card; the like, comment and standing views depend on constructor flags and
 * repository data, not only on the bound item.
 */
class PresentationViewHolder(private val view: View,
                             private val context: Context,
                             private val level: Level,
                             featureId: String,
                             private val presentationLikeCommentService: PresentationInteractionRepository,
                             private val themer: ColorTheme,
                             private val localiser: LocalizedStringProvider,
                             private val likeIcon: Bitmap,
                             commentIcon: Bitmap,
                             private val likeFilledIcon: Bitmap,
                             private val likeVisible: Boolean?,
                             private val commentVisible: Boolean?):
        ViewHolderBase(view) {

    private val container: View = view.findViewById(R.id.container)
    private val authorName: TextView = view.findViewById(R.id.author_name)
    private val time: TextView = view.findViewById(R.id.time)
    private val heading: TextView = view.findViewById(R.id.heading)
    private val authorImage: ImageView = view.findViewById(R.id.author_image)
    private val coverImage: CoverImageView = view.findViewById(R.id.cover_image)
    private val slideCountContainer: RelativeLayout = view.findViewById(R.id.slide_count_container)
    private val slideCount: TextView = view.findViewById(R.id.slide_count)
    private val titleCard: RelativeLayout = view.findViewById(R.id.title_card)
    private val header: RelativeLayout = view.findViewById(R.id.header)
    private val title: TextView = view.findViewById(R.id.title)
    private val description: TextView = view.findViewById(R.id.description)
    private val likeButton: ImageView = view.findViewById(R.id.like)
    private val likeCount: TextView = view.findViewById(R.id.like_count)
    private val commentButton: ImageView = view.findViewById(R.id.comment)
    private val commentsCount: TextView = view.findViewById(R.id.comments_count)
    private val standingImageCard: View = view.findViewById(R.id.standing_image_card)
    private val standingContainer: RelativeLayout = view.findViewById(R.id.standing_container)
    private val standingImage: ImageView = view.findViewById(R.id.standing_image)
    private val standingTitle: TextView = view.findViewById(R.id.standing_title)

    /**
     * Set only by bindPresentation; a click before the first bind throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presentation:Presentation
    private val prettyTime: PrettyTime

    init {
        // Cover and standing badge start hidden, and bindPresentation shows them only when the
        // deck or author provides data.
        coverImage.visibility = View.GONE
        commentButton.setImageBitmap(commentIcon)
        likeButton.setImageBitmap(likeIcon)
        standingContainer.visibility = View.GONE
        prettyTime = PrettyTime()
        // Relative times such as the card's time label follow the locale AppConfig resolves for
        // this level rather than the device default.
        prettyTime.setLocale(AppConfig.resolveLocale(context,level))

        view.setOnClickListener {
            // Opens the item screen for the bound presentation's id under this feature, with
            // "Presentations" as the fixed label argument.
            var intent = FeatureFragmentFactory.Intents.createItemIntent(context,level,featureId,presentation.id,"Presentations")
            context.startActivity(intent)
        }

        commentButton.setOnClickListener {
            val intent = Intent(context, CommentsModalActivity::class.java)
            val builder = IntentBuilder(intent)
            builder.putLevel(level)
            // The comments screen receives the whole presentation as its string form under "data",
            // plus its id, feature id and type, so it can render without reloading.
            builder.putString("data",presentation.toString())
            builder.putString("identity",presentation.id)
            builder.putString("feature_id",featureId)
            builder.putString("type", Presentation.getType())
            builder.build()
            context.startActivity(intent)
        }

        likeButton.setOnClickListener {
            // The toggle is handed to LoginGuard.requireLogin as an Action, so the like logic
            // below lives in perform.
            LoginGuard.requireLogin(context,level,object: Action {
                override fun perform() {
                    val target: Likable = presentation
                    val jsonBuilder = JsonBuilder()
                    jsonBuilder.put("user_id",CurrentUser.getUserId(context,level))
                    jsonBuilder.put("item_id",target.getId())
                    val jsonObject = jsonBuilder.build()
                    val viewRecord = ItemViewRecord(jsonObject)
                    // A local record for this item id marks it as already liked; no record means
                    // this tap likes it, otherwise it unlikes.
                    if (presentationLikeCommentService.findById(target.getId()) == null) {
                        // Show the liked state right away; reverted if the request fails
                        setLikedIcon()
                        // Half alpha marks the request as in flight; both callbacks restore full
                        // alpha whatever the outcome.
                        likeButton.alpha = 0.5f
                        presentationLikeCommentService.likeItem(target, object: LoadCallback<String>() {
                            override fun onFailure(message: List<String?>?) {
                                likeButton.alpha = 1f
                                ToastUtils.showInfoToast(context, localiser.getString("connection.message.error"))
                                setUnlikedIcon()
                            }
                            override fun onSuccess(data: String) {
                                likeButton.alpha = 1f
                                // Saving the record makes the next tap take the unlike branch and
                                // lets bindPresentation show the filled icon on later binds.
                                presentationLikeCommentService.saveLocal(viewRecord)
                                setLikedIcon()
                                // The server response is posted with the presentation type so
                                // other screens listening on EventBus can refresh their copy.
                                EventBus.getDefault().post(PostEvent(data, Presentation.getType()))
                            }
                        })
                    }
                    else {
                        // Unlike changes the icon only after success, so a failed request leaves
                        // the filled icon in place.
                        likeButton.alpha = 0.5f
                        presentationLikeCommentService.unlikeItem(target, object : LoadCallback<String>() {
                            override fun onFailure(message: List<String?>?) {
                                likeButton.alpha = 1f
                                ToastUtils.showInfoToast(context, localiser.getString("connection.message.error"))
                            }
                            override fun onSuccess(data: String) {
                                likeButton.alpha = 1f
                                // Removing the local record returns the next tap and later binds
                                // to the unliked state.
                                presentationLikeCommentService.deleteItem(viewRecord)
                                setUnlikedIcon()
                                EventBus.getDefault().post(PostEvent(data, Presentation.getType()))
                            }
                        })
                    }
                }
            })
        }

        authorImage.setOnClickListener {
            // Throws if the presentation has no slideshow; a deck without a user does nothing on
            // tap.
            val slideDeck = presentation.getSlideshow()!!
            val user = slideDeck.getUser()
            if (user != null) {
                startUserModal(user)
            }
        }

        applyTheme()
    }

    /**
     * Zero is shown as an empty label rather than "0"; for example 5 becomes "5" and 0 becomes "".
     */
    private fun formatCount(count: Int?) = if (count == 0) "" else count.toString()

    private fun setLikedIcon() {
        likeButton.setImageBitmap(likeFilledIcon)
    }

    private fun setUnlikedIcon() {
        likeButton.setImageBitmap(likeIcon)
    }

    /**
     * Shows the badge only when the app settings enable user standing and the user has a standing;
     * the settings are read through a database created from the level on every call.
     */
    private fun bindStanding(user: User) {
        val standing = user.getStanding()
        val userStandingForFeatureEnabled =
                level.createDatabase(context).getApp().getSettings().isUserStandingEnabled()

        if (userStandingForFeatureEnabled && standing != null) {
            standingContainer.visibility = View.VISIBLE
            Picasso.get().load(standing.getImageUrl()).into(standingImage)
            standingTitle.setText(standing.getTitle())
            (standingContainer.background as GradientDrawable).setColor(themer.parseColor(standing.getColor()))
        }
        else {
            standingContainer.visibility = View.GONE
        }
    }

    private fun startUserModal(user:User) {
        val intent = Intent(context, UserModalActivity::class.java)
        val builder = IntentBuilder(intent)
        builder.putLevel(level)
        builder.putString("user",user.toString())
        builder.build()
        context.startActivity(intent)
    }

    fun hideTime() {
        // bindPresentation never resets this, so the time label stays invisible on this holder
        // across later binds.
        time.visibility = View.INVISIBLE
    }

    /**
     * Throws NullPointerException when either visibility flag was passed as null; each flag hides
     * both its icon and its count.
     */
    fun updateActionVisibility() {
        commentsCount.visibility = if (commentVisible!!) View.VISIBLE else View.GONE
        commentButton.visibility = if (commentVisible!!) View.VISIBLE else View.GONE
        likeCount.visibility = if (likeVisible!!) View.VISIBLE else View.GONE
        likeButton.visibility = if (likeVisible!!) View.VISIBLE else View.GONE
    }

    /**
     * Call after bindPresentation, which hides the heading on every bind.
     */
    fun setHeading(heading: String) {
        this.heading.visibility = View.VISIBLE
        this.heading.text = heading
    }

    fun bindPresentation(presentation:Presentation) {
        this.presentation = presentation
        // The bound presentation must carry a slideshow; every deck field below comes from it.
        val slideDeck = presentation.getSlideshow()!!
        title.text = slideDeck.title
        // Hidden on each bind so a reused card does not keep a heading set for an earlier item.
        heading.visibility = View.GONE

        // The cover is shown only when the deck has one.
        if (slideDeck.hasCover()) {
            coverImage.visibility = View.VISIBLE
            coverImage.setCover(slideDeck.getCover())
        }
        else {
            coverImage.visibility = View.GONE
        }

        val user = slideDeck.getUser()
        if (user != null) {
            header.visibility = View.VISIBLE
            // Authors without a photo URL get the bundled default profile image, which also
            // replaces any photo left from an earlier item.
            if (StringUtils.hasText(user.getPhotoUrl())) {
                Picasso.get().load(user.getPhotoUrl()).into(authorImage)
            }
            else {
                Picasso.get().load(R.drawable.profile_default).into(authorImage)
            }
            authorName.text = user.getFullName()
        }
        else {
            header.visibility = View.GONE
        }

        val slides = slideDeck.getSlideCount()
        // The count is prefixed to the localized label; 12 slides with label "slides" gives "12
        // slides".
        val slideCountString = String.format("%d " + localiser.getString("presentation.labels.slides"),slides)
        slideCount.text = slideCountString

        time.text = prettyTime.format(presentation.getCreatedAt())
        commentsCount.text = formatCount(presentation.getMemberCount())
        // commentsCount shows the member count and likeCount the unread count, both through
        // formatCount.
        likeCount.text = formatCount(presentation.getUnreadCount())

        if (user != null) {
            bindStanding(user)
        }
        else {
            standingContainer.visibility = View.GONE
        }
        // The like icon is updated from the local record only through LoginGuard.ifLoggedIn.
        LoginGuard.ifLoggedIn(context,level,object: Action {
            override fun perform() {
                val viewRecord:ItemViewRecord? = presentationLikeCommentService.findById(presentation.getId())
                if (viewRecord != null) {
                    setLikedIcon()
                }
                else {
                    setUnlikedIcon()
                }
            }
        })
        // Empty or missing descriptions hide the view instead of leaving a blank gap.
        if (StringUtils.hasText(slideDeck.getDescription())) {
            description.visibility = View.VISIBLE
            description.text = slideDeck.getDescription()
        }
        else {
            description.visibility = View.GONE
        }
    }

    /**
     * Called once from init; colours come from the theme, not the layout.
     */
    override fun applyTheme() {
        val views = Arrays.asList(
                authorName,
                time,
                likeCount,
                commentsCount,
                slideCount,
                title,
                description,
                heading)
        // The styled text views keep the theme's card colours, and the empty list adds no extra
        // styled views.
        themer.styleCardAll(container,views,arrayListOf<TextView>())

        val gradient = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                intArrayOf(themer.overlayColor(), themer.transparentColor()))
        gradient.cornerRadius = 0f
        titleCard.background = gradient
        (slideCountContainer.background as GradientDrawable)
                .setColor(themer.overlayColor())
        slideCount.setTextColor(themer.whiteColor())
        title.setTextColor(themer.whiteColor())
        (standingImageCard.background as GradientDrawable)
                .setColor(themer.whiteColor())
        // White at 0.2 alpha gives the standing image a faint backing on the card.
        standingImageCard.alpha = 0.2f
        standingTitle.setTextColor(themer.whiteColor())
        heading.setBackgroundColor(themer.clearColor())
    }
}
