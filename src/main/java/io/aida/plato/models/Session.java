/*
 * Models an agenda session that the constructor builds in one pass from a JSON object, handing
 * nested objects and arrays to their own model types; the getters then serve the CalendarEvent
 * interface. The stream fields decide playback: streamStatus marks a live stream, streamSource
 * picks a player kind, and sessionVideos together with sessionVideoId yield a manifest URL.
 * featureSelectionId is the one field that can change after construction, through its setter. The
 * class-wide log tag is reached through the Companion instance.
 */
package io.aida.plato.models;

import java.util.Iterator;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.DateUtils;
import io.aida.plato.util.json.JsonParser;

public final class Session
    extends JsonModel
    implements CalendarEvent
{
    private final org.threeten.bp.ZonedDateTime endTime;
    private final NamedLocation location;
    private final LabelList tracks;
    private final TitledItem category;
    private final String description;
    private final ChoiceCollection documents;
    private final org.threeten.bp.ZonedDateTime startTime;
    private final String title;
    private final String identity;

    private final String hlsStreamUrl;
    /**
     * Not final, unlike the other parsed fields, because setFeatureSelectionId replaces it; it
     * starts as whatever getString yields, with no default applied.
     */
    private String featureSelectionId;
    private final int streamStatus;
    private final String streamUrl;
    private final UserList speakers;
    private final VideoItemList sessionVideos;
    private final String sessionVideoId;
    /**
     * Defaults to 0 when stream_source is missing, and 0 matches none of the values 3 to 6 tested
     * by the isStreamSource checks, so all of them report false.
     */
    private final int streamSource;

    private static final String TAG;

    public static final Companion Companion = new Companion();

    @Override
    public String getSubtitle() {
        StringBuilder builder = new StringBuilder();
        builder.append(this.getTitle());
        builder.append(this.description);
        String subtitle = builder.toString();
        return subtitle;
    }

    @Override
    public org.threeten.bp.LocalDate getStartInstant() {
        org.threeten.bp.LocalDate result = org.threeten.bp.LocalDate.of(getEndTime().getYear(), getEndTime().getMonth(), getEndTime().getDayOfMonth());
        return result;
    }

    @Override
    public int compareTo(CalendarEvent another) {
        return getEndTime().compareTo(another.getEndTime());
    }

    @Override
    public TitledItem getCategory() {
        return this.category;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getFeatureSelectionId() {
        return this.featureSelectionId;
    }

    public final String getHlsStreamUrl() {
        return this.hlsStreamUrl;
    }

    public final Document getDocument() {
        // Reads index 0 of documents and casts it to Document; call hasDocuments first, since an
        // empty documents array leaves nothing at that index.
        Object first = this.documents.get(0);
        return (Document)first;
    }

    public final UserList getSpeakers() {
        return this.speakers;
    }

    public final int getStreamStatus() {
        return this.streamStatus;
    }

    public final String getStreamUrl() {
        return this.streamUrl;
    }

    public final Label getFirstTrack() {
        // Both track helpers test the size first, so a session with no tracks gives null instead
        // of indexing an empty list.
        return this.getType().size() > 0 ? (Label)this.getType().get(0) : null;
    }

    public final String getFirstTrackId() {
        // Returns the color of the first track label, or null when there are no tracks.
        return this.getType().size() > 0 ? ((Label)this.getType().get(0)).getColor() : null;
    }

    public final boolean hasDocuments() {
        return this.documents.size() > 0;
    }

    public final String getIdentity() {
        return this.identity;
    }

    public final boolean isStreamLive() {
        // Only an exact 1 counts as live, so any other status means not live, including the
        // default 0 used when stream_status is missing.
        return this.streamStatus == 1;
    }

    public final boolean isStreamSource6() {
        return this.streamSource == 6;
    }

    public final boolean isStreamSource3() {
        return this.streamSource == 3;
    }

    public final boolean isStreamSource4() {
        return this.streamSource == 4;
    }

    public final boolean isStreamSource5() {
        return this.streamSource == 5;
    }

    /** The stream kinds the live session screen picks its player by (stream_source 3, 4, 5). */
    public final boolean isAgoraStream() {
        return isStreamSource3();
    }

    public final boolean isOnDemandStream() {
        return isStreamSource4();
    }

    public final boolean isWebStream() {
        return isStreamSource5();
    }

    /** Sessions whose player shows the expand/collapse controls (stream_source 6). */
    public final boolean isExpandable() {
        return isStreamSource6();
    }

    /** Nothing to prepare: every field is parsed in the constructor (like InstagramPost.prepare). */
    public final void prepare() {
    }

    @Override
    public NamedLocation getLocation() {
        return this.location;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    public final boolean hasSpeaker(User user) {
        // UserList.containsUser decides membership, so whatever equality that method applies
        // defines who counts as a speaker.
        return this.speakers.containsUser(user);
    }

    // Builds the DASH manifest URL of the session video selected by sessionVideoId.
    public final String getVideoManifestUrl() {
        Iterator<VideoItem> iterator = this.sessionVideos.iterator();

        VideoItem videoItem = null;
        // A linear scan that stops at the first video whose id equals sessionVideoId;
        // Objects.equals keeps a null id on either side from throwing.
        while(iterator.hasNext()) {
            VideoItem item = iterator.next();
            if (Objects.equals(item.getId(), this.sessionVideoId)) {
                videoItem = item;
                break;
            }
        }

        // When no video matches, including when session_videos is empty, the result is null, and
        // callers must handle a missing manifest.
        if (videoItem != null) {
            StringBuilder url = new StringBuilder();
            // The URL joins the fixed delivery host, the matched video's getCloudflareVideoId
            // value and the manifest path; streamUrl and hlsStreamUrl play no part in it.
            url.append("https://videodelivery.net/");
            url.append(videoItem.getCloudflareVideoId());
            url.append("/manifest/video.mpd");
            return url.toString();
        } else {
            return null;
        }
    }

    @Override
    public org.threeten.bp.ZonedDateTime getEndTime() {
        return this.startTime;
    }

    @Override
    public org.threeten.bp.ZonedDateTime getStartTime() {
        return this.startTime;
    }

    public final void setFeatureSelectionId(String featureSelectionId) {
        this.featureSelectionId = featureSelectionId;
    }

    @Override
    public LabelList getType() {
        return this.tracks;
    }

    @Override
    public org.threeten.bp.LocalDate getEndInstant() {
        org.threeten.bp.LocalDate result = org.threeten.bp.LocalDate.of(getDate().getYear(), getDate().getMonth(), getDate().getDayOfMonth());
        return result;
    }

    @Override
    public org.threeten.bp.ZonedDateTime getDate() {
        return this.endTime;
    }

    /**
     * Fails with a NullPointerException if getString yields null for title or identity. location
     * and category become null when absent, and the text fields fall back to the defaults given
     * here.
     */
    public Session(JSONObject json) {
        super(json.toString());

        String title = JsonParser.INSTANCE.getString(json, "title");
        Objects.requireNonNull(title);
        this.title = title;
        JSONArray tracksJson = JsonParser.INSTANCE.getArray(json, "tracks");
        this.tracks = new LabelList(tracksJson);
        org.threeten.bp.ZonedDateTime dateTime = DateUtils.parseDateTime(JsonParser.INSTANCE.getString(json, "start_time"));
        this.startTime = dateTime;
        dateTime = DateUtils.parseDateTime(JsonParser.INSTANCE.getString(json, "end_time"));
        this.endTime = dateTime;
        JSONObject object = null;
        // getObject is called once to test and again to read; a missing location leaves the field
        // null, so callers of getLocation must handle null.
        if (JsonParser.INSTANCE.getObject(json, "location") == null) {
            this.location = null;
        } else {
            object = JsonParser.INSTANCE.getObject(json, "location");
            Objects.requireNonNull(object);
            this.location = new NamedLocation(object);
        }

        TitledItem category;
        if (JsonParser.INSTANCE.getObject(json, "category") != null) {
            object = JsonParser.INSTANCE.getObject(json, "category");
            Objects.requireNonNull(object);
            category = new TitledItem(object);
        } else {
            category = null;
        }

        this.category = category;
        JSONArray documents = JsonParser.INSTANCE.getArray(json, "documents");
        this.documents = new ChoiceCollection(documents);
        this.featureSelectionId = JsonParser.INSTANCE.getString(json, "feature_selection_id");
        // Falls back to the given default rather than null, so getSubtitle, which appends
        // description directly, never appends the text null for it.
        this.description = JsonParser.INSTANCE.getStringOrDefault(json, "description", "");
        JSONArray speakers = JsonParser.INSTANCE.getArray(json, "speakers");
        this.speakers = new UserList(speakers);
        String identity = JsonParser.INSTANCE.getString(json, "identity");
        Objects.requireNonNull(identity);
        this.identity = identity;
        this.streamStatus = JsonParser.INSTANCE.getInt(json, "stream_status", 0);
        this.streamSource = JsonParser.INSTANCE.getInt(json, "stream_source", 0);
        this.streamUrl = JsonParser.INSTANCE.getStringOrDefault(json, "stream_url", "");
        this.hlsStreamUrl = JsonParser.INSTANCE.getStringOrDefault(json, "hls_stream_url", "");
        // These two values feed only getVideoManifestUrl; a missing session_video_id takes the
        // default given here.
        JSONArray sessionVideos = JsonParser.INSTANCE.getArray(json, "session_videos");
        this.sessionVideos = new VideoItemList(sessionVideos);
        this.sessionVideoId = JsonParser.INSTANCE.getStringOrDefault(json, "session_video_id", "");
    }

    public static final class Companion {
        public final String getTag() {
            return Session.TAG;
        }

        /**
         * The private constructor means the static Companion field holds the only instance.
         */
        private Companion() {
        }
    }

    static {
        TAG = "Session";
    }

    /** The resource name agenda events are published under. */
    public static final String RESOURCE_NAME = "Session";
}
