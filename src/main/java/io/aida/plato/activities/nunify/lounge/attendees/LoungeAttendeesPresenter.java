/*
 * Shows a paged, searchable list of lounge attendees as cards in a RecyclerView. start() asks the
 * connect source for the user's identity, takes its first connect group flagged as the lounge and
 * builds a search source for that group; only then is the list wired up and the first page
 * requested. loadPage() fetches one page at a time for the current search text and appends it to
 * the shared LiveData, which the adapter observes to draw the cards. Searching or clearing resets
 * paging and bumps a request counter, so late responses for an earlier query are dropped.
 * Scrolling to the bottom requests the next page.
 */
package io.aida.plato.activities.nunify.lounge.attendees;

import agency.tango.android.avatarview.views.AvatarView;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.otaliastudios.elements.Adapter;
import com.otaliastudios.elements.Element;
import com.otaliastudios.elements.Page;
import com.otaliastudios.elements.Presenter;

import io.aida.plato.Level;
import io.aida.plato.R;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.components.cards.CardElement;
import io.aida.plato.components.search.SearchController;
import io.aida.plato.components.search.SearchListener;
import io.aida.plato.activities.nunify.lounge.AttendeesFragment;
import io.aida.plato.repository2.ConnectSource;
import io.aida.plato.repository2.ConnectUserSearchSource;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.repository2.UserApi;
import io.aida.plato.models.AgendaSection;
import io.aida.plato.models.Feature;
import io.aida.plato.models.UserIdentityList;
import io.aida.plato.models.User;
import io.aida.plato.models.UserIdentity;
import io.aida.plato.models.UserList;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.ToastUtils;
import io.aida.plato.util.image.AvatarLoader;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Ref;

/**
 * All methods and callbacks read and write the same paging fields, and MutableLiveData.setValue
 * must run on the main thread, so the fetch callbacks are expected to arrive there.
 */
public final class LoungeAttendeesPresenter {

    private final Activity activity;
    private final AttendeesFragment fragment;
    private final Level level;
    private final View view;
    private final ColorTheme themer;
    private final LocalizedStringProvider localiser;
    private final Feature connectFeature;
    private final ConnectSource connectsService;
    /**
     * Shared by the search reset, loadPage and the adapter source. Each update stores a new list
     * object rather than changing the old one, so observers always see a fresh value.
     */
    private final MutableLiveData<List<User>> liveAttendees;

    private SearchController searchComponent;

    private final AvatarLoader imageLoader = new AvatarLoader();

    /**
     * Null until start() finds a lounge group; loadPage does nothing while it is null.
     */
    private ConnectUserSearchSource connectGroupService;

    /**
     * Set only once a lounge group has been found, so until then each start() call repeats the
     * connects load and attaches another search controller.
     */
    private boolean started;

    /**
     * True while a page fetch is outstanding, so repeated scroll events cannot start overlapping
     * loads; a search or clear resets it so the new query can load at once.
     */
    private boolean loading;

    /**
     * Generation counter for fetches. A callback compares the value it captured with this one,
     * e.g. a fetch started at 3 is ignored if a search has since raised the counter to 4.
     */
    private int requestId;

    /**
     * Next page number to request. It starts at 1 and grows only on success, so a failed page is
     * asked for again on the next scroll to the bottom.
     */
    private int page = 1;

    /**
     * Query sent with every fetch; a clear sets it back to the empty string.
     */
    private String searchText = "";

    /**
     * Assigned at the end of setupList; the bind callback reads its item count to hide the last
     * separator.
     */
    private Adapter adapter;

    public final Activity getActivity() {
        return this.activity;
    }

    public final AttendeesFragment getFragment() {
        return this.fragment;
    }

    public final Level getLevel() {
        return this.level;
    }

    public final View getView() {
        return this.view;
    }

    public final ColorTheme getThemer() {
        return this.themer;
    }

    public final LocalizedStringProvider getLocaliser() {
        return this.localiser;
    }

    public final Feature getConnectFeature() {
        return this.connectFeature;
    }

    public final MutableLiveData<List<User>> getLiveAttendees() {
        return this.liveAttendees;
    }

    public LoungeAttendeesPresenter(Activity activity, AttendeesFragment fragment, Level level, View view, ColorTheme themer, LocalizedStringProvider localiser, UserApi userService, ConnectSource connectsService, Feature connectFeature, MutableLiveData<List<User>> liveAttendees) {
        this.activity = activity;
        this.fragment = fragment;
        this.level = level;
        this.view = view;
        this.themer = themer;
        this.localiser = localiser;
        this.connectsService = connectsService;
        this.connectFeature = connectFeature;
        this.liveAttendees = liveAttendees;
    }

    /**
     * Loads the connect identity and attaches search in parallel; search is attached even if the
     * connects load fails.
     */
    public void start() {
        if (!this.started) {
            this.connectsService.loadConnects(new LoadCallback<UserIdentityList>() {
                @Override
                public void onSuccess(UserIdentityList data) {
                    // The callback may arrive after the fragment's view is gone, so nothing is
                    // touched unless the view is still ready.
                    if (LoungeAttendeesPresenter.this.getFragment().isViewReady()) {
                        // Only the identity from getOnlyPost is considered. If it is null or has
                        // no lounge group, nothing is set up and started stays false.
                        UserIdentity identity = data.getOnlyPost();
                        AgendaSection group = null;
                        Object match = null;
                        if (identity != null) {
                            Iterable<AgendaSection> groups = identity.getConnectGroups();
                            if (groups != null) {
                                // Take the first connect group whose settings mark it as the lounge
                                Iterator<AgendaSection> iterator = groups.iterator();
                                while (true) {
                                    if (iterator.hasNext()) {
                                        Object obj = iterator.next();
                                        if (((AgendaSection) obj).getSettings().isLounge()) {
                                            match = obj;
                                            break;
                                        }
                                    } else {
                                        break;
                                    }
                                }
                                group = (AgendaSection) match;
                            }
                        }
                        if (identity != null && group != null) {
                            LoungeAttendeesPresenter loungeAttendeesPresenter = LoungeAttendeesPresenter.this;
                            Activity activity = loungeAttendeesPresenter.getActivity();
                            Level level = LoungeAttendeesPresenter.this.getLevel();
                            String featureId = LoungeAttendeesPresenter.this.getConnectFeature().getId();
                            // Throws if the connect feature has no id, before any source is built.
                            Objects.requireNonNull(featureId);
                            String identityValue = identity.getIdentity();
                            String groupId = group.getId();
                            // connectGroupService must be set before setupList runs, because
                            // setupList ends with loadPage, which returns early while the service
                            // is null.
                            loungeAttendeesPresenter.connectGroupService = new ConnectUserSearchSource(activity, level, featureId, identityValue, groupId);
                            LoungeAttendeesPresenter.this.started = true;
                            LoungeAttendeesPresenter.this.showLoadingMessage();
                            LoungeAttendeesPresenter.this.setupList();
                        }
                    }
                }

                @Override
                public void onFailure(List<String> errors) {
                    if (LoungeAttendeesPresenter.this.getFragment().isViewReady()) {
                        ToastUtils.show(LoungeAttendeesPresenter.this.getActivity(), LoungeAttendeesPresenter.this.getLocaliser().getString("global.message.error"));
                    }
                }
            });
            this.searchComponent = new SearchController();
            SearchController searchController = this.searchComponent;
            // Both onSearch and onClear restart paging from scratch; onClose leaves the current
            // list as it is.
            searchController.attach(this.activity, this.view, this.themer, Boolean.FALSE, 1000, new SearchListener() {

                @Override
                protected void onClose() {
                }

                @Override
                protected void onClear() {
                    LoungeAttendeesPresenter.this.page = 1;
                    // Bumping the counter makes any in-flight page callback discard itself.
                    // Clearing loading stops that abandoned fetch from blocking the new load.
                    LoungeAttendeesPresenter.this.requestId++;
                    LoungeAttendeesPresenter.this.loading = false;
                    LoungeAttendeesPresenter.this.searchText = "";
                    // The list is emptied before fetching so cards from the old query disappear
                    // and the new page is appended to nothing. For example, searching "ann" sets
                    // page to 1, moves requestId from 3 to 4, empties the list and requests page 1
                    // of "ann".
                    LoungeAttendeesPresenter.this.getLiveAttendees().setValue(new UserList());
                    LoungeAttendeesPresenter.this.loadPage();
                }

                @Override
                protected void onSearch(String query) {
                    LoungeAttendeesPresenter.this.page = 1;
                    LoungeAttendeesPresenter.this.requestId++;
                    LoungeAttendeesPresenter.this.loading = false;
                    LoungeAttendeesPresenter.this.searchText = query;
                    LoungeAttendeesPresenter.this.getLiveAttendees().setValue(new UserList());
                    LoungeAttendeesPresenter.this.loadPage();
                }
            });
        }
    }

    /**
     * Requests the page numbered by page for the current searchText and appends the result to
     * liveAttendees. It is skipped while another fetch is running or before a lounge group source
     * exists.
     */
    private final void loadPage() {
        if (!this.loading && this.connectGroupService != null) {
            // Captured so the callbacks can tell whether a search or clear has happened since this
            // request started.
            final int request = this.requestId;
            TextView textView = (TextView) this.view.findViewById(R.id.lounge_attendees_message);
            // The message is shown for the duration of each fetch and hidden again after success
            // or failure.
            textView.setVisibility(View.VISIBLE);
            this.loading = true;
            // The current value is copied at request time, and the response is appended to this
            // copy, which then replaces the LiveData value.
            List<User> currentList = this.liveAttendees.getValue();
            // Holds the list that the loaded page is appended to
            Ref.ObjectRef<UserList> attendees = new Ref.ObjectRef<>();
            attendees.element = new UserList();
            if (currentList != null) {
                attendees.element = new UserList(currentList);
            }
            ConnectUserSearchSource connectUserSearchSource = this.connectGroupService;
            // The page number is sent as a string in the "page" parameter; after two successful
            // loads page is 3, so "3" is sent.
            connectUserSearchSource.fetch("", "", this.searchText, MapsKt.mapOf(new Pair<>("page", String.valueOf(this.page))), MapsKt.emptyMap(), new LoadCallback<UserList>() {
                @Override
                public void onFailure(List<String> errors) {
                    // A stale failure is ignored entirely, leaving loading and the message to the
                    // newer request.
                    if (request != LoungeAttendeesPresenter.this.requestId) {
                        return;
                    }
                    LoungeAttendeesPresenter.this.loading = false;
                    ToastUtils.show(LoungeAttendeesPresenter.this.getActivity(), LoungeAttendeesPresenter.this.getLocaliser().getString("global.message.error"));
                    TextView messageView = (TextView) LoungeAttendeesPresenter.this.getView().findViewById(R.id.lounge_attendees_message);
                    messageView.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(UserList data) {
                    if (request != LoungeAttendeesPresenter.this.requestId) {
                        return;
                    }
                    LoungeAttendeesPresenter.this.loading = false;
                    // The page number advances only after a fresh success; e.g. page 2 loads and
                    // the next scroll asks for 3.
                    LoungeAttendeesPresenter.this.page = LoungeAttendeesPresenter.this.page + 1;
                    attendees.element.addAll(data);
                    LoungeAttendeesPresenter.this.getLiveAttendees().setValue(attendees.element);
                    TextView messageView = (TextView) LoungeAttendeesPresenter.this.getView().findViewById(R.id.lounge_attendees_message);
                    messageView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Builds the adapter over liveAttendees, adds the card presenter and the bottom-scroll
     * listener, then loads the first page.
     */
    private final void setupList() {
        RecyclerView recyclerView = (RecyclerView) this.view.findViewById(R.id.lounge_attendees_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
        // The adapter source follows liveAttendees, so each setValue from loadPage or a search
        // reset re-renders the list.
        com.otaliastudios.elements.extensions.LiveDataSource attendeesSource = com.otaliastudios.elements.Source.Companion.fromLiveData(this.liveAttendees, 0);
        Adapter.Builder builder = new Adapter.Builder(this.fragment, 0, 2, null);
        builder.addSource(attendeesSource);
        // Of the three callbacks, the first colours a card from the theme, the second opens the
        // user dialog on a click when the element has data, and the third fills the card for one
        // user.
        builder.addPresenter(new CardElement<>(this.activity, io.aida.plato.app.R.layout.user_card, 0,
                (Presenter.Holder holder, Integer position) -> {
                    holder.itemView.setBackgroundColor(this.getThemer().getCardBackgroundColor());
                    ColorTheme theme = this.getThemer();
                    TextView[] views = new TextView[3];
                    views[0] = (TextView) holder.itemView.findViewById(R.id.status);
                    views[1] = (TextView) holder.itemView.findViewById(R.id.designation);
                    views[2] = (TextView) holder.itemView.findViewById(R.id.company);
                    List list = kotlin.collections.CollectionsKt.listOf(views);
                    theme.applyTextColors(list, kotlin.collections.CollectionsKt.listOf((TextView) holder.itemView.findViewById(R.id.name)));
                    this.getThemer().applyBadgeStyle(kotlin.collections.CollectionsKt.listOf((TextView) holder.itemView.findViewById(R.id.badge)));
                    holder.itemView.findViewById(R.id.seperator).setBackgroundColor(ImageUtils.withAlpha(this.getThemer().getTextColor(), 0.1F));
                    return kotlin.Unit.INSTANCE;
                },
                (Page page, Presenter.Holder holder, Element<User> element) -> {
                    User user = element.getData();
                    if (user != null) {
                        this.getFragment().showUserDialog(user);
                    }
                    return kotlin.Unit.INSTANCE;
                },
                (View cardView, Presenter.Holder holder, User user) -> {
                    // The avatar gets both the image URL and the full name; the name line shows
                    // the display name instead.
                    this.imageLoader.loadImage((AvatarView) holder.itemView.findViewById(R.id.image), user.getAvatarUrl(), user.getFullName());
                    TextView nameView = (TextView) holder.itemView.findViewById(R.id.name);
                    nameView.setText(user.getDisplayName());
                    TextView badgeView = (TextView) holder.itemView.findViewById(R.id.badge);
                    // Visibility is set on both branches because holders are reused, so a recycled
                    // card must not keep the previous user's badge.
                    if (user.isHost()) {
                        badgeView.setText(this.getLocaliser().getString("attendee_card.labels.host"));
                        badgeView.setVisibility(View.VISIBLE);
                    } else {
                        badgeView.setVisibility(View.GONE);
                    }
                    TextView statusView = (TextView) holder.itemView.findViewById(R.id.status);
                    // Status, designation and company are each hidden when absent, for the same
                    // reason: a reused card would otherwise show the previous user's text.
                    if (StringUtils.isPresent(user.getStatus())) {
                        statusView.setVisibility(View.VISIBLE);
                        statusView.setText(user.getStatus());
                    } else {
                        statusView.setVisibility(View.GONE);
                    }
                    TextView designationView = (TextView) holder.itemView.findViewById(R.id.designation);
                    if (StringUtils.isPresent(user.getDesignation())) {
                        designationView.setVisibility(View.VISIBLE);
                        designationView.setText(user.getDesignation());
                    } else {
                        designationView.setVisibility(View.GONE);
                    }
                    TextView companyView = (TextView) holder.itemView.findViewById(R.id.company);
                    if (StringUtils.isPresent(user.getCompany())) {
                        companyView.setVisibility(View.VISIBLE);
                        companyView.setText(user.getCompany());
                    } else {
                        companyView.setVisibility(View.GONE);
                    }
                    // No separator below the last card
                    View separator = holder.itemView.findViewById(R.id.seperator);
                    // For example, with 10 items the card at position 9 hides its separator, and
                    // every other card shows one.
                    if (holder.getAdapterPosition() == this.adapter.getItemCount() - 1) {
                        separator.setVisibility(View.GONE);
                    } else {
                        separator.setVisibility(View.VISIBLE);
                    }
                    return kotlin.Unit.INSTANCE;
                }));
        RecyclerView recyclerView2 = (RecyclerView) this.view.findViewById(R.id.lounge_attendees_list);
        // The bind callback reads this.adapter, so it gets its item count from this assignment.
        this.adapter = builder.into(recyclerView2);
        // Load the next page once the list cannot scroll further down
        ((RecyclerView) this.view.findViewById(R.id.lounge_attendees_list)).addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // canScrollVertically(1) is false once the bottom is reached, and loading
                // waits until the scroll has stopped there.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LoungeAttendeesPresenter.this.loadPage();
                }
            }
        });
        // Requests page 1 right away; showLoadingMessage has already set the message text that
        // loadPage makes visible.
        loadPage();
    }

    /**
     * Only colours the message and sets its loading text; loadPage shows and hides it around each
     * fetch.
     */
    private final void showLoadingMessage() {
        this.themer.applyTextColors(kotlin.collections.CollectionsKt.listOf((TextView) this.view.findViewById(R.id.lounge_attendees_message)), kotlin.collections.CollectionsKt.emptyList());
        TextView textView = (TextView) this.view.findViewById(R.id.lounge_attendees_message);
        textView.setText(this.localiser.getString("global.labels.loading"));
    }
}
