/*
 * Binds one timeline row to a single reusable card layout, choosing what to show from the item's
 * getSubtitle() type string. A row can be a post, an app notification, a poll, an Instagram or
 * Twitter item, or the user's profile card. The constructor tints icon bitmaps, wires every click
 * listener once through setupListeners, and applies the theme. bind mostly switches views on, so
 * each bind should follow a reset() that returns every optional view to its hidden default.
 * Listeners read the mutable item field at click time, so they act on whichever item was bound
 * last. Video and audio rows own ExoPlayer instances that playVideo and playAudio create and that
 * releaseVideo and releaseAudio free. Like and show/hide actions report back through LoadCallback
 * and post a PostEvent on the EventBus.
 */
package io.aida.plato.components.lists

import agency.tango.android.avatarview.views.AvatarView
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.core.util.PatternsCompat
import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.commons.MenuSheetView
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy
import com.google.android.exoplayer2.MediaItem
import com.squareup.picasso.Picasso
import de.greenrobot.event.EventBus
import io.aida.plato.AppConfig
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.Plato
import io.aida.plato.activities.connects.ShowImageModalActivity
import io.aida.plato.activities.connects.UserModalActivity
import io.aida.plato.activities.navigation.FeatureItemModalActivity
import io.aida.plato.activities.navigation.FeatureModalActivity
import io.aida.plato.activities.posts.CommentsModalActivity
import io.aida.plato.activities.posts.EditPostModalActivity
import io.aida.plato.activities.posts.LikesModalActivity
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.activities.posts.TimelineItemModalActivity
import io.aida.plato.activities.timeline.TimelineSettings
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.components.aspectviews.AspectImageView
import io.aida.plato.components.aspectviews.FitImageView
import io.aida.plato.components.camera.FullScreenPlayerModalActivity
import io.aida.plato.repository2.SocialItemFeature
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.NotificationInteractions
import io.aida.plato.repository2.PollAnswersFeature
import io.aida.plato.repository2.PostManager
import io.aida.plato.repository2.PostSource
import io.aida.plato.repository2.PrivateMessageRepository
import io.aida.plato.repository2.SocialFeature
import io.aida.plato.repository2.UserApi
import io.aida.plato.models.AppNotification
import io.aida.plato.models.Comment
import io.aida.plato.models.Feature
import io.aida.plato.models.InstagramPost
import io.aida.plato.models.ItemViewRecord
import io.aida.plato.models.Likable
import io.aida.plato.models.PlatoApp
import io.aida.plato.models.Poll
import io.aida.plato.models.Post
import io.aida.plato.models.ResourceUri
import io.aida.plato.models.StandingLevel
import io.aida.plato.models.TwitterItem
import io.aida.plato.models.User
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.util.FileUtils
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.StringUtils
import io.aida.plato.util.Action
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.image.ImageLoader
import io.aida.plato.util.image.AvatarLoader
import org.ocpsoft.prettytime.PrettyTime
import java.io.File
import java.io.IOException
import java.util.Arrays
import java.util.UUID
import java.util.regex.Pattern

/**
 * showComments, showLikes and showShare drive notification rows and reset(), while posts take
 * their action visibility from their feature's TimelineSettings. clickable only decides whether
 * row click and long-click listeners are attached. A null bottomSheet disables the long-press
 * menu. groupId and groupIdsFilter are only handed to hashtag spans.
 */
class TimelineItemViewHolder<T : ListItem>(val view: View, private val level: Level, private val context: Context, private val themer: ColorTheme, clickable: Boolean, private val truncateDescription: Boolean, private val showComments: Boolean, private val showLikes: Boolean, private val showShare: Boolean, private val bottomSheet: BottomSheetLayout?, private val groupId : String?, private val groupIdsFilter : ArrayList<String>) : ViewHolderBase(view), View.OnClickListener, View.OnLongClickListener {
    /**
     * Set by setStatusCallback and read by reset(), which shows the publish button and its
     * separator only when a callback was registered.
     */
    private var hasStatusCallback = false
    private val card: View = view.findViewById(R.id.card)
    val sourceName: TextView = view.findViewById(R.id.source_name)
    val createdTime: TextView = view.findViewById(R.id.created_time)
    val tag: TextView = view.findViewById(R.id.tag)
    val topDescription: TextView = view.findViewById(R.id.top_description)
    val readMore: TextView = view.findViewById(R.id.read_more)
    private val actionButton: Button = view.findViewById(R.id.action_button)
    private val publishButton: Button = view.findViewById(R.id.publish_button)

    val sourceImage: ImageView = view.findViewById(R.id.source_image)
    /**
     * These badge and profile views start hidden; binders switch them on only when there is data
     * for them.
     */
    private val sourceProfileImage: AvatarView = view.findViewById<AvatarView>(R.id.source_image_profile).apply { visibility = View.GONE }
    private val sourceBadgeImage: ImageView = view.findViewById<ImageView>(R.id.source_badge_image).apply { visibility = View.GONE }
    private val logoContainer: RelativeLayout = view.findViewById(R.id.logo_container)

    val contentImage: FitImageView = view.findViewById(R.id.content_image)
    private val videoPlayerView : PlayerView = view.findViewById(R.id.video_player)
    private val videoContainer : RelativeLayout = view.findViewById(R.id.video_container)
    private val videoImage : ImageView = view.findViewById(R.id.video_image)
    private val audioImage : ImageView = view.findViewById(R.id.audio_image)
    private val playImage: ImageView = view.findViewById(R.id.play_image)
    private val playImageContainer: View = view.findViewById(R.id.play_image_container)
    private val audioPlayerView : PlayerView = view.findViewById(R.id.audio_player)
    private val audioContainer : RelativeLayout = view.findViewById(R.id.audio_container)

    val likeImage: ImageView = view.findViewById(R.id.like)
    val shareImage: ImageView = view.findViewById(R.id.share)
    val deleteImage: ImageView = view.findViewById(R.id.delete)
    val likeCount: TextView = view.findViewById(R.id.like_count)
    /**
     * The comment view is cast to AspectImageView, so the layout must use that type under
     * R.id.comment.
     */
    private val commentImage: ImageView = view.findViewById<View>(R.id.comment) as AspectImageView
    val commentsCount: TextView = view.findViewById(R.id.comments_count)
    private val tagCard: RelativeLayout = view.findViewById(R.id.tag_card)

    private val profileCard: View = view.findViewById(R.id.profile_card)
    val bottomSeparator: View = view.findViewById(R.id.bottom_separator)
    private val publishSeparator: View = view.findViewById(R.id.publish_separator)
    val bottomBar: View = view.findViewById(R.id.bottom_bar)
    private val profileName: TextView = view.findViewById(R.id.profile_name)
    private val profilePoints: TextView = view.findViewById<TextView>(R.id.profile_points).apply { visibility = View.GONE }
    private val profileStatus: TextView = view.findViewById(R.id.profile_status)
    private val likersText: TextView = view.findViewById(R.id.likers_text)
    private val profileImage: AvatarView = view.findViewById(R.id.profile_image)
    private val badgeImage: ImageView = view.findViewById<ImageView>(R.id.badge_image).apply { visibility = View.GONE }
    private val pinImage: ImageView = view.findViewById(R.id.pin_image)

    private val standingImageCard: View = view.findViewById(R.id.standing_image_card)
    private val standingContainerProfileCard: RelativeLayout = view.findViewById(R.id.standing_container_profile_card)
    private val standingImageProfileCard: ImageView = view.findViewById(R.id.standing_image_profile_card)
    private val standingTitleProfileCard: TextView = view.findViewById(R.id.standing_title_profile_card)
    private val standingImageCardProfile: View = view.findViewById(R.id.standing_image_card_profile_card)
    private val standingContainer: RelativeLayout = view.findViewById(R.id.standing_container)
    private val standingImage: ImageView = view.findViewById(R.id.standing_image)
    private val standingTitle: TextView = view.findViewById(R.id.standing_title)

    /**
     * The bitmaps are tinted once in init. likeBitmap and likeFilledBitmap are swapped by
     * showUnlikedIcon and showLikedIcon. deleteBitmapValue and checkedBitmap mark the publish
     * state of social items.
     */
    private val likeBitmap: Bitmap
    private val shareBitmap: Bitmap
    private val commentsBitmap: Bitmap
    private val deleteBitmapValue: Bitmap
    private val checkedBitmap: Bitmap
    private val pinBitmap: Bitmap
    private val playBitmap: Bitmap
    private val likeFilledBitmap: Bitmap
    private val pollsBitmap : Bitmap?
    private var expanded: Boolean = false
    /**
     * Like-state store shared by notification rows; getItemLoader returns it for notifications.
     */
    private val defaultItemLoader: NotificationInteractions

    /**
     * Assigned in bind. The listeners installed in init read it, so a click before the first bind
     * throws UninitializedPropertyAccessException.
     */
    lateinit var item: T
    /**
     * Only a row bound at position 0 starts its video automatically; updatePosition changes the
     * value without rebinding.
     */
    private var position: Int = 0
    private var loader: AvatarLoader? = null
    private var videoPlayer : SimpleExoPlayer? = null
    private var audioPlayer : SimpleExoPlayer? = null

    private val translator: LocalizedStringProvider


    private val modelStore: PlatoApp

    private val prettyTime: PrettyTime

    /**
     * Posts get a fresh PostSource for the current post's feature, and notifications share
     * defaultItemLoader. Any other type throws, which is why LikeClickAction checks the type
     * before calling this.
     */
    private fun getItemLoader(type: String): SocialItemFeature =
        if (Post.typeName() == type) {
            this.createPostLoader()
        } else if (AppNotification.typeName() == type) {
            defaultItemLoader
        } else {
            throw RuntimeException("What ??")
        }


    /**
     * Shows the Instagram author image, the content image when present and a via-Instagram tag.
     * For logged-in admins it also shows the bottom bar with the delete icon in place of share.
     */
    private fun bindInstagramPost(position: Int, item: InstagramPost) {
        loadSourceImage(position, item.socialId)

        if (StringUtils.isNotEmpty(item.getImageUrl())) {
            contentImage.visibility = View.VISIBLE
            loadContentImage(item.getImageUrl())
        }

        tagCard.visibility = View.VISIBLE
        tag.text = translator.getString("social.labels.via_instagram")

        LoginGuard.ifLoggedIn(context, level) {
            val user = fetchCurrentUser()!!
            if (user.isAdmin) {
                bottomBar.visibility = View.VISIBLE
                bottomSeparator.visibility = View.VISIBLE
                shareImage.visibility = View.GONE
                deleteImage.visibility = View.VISIBLE
                // An unpublished item shows the delete icon and a published one shows the checked
                // icon; the click handler switches between them on failure.
                if (!item.isPublished) {
                    deleteImage.setImageBitmap(deleteBitmapValue)
                } else {
                    deleteImage.setImageBitmap(checkedBitmap)
                }
            }
        }
    }

    /**
     * Notification rows take action visibility from the constructor flags, not from a feature's
     * settings.
     */
    private fun bindNotification(position: Int, item: AppNotification) {
        tagCard.visibility = View.VISIBLE
        sourceImage.visibility = View.VISIBLE

        if (!showLikes && !showShare && !showComments) {
            hideActions()
        } else {
            showActions()
        }

        if (showLikes) {
            likeImage.visibility = View.VISIBLE
            likeCount.visibility = View.VISIBLE
            likersText.visibility = View.VISIBLE
        } else {
            likeImage.visibility = View.GONE
            likeCount.visibility = View.GONE
            likersText.visibility = View.GONE
        }

        if (showShare) {
            shareImage.visibility = View.VISIBLE
        } else {
            shareImage.visibility = View.GONE
        }

        if (showComments) {
            commentsCount.visibility = View.VISIBLE
            commentImage.visibility = View.VISIBLE
        } else {
            commentsCount.visibility = View.GONE
            commentImage.visibility = View.GONE
        }

        // formatLikers returns an empty string when there are no members, which hides the likers
        // line.
        if (StringUtils.isNotEmpty(formatLikers(item))) {
            likersText.visibility = View.VISIBLE
            likersText.text = formatLikers(item)
        } else {
            likersText.visibility = View.GONE
        }

        if (StringUtils.isNotEmpty(item.tagColor)) {
            // A notification's own tag colour and text win over the theme default and the generic
            // notification label.
            tagCard.setBackgroundColor(themer.parseColor(item.tagColor!!))
        } else {
            themer.applyTagTheme(tagCard, Arrays.asList(tag), ArrayList())
        }
        if (StringUtils.isNotEmpty(item.tagText)) {
            tag.text = item.tagText
        } else {
            tag.text = translator.getString("timeline.labels.notification")
        }

        if(item.isPinned!!) pinImage.visibility = View.VISIBLE else pinImage.visibility = View.GONE

        if (StringUtils.isNotEmpty(item.videoUrl)) {
            videoContainer.visibility = View.VISIBLE
            videoImage.visibility = View.VISIBLE
            playImageContainer.visibility= View.VISIBLE
            if (StringUtils.isNotEmpty(item.imageUrl)) {
                loadVideoImage(item.imageUrl)
            }
            // Only the first row in the list starts playing on bind; other rows show the poster
            // and play overlay.
            if (this.position == 0) {
                playVideo()
            }
        }
        // The action button appears only when there is a label and at least one target. A URL
        // target takes precedence over a feature target when the button is tapped.
        if (StringUtils.isNotEmpty(item.actionLabel) &&
                (StringUtils.isNotEmpty(item.actionUrl) || StringUtils.isNotEmpty(item.actionFeature))) {
            actionButton.visibility = View.VISIBLE
            actionButton.text = item.actionLabel

            actionButton.setOnClickListener {
                if (StringUtils.isNotEmpty(item.actionUrl)) {
                    var url = item.actionUrl
                    if (!url!!.startsWith("http://") && !url.startsWith("https://")) url = "http://" + url

                    val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    context.startActivity(browserIntent)
                } else if (StringUtils.isNotEmpty(item.actionFeature)) {
                    // A feature action navigates through the notification's resourceUri; when
                    // resolveIntent returns null, nothing happens.
                    val intent = AppNotification.resolveIntent(context, item.resourceUri, level, item.id, false)
                    if (intent != null) {
                        context.startActivity(intent)
                    }
                }
            }
        }

        // formatCount yields "" for null or zero. That blanks the label and clears its
        // accessibility description instead of reading out "0 Comments".
        val commentsCountString = formatCount(item.commentTotal)
        commentsCount.text = commentsCountString
        if (StringUtils.isNotEmpty(commentsCountString)) {
            commentsCount.contentDescription = commentsCountString + " Comments"
        } else {
            commentsCount.contentDescription = ""
        }

        // The like count is taken from unreadCount.
        val likeCountString = formatCount(item.unreadCount)
        likeCount.text = likeCountString
        if (StringUtils.isNotEmpty(likeCountString)) {
            likeCount.contentDescription = likeCountString + " Likes"
        } else {
            likeCount.contentDescription = ""
        }

        // A still image is shown only when there is no video, since the video container shows its
        // own poster.
        if (StringUtils.isEmpty(item.videoUrl) && StringUtils.isNotEmpty(item.getImageUrl())) {
            contentImage.visibility = View.VISIBLE
            loadContentImage(item.getImageUrl())
        }

        // Falls back to the organisation logo when the notification has no source image.
        if (StringUtils.isNotEmpty(item.sourceImageUrl)) {
            loadSourceImage(position, item.sourceImageUrl)
        } else {
            val url = modelStore.getOrganization().getLogoUrl()
            val creator = Picasso.get().load(url)
            creator.into(sourceImage)
        }


        LoginGuard.ifLoggedIn(context, level) {
            // The like icon is filled when a local ItemViewRecord exists for this notification's
            // id; LikeCallback stores such records.
            if (defaultItemLoader.findById(item.id) as ItemViewRecord? != null) {
                showLikedIcon()
            } else {
                showUnlikedIcon()
            }
        }

    }

    /**
     * The tag text is set in stages. It starts as the poll type name, becomes the closed label if
     * the poll is closed, and for a logged-in user on an open poll becomes either the feature name
     * (not yet answered) or the answered label.
     */
    private fun bindPoll(){
        val poll = item as Poll
        val feature : Feature = modelStore.getFeature(poll.featureId)!!

        if (StringUtils.isNotEmpty(feature.color)) {
            tagCard.setBackgroundColor(themer.parseColor(feature.color!!))
        } else {
            themer.applyTagTheme(tagCard, Arrays.asList(tag), ArrayList())
        }

        if(pollsBitmap != null) {
            sourceImage.visibility = View.VISIBLE
            sourceImage.setImageBitmap(pollsBitmap)
        }
        tagCard.visibility = View.VISIBLE
        tag.text = Poll.typeName()
        if (StringUtils.isNotEmpty(poll.getImageUrl())) {
            contentImage.visibility = View.VISIBLE
            loadContentImage(poll.getImageUrl())
        }

        if(poll.isClosed){
            tag.text = translator.getString("polls.labels.closed")
        }

        LoginGuard.ifLoggedIn(context, level) {
            if(!poll.isClosed){
                val answer = PollAnswersFeature(context, feature.getId()!!, level).findById(poll.itemId)
                if(answer == null) {
                    tag.text = feature.name
                } else {
                    tag.text = translator.getString("polls.labels.answered")
                }
            }
        }
    }

    /**
     * When the post's feature is found, its TimelineSettings decide which actions, video and audio
     * are shown. When no feature matches, every action is shown.
     */
    private fun bindPost(post: Post) {

        val feature = modelStore.getFeature(post.featureSelectionId)
        if (feature != null) {
            val settings = TimelineSettings(feature.settings)
            if (settings.isShowShare || settings.isShowLikes || settings.isShowComments) {
                showActions()
            } else {
                hideActions()
            }
            if (StringUtils.isNotEmpty(post.videoUrl)) {
                videoContainer.visibility = View.VISIBLE
                videoImage.visibility = View.VISIBLE
                playImageContainer.visibility = View.VISIBLE
                if (StringUtils.isNotEmpty(post.imageUrl)) {
                    loadVideoImage(post.imageUrl)
                }
                if (this.position == 0) {
                    playVideo()
                }
            }
            if (StringUtils.isNotEmpty(post.audioUrl)) {
                audioContainer.visibility = View.VISIBLE
                playAudio()
            }

            if (settings.isShowShare) {
                shareImage.visibility = View.VISIBLE
            } else {
                shareImage.visibility = View.GONE
            }

            if (settings.isShowLikes) {
                likeImage.visibility = View.VISIBLE
                likeCount.visibility = View.VISIBLE
                likersText.visibility = View.VISIBLE
            } else {
                likeImage.visibility = View.GONE
                likeCount.visibility = View.GONE
                likersText.visibility = View.GONE
            }

            if (settings.isShowComments) {
                commentsCount.visibility = View.VISIBLE
                commentImage.visibility = View.VISIBLE
            } else {
                commentsCount.visibility = View.GONE
                commentImage.visibility = View.GONE
            }


        } else {
            showActions()
        }


        // The cast works because bind set the description with BufferType.SPANNABLE before calling
        // bindPost. Mention spans are applied over the ranges the post supplies.
        val spanTextView = topDescription.text as Spannable
        for (mentionRange in post.mentionRanges) {
            spanTextView.setSpan(UserMentionSpan(context, level, themer, mentionRange), mentionRange.start, mentionRange.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        // A hashtag is # followed by word characters; for example "#news today" gets a span over
        // "#news" only.
        val pattern = Pattern.compile("#(\\w+)")
        val matcher = pattern.matcher(spanTextView)

        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()
            val spannable = spanTextView.subSequence(start, end)
            spanTextView.setSpan(HashtagClickableSpan(context, level, groupId, groupIdsFilter, themer, spannable.toString()), start,
                    end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        // Web URLs get a link span last, after mentions and hashtags, over the same text buffer.
        val urlMatcher = PatternsCompat.WEB_URL.matcher(spanTextView)

        while (urlMatcher.find()) {
            val start = urlMatcher.start()
            val end = urlMatcher.end()
            val spannable = spanTextView.subSequence(start, end)
            spanTextView.setSpan(LinkClickableSpan(context, level, themer, spannable.toString()), start,
                    end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        if (StringUtils.isNotEmpty(formatLikers(post))) {
            likersText.visibility = View.VISIBLE
            likersText.text = formatLikers(post)
        } else {
            likersText.visibility = View.GONE
        }

        // Replaces the generic source image with the author's avatar and badge.
        bindSourceProfile(post.author)

        // The still image is shown only when neither video nor audio is present.
        if (StringUtils.isEmpty(post.videoUrl) && StringUtils.isEmpty(post.audioUrl) && StringUtils.isNotEmpty(post.getImageUrl())) {
            contentImage.visibility = View.VISIBLE
            loadContentImage(post.getImageUrl())
        }

        val commentsCountString = formatCount(post.commentTotal)
        commentsCount.text = commentsCountString
        if (StringUtils.isNotEmpty(commentsCountString)) {
            commentsCount.contentDescription = commentsCountString + " Comments"
        } else {
            commentsCount.contentDescription = ""
        }

        val likeCountString = formatCount(post.unreadCount)
        likeCount.text = likeCountString
        if (StringUtils.isNotEmpty(likeCountString)) {
            likeCount.contentDescription = likeCountString + " Likes"
        } else {
            likeCount.contentDescription = ""
        }

        setProfileFeature(post.author.standing)

        // A logged-in user sees the like state from the post's PostSource; a logged-out user has
        // the delete icon hidden.
        LoginGuard.ifLoggedInElse(context, level, {
            if (createPostLoader().findById(post.identity) as ItemViewRecord? != null) {
                showLikedIcon()
            } else {
                showUnlikedIcon()
            }
        }, { deleteImage.visibility = View.GONE })
    }

    /**
     * Builds a new source on every call. The cast means it may only be used while the bound item
     * is a Post.
     */
    private fun createPostLoader(): PostSource {
        return PostSource(context, level, (item as Post).featureSelectionId)
    }

    /**
     * The profile row hides the normal card and shows profileCard instead. When logged in it fills
     * in name, points, status, avatar, badge and standing; otherwise it shows a default avatar and
     * a Login label.
     */
    private fun bindProfile() {
        profileCard.visibility = View.VISIBLE
        card.visibility = View.GONE
        if (CurrentUser.isLoggedIn(context, level)) {
            val user = fetchCurrentUser()!!
            profileName.text = user.fullName
            profilePoints.text = user.pointsLabel
            if (StringUtils.isNotEmpty(user.status)) {
                profileStatus.visibility = View.VISIBLE
                profileStatus.text = user.status
            } else {
                profileStatus.visibility = View.GONE
            }

            loader = AvatarLoader()
            loader!!.loadImage(profileImage, user.photoUrl, user.firstName)

            // A single explicit badge wins; otherwise the first entry of the badges list is used,
            // and with neither the badge stays hidden.
            val badge = user.badge
            if (badge != null) {
                loadProfileImage(badge.imageUrl)
            } else if (user.badges.size != 0) {
                loadProfileImage(user.badges[0].imageUrl)
            }

            val feature = user.standing
            // The standing block appears only when standings are enabled in the app settings and
            // the user has a standing.
            if (modelStore.getSettings().isStandingsEnabled() && feature != null) {
                standingContainerProfileCard.visibility = View.VISIBLE
                val creator = Picasso.get().load(feature.getImageUrl())
                creator.into(standingImageProfileCard)

                standingTitleProfileCard.text = feature.getTitle()
                val shape = standingContainerProfileCard.background as GradientDrawable
                shape.setColor(themer.parseColor(feature.color))
            } else {
                standingContainerProfileCard.visibility = View.GONE
            }
        } else {
            standingContainerProfileCard.visibility = View.GONE

            badgeImage.visibility = View.GONE
            val creator = Picasso.get().load(R.drawable.profile_default)
            creator.into(profileImage)

            profileName.text = "Login"
            profilePoints.text = ""
            profileStatus.text = ""
        }
    }

    /**
     * Mirrors bindInstagramPost, using the tweet's profile image and a via-Twitter tag.
     */
    private fun bindTwitter(position: Int, item: TwitterItem) {

        loadSourceImage(position, item.profileImageUrl)

        if (StringUtils.isNotEmpty(item.getImageUrl())) {
            contentImage.visibility = View.VISIBLE
            loadContentImage(item.getImageUrl())
        }
        tagCard.visibility = View.VISIBLE

        tag.text = translator.getString("social.labels.via_twitter")

        LoginGuard.ifLoggedIn(context, level) {
            val user = fetchCurrentUser()!!
            if (user.isAdmin) {
                bottomBar.visibility = View.VISIBLE
                bottomSeparator.visibility = View.VISIBLE
                deleteImage.visibility = View.VISIBLE
                shareImage.visibility = View.GONE
                if (!item.isPublished) {
                    deleteImage.setImageBitmap(deleteBitmapValue)
                } else {
                    deleteImage.setImageBitmap(checkedBitmap)
                }
            }
        }
    }


    /**
     * Hides every action control. Callers show again only what the item's settings or the
     * constructor flags allow.
     */
    private fun hideActions() {
        bottomBar.visibility = View.GONE
        likeImage.visibility = View.GONE
        likeCount.visibility = View.GONE
        commentImage.visibility = View.GONE
        commentsCount.visibility = View.GONE
        shareImage.visibility = View.GONE
        deleteImage.visibility = View.GONE
    }

    /**
     * Every listener below reads item when it fires rather than when it is installed, so one
     * installation serves every item this holder is later bound to.
     */
    private fun setupListeners(itemView: View, level: Level, context: Context, clickable: Boolean, truncateDescription: Boolean) {

        if (clickable) {
            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener(this)
        }

        // The full-screen image view opens only when the bound item has an image URL.
        contentImage.setOnClickListener {
            if (StringUtils.isNotEmpty(item.getImageUrl())) {
                val intent = Intent(context, ShowImageModalActivity::class.java)
                val builder = IntentBuilder(intent)
                builder.setLevel(level)
                builder.putString("url", item.getImageUrl())
                builder.commit()
                context.startActivity(intent)
            }
        }


        likeImage.setOnClickListener(LikeClickListener(context, level))


        // title2 becomes the subject and authorName the body. If the content image has loaded as a
        // BitmapDrawable, it is saved as a temporary PNG in the share directory and attached
        // through FileProvider, using the package name as authority and granting read permission.
        // Otherwise the share is plain text. An IOException is only printed.
        shareImage.setOnClickListener {
            try {
                val intent = Intent(Intent.ACTION_SEND)
                if (StringUtils.isNotEmpty(item.title2))
                    intent.putExtra(Intent.EXTRA_SUBJECT, item.title2)
                if (StringUtils.isNotEmpty(item.authorName))
                    intent.putExtra(Intent.EXTRA_TEXT, item.authorName)

                val drawable = contentImage.drawable as? BitmapDrawable
                val bitmap = drawable?.bitmap

                if (StringUtils.isNotEmpty(item.getImageUrl()) && bitmap != null) {
                    val file = File.createTempFile(UUID.randomUUID().toString(), ".png", FileUtils.getShareDirectory(context, level))
                    ImageLoader.saveBitmap(bitmap, file)
                    intent.type = "image/*"
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.packageName, file))
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                } else {
                    intent.type = "text/plain"
                }

                context.startActivity(intent)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        // Passes the likable's identity and type to the likes screen; posts also pass their
        // feature id, which the post source needs.
        likersText.setOnClickListener {
            val intent = Intent(context, LikesModalActivity::class.java)
            val builder = IntentBuilder(intent)
            builder.setLevel(level)
            builder.putString("identity", (item as Likable).identity)
            builder.putString("type", item.getSubtitle())
            if (item.getSubtitle() == Post.typeName()) {
                builder.putString("feature_id", (item as Post).featureSelectionId)
            }
            builder.commit()
            context.startActivity(intent)
        }

        commentImage.setOnClickListener {
            val intent = Intent(context, CommentsModalActivity::class.java)
            val builder = IntentBuilder(intent)
            builder.setLevel(level)
            builder.putString("identity", (item as Likable).identity)
            builder.putString("type", item.getSubtitle())
            if (item.getSubtitle() == Post.typeName()) {
                builder.putString("feature_id", (item as Post).featureSelectionId)
            }
            builder.commit()
            context.startActivity(intent)
        }

        // Opens the author of a post or the user of a comment. openUserModal redirects to the
        // Profile feature when that user is the current user.
        logoContainer.setOnClickListener {
            if (item.getSubtitle() == Post.typeName()) {
                val user = (item as Post).author
                openUserModal(user, context, level)
            } else if (item.getSubtitle() == Comment.typeName()) {
                val user = (item as Comment).getUser()

                openUserModal(user, context, level)
            }
        }

        // expanded is true while the text is collapsed. Tapping expands it to unlimited lines,
        // clears the flag and hides read more. Once expanded, a tap is forwarded to the row's
        // click handler.
        readMore.setOnClickListener {
            if (truncateDescription) {
                if (expanded) {
                    topDescription.maxLines = Integer.MAX_VALUE
                    expanded = !expanded
                    topDescription.requestLayout()
                    topDescription.invalidate()
                    readMore.visibility = View.GONE
                } else {
                    view.performClick()
                }
            }
        }

        // For social posts the delete button lets admins show or hide the post.
        deleteImage.setOnClickListener {
            // While the request runs the icon is dimmed to half alpha, and both callbacks restore
            // full alpha. Success also updates the post's local published flag and posts a
            // PostEvent so lists can refresh. Failure restores the icon that matches the unchanged
            // state.
            if (item.getSubtitle() == InstagramPost.typeName()) {
                val post = item as InstagramPost
                val socialFeature = SocialFeature(context, post.featureId!!, level)
                deleteImage.setAlpha(0.5f)
                if (post.isPublished) {
                    socialFeature.publishInstagramPost(post, object : LoadCallback<Boolean>() {
                        override fun onFailure(errors: List<String>) {
                            deleteImage.setAlpha(1f)
                            deleteImage.setImageBitmap(checkedBitmap)
                            ToastUtils.showError(context, "Showing post failed.")
                        }

                        override fun onSuccess(data: Boolean) {
                            deleteImage.setAlpha(1f)
                            post.publish()
                            EventBus.getDefault().post(PostEvent(post.toString(), post.getSubtitle()))
                            ToastUtils.showSuccess(context, "Showing post")
                        }
                    })
                } else {
                    socialFeature.removeInstagramPost(post, object : LoadCallback<Boolean>() {
                        override fun onFailure(errors: List<String>) {
                            deleteImage.setAlpha(1f)
                            deleteImage.setImageBitmap(deleteBitmapValue)
                            ToastUtils.showError(context, "Hiding post failed")
                        }


                        override fun onSuccess(data: Boolean) {
                            deleteImage.setAlpha(1f)
                            post.unpublish()
                            EventBus.getDefault().post(PostEvent(post.toString(), post.getSubtitle()))
                            ToastUtils.showSuccess(context, "Post hidden")
                        }
                    })
                }
            } else if (item.getSubtitle() == TwitterItem.typeName()) {
                // Same flow as the Instagram branch, except that success does not change the
                // tweet's local published flag.
                val tweet = item as TwitterItem
                val socialFeature = SocialFeature(context, tweet.featureId!!, level)
                deleteImage.setAlpha(0.5f)
                if (tweet.isPublished) {
                    socialFeature.publishTwitterPost(tweet, object : LoadCallback<Boolean>() {
                        override fun onFailure(errors: List<String>) {
                            deleteImage.setAlpha(1f)
                            deleteImage.setImageBitmap(checkedBitmap)
                            ToastUtils.showError(context, "Showing post Failed")
                        }

                        override fun onSuccess(data: Boolean) {
                            deleteImage.setAlpha(1f)
                            EventBus.getDefault().post(PostEvent(tweet.toString(), tweet.getSubtitle()))
                            ToastUtils.showSuccess(context, "Showing post")
                        }
                    })
                } else {
                    socialFeature.removeTwitterPost(tweet, object : LoadCallback<Boolean>() {
                        override fun onFailure(errors: List<String>) {
                            deleteImage.setAlpha(1f)
                            deleteImage.setImageBitmap(deleteBitmapValue)
                            ToastUtils.showError(context, "Hiding post failed")
                        }

                        override fun onSuccess(data: Boolean) {
                            deleteImage.setAlpha(1f)
                            EventBus.getDefault().post(PostEvent(tweet.toString(), tweet.getSubtitle()))
                            ToastUtils.showSuccess(context, "Post hidden")
                        }
                    })
                }
            } else if (item.getSubtitle() == Post.typeName()) {

            }
        }

        // Tapping the video surface opens the full-screen player with the URL from either a Post
        // or an AppNotification, hiding the toolbar and status bar.
        videoPlayerView.getVideoSurfaceView()!!.setOnClickListener {
            val intent = Intent(context, FullScreenPlayerModalActivity::class.java)
            val builder = IntentBuilder(intent)
            builder.putBoolean("hide_toolbar", true)
            builder.putBoolean("hide_status_bar", true)
            builder.putString("video_path" , (item as? Post)?.videoUrl ?: (item as? AppNotification)?.videoUrl)
            builder.setLevel(level)
            builder.commit()
            context.startActivity(intent)

        }

    }


    /**
     * For example, null or 0 give "" and 7 gives "7".
     */
    private fun formatCount(integer: Int?): String {
        return if (integer == null || integer == 0) "" else integer.toString()

    }

    private fun fetchCurrentUser(): User? {
        return UserApi(context, level).currentUser
    }

    /**
     * Example, with members [A,B,C] and unreadCount 10: the result is "A, B & 8" followed by the
     * more label. Two members with unreadCount 2 give "A & B" followed by the two label. Two
     * members with any other count also take the last form. unreadCount is used as the total
     * number of likers.
     */
    fun formatLikers(likable: Likable): String {

        if (likable.members.size == 0) {
            return ""
        }
        if (likable.members.size == 1) {
            return likable.members[0].fullName + " " + translator.getString("like_likers.labels.one")
        }
        if (likable.members.size == 2 && likable.unreadCount == 2) {
            return likable.members[0].fullName + " & " +
                    likable.members[1].fullName + " " + translator.getString("like_likers.labels.two")
        }

        val size = likable.unreadCount - 2

        return likable.members[0].fullName + ", " +
                likable.members[1].fullName + " & " + size + " " + translator.getString("like_likers.labels.more")

    }


    /**
     * Common fields are set first. item is then assigned before the type-specific binders run,
     * because bindPoll, createPostLoader and playVideo read the field rather than a parameter.
     */
    fun bind(position: Int, item: T) {
        this.position = position
        createdTime.text = prettyTime.format(item.createdAt2)
        if(StringUtils.isNotEmpty(item.authorName)) {
            topDescription.visibility = View.VISIBLE
            // The SPANNABLE buffer type is required for bindPost's cast to Spannable.
            topDescription.setText(SpannableString(item.authorName), TextView.BufferType.SPANNABLE)
            // Long descriptions are collapsed to five lines behind "read more".
            if (truncateDescription && topDescription.getLineCount() > 5) {
                topDescription.maxLines = 5
                topDescription.requestLayout()
                readMore.visibility = View.VISIBLE
                expanded = true
            }
        } else {
            topDescription.visibility = View.GONE
        }


        sourceName.text = item.title2
        sourceImage.visibility = View.VISIBLE
        val creator = Picasso.get().load(item.commentCount!!)
        creator.into(sourceImage)

        this.item = item

        // Each type test is independent, so exactly one binder runs when getSubtitle matches one
        // known type, and none runs for any other value.
        if (item.getSubtitle() == "Profile") {
            bindProfile()
        }

        if (item.getSubtitle() == Post.typeName()) {
            this.bindPost(item as Post)
        }

        if (item.getSubtitle() == AppNotification.typeName()) {
            this.bindNotification(position, item as AppNotification)
        }

        if (item.getSubtitle() == Poll.typeName()) {
            this.bindPoll()
        }

        if (item.getSubtitle() == InstagramPost.typeName()) {
            this.bindInstagramPost(position, item as InstagramPost)
        }

        if (item.getSubtitle() == TwitterItem.typeName()) {
            this.bindTwitter(position, item as TwitterItem)
        }
    }

    /**
     * Shows the author's standing badge on the card, using the same rule as the profile card:
     * standings enabled and a standing present.
     */
    fun setProfileFeature(feature: StandingLevel?) {
        if (modelStore.getSettings().isStandingsEnabled() && feature != null) {
            standingContainer.visibility = View.VISIBLE
            val creator = Picasso.get().load(feature.getImageUrl())
            creator.into(standingImage)

            standingTitle.text = feature.getTitle()
            val shape = standingContainer.background as GradientDrawable
            shape.setColor(themer.parseColor(feature.color))
        } else {
            standingContainer.visibility = View.GONE
        }
    }

    /**
     * modelStore must be set before anything reads features or settings. translator must exist
     * before applyTheme sets the read-more label. setupListeners and applyTheme run last, once
     * every view and bitmap is ready.
     */
    init {
        this.modelStore = level.getDatabase(context).getApp()

        likeBitmap = ImageUtils.tintedBitmap(context, R.drawable.like, themer.accentColor())
        shareBitmap = ImageUtils.tintedBitmap(context, R.drawable.share, themer.accentColor())
        commentsBitmap = ImageUtils.tintedBitmap(context, R.drawable.comments, themer.accentColor())
        deleteBitmapValue = ImageUtils.tintedBitmap(context, R.drawable.delete_black_filled, themer.accentColor())
        ImageUtils.tintedBitmap(context, R.drawable.checked_balck_filled, themer.accentColor())
        checkedBitmap = ImageUtils.tintedBitmap(context, R.drawable.checked_black, themer.accentColor())
        pinBitmap = ImageUtils.tintedBitmap(context, R.drawable.pin_selected, themer.highlightColor())
        playBitmap = ImageUtils.tintedBitmap(context, R.drawable.play_filled, themer.accentColor())

        commentImage.setImageBitmap(commentsBitmap)
        likeImage.setImageBitmap(likeBitmap)
        pinImage.setImageBitmap(pinBitmap)
        shareImage.setImageBitmap(shareBitmap)
        deleteImage.setImageBitmap(deleteBitmapValue)
        playImage.setImageBitmap(playBitmap)

        likeFilledBitmap = ImageUtils.tintedBitmap(context, R.drawable.like_filled, themer.accentColor())
        pollsBitmap = ImageUtils.tintedBitmap(context, R.drawable.polls, themer.secondaryColor())
        ImageUtils.tintedBitmap(context, R.drawable.quiz, themer.secondaryColor())
        defaultItemLoader = NotificationInteractions(context, level)
        PrivateMessageRepository(context, level)
        val prettyTime = PrettyTime()
        prettyTime.setLocale(AppConfig.resolveLocale(context, level))
        this.prettyTime = prettyTime
        this.translator = LocalizedStringProvider(context, level)
        setupListeners(view, level, context, clickable, truncateDescription)
        applyTheme()

    }

    /**
     * Re-applies colours to fixed views only; per-item colours such as a notification's tag colour
     * are set during bind.
     */
    override fun applyTheme() {
        bottomSeparator.setBackgroundColor(themer.secondaryColor())
        publishSeparator.setBackgroundColor(themer.secondaryColor())
        themer.applyCardTheme(card, Arrays.asList(createdTime, topDescription, likeCount, readMore, commentsCount, likersText), Arrays.asList(sourceName))
        themer.applyTagTheme(tagCard, Arrays.asList(tag), ArrayList())
        themer.applyButtonTheme(Arrays.asList(actionButton, publishButton))
        themer.applyProfileTheme(profileCard, Arrays.asList(profileStatus, profileName, profilePoints), ArrayList())
        // The profile card background is the theme's profile colour at 85 percent alpha, so
        // content behind it shows through.
        profileCard.setBackgroundColor(ImageUtils.withAlpha(themer.profileBackgroundColor(), 0.85f))
        standingTitle.setTextColor(themer.standingColor())
        standingTitleProfileCard.setTextColor(themer.standingColor())
        readMore.text = translator.getString("global.labels.read_more")
        playImageContainer.setBackgroundColor(ImageUtils.withAlpha(themer.highlightColor(), 0.5f))
        // Both standing card backgrounds must be GradientDrawable shapes, or these casts throw.
        var shape = standingImageCard.background as GradientDrawable
        shape.setColor(themer.standingColor())
        standingImageCard.alpha = 0.2f
        shape = standingImageCardProfile.background as GradientDrawable
        shape.setColor(themer.standingColor())
        standingImageCardProfile.alpha = 0.2f
    }

    /**
     * Profile rows require login before opening the Profile feature. Polls open their feature item
     * and posts open the timeline modal. Instagram and Twitter rows do nothing here.
     */
    override fun onClick(v: View) {
        if (item.getSubtitle() == "Profile") {
            LoginGuard.requireLogin(context, level) { this.openProfileFeature() }
        } else if (item.getSubtitle() == Poll.typeName()) {
            val poll = item as Poll
            val intent = Intent(context, FeatureItemModalActivity::class.java)
            val builder = IntentBuilder(intent)
            builder.setLevel(level)
            builder.putString("feature_id", poll.featureId)
            builder.putString("item_id", poll.itemId)
            builder.commit()
            context.startActivity(intent)
        } else if (item.getSubtitle() == Post.typeName()) {
            openTimelineItemModal()
        } else if (item.getSubtitle() == AppNotification.typeName()) {
            val notification = item as AppNotification

            val resourceUri : ResourceUri? = notification.resourceUri
            // A notification with an action label leaves navigation to its action button, so the
            // row tap opens the modal. So does a notification whose resource cannot be resolved.
            if(resourceUri != null
                    && notification.actionLabel.isNullOrBlank() ) {
                val intent = AppNotification.resolveIntent(context, resourceUri, level, notification.id, false)
                if(intent != null) {
                    context.startActivity(intent)

                } else {
                    openTimelineItemModal()
                }
            } else {
                openTimelineItemModal()
            }
        }
    }

    /**
     * Always consumes the long press. The edit/delete sheet appears only for posts, only when a
     * bottom sheet was supplied, and only for the post's author or an admin.
     */
    override fun onLongClick(v: View): Boolean {
        LoginGuard.ifLoggedIn(context, level) {
            if (bottomSheet != null && item.getSubtitle() == Post.typeName()) {
                val post = item as Post
                if (post.author.getId() == fetchCurrentUser()!!.getId() || fetchCurrentUser()!!.isAdmin) {
                    val menu = MenuSheetView(context, MenuSheetView.MenuType.LIST, "", MenuSheetView.OnMenuItemClickListener { menuItem ->
                        if (bottomSheet.isSheetShowing) {
                            bottomSheet.dismissSheet()
                        }
                        if (menuItem.itemId == R.id.edit_post) {
                            val intent = Intent(context, EditPostModalActivity::class.java)
                            val builder = IntentBuilder(intent)
                            builder.setLevel(level)
                            builder.putString("post", item.toString())
                            builder.putString("feature_id", (item as Post).featureSelectionId)
                            builder.commit()
                            context.startActivity(intent)
                        } else if (menuItem.itemId == R.id.delete_post) {

                            val builder = AlertDialog.Builder(context)
                            builder.setMessage(translator.getString("timeline.message.confirm_delete"))
                            builder.setPositiveButton(translator.getString("timeline.labels.yes")) { _, _ ->
                                val postManager = PostManager(context, (item as Post).featureSelectionId, level)
                                postManager.bookmarkPost(item as Post, object : LoadCallback<Post>() {
                                    override fun onFailure(errors: List<String>) {
                                        ToastUtils.showError(context, "Deleting Post Failed")
                                    }

                                    override fun onSuccess(data: Post) {
                                        EventBus.getDefault().post(PostEvent(item.toString(), Post.typeName()))
                                        ToastUtils.showSuccess(context, "Post Deleted")
                                    }
                                })
                            }
                            builder.setNegativeButton(translator.getString("timeline.labels.no")) { dialogInterface, _ -> dialogInterface.dismiss() }
                            val dialog: Dialog = builder.create()
                            dialog.show()
                        }
                        true
                    })
                    menu.inflateMenu(R.menu.post_options)
                    val optionsMenu = menu.menu
                    val editItem = optionsMenu.findItem(R.id.edit_post)
                    val deleteItem = optionsMenu.findItem(R.id.delete_post)
                    editItem.title = "Edit"
                    deleteItem.title = translator.getString("timeline.labels.delete")
                    bottomSheet.showWithSheetView(menu)
                }
            }
        }
        return true
    }

    /**
     * Does nothing when the app has no feature of type Profile.
     */
    private fun openProfileFeature() {
        val feature = modelStore.findFeatureByType("Profile")
        if (feature != null) {
            val intent = Intent(context, FeatureModalActivity::class.java)
            val builder = IntentBuilder(intent)
            builder.setLevel(level)
            builder.putString("feature_id", feature.id)
            builder.commit()
            context.startActivity(intent)
        }
    }

    /**
     * The item is passed in serialised form through toString, with the constructor's show flags,
     * so the modal shows the same actions as the list.
     */
    private fun openTimelineItemModal() {
        val intent = Intent(context, TimelineItemModalActivity::class.java)
        val builder = IntentBuilder(intent)
        builder.setLevel(level)
        builder.putString("data", item.toString())
        builder.putString("type", item.getSubtitle())
        builder.putBoolean("show_likes", showLikes)
        builder.putBoolean("show_comments", showComments)
        builder.putBoolean("show_share", showShare)
        if (item.getSubtitle() == Post.typeName()) {
            builder.putString("feature_id", (item as Post).featureSelectionId)
        }
        builder.commit()
        context.startActivity(intent)
    }

    /**
     * The current user's own avatar leads to the Profile feature rather than to the user modal.
     */
    private fun openUserModal(user: User, context: Context, level: Level) {
        if(user.id == CurrentUser.getUserId(context, level)) {
            this.openProfileFeature()
        } else {
            val intent = Intent(context, UserModalActivity::class.java)
            val builder = IntentBuilder(intent)
            builder.setLevel(level)
            builder.putString("user", user.toString())
            builder.commit()
            context.startActivity(intent)
        }
    }

    /**
     * The badge view is always made visible; an empty URL falls back to the sponsors drawable.
     */
    private fun loadProfileImage(url: String?) {
        badgeImage.visibility = View.VISIBLE
        if (StringUtils.isNotEmpty(url)) {
            val creator = Picasso.get().load(url)
            creator.into(badgeImage)
        } else {
            val creator = Picasso.get().load(R.drawable.sponsors)
            creator.into(badgeImage)
        }

    }

    private fun loadContentImage(url: String?) {
        val creator = Picasso.get().load(url)
        creator.placeholder(R.drawable.image_loading_placeholder_square)
        creator.into(contentImage)
    }

    private fun loadAvatarImage(url: String?) {
        sourceBadgeImage.visibility = View.VISIBLE
        if (StringUtils.isNotEmpty(url)) {
            val creator = Picasso.get().load(url)
            creator.into(sourceBadgeImage)
        } else {
            val creator = Picasso.get().load(R.drawable.sponsors)
            creator.into(sourceBadgeImage)
        }
    }

    /**
     * Hides the generic source image in favour of the author's avatar. The default profile image
     * shows until AvatarLoader replaces it, and the badge is chosen with the same priority as in
     * bindProfile.
     */
    private fun bindSourceProfile(user: User) {
        val creator = Picasso.get().load(R.drawable.profile_default)
        creator.into(sourceProfileImage)
        sourceProfileImage.visibility = View.VISIBLE
        sourceImage.visibility = View.GONE

        loader = AvatarLoader()
        loader!!.loadImage(sourceProfileImage, user.photoUrl, user.firstName)

        val badge = user.badge
        if (badge != null) {
            loadAvatarImage(badge.imageUrl)
        } else if (user.badges.size != 0) {
            loadAvatarImage(user.badges[0].imageUrl)
        }
    }

    /**
     * Shows the default profile image first, then replaces it from the URL when one is given.
     * RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, which halves memory for these small
     * avatars.
     */
    private fun loadSourceImage(position: Int, imageUrl: String?) {
        val creator = Picasso.get().load(R.drawable.profile_default)
        creator.into(sourceImage)
        sourceImage.visibility = View.VISIBLE
        if (StringUtils.isNotEmpty(imageUrl)) {
            val json = Picasso.get().load(Uri.parse(imageUrl))
            json.config(Bitmap.Config.RGB_565)
            json.into(sourceImage)
        }
    }

    private fun loadVideoImage(url: String?) {
        val creator = Picasso.get().load(url)
        creator.placeholder(R.drawable.image_loading_placeholder_square)
        creator.into(videoImage)
    }

    /**
     * Returns every optional view to its hidden or default state before the next bind, and stops
     * and releases any player still attached to the video view. Action icons fall back to the
     * constructor flags; bindPost may override them afterwards.
     */
    fun reset() {
        badgeImage.visibility = View.GONE
        sourceImage.visibility = View.GONE
        sourceProfileImage.visibility = View.GONE
        sourceBadgeImage.visibility = View.GONE
        profileCard.visibility = View.GONE
        card.visibility = View.VISIBLE
        contentImage.visibility = View.GONE
        videoContainer.visibility = View.GONE
        bottomSeparator.visibility = View.GONE
        tagCard.visibility = View.GONE
        actionButton.visibility = View.GONE
        readMore.visibility = View.GONE
        topDescription.visibility = View.VISIBLE
        topDescription.movementMethod = LinkMovementMethod.getInstance()
        pinImage.visibility = View.GONE
        audioContainer.visibility = View.GONE
        hideActions()
        standingContainerProfileCard.visibility = View.GONE
        standingContainer.visibility = View.GONE
        likersText.text = ""
        likersText.visibility = View.GONE
        val player: Player? = videoPlayerView.player
        if (player != null) {
            player.stop()
            player.release()
        }
        topDescription.maxLines = Integer.MAX_VALUE
        if (hasStatusCallback) {
            publishSeparator.visibility = View.VISIBLE
            publishButton.visibility = View.VISIBLE
        } else {
            publishSeparator.visibility = View.GONE
            publishButton.visibility = View.GONE
        }
        if (showShare) {
            shareImage.visibility = View.VISIBLE
        } else {
            shareImage.visibility = View.GONE
        }
        if (showComments) {
            commentsCount.visibility = View.VISIBLE
            commentImage.visibility = View.VISIBLE
        } else {
            commentsCount.visibility = View.GONE
            commentImage.visibility = View.GONE
        }
        if (showLikes) {
            likeImage.visibility = View.VISIBLE
            likeCount.visibility = View.VISIBLE
        } else {
            likeImage.visibility = View.GONE
            likeCount.visibility = View.GONE
        }
    }

    /**
     * Only posts carry audio. Any previous player is released, and the new one is prepared paused,
     * with playWhenReady false, and set to loop until the user presses play. Returns whether a
     * player was created.
     */
    fun playAudio() : Boolean {
        var audio: String? = null
        if(item.getSubtitle() == Post.typeName()) {
            audio = (item as Post).audioUrl
        }
        if(StringUtils.isNotEmpty(audio)) {
            val trackSelector = DefaultTrackSelector(AdaptiveTrackSelection.Factory())
            if (audioPlayer != null) {
                releaseAudio()
            }
            audioPlayer = ExoPlayerFactory.newSimpleInstance(context, trackSelector)
            audioImage.visibility = View.GONE
            audioPlayerView.setPlayer(audioPlayer)

            val audioUri = Uri.parse(audio)
            val audioSource = ExtractorMediaSource.Factory(DefaultHttpDataSourceFactory("plato")).createMediaSource(audioUri)
            audioPlayer!!.prepare(audioSource)
            audioPlayer!!.repeatMode = Player.REPEAT_MODE_ALL
            audioPlayer!!.playWhenReady = false
            return true
        } else return false
    }

    /**
     * Posts and notifications can carry video. The previous player is released and the poster and
     * play overlay are hidden. The HTTP source uses an 8 s connect timeout, a 1,800,000 ms read
     * timeout and cross-protocol redirects. Playback starts as soon as the media is ready.
     */
    fun playVideo() : Boolean {
        var video: String? = null
        if(item.getSubtitle() == Post.typeName()) {
            video = (item as Post).videoUrl
        }
        if(item.getSubtitle() == AppNotification.typeName()) {
            video = (item as AppNotification).videoUrl
        }

        if(StringUtils.isNotEmpty(video)) {
            val trackSelector = DefaultTrackSelector(AdaptiveTrackSelection.Factory())
            if (videoPlayer != null) {
                releaseVideo()
            }
            videoPlayer = ExoPlayerFactory.newSimpleInstance(context, trackSelector)
            videoImage.visibility = View.GONE
            playImageContainer.visibility= View.GONE
            videoPlayerView.setPlayer(videoPlayer)
            val dataSourceFactory = DefaultHttpDataSourceFactory("plato", null,8000,1800000, true)
            val videoUri = Uri.parse(video)
            // HLS playlists need their own media source and are not looped.
            if(video != null && video.endsWith("m3u8")) {
                val mediaSource = HlsMediaSource.Factory(dataSourceFactory).setLoadErrorHandlingPolicy(DefaultLoadErrorHandlingPolicy(1800000)).createMediaSource(MediaItem.fromUri(videoUri))
                videoPlayer!!.prepare(mediaSource)
                videoPlayer!!.repeatMode = Player.REPEAT_MODE_OFF
            } else  {
                val videoSource = ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri)
                videoPlayer!!.prepare(videoSource)
                videoPlayer!!.repeatMode = Player.REPEAT_MODE_ALL
            }
            videoPlayer!!.playWhenReady = true
            return true
        } else return false
    }

    /**
     * Does nothing unless the item is a post or notification and a player exists. Otherwise it
     * stops and clears the player, detaches it from the view and brings back the poster and play
     * overlay.
     */
    fun releaseVideo(){
        if(item.getSubtitle() == Post.typeName() || item.getSubtitle() == AppNotification.typeName()) {
            val imageUrl = item.getImageUrl()
            if (videoPlayer != null) {
                videoPlayer!!.stop(true)
                videoPlayer!!.release()
                videoPlayer = null
                videoImage.visibility = View.VISIBLE
                playImageContainer.visibility= View.VISIBLE
                videoPlayerView.setPlayer(null)
                if(StringUtils.isNotEmpty(imageUrl)) {
                    loadContentImage(imageUrl)
                }
            }
        }
    }

    /**
     * Only posts have audio players. After release, the audio placeholder image is shown again.
     */
    fun releaseAudio() {
        if(item.getSubtitle() == Post.typeName()) {
            if (audioPlayer != null) {
                audioPlayer!!.stop(true)
                audioPlayer!!.release()
                audioPlayer = null
                audioPlayerView.setPlayer(null)
                audioImage.visibility = View.VISIBLE
            }
        }
    }

    fun updatePosition(position: Int) {
        this.position = position
    }

    fun showLikedIcon() {
        likeImage.setImageBitmap(likeFilledBitmap)
    }

    fun showUnlikedIcon() {
        likeImage.setImageBitmap(likeBitmap)
    }

    /**
     * The publish button hands the currently bound item to the callback. The button itself becomes
     * visible only at the next reset().
     */
    fun setStatusCallback(statusCallback: LoadCallback<T>) {
        hasStatusCallback = true
        publishButton.setOnClickListener { statusCallback.onSuccess(item) }
    }

    /**
     * Shows every action but always hides delete. The social-item binders re-show delete for
     * admins after this runs.
     */
    private fun showActions() {
            bottomSeparator.visibility = View.VISIBLE
            bottomBar.visibility = View.VISIBLE
            likeImage.visibility = View.VISIBLE
            likeCount.visibility = View.VISIBLE
            commentImage.visibility = View.VISIBLE
            commentsCount.visibility = View.VISIBLE
            shareImage.visibility = View.VISIBLE
            deleteImage.visibility = View.GONE
    }

    object DismissDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {

        }
    }

    /**
     * Liking requires login; requireLogin receives the action to run.
     */
    protected inner class LikeClickListener(private val context: Context,
                                            private val level: Level) : View.OnClickListener {
        override fun onClick(view: View) {
            LoginGuard.requireLogin(context, level, LikeClickAction())
        }

        /**
         * Only posts and notifications are likable. With no local like record the item is liked,
         * and the filled icon is shown at once at half alpha until the server answers. With a
         * record the item is unliked, and the icon only dims until success.
         */
        private inner class LikeClickAction : Action {
            override fun execute() {
                if (item.getSubtitle() == Post.typeName() || item.getSubtitle() == AppNotification.typeName()) {
                    // items of these types are likable
                    val likable = item as Likable
                    val jsonObject = JsonBuilder()
                    jsonObject.put("user_id", CurrentUser.getUserId(context, level))
                    jsonObject.put("item_id", likable.getId2())
                    // The record is built up front so that the callback can store or delete
                    // exactly this user/item pair locally.
                    val itemViewRecord = ItemViewRecord(jsonObject.build())
                    val itemLoader = getItemLoader(item.getSubtitle())
                    val userPostLike = itemLoader.findById(likable.getId2())
                    if (userPostLike == null) {
                        showLikedIcon()
                        likeImage.alpha = 0.5f
                        itemLoader.likeItem(likable, LikeCallback(itemLoader, itemViewRecord))
                    } else {
                        likeImage.alpha = 0.5f
                        itemLoader.unlikeItem(likable, UnlikeCallback(itemLoader, itemViewRecord))
                    }
                }
            }

            /**
             * Success saves the local record, so later binds show the item as liked, and posts a
             * PostEvent. Failure reverts to the unliked icon.
             */
            private inner class LikeCallback(private val itemLoader: SocialItemFeature, private val itemViewRecord: ItemViewRecord) : LoadCallback<String>() {
                override fun onFailure(list: List<String>) {
                    likeImage.alpha = 1.0f
                    ToastUtils.showInfoToast(context, "Like failed")
                    showUnlikedIcon()
                }

                override fun onSuccess(data: String) {
                    likeImage.alpha = 1.0f
                    itemLoader.saveLocalWithFlag(itemViewRecord, true)
                    showLikedIcon()
                    EventBus.getDefault().post(PostEvent(data, item.getSubtitle()))
                }
            }

            /**
             * Success deletes the local record and shows the unliked icon. Failure only restores
             * alpha, leaving the filled icon in place.
             */
            private inner class UnlikeCallback(private val itemLoader: SocialItemFeature, private val itemViewRecord: ItemViewRecord) : LoadCallback<String>() {
                override fun onFailure(list: List<String>) {
                    likeImage.alpha = 1.0f
                    ToastUtils.showInfoToast(context, "Post unlike failed")
                }

                override fun onSuccess(data: String) {
                    likeImage.alpha = 1.0f
                    itemLoader.deleteItem(itemViewRecord)
                    showUnlikedIcon()
                    EventBus.getDefault().post(PostEvent(data, item.getSubtitle()))
                }
            }
        }
    }
}
