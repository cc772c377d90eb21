/*
 * Builds the lounge screen: a live timeline chat and a card showing how many people joined, with
 * up to five avatars. onCreate looks up the organisation's "Timeline" and "Connect" features and
 * builds the timeline services and a tinted icon. initViews2 hands the services and a LiveData of
 * schedule items to a LiveWallChatPresenter, fetches login stats for the card, and subscribes to
 * "TimelineChannel". Posts pushed there by other users are merged into that LiveData on the UI
 * thread. initData makes the card open AttendeesModalActivity, refresh styles it, and
 * onDestroyView mutes the subscription and clears the cache behind findViewCached.
 */
package io.aida.plato.activities.nunify.lounge;

import agency.tango.android.avatarview.views.AvatarView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.hosopy.actioncable.Channel;
import com.hosopy.actioncable.Subscription;

import io.aida.plato.Level;
import io.aida.plato.Plato;
import io.aida.plato.activities.nunify.lounge.attendees.LiveWallChatPresenter;
import io.aida.plato.activities.timeline.TimelineSettings;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.Feature;
import io.aida.plato.models.JsonAccessor;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.models.Post;
import io.aida.plato.models.ScheduleItem;
import io.aida.plato.models.ScheduleItemList;
import io.aida.plato.models.User;
import io.aida.plato.models.UserLoginStats;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.repository2.ConnectSource;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.repository2.NotificationInteractions;
import io.aida.plato.repository2.OrganisationRepository;
import io.aida.plato.repository2.PostManager;
import io.aida.plato.repository2.PostSource;
import io.aida.plato.repository2.TimelineRepository;
import io.aida.plato.repository2.UserApi;
import io.aida.plato.attendee.profile.AttendeeProfileDialog;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.ArgumentsHelper;
import io.aida.plato.util.Display;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.image.AvatarLoader;
import io.aida.plato.util.json.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public final class LoungeFragment extends StarterFragment {

    private LiveWallChatPresenter loungeSectionChat;
    private TimelineRepository timelineService;
    private Feature timelineFeature;
    private TimelineSettings timelineConfig;
    private PostManager postsService;
    private PostSource postLikeCommentService;
    private NotificationInteractions notificationLikeCommentService;
    private OrganisationRepository organisationsService;
    /**
     * Shared by the presenter and the channel handler in subscribeTimelineChannel, which reads its
     * value and sets the merged list back; it is created in the constructor, so it outlives a
     * destroyed view.
     */
    private MutableLiveData<List<ScheduleItem>> timelineLiveData;
    private Feature connectFeature;
    /**
     * Built once in onCreate from the theme, then set on the attendees_more image on each refresh.
     */
    private Bitmap attendeeMoreIcon;
    /**
     * Held so onDestroyView can replace its callback; it is null when Plato.Companion.subscribe
     * returned null or after the view was destroyed.
     */
    private Subscription subscription;
    private final AvatarLoader imageLoader;
    /**
     * Maps a view id to the View found under the current root; findViewCached creates it lazily
     * and clearCache empties it.
     */
    private HashMap _$_findViewCache;

    @Override
    public void onPauseCleanup() {
    }

    @Override
    public void onContentShown() {
    }

    @Override
    public void refresh(ComponentEvent event) {
    }

    /**
     * Called from initViews2 once the presenter exists; it stores the new subscription so
     * onDestroyView can mute it.
     */
    private final void subscribeTimelineChannel() {

        // Each call makes one subscription, scoped to the timeline feature through its
        // "feature_id" parameter; requireNonNull throws if that feature or its id is missing.
        Channel channel = new Channel("TimelineChannel");
        Feature feature = this.timelineFeature;
        Objects.requireNonNull(feature);
        String featureId = feature.getId();
        Objects.requireNonNull(featureId);
        channel.addParam("feature_id", featureId);
        Subscription newSubscription = Plato.Companion.subscribe(channel);
        subscription = newSubscription;
        // When subscribe returns null, no handler is attached and pushed posts are not received.
        if (newSubscription != null) {
            newSubscription.onReceived(new Subscription.ReceivedCallback() {
                @Override
                public final void call(JsonElement data) {
                    // The fragment may be detached when a message arrives; then the activity is
                    // null and the message is dropped. The work moves to the UI thread because
                    // MutableLiveData.setValue must be called on the main thread.
                    Activity activity = LoungeFragment.this.getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                JsonParser parser = JsonParser.INSTANCE;
                                String jsonText = data.getAsJsonObject().toString();
                                // The received element is turned back into JSON text and parsed
                                // into a JSONObject so that a Post can be built from it.
                                JSONObject json = parser.parseObject(jsonText);
                                Post post = new Post(json);
                                // With no current user the post is skipped as well, because the
                                // check below needs a non-null user.
                                User currentUser = LoungeFragment.getDataService(LoungeFragment.this).getCurrentUser();
                                // Posts made by the current user are skipped
                                if (currentUser != null && !Objects.equals(currentUser.getId(), post.getUser().getId())) {
                                    // When the LiveData has no value yet, the merge starts from an
                                    // empty ScheduleItemList; otherwise the current list is
                                    // wrapped in a new ScheduleItemList before the post is
                                    // upserted.
                                    ScheduleItemList items = new ScheduleItemList();
                                    List value = (List) LoungeFragment.getTimelineLiveData(LoungeFragment.this).getValue();
                                    if (value != null) {
                                        items = new ScheduleItemList(value);
                                    }

                                    // The list is set back whatever upsertItem returns, but only a
                                    // true result scrolls the chat to the top.
                                    boolean addNewItem = items.upsertItem(post);
                                    LoungeFragment.getTimelineLiveData(LoungeFragment.this).setValue(items);
                                    if (addNewItem) {
                                        LoungeFragment.getLoungeSectionChat(LoungeFragment.this).scrollToTop();
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = this.requireActivity();
        Level level = this.getLevel();
        PlatoApp app = new OrganisationRepository(
                activity,
                level
        ).getCurrentOrganisation();
        // Both features are needed later: a missing "Timeline" feature fails the requireNonNull
        // below, and a missing "Connect" one fails the check before the ConnectSource, so fragment
        // creation throws in either case.
        this.timelineFeature = app.getFeatureByType("Timeline");
        this.connectFeature = app.getFeatureByType("Connect");

        // Timeline
        Feature feature = this.timelineFeature;
        Objects.requireNonNull(feature);
        JsonAccessor featureConfig = feature.getFeatureConfig();
        // Built from the timeline feature's config and only handed on to the presenter in
        // initViews2.
        this.timelineConfig = new TimelineSettings(featureConfig);
        FragmentActivity currentActivity = this.requireActivity();
        feature = this.timelineFeature;
        Objects.requireNonNull(feature);
        String featureId = feature.getId();
        Objects.requireNonNull(featureId);
        Level currentLevel = this.getLevel();
        // TimelineRepository, PostManager and PostSource are each bound to the timeline feature's
        // id; PostSource takes the level before the id.
        this.timelineService = new TimelineRepository(currentActivity, featureId, currentLevel);

        // Timeline Post
        currentActivity = this.requireActivity();
        feature = this.timelineFeature;
        Objects.requireNonNull(feature);
        featureId = feature.getId();
        Objects.requireNonNull(featureId);
        currentLevel = this.getLevel();
        this.postsService = new PostManager(currentActivity, featureId, currentLevel);

        // Timeline post likes and comments
        currentActivity = this.requireActivity();
        currentLevel = this.getLevel();
        feature = this.timelineFeature;
        Objects.requireNonNull(feature);
        featureId = feature.getId();
        Objects.requireNonNull(featureId);
        this.postLikeCommentService = new PostSource(currentActivity, currentLevel, featureId);


        // Timeline notification likes and comments
        currentActivity = this.requireActivity();
        currentLevel = this.getLevel();
        this.notificationLikeCommentService = new NotificationInteractions(currentActivity, currentLevel);

        currentActivity = this.requireActivity();
        feature = this.connectFeature;
        Objects.requireNonNull(feature);
        featureId = feature.getId();
        Objects.requireNonNull(featureId);
        currentLevel = this.getLevel();
        new ConnectSource(currentActivity, featureId, currentLevel);

        currentActivity = this.requireActivity();
        currentLevel = this.getLevel();
        this.organisationsService = new OrganisationRepository(currentActivity, currentLevel);
        // The drawable is tinted with the theme's text-on-card color after Display.adjustColor
        // with 0.1F. The bitmap is made once here, and refresh only sets the stored result.
        Bitmap icon = Display.setIconColor(
                this.requireActivity(),
                R.drawable.faqs_more,
                Display.adjustColor(this.getThemer().getTextOnCardColor(), 0.1F)
        );

        attendeeMoreIcon = icon;
    }

    @Override
    protected void initViews2() {
        FragmentActivity activity = this.requireActivity();
        Level level = this.getLevel();
        View root = this.requireView();
        ColorTheme colorTheme = this.getThemer();
        LocalizedStringProvider localiser = this.getLocaliser();

        TimelineSettings timelineConfig = this.timelineConfig;

        UserApi dataService = this.getUserService();

        TimelineRepository timelineService = this.timelineService;

        PostManager postsService = this.postsService;

        PostSource postLikeCommentService = this.postLikeCommentService;

        NotificationInteractions notificationLikeCommentService = this.notificationLikeCommentService;

        MutableLiveData<List<ScheduleItem>> timelineLiveData = this.timelineLiveData;
        LiveWallChatPresenter presenter = new LiveWallChatPresenter(
                activity, this, level, root, colorTheme, localiser,
                timelineConfig, dataService, timelineService, postsService,
                postLikeCommentService, notificationLikeCommentService,
                timelineLiveData
        );

        // Assigned before subscribeTimelineChannel runs, because the channel handler calls
        // scrollToTop on this presenter.
        this.loungeSectionChat = presenter;
        presenter.initialize();
        loadAttendees();
        subscribeTimelineChannel();
        fadeOutProgress();
    }

    private final void loadAttendees() {
        OrganisationRepository organisationsService = this.organisationsService;

        // Failures are ignored, so the card keeps whatever count and avatars it showed before.
        organisationsService.fetchStats(new LoadCallback<UserLoginStats>() {
            @Override
            public void onFailure(List<String> errorMessages) {
            }

            @Override
            public void onSuccess(UserLoginStats data) {
                // The reply can arrive after the view was destroyed; isViewReady guards the
                // findViewCached lookups, which return null when there is no root.
                if (LoungeFragment.this.isViewReady()) {
                    AvatarView avatar = (AvatarView) LoungeFragment.this.findViewCached(ResourceIds.attendee_img1);
                    // All five avatars are hidden first so a shorter list than
                    // last time leaves no stale faces.
                    avatar.setVisibility(View.GONE);
                    avatar = (AvatarView) LoungeFragment.this.findViewCached(ResourceIds.attendee_img2);
                    avatar.setVisibility(View.GONE);
                    avatar = (AvatarView) LoungeFragment.this.findViewCached(ResourceIds.attendee_img3);
                    avatar.setVisibility(View.GONE);
                    avatar = (AvatarView) LoungeFragment.this.findViewCached(ResourceIds.attendee_img4);
                    avatar.setVisibility(View.GONE);
                    avatar = (AvatarView) LoungeFragment.this.findViewCached(ResourceIds.attendee_img5);
                    avatar.setVisibility(View.GONE);
                    TextView joinedText = (TextView) LoungeFragment.this.findViewCached(ResourceIds.joined_attendees_text);
                    // The count comes first, then the localized label; for example, 42 logins give
                    // "42 " followed by the text for "lounge.labels.people_joined".
                    joinedText.setText(data.getLoginCount() + " " + LoungeFragment.getLocaliser(LoungeFragment.this).getString("lounge.labels.people_joined"));
                    // Top logins fill slots 1 to 5 in order; e.g. three
                    // logins show img1 to img3 and leave img4 and img5 hidden. Entries past the
                    // fifth are never shown.
                    if (data.getTopLogins().size() >= 1) {
                        avatar = (AvatarView) LoungeFragment.this.findViewCached(ResourceIds.attendee_img1);
                        avatar.setVisibility(View.VISIBLE);
                        // Each slot loads the photo URL and first name of the top-login entry at
                        // the same position.
                        LoungeFragment.getImageLoader(LoungeFragment.this).loadImage((AvatarView) LoungeFragment.this.findViewCached(ResourceIds.attendee_img1), data.getTopLogins().get(0).getPhotoUrl(), data.getTopLogins().get(0).getFirstName());
                    }

                    if (data.getTopLogins().size() >= 2) {
                        avatar = (AvatarView) LoungeFragment.this.findViewCached(ResourceIds.attendee_img2);
                        avatar.setVisibility(View.VISIBLE);
                        LoungeFragment.getImageLoader(LoungeFragment.this).loadImage((AvatarView) LoungeFragment.this.findViewCached(ResourceIds.attendee_img2), data.getTopLogins().get(1).getPhotoUrl(), data.getTopLogins().get(1).getFirstName());
                    }

                    if (data.getTopLogins().size() >= 3) {
                        avatar = (AvatarView) LoungeFragment.this.findViewCached(ResourceIds.attendee_img3);
                        avatar.setVisibility(View.VISIBLE);
                        LoungeFragment.getImageLoader(LoungeFragment.this).loadImage((AvatarView) LoungeFragment.this.findViewCached(ResourceIds.attendee_img3), data.getTopLogins().get(2).getPhotoUrl(), data.getTopLogins().get(2).getFirstName());
                    }

                    if (data.getTopLogins().size() >= 4) {
                        avatar = (AvatarView) LoungeFragment.this.findViewCached(ResourceIds.attendee_img4);
                        avatar.setVisibility(View.VISIBLE);
                        LoungeFragment.getImageLoader(LoungeFragment.this).loadImage((AvatarView) LoungeFragment.this.findViewCached(ResourceIds.attendee_img4), data.getTopLogins().get(3).getPhotoUrl(), data.getTopLogins().get(3).getFirstName());
                    }

                    if (data.getTopLogins().size() >= 5) {
                        avatar = (AvatarView) LoungeFragment.this.findViewCached(ResourceIds.attendee_img5);
                        avatar.setVisibility(View.VISIBLE);
                        LoungeFragment.getImageLoader(LoungeFragment.this).loadImage((AvatarView) LoungeFragment.this.findViewCached(ResourceIds.attendee_img5), data.getTopLogins().get(4).getPhotoUrl(), data.getTopLogins().get(4).getFirstName());
                    }
                }

            }
        });
    }


    /**
     * Behaves as in AttendeesFragment: nothing happens without an activity; otherwise the dialog
     * gets the level and user.toString() under "user" and is shown with the user's id as its tag.
     */
    public void showUserDialog(User user) {
        FragmentActivity activity = this.getActivity();

        if (activity != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            if (fragmentManager != null) {
                AttendeeProfileDialog profileDialog = new AttendeeProfileDialog();
                Bundle args = new Bundle();
                ArgumentsHelper.putLevel(args, this.getLevel());
                args.putString("user", user.toString());
                profileDialog.setArguments(args);
                profileDialog.loadContent();
                profileDialog.show(fragmentManager, user.getId());
                return;
            }
        }
    }

    @Override
    public void initData() {

        // The listener reads connectFeature at click time; when there is no Connect feature or the
        // attendee list is hidden, a tap does nothing.
        CardView cardView = (CardView) this.findViewCached(ResourceIds.joined_attendees_container);
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Feature connectFeature = LoungeFragment.getConnectFeature(LoungeFragment.this);
                if (connectFeature != null && !connectFeature.isAttendeeListHidden()) {
                    Intent intent = new Intent(LoungeFragment.this.getContext(), AttendeesModalActivity.class);
                    IntentBuilder builder = new IntentBuilder(intent);
                    builder.setLevel(LoungeFragment.getSession(LoungeFragment.this));
                    // AttendeesModalActivity reads this "title" extra in getModalTitle and shows
                    // it as the modal title.
                    builder.putString("title",
                            LoungeFragment.getLocaliser(LoungeFragment.this).getString("lounge.labels.attendees")
                    );
                    builder.build();
                    LoungeFragment.this.requireActivity().startActivity(intent);
                }
            }
        });
    }

    @Override
    public void refresh() {
        ColorTheme colorTheme = this.getThemer();
        CardView cardView = (CardView) this.findViewCached(ResourceIds.joined_attendees_container);
        // The joined_attendees_text view is passed as the second list and the first list is empty;
        // after that call, the card background is set to the theme's cardColor.
        colorTheme.styleCardAll(cardView, kotlin.collections.CollectionsKt.emptyList(),
                kotlin.collections.CollectionsKt.listOf((TextView) this.findViewCached(ResourceIds.joined_attendees_text))
        );
        ((CardView) this.findViewCached(ResourceIds.joined_attendees_container)).setCardBackgroundColor(this.getThemer().cardColor());
        ImageView moreIcon = (ImageView) this.findViewCached(ResourceIds.attendees_more);
        Bitmap icon = this.attendeeMoreIcon;

        moreIcon.setImageBitmap(icon);
        Feature connectFeature = this.connectFeature;
        // When the attendee list is hidden the "more" icon is hidden too, just as a click in
        // initData does nothing in that case.
        if (connectFeature != null && connectFeature.isAttendeeListHidden()) {
            moreIcon = (ImageView) this.findViewCached(ResourceIds.attendees_more);
            moreIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Static accessors for the anonymous callbacks in subscribeTimelineChannel, loadAttendees and
     * initData, which reach the fragment's fields and getters through them.
     */
    public static final Feature getConnectFeature(LoungeFragment fragment) {
        return fragment.connectFeature;
    }

    public static final AvatarLoader getImageLoader(LoungeFragment fragment) {
        return fragment.imageLoader;
    }

    public static final LiveWallChatPresenter getLoungeSectionChat(LoungeFragment fragment) {
        LiveWallChatPresenter presenter = fragment.loungeSectionChat;

        return presenter;
    }

    public static final UserApi getDataService(LoungeFragment fragment) {
        return fragment.getUserService();
    }

    public static final Level getSession(LoungeFragment fragment) {
        return fragment.getLevel();
    }

    /**
     * Returns the raw type, so callers cast the value themselves, as the channel handler does with
     * List.
     */
    public static final MutableLiveData getTimelineLiveData(LoungeFragment fragment) {
        return fragment.timelineLiveData;
    }

    public static final LocalizedStringProvider getLocaliser(LoungeFragment fragment) {
        return fragment.getLocaliser();
    }

    // Cache
    public View findViewCached(int key) {
        // The map is created on first use, so clearCache can run before any lookup.
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(key);
        // A lookup whose result was null stores a null entry, so the next call for that id
        // searches the view again; with no view at all, null is returned and nothing is cached.
        // For example, the first call for attendee_img1 runs findViewById and stores the view, and
        // later calls return the stored one until clearCache.
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(key);
            this._$_findViewCache.put(key, view);
        }

        return view;
    }

    @Override
    public void clearCache() {
        HashMap cache = this._$_findViewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.nunify_lounge;
    }



    @Override
    public void initViews() {
    }

    @Override
    public void onDestroyView() {
        // The field is nulled here so the next view starts without a reference to this
        // subscription; super.onDestroyView runs afterwards, and the cache is cleared last so
        // lookups go to the new root.
        Subscription oldSubscription = this.subscription;
        if (oldSubscription != null) {
            // The next view subscribes again in initViews2; this one stops handling posts.
            oldSubscription.onReceived(new Subscription.ReceivedCallback() {
                @Override
                public void call(JsonElement data) {
                }
            });
            this.subscription = null;
        }
        super.onDestroyView();
        this.clearCache();
    }

    public LoungeFragment() {
        // Both are made once per fragment instance and kept while the view is destroyed and
        // rebuilt.
        this.timelineLiveData = new MutableLiveData<List<ScheduleItem>>();
        this.imageLoader = new AvatarLoader();
    }

}
