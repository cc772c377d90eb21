/*
 * Builds a feed post from JSON, with its text, media links, author, timestamps, counts, categories
 * and mentions, and adapts it to the shared schedule, chat, label and like interfaces. Missing
 * counts fall back to 0 through built {"count": 0} objects, missing dates to the epoch and a
 * missing user to an empty object. identity is required. Posts sort by last update with the newest
 * first, are equal to any schedule item with the same id, and match a search only by their kind,
 * "image" or the type name. The companion object exposes the fixed type name under several names
 * for its callers.
 */
package io.aida.plato.models

import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.util.StringUtils
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonParser
import java.util.Date
import org.json.JSONObject

class Post(jsonObject: JSONObject) : JsonModel(jsonObject.toString()), ScheduleItem, StringMatcher, Chattable, Labeled, Likable{

    @get:JvmName("textValue")
    val text: String?
    private val imageUrl: String?
    val videoUrl: String?
    private val identity: String
    private val time: Date
    private val updatedTime: Date
    private val title: String
    @get:JvmName("userValue")
    val user: User
    private val commentCount: Int
    private val topLikers: UserList
    private val likes: LikeCount
    private val categories: OrganizationList
    @get:JvmName("featureSelectionIdValue")
    val featureSelectionId: String
    private val netVotes: Int
    private val entityMentions: MentionList
    @get:JvmName("audioUrlValue")
    val audioUrl: String?

    companion object {
        private val TYPE_NAME = "Post"

        private val IMAGE_TYPE = "image"

        val typeName: String
            @JvmName("typeNameValue") get() = TYPE_NAME

        // The names the screens and event handlers read this type name under.
        fun typeName(): String = TYPE_NAME

        fun getTypeName(): String = TYPE_NAME

        fun getPostType(): String = TYPE_NAME

        fun itemType(): String = TYPE_NAME

        val itemType: String
            get() = TYPE_NAME

        val type: String
            get() = TYPE_NAME

        const val TYPE = "Post"

        // @JvmField turns the companion object itself into a static field of Post, readable from
        // Java as Post.COMPANION.
        @JvmField
        val COMPANION = this
    }

    init {
        text = JsonParser.getString(jsonObject, "text")
        title = JsonParser.getStringOrDefault(jsonObject, "title", "")
        imageUrl = JsonParser.getString(jsonObject, "image_url")
        videoUrl = JsonParser.getString(jsonObject, "video_url")
        audioUrl = JsonParser.getString(jsonObject, "audio_url")
        // The !! throws NullPointerException when no identity is read. getId, getIdentity and
        // getId2 all return this value.
        identity = JsonParser.getString(jsonObject, "identity")!!
        featureSelectionId = JsonParser.getStringOrDefault(jsonObject, "feature_selection_id", "")
        // Missing likes fall back to {"count": 0}, so LikeCount always receives an object and
        // getUnreadCount returns 0.
        val likesJson = JsonBuilder().putInt("count", 0).build()
        likes = LikeCount(JsonParser.getObjectOrDefault(jsonObject, "likes", likesJson))
        // Missing times fall back to Date(0), the epoch, so a post without updated_time sorts
        // after every dated post under compareTo.
        time = JsonParser.getDate(jsonObject, "time", Date(0))
        updatedTime = JsonParser.getDate(jsonObject, "updated_time", Date(0))
        user = User(JsonParser.getObjectOrDefault(jsonObject, "user", JSONObject()))
        // The comment count is nested as comments.count. If either the object or its count is
        // missing, the count is 0.
        val commentsJson = JsonBuilder().putInt("count", 0).build()
        val comments = JsonParser.getObjectOrDefault(jsonObject, "comments", commentsJson)
        commentCount = JsonParser.getInt(comments, "count", 0)
        JsonParser.getInt(jsonObject, "up_votes", 0)
        JsonParser.getInt(jsonObject, "down_votes", 0)
        netVotes = JsonParser.getInt(jsonObject, "net_votes", 0)
        topLikers = UserList(JsonParser.getArray(jsonObject, "top_likers"))
        categories = OrganizationList(JsonParser.getArray(jsonObject, "categories"))
        entityMentions = MentionList(JsonParser.getArray(jsonObject, "entity_mentions"))
    }

    override fun getId(): String {
        return getIdentity()
    }

    override fun getIdentity(): String {
        return identity
    }

    override fun getId2(): String {
        return identity
    }

    override fun getImageUrl(): String? {
        return imageUrl
    }

    fun getText(): String? {
        return text
    }

    override fun getAuthorName(): String? {
        return text?.trim()
    }

    override fun getBody(): String? {
        return videoUrl
    }

    override fun getTitle2(): String {
        return user.firstName
    }

    override fun getSubtitle(): String {
        // Every post reports the same subtitle, the type name "Post".
        return typeName
    }

    override fun getCreatedAt2(): Date {
        return time
    }

    override fun getUpdatedAt(): Date {
        return updatedTime
    }

    /**
     * The member interface is filled with comment data and likers: the count is the number of
     * comments and the members are the top likers.
     */
    override fun getMemberCount(): Int {
        return commentCount
    }

    override fun getMembers(): UserList {
        return topLikers
    }

    override fun getCommentCount(): Int? {
        return R.drawable.profile_default
    }

    /**
     * The order is reversed by update time: a post updated earlier than the other returns 1. If
     * this post was updated at t=10 and the other at t=20, the result is 1, so an ascending sort
     * lists the newer item first.
     */
    override fun compareTo(another: ScheduleItem): Int {
        return if (getUpdatedAt() == another.getUpdatedAt()) 0 else if (getUpdatedAt().before(another.getUpdatedAt())) 1 else -1
    }

    /**
     * Any ScheduleItem with the same id is equal, not only another Post.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is ScheduleItem) {
            getId() == other.getId()
        } else false
    }

    override fun getUnreadCount(): Int {
        return likes.count
    }

    /**
     * The comparison is exact and case-sensitive. A post with a non-empty image URL matches only
     * "image", and any other post matches only "Post", so "post" or "Image" never match.
     */
    override fun matches(needle: String): Boolean {
        return if (StringUtils.notNullOrEmpty(imageUrl)) {
            needle == IMAGE_TYPE
        } else {
            needle == typeName
        }
    }

    fun getTitle(): String {
        return title
    }

    /**
     * When there are fewer categories than asked for, these return null instead of throwing.
     */
    fun getFirstCategory(): Organization? {
        return if (categories.size > 0) {
            categories[0]
        } else null
    }

    fun getSecondCategory(): Organization? {
        return if (categories.size > 1) {
            categories[1]
        } else null
    }

    fun getUser(): User {
        return user
    }

    fun getFeatureSelectionId(): String {
        return featureSelectionId
    }

    fun getNetVotes(): Int {
        return netVotes
    }

    fun getEntityMentions(): MentionList {
        return entityMentions
    }

    fun getAudioUrl(): String? {
        return audioUrl
    }

    // The names the timeline and forum cards read these fields under.
    val author: User
        get() = user

    val mentionRanges: MentionList
        get() = entityMentions

    val commentTotal: Int
        get() = commentCount
}
