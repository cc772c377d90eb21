/*
 * Shows two tabs of events in a fragment: upcoming events and the current user's own events.
 * onCreate builds the services from the fragment's level. onContentShown then shows the spinner
 * and calls loadEventsForTab, which picks a loader from the selectedTab string. Each loader sets
 * which containers are visible and starts an async fetch through subOrganisationsService. Its
 * success callback stores the list in events and rebuilds a RecyclerView adapter whose card
 * presenter binds and themes each event and opens the event home on tap. Views are found through
 * findCachedView's id-keyed map, which onDestroyView empties along with events.
 */
package io.aida.plato.activities.nunify.container.my_events;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.addisonelliott.segmentedbutton.SegmentedButton;
import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;
import com.otaliastudios.elements.Adapter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import io.aida.plato.AppConfig;
import io.aida.plato.Level;
import io.aida.plato.activities.nunify.event_home.EventHomeModalActivity;
import io.aida.plato.base.events.LoginRequestEvent;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.components.aspectviews.CoverImageView;
import io.aida.plato.components.cards.CardElement;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.PlatoAppList;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.models.User;
import io.aida.plato.repository2.IndexedCallback;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.repository2.OrganisationFeature;
import io.aida.plato.repository2.OrganisationRepository;
import io.aida.plato.repository2.UserApi;
import io.aida.plato.util.Action;
import io.aida.plato.util.DateUtils;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.ToastUtils;

import java.util.HashMap;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.threeten.bp.ZonedDateTime;

public final class NunifyEventsFragment extends StarterFragment {

    /**
     * Assigned in onCreate, where getCurrentOrganisation is called on it straight away.
     */
    public OrganisationRepository organisationsService;

    /**
     * Built in onCreate with the level's organisation id. Both loaders fetch through it and throw
     * an uninitialized-property exception if it is still null.
     */
    public OrganisationFeature subOrganisationsService;

    /**
     * Raw map from boxed view id to View, created lazily by findCachedView and emptied by
     * clearCache.
     */
    private HashMap _$_findViewCache;

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.layout.nunify_events_listing;
    }

    @Override
    public void initViews() {
    }

    @Override
    protected void initViews2() {
        fadeOutProgress();
    }

    @Override
    public void onContentShown() {
        // The spinner is shown before the tab load starts so it covers the async fetch; the
        // loaders' callbacks later set it to INVISIBLE.
        ProgressBar progressBar = (MaterialProgressBar)this.findCachedView(ResourceIds.data_fetch_indicator);
        Intrinsics.checkNotNullExpressionValue(progressBar, "data_fetch_indicator");
        progressBar.setVisibility(View.VISIBLE);
        loadEventsForTab();
    }

    /**
     * Tab key read by loadEventsForTab and both success callbacks. Only the exact string
     * "Upcoming" is tested, so any other value, such as "MyEvents", takes the my-events path.
     */
    private String selectedTab = "Upcoming";

    /**
     * List currently drawn. It is reset to empty on every tab switch and in onDestroyView, so the
     * next success callback always redraws (see the isEmpty test in the callbacks).
     */
    private PlatoAppList events = new PlatoAppList();

    public final String getSelectedTab() {
        return this.selectedTab;
    }

    public final PlatoAppList getEvents() {
        return this.events;
    }

    public final void setSelectedTab(String selectedTab) {
        // A null argument throws, so selectedTab stays non-null for the string comparisons.
        Intrinsics.checkNotNullParameter(selectedTab, "<set-?>");
        this.selectedTab = selectedTab;
    }

    public final void setEvents(PlatoAppList events) {
        // A null argument throws, so the callbacks can call getEvents().isEmpty() without a null
        // check.
        Intrinsics.checkNotNullParameter(events, "<set-?>");
        this.events = events;
    }

    @Override
    public void initData() {

        ((TextView)this.findCachedView(ResourceIds.join_now)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The join screen is opened from the Action's onAllowed callback, and
                // LoginGuard.requireLogin decides whether that callback runs, given the activity
                // and this fragment's level.
                LoginGuard.requireLogin(NunifyEventsFragment.this.requireActivity(), NunifyEventsFragment.this.getLevel(), new Action() {
                    @Override
                    public void onAllowed() {
                        // The join screen gets this fragment's level, not an event's level, with
                        // toolbar and status bar hidden through the builder flags.
                        Intent intent = new Intent((Context)NunifyEventsFragment.this.requireActivity(), NunifyJoinEventActivity.class);
                        IntentBuilder builder = new IntentBuilder(intent);
                        builder.withLevel(NunifyEventsFragment.this.getLevel());
                        builder.putFlag("hide_toolbar", true);
                        builder.putFlag("hide_status_bar", true);
                        builder.apply();
                        NunifyEventsFragment.this.requireActivity().startActivity(intent);
                    }
                });
            }
        });
        ((SegmentedButton)this.findCachedView(ResourceIds.upcoming_events_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Emptying events before loading makes the success callback redraw even when the
                // fetched list equals the one shown before the switch.
                NunifyEventsFragment.this.setSelectedTab("Upcoming");
                NunifyEventsFragment.this.setEvents(new PlatoAppList());
                NunifyEventsFragment.this.loadEventsForTab();
            }
        });

        ((SegmentedButton)this.findCachedView(ResourceIds.my_events_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Same reset as the Upcoming button. Any tab string other than "Upcoming" routes
                // to loadMyEvents.
                NunifyEventsFragment.this.setSelectedTab("MyEvents");
                NunifyEventsFragment.this.setEvents(new PlatoAppList());
                NunifyEventsFragment.this.loadEventsForTab();
            }
        });

        ((Button)this.findCachedView(ResourceIds.login_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Posts a LoginRequestEvent carrying this fragment's level on the default
                // EventBus; the subscribers registered for that event type receive it.
                de.greenrobot.event.EventBus.getDefault().post(new LoginRequestEvent(NunifyEventsFragment.this.getLevel()));
            }
        });
    }

    @Override
    public void refresh() {

        // Applies theme colours and localised labels to the fixed views and hides the spinner; no
        // data is loaded here.
        ColorTheme themer = this.getThemer();


        RelativeLayout mainLayout = (RelativeLayout)this.findCachedView(ResourceIds.nunify_events_listing_main);
        Intrinsics.checkNotNullExpressionValue(mainLayout, "nunify_events_listing_main");
        TextView noEvents = (TextView)this.findCachedView(ResourceIds.no_events);

        TextView myEventText = (TextView)this.findCachedView(ResourceIds.my_events);

        themer.styleCardWithText((View) mainLayout, kotlin.collections.CollectionsKt.listOf(noEvents), kotlin.collections.CollectionsKt.listOf(myEventText));


        ColorTheme accentThemer = this.getThemer();
        TextView joinNow = (TextView)this.findCachedView(ResourceIds.join_now);
        Intrinsics.checkNotNullExpressionValue(joinNow, "join_now");
        accentThemer.styleAccentText((TextView)joinNow);

        this.getThemer().styleBoldButtons(kotlin.collections.CollectionsKt.listOf((Button)this.findCachedView(ResourceIds.login_button)));
        Button loginButton = (Button)this.findCachedView(ResourceIds.login_button);
        Intrinsics.checkNotNullExpressionValue(loginButton, "login_button");
        loginButton.setText(this.getLocaliser().getString("login.action"));



        TextView joinNowText = (TextView)this.findCachedView(ResourceIds.join_now);
        Intrinsics.checkNotNullExpressionValue(joinNowText, "join_now");
        joinNowText.setText(this.getLocaliser().getString("events.labels.join_event"));

        TextView noEventsText = (TextView)this.findCachedView(ResourceIds.no_events);
        Intrinsics.checkNotNullExpressionValue(noEventsText, "no_events");
        // The no-events text always uses the no-upcoming message, on either tab.
        noEventsText.setText(this.getLocaliser().getString("events.message.no_upcoming"));


        TextView  myEventss = (TextView) this.findCachedView(ResourceIds.my_events);
        Intrinsics.checkNotNullExpressionValue(myEventss, "my_events");
        // The header starts with the upcoming label; loadEventsForTab rewrites it to match the
        // chosen tab.
        myEventss.setText(this.getLocaliser().getString("events.labels.upcoming"));

        ProgressBar bar = (MaterialProgressBar)this.findCachedView(ResourceIds.data_fetch_indicator);
        Intrinsics.checkNotNullExpressionValue(bar, "data_fetch_indicator");
        // Set to GONE here. onContentShown and the loaders set it to VISIBLE, and their callbacks
        // set it to INVISIBLE.
        bar.setVisibility(View.GONE);


        // style the segmented button group and its buttons
        ((SegmentedButtonGroup)this.findCachedView(ResourceIds.segemented_button_group)).setDivider(ImageUtils.createSegmentDivider(requireActivity(), 1), getThemer().getAccentColor(), 0,0);

        ((SegmentedButton)this.findCachedView(ResourceIds.upcoming_events_button)).setBackgroundColor(getThemer().clearColor());
        ((SegmentedButton)this.findCachedView(ResourceIds.upcoming_events_button)).setTextColor(getThemer().subtitleColor());
        ((SegmentedButton)this.findCachedView(ResourceIds.upcoming_events_button)).setSelectedBackgroundColor(getThemer().getAccentColor());
        ((SegmentedButton)this.findCachedView(ResourceIds.upcoming_events_button)).setSelectedTextColor(getThemer().secondaryColor());


        ((SegmentedButton)this.findCachedView(ResourceIds.my_events_button)).setBackgroundColor(getThemer().clearColor());
        ((SegmentedButton)this.findCachedView(ResourceIds.my_events_button)).setTextColor(getThemer().subtitleColor());
        ((SegmentedButton)this.findCachedView(ResourceIds.my_events_button)).setSelectedBackgroundColor(getThemer().getAccentColor());
        ((SegmentedButton)this.findCachedView(ResourceIds.my_events_button)).setSelectedTextColor(getThemer().secondaryColor());



        //upcoming events button

        SegmentedButton  upcomingEvents = (SegmentedButton) this.findCachedView(ResourceIds.upcoming_events_button);
        Intrinsics.checkNotNullExpressionValue(upcomingEvents, "upcoming_events_button");
        // The upcoming segment uses the same localiser key as the header's initial text.
        upcomingEvents.setText(this.getLocaliser().getString("events.labels.upcoming"));

        //my events button
        final SegmentedButton mySegButton  = (SegmentedButton) this.findCachedView(ResourceIds.my_events_button);
        Intrinsics.checkNotNullExpressionValue(mySegButton, "my_events_button");
        // Only labels are set here; selecting a segment fires the click listeners registered in
        // initData.
        mySegButton.setText(this.getLocaliser().getString("events.labels.my_events"));

    }

    @Override
    public void refresh(ComponentEvent event) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments and their feature_id are required: checkNotNull throws if either is null.
        Bundle arguments = this.getArguments();
        Intrinsics.checkNotNull(arguments);
        String featureId = arguments.getString("feature_id");

        OrganisationRepository repository;
        Intrinsics.checkNotNull(featureId);
        Context context = (Context)this.requireActivity();

        Level level = this.getLevel();
        // Both services are bound to this fragment's level and the host activity. onCreate must
        // therefore run before any tab load, or the loaders throw on the null service.
        this.organisationsService = new OrganisationRepository(context, level);
        context = (Context)this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(context, "requireActivity()");
        String organisationId = this.getLevel().getOrganisationId();
        Level subLevel = this.getLevel();
        this.subOrganisationsService = new OrganisationFeature(context, organisationId, subLevel);
        repository = this.organisationsService;
        if (repository != null) {
            repository.getCurrentOrganisation();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("organisationsService");
            throw null;
        }
    }

    /**
     * Returns the view for id, looking it up under getView() once and then serving it from the
     * map. Example: the first call for data_fetch_indicator runs findViewById and stores the
     * result, and later calls read the map. It returns null when the fragment has no view.
     */
    public View findCachedView(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        // The int id autoboxes to an Integer key in the raw map.
        View view = (View)this._$_findViewCache.get(id);
        if (view == null) {
            View root = this.getView();
            // Nothing is stored when there is no root view, so a later call made once the view
            // exists still finds it.
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            // A null from findViewById is stored too, but because get then returns null the lookup
            // runs again on the next call.
            this._$_findViewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void clearCache() {
        // Emptied when the view is destroyed, so views from the old hierarchy are never returned
        // for a recreated one.
        HashMap cache = this._$_findViewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearCache();
        // With events emptied, the first success callback after the view is recreated always
        // rebuilds the list.
        this.setEvents(new PlatoAppList());
    }

    /**
     * Shows the my-events container and its list and hides the upcoming and login containers. When
     * getUserService().getCurrentUser() is null, it then swaps the list for the login container
     * and makes no request. Otherwise it fetches the user's organisations and hands them to
     * showMyEvents.
     */
    private void loadMyEvents() {
        ViewGroup container = (ViewGroup)((RelativeLayout) this.findCachedView(ResourceIds.upcoming_events_container));
        Intrinsics.checkNotNullExpressionValue(container, "upcoming_events_container");
        container.setVisibility(View.GONE);
        container = (ViewGroup)((RelativeLayout) this.findCachedView(ResourceIds.my_events_container));
        Intrinsics.checkNotNullExpressionValue(container, "my_events_container");
        container.setVisibility(View.VISIBLE);
        container = (ViewGroup)((RelativeLayout) this.findCachedView(ResourceIds.login_container));
        Intrinsics.checkNotNullExpressionValue(container, "login_container");
        container.setVisibility(View.GONE);
        container = (ViewGroup)((RecyclerView)this.findCachedView(ResourceIds.my_events_list));
        Intrinsics.checkNotNullExpressionValue(container, "my_events_list");
        container.setVisibility(View.VISIBLE);
        // No current user: the login container replaces the list and nothing is fetched.
        if (this.getUserService().getCurrentUser() == null) {
            container = (ViewGroup)((RelativeLayout) this.findCachedView(ResourceIds.login_container));
            Intrinsics.checkNotNullExpressionValue(container, "login_container");
            container.setVisibility(View.VISIBLE);
            container = (ViewGroup)((RecyclerView)this.findCachedView(ResourceIds.my_events_list));
            Intrinsics.checkNotNullExpressionValue(container, "my_events_list");
            container.setVisibility(View.GONE);
        } else {
            ProgressBar bar = (MaterialProgressBar)this.findCachedView(ResourceIds.data_fetch_indicator);
            Intrinsics.checkNotNullExpressionValue(bar, "data_fetch_indicator");
            bar.setVisibility(View.VISIBLE);
            // The spinner is shown only on the branch that actually makes a request.
            OrganisationFeature service = this.subOrganisationsService;
            if (service == null) {
                Intrinsics.throwUninitializedPropertyAccessException("subOrganisationsService");
                throw null;
            }

            // The only query parameter is min=true; the reply arrives in the anonymous callback
            // below.
            service.fetchUserOrganisations(MapsKt.mapOf(new Pair<>("min", "true")), (LoadCallback)(new LoadCallback<PlatoAppList>() {
                @Override
                public void onSuccess(PlatoAppList data) {
                    Intrinsics.checkNotNullParameter(data, "data");
                    // The result is dropped if the view is gone or the user has switched back to
                    // Upcoming since the request, so a late reply cannot draw over the other tab.
                    if (NunifyEventsFragment.this.isViewReady() && !Intrinsics.areEqual(NunifyEventsFragment.this.getSelectedTab(),"Upcoming")) {
                        ProgressBar bar = (MaterialProgressBar)NunifyEventsFragment.this.findCachedView(ResourceIds.data_fetch_indicator);
                        Intrinsics.checkNotNullExpressionValue(bar, "data_fetch_indicator");
                        bar.setVisibility(View.INVISIBLE);
                        // Redraws when the data differs from what is shown, or when nothing is
                        // shown yet. Example: after a tab switch events is empty, so even an empty
                        // reply passes, and showMyEvents then makes no_events visible.
                        if (!Intrinsics.areEqual(NunifyEventsFragment.this.getEvents(), data) || NunifyEventsFragment.this.getEvents().isEmpty())  {
                            NunifyEventsFragment.this.setEvents(data);
                            NunifyEventsFragment.this.showMyEvents(data);
                        }
                    }

                }

                @Override
                public void onFailure(List<String> errors) {

                    // Unlike success, failure checks only that the view is ready, not which tab is
                    // selected. It hides the spinner and shows a fixed toast text.
                    if (NunifyEventsFragment.this.isViewReady()) {
                        ProgressBar bar = (MaterialProgressBar)NunifyEventsFragment.this.findCachedView(ResourceIds.data_fetch_indicator);
                        Intrinsics.checkNotNullExpressionValue(bar, "data_fetch_indicator");
                        bar.setVisibility(View.INVISIBLE);
                        ToastUtils.showInfoToast(NunifyEventsFragment.this.getActivity(), "Failed to fetch organisations");
                    }
                }
            }));
        }
    }

    /**
     * Shows the upcoming container, hides the my-events container, makes the spinner visible, then
     * fetches upcoming organisations without a query map and passes them to showUpcomingEvents.
     */
    private void loadUpcomingEvents() {
        ViewGroup container = (ViewGroup)((RelativeLayout) this.findCachedView(ResourceIds.upcoming_events_container));
        Intrinsics.checkNotNullExpressionValue(container, "upcoming_events_container");
        container.setVisibility(View.VISIBLE);
        container = (ViewGroup)((RelativeLayout) this.findCachedView(ResourceIds.my_events_container));
        Intrinsics.checkNotNullExpressionValue(container, "my_events_container");
        container.setVisibility(View.GONE);
        ProgressBar bar = (MaterialProgressBar)this.findCachedView(ResourceIds.data_fetch_indicator);
        Intrinsics.checkNotNullExpressionValue(bar, "data_fetch_indicator");
        bar.setVisibility(View.VISIBLE);

        OrganisationFeature service = this.subOrganisationsService;
        if (service != null) {
            service.fetchUpcomingOrganisations((new LoadCallback<PlatoAppList>() {
                @Override
                public void onSuccess(PlatoAppList data) {
                    Intrinsics.checkNotNullParameter(data, "data");
                    // Accepted only while the view exists and Upcoming is still selected;
                    // otherwise the reply is dropped, leaving the spinner to the other tab's load.
                    if (NunifyEventsFragment.this.isViewReady() && Intrinsics.areEqual(NunifyEventsFragment.this.getSelectedTab(),"Upcoming")) {
                        ProgressBar bar = (MaterialProgressBar)NunifyEventsFragment.this.findCachedView(ResourceIds.data_fetch_indicator);
                        Intrinsics.checkNotNullExpressionValue(bar, "data_fetch_indicator");
                        bar.setVisibility(View.INVISIBLE);
                        // Same redraw rule as the my-events callback: the data differs, or the
                        // current list is empty.
                        if (!Intrinsics.areEqual(NunifyEventsFragment.this.getEvents(), data) || NunifyEventsFragment.this.getEvents().isEmpty())  {
                            NunifyEventsFragment.this.setEvents(data);
                            NunifyEventsFragment.this.showUpcomingEvents(data);
                        }
                    }

                }

                @Override
                public void onFailure(List<String> errors) {

                    if (NunifyEventsFragment.this.isViewReady()) {
                        ProgressBar bar = (MaterialProgressBar)NunifyEventsFragment.this.findCachedView(ResourceIds.data_fetch_indicator);
                        Intrinsics.checkNotNullExpressionValue(bar, "data_fetch_indicator");
                        bar.setVisibility(View.INVISIBLE);
                        ToastUtils.showInfoToast(NunifyEventsFragment.this.getActivity(), "Failed to fetch organisations");
                    }
                }
            }));


        } else {
            // Reached only if a tab load runs before onCreate has built the service.
            Intrinsics.throwUninitializedPropertyAccessException("subOrganisationsService");
            throw null;
        }
    }

    /**
     * Picks the loader from selectedTab. The exact string "Upcoming" loads upcoming events and
     * anything else loads the user's events. The header label is switched first, so it matches the
     * tab while the fetch runs.
     */
    private void loadEventsForTab() {

        if (Intrinsics.areEqual(this.selectedTab, "Upcoming")) {
            final TextView  myEvents = (TextView) this.findCachedView(ResourceIds.my_events);
            Intrinsics.checkNotNullExpressionValue(myEvents, "my_events");
            myEvents.setText(this.getLocaliser().getString("events.labels.upcoming"));
            loadUpcomingEvents();
        } else {
            final TextView  myEvents = (TextView) this.findCachedView(ResourceIds.my_events);
            Intrinsics.checkNotNullExpressionValue(myEvents, "my_events");
            myEvents.setText(this.getLocaliser().getString("events.labels.my_events"));
            loadMyEvents();
        }
    }


    /**
     * Opens the event home modal at the tapped app's own level from getAppSource, not this
     * fragment's level, with toolbar and status bar hidden. The element's data must be non-null or
     * checkNotNull throws.
     */
    private void launchEventHome(com.otaliastudios.elements.Element<PlatoApp> element) {
        Intent intent = new Intent((Context)this.requireActivity(), EventHomeModalActivity.class);
        IntentBuilder builder = new IntentBuilder(intent);
        PlatoApp app = element.getData();
        Intrinsics.checkNotNull(app);
        builder.withLevel(app.getAppSource());
        builder.putFlag("hide_toolbar", true);
        builder.putFlag("hide_status_bar", true);
        builder.apply();
        this.requireActivity().startActivity(intent);
    }


    /**
     * Rebuilds the my-events list from scratch on each call. It toggles no_events by size, wraps
     * the list in a ListSource, and gives the RecyclerView a new LinearLayoutManager and a new
     * adapter with one card presenter.
     */
    private void showMyEvents(PlatoAppList events) {
        // An empty list shows no_events, but an empty adapter is still built and attached below.
        if (events.size() == 0) {
            TextView noEventsView = (TextView)this.findCachedView(ResourceIds.no_events);
            Intrinsics.checkNotNullExpressionValue(noEventsView, "no_events");
            noEventsView.setVisibility(View.VISIBLE);
        } else {
            TextView noEventsView = (TextView)this.findCachedView(ResourceIds.no_events);
            Intrinsics.checkNotNullExpressionValue(noEventsView, "no_events");
            noEventsView.setVisibility(View.GONE);
        }

        com.otaliastudios.elements.extensions.ListSource pages = com.otaliastudios.elements.Source.Companion.fromList(events, 0);
        RecyclerView eventsList = (RecyclerView)this.findCachedView(ResourceIds.my_events_list);
        Intrinsics.checkNotNullExpressionValue(eventsList, "my_events_list");
        FragmentActivity activity = this.getActivity();
        // A new LinearLayoutManager, vertical by default, replaces the previous one on every
        // redraw.
        RecyclerView.LayoutManager layoutManager = (RecyclerView.LayoutManager) (new LinearLayoutManager((Context)activity));
        eventsList.setLayoutManager(layoutManager);
        Adapter.Builder adapter = new Adapter.Builder(this, 0, 2, null);
        adapter.addSource(pages);

        Context context = this.getContext();
        // checkNotNull throws if the fragment has no context when this runs.
        Intrinsics.checkNotNull(context);
        Intrinsics.checkNotNullExpressionValue(context, "context!!");

        // Card tap handler for this tab: after the null checks it opens the event home directly,
        // with no user fetch, unlike the upcoming tab's handler.
        final class EventClickHandler extends Lambda<Unit> implements Function3<com.otaliastudios.elements.Page, com.otaliastudios.elements.Presenter.Holder, com.otaliastudios.elements.Element<PlatoApp>, Unit> {
            @Override
            public Unit invoke(com.otaliastudios.elements.Page page, com.otaliastudios.elements.Presenter.Holder holder, com.otaliastudios.elements.Element<PlatoApp> element) {
                this.onElementClick((com.otaliastudios.elements.Page) page, (com.otaliastudios.elements.Presenter.Holder) holder, (com.otaliastudios.elements.Element) element);
                return Unit.INSTANCE;
            }

            public final void onElementClick(com.otaliastudios.elements.Page page, com.otaliastudios.elements.Presenter.Holder holder, com.otaliastudios.elements.Element<PlatoApp> element) {
                Intrinsics.checkNotNullParameter(page, "page");
                Intrinsics.checkNotNullParameter(holder, "holder");
                Intrinsics.checkNotNullParameter(element, "element");
                launchEventHome(element);
            }

            EventClickHandler() {
                // Arity 3 matches the page, holder and element arguments taken by invoke.
                super(3);
            }
        }

        EventClickHandler clickHander = new EventClickHandler();

        /* bind card element */
        final class MyEventCardBinder extends Lambda<Unit> implements Function3<View, com.otaliastudios.elements.Presenter.Holder, PlatoApp, Unit> {
            @Override
            public Unit invoke(View view, com.otaliastudios.elements.Presenter.Holder holder, PlatoApp organisation) {
                this.bindCard((View)view, (com.otaliastudios.elements.Presenter.Holder)holder, (PlatoApp)organisation);
                return Unit.INSTANCE;
            }

            /**
             * Styles each card with a ColorTheme built for that app's own level, so colours follow
             * the event rather than this fragment. It then loads the icon with Picasso and writes
             * the name and the start time.
             */
            public final void bindCard(View view, com.otaliastudios.elements.Presenter.Holder holder, PlatoApp organisation) {
                Intrinsics.checkNotNullParameter(view, "view");
                Intrinsics.checkNotNullParameter(holder, "holder");
                Intrinsics.checkNotNullParameter(organisation, "organisation");

                // requireActivity throws if the fragment is detached when a card binds.
                FragmentActivity hostActivity = NunifyEventsFragment.this.requireActivity();
                Intrinsics.checkNotNullExpressionValue(hostActivity, "requireActivity()");
                Level appLevel = organisation.getAppSource();
                ColorTheme themer = new ColorTheme((Context) hostActivity, appLevel);
                ColorTheme cardTheme = themer;
                CardView cardLayout = (CardView)view.findViewById(ResourceIds.card);
                Intrinsics.checkNotNullExpressionValue(cardLayout, "view.card");
                View cardView = (View) cardLayout;
                TextView titleView = (TextView) view.findViewById(ResourceIds.title);
                TextView startTime = (TextView) view.findViewById(ResourceIds.start_time);


                cardTheme.styleCard(cardView, kotlin.collections.CollectionsKt.listOf(new TextView[]{titleView, startTime}), kotlin.collections.CollectionsKt.emptyList());
                ((CardView)view.findViewById(ResourceIds.app_icon_container)).setCardBackgroundColor(themer.fallbackColor());
                Picasso picasso = Picasso.get();

                // The icon URL comes from the event details; Picasso loads it asynchronously into
                // the CoverImageView.
                RequestCreator request = picasso.load(organisation.getEventDetails().getIconUrl());


                CoverImageView appIcon = (CoverImageView)view.findViewById(ResourceIds.app_icon);

                request.into(appIcon);
                TextView titleText = (TextView)view.findViewById(ResourceIds.title);
                Intrinsics.checkNotNullExpressionValue(titleText, "view.title");
                titleText.setText(organisation.getName());


                ZonedDateTime startTimeNew = organisation.getEventDetails().getStartTime();
                // The start time is optional; when it is null the start_time text is left
                // unchanged.
                if(startTimeNew != null) {
                    TextView startTimeviewCopy = (TextView) view.findViewById(ResourceIds.start_time);
                    Intrinsics.checkNotNullExpressionValue(startTimeviewCopy, "view.start_time");
                    // Text is the weekday date, two spaces, then the 12-hour date-time, both from
                    // DateUtils.
                    startTimeviewCopy.setText(DateUtils.formatWeekdayDate(startTimeNew) + "  " + DateUtils.formatDateTime12(startTimeNew));
                }
            }
            MyEventCardBinder() {
                super(3);
            }
        }

        MyEventCardBinder bind_card_function = new MyEventCardBinder();

        // Card presenter for the nunify_event_list_card layout. This tab passes null where the
        // upcoming tab passes EmptyHolderBinder, then the click handler and the card binder built
        // above.
        CardElement cardEl = new CardElement(context, io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.layout.nunify_event_list_card, 0, null, clickHander,bind_card_function);
        adapter.addPresenter(cardEl);
        eventsList = (RecyclerView)this.findCachedView(ResourceIds.my_events_list);
        Intrinsics.checkNotNullExpressionValue(eventsList, "my_events_list");
        adapter.into((RecyclerView)eventsList);
    }

  /**
   * Same construction as showMyEvents, but on upcoming_events_list, with a click handler that
   * checks the user first and with EmptyHolderBinder in the presenter.
   */
  private void showUpcomingEvents(PlatoAppList events) {
        if (events.size() == 0) {
            TextView noEventsView = (TextView)this.findCachedView(ResourceIds.no_events);
            Intrinsics.checkNotNullExpressionValue(noEventsView, "no_events");
            noEventsView.setVisibility(View.VISIBLE);
        } else {
            TextView noEventsView = (TextView)this.findCachedView(ResourceIds.no_events);
            Intrinsics.checkNotNullExpressionValue(noEventsView, "no_events");
            noEventsView.setVisibility(View.GONE);
        }

        com.otaliastudios.elements.extensions.ListSource pages = com.otaliastudios.elements.Source.Companion.fromList(events, 0);
        RecyclerView eventsList = (RecyclerView)this.findCachedView(ResourceIds.upcoming_events_list);
        Intrinsics.checkNotNullExpressionValue(eventsList, "upcoming_events_list");
        FragmentActivity activity = this.getActivity();
        RecyclerView.LayoutManager layoutManager = (RecyclerView.LayoutManager) (new LinearLayoutManager((Context)activity));
        eventsList.setLayoutManager(layoutManager);
        Adapter.Builder adapter = new Adapter.Builder(this, 0, 2, null);
        adapter.addSource(pages);

        Context context = this.getContext();
        Intrinsics.checkNotNull(context);
        Intrinsics.checkNotNullExpressionValue(context, "context!!");

        final class UpcomingEventClickHandler extends Lambda<Unit> implements Function3<com.otaliastudios.elements.Page, com.otaliastudios.elements.Presenter.Holder, com.otaliastudios.elements.Element<PlatoApp>, Unit> {
            @Override
            public Unit invoke(com.otaliastudios.elements.Page page, com.otaliastudios.elements.Presenter.Holder holder, com.otaliastudios.elements.Element<PlatoApp> element) {
                this.onUpcomingElementClick((com.otaliastudios.elements.Page) page, (com.otaliastudios.elements.Presenter.Holder) holder, (com.otaliastudios.elements.Element) element);
                return Unit.INSTANCE;
            }

            /**
             * With no current user the event opens at once. Otherwise the card is dimmed while the
             * user is fetched at the app's level. Success opens the event, a 404 failure also
             * opens it, and any other failure shows the localised error toast. Both callbacks
             * restore full alpha only while the view is ready.
             */
            public final void onUpcomingElementClick(com.otaliastudios.elements.Page page, com.otaliastudios.elements.Presenter.Holder holder, com.otaliastudios.elements.Element<PlatoApp> element) {
                Intrinsics.checkNotNullParameter(page, "page");
                Intrinsics.checkNotNullParameter(holder, "holder");
                Intrinsics.checkNotNullParameter(element, "element");
                FragmentActivity hostActivity = NunifyEventsFragment.this.requireActivity();
                Intrinsics.checkNotNullExpressionValue(hostActivity, "requireActivity()");
                Context userContext = (Context)hostActivity;
                // The current user is read through a UserApi at the app-wide default level, not
                // the tapped event's level.
                Level defaultLevel = AppConfig.INSTANCE.getDefaultLevel();
                UserApi currentUserApi = new UserApi(userContext, defaultLevel);
                User cUser = currentUserApi.getCurrentUser();
                if(cUser != null) {
                    View itemView = holder.itemView;
                    Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
                    // Half alpha marks the card as busy until a callback restores 1.0.
                    itemView.setAlpha(0.5F);
                    FragmentActivity appActivity = NunifyEventsFragment.this.requireActivity();
                    Intrinsics.checkNotNullExpressionValue(appActivity, "requireActivity()");
                    userContext = (Context)appActivity;
                    PlatoApp app = element.getData();
                    Intrinsics.checkNotNull(app);
                    Level appLevel = app.getAppSource();
                    // This UserApi is bound to the event's level, while fetchUser receives the
                    // default level and the current user.
                    UserApi userService = new UserApi(userContext, appLevel);
                    Level fetchLevel = AppConfig.INSTANCE.getDefaultLevel();
                    userService.fetchUser(fetchLevel, cUser, new IndexedCallback<User>() {
                        @Override
                        public void onSuccess(int statusCode, User data) {
                            Intrinsics.checkNotNullParameter(data, "data");
                            // If the view is gone when the reply arrives, neither the alpha nor
                            // navigation is touched.
                            if (NunifyEventsFragment.this.isViewReady()) {
                                View cardItemView = holder.itemView;
                                Intrinsics.checkNotNullExpressionValue(cardItemView, "holder.itemView");
                                cardItemView.setAlpha(1.0F);
                                NunifyEventsFragment.this.launchEventHome(element);
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, List<String> errors) {
                            if (NunifyEventsFragment.this.isViewReady()) {
                                View cardItemView = holder.itemView;
                                Intrinsics.checkNotNullExpressionValue(cardItemView, "holder.itemView");
                                cardItemView.setAlpha(1.0F);
                                // Status 404 still opens the event home; every other failure only
                                // shows the generic error message.
                                if (statusCode == 404) {
                                    NunifyEventsFragment.this.launchEventHome(element);
                                } else {
                                    ToastUtils.showInfoToast(NunifyEventsFragment.this.getActivity(), NunifyEventsFragment.this.getLocaliser().getString("global.message.error"));
                                }

                            }

                        }
                    });
                } else{
                    launchEventHome(element);
                }
            }
            UpcomingEventClickHandler() {
                super(3);
            }
        }

        UpcomingEventClickHandler upcomingClickHandler = new UpcomingEventClickHandler();

        /* bind card element */
        final class UpcomingEventCardBinder extends Lambda<Unit> implements Function3<View, com.otaliastudios.elements.Presenter.Holder, PlatoApp, Unit> {
            @Override
            public Unit invoke(View view, com.otaliastudios.elements.Presenter.Holder holder, PlatoApp organisation) {
                this.bindUpcomingCard((View)view, (com.otaliastudios.elements.Presenter.Holder)holder, (PlatoApp)organisation);
                return Unit.INSTANCE;
            }

            /**
             * Same steps as bindCard in showMyEvents, so a change to the card layout or its
             * styling has to be made in both binders.
             */
            public final void bindUpcomingCard(View view, com.otaliastudios.elements.Presenter.Holder holder, PlatoApp organisation) {
                Intrinsics.checkNotNullParameter(view, "view");
                Intrinsics.checkNotNullParameter(holder, "holder");
                Intrinsics.checkNotNullParameter(organisation, "organisation");

                FragmentActivity hostActivity = NunifyEventsFragment.this.requireActivity();
                Intrinsics.checkNotNullExpressionValue(hostActivity, "requireActivity()");
                Level appLevel = organisation.getAppSource();
                ColorTheme themer = new ColorTheme((Context) hostActivity, appLevel);
                ColorTheme cardTheme = themer;
                CardView cardLayout = (CardView)view.findViewById(ResourceIds.card);
                Intrinsics.checkNotNullExpressionValue(cardLayout, "view.card");
                View cardView = (View) cardLayout;
                TextView titleView = (TextView) view.findViewById(ResourceIds.title);
                TextView startTime = (TextView) view.findViewById(ResourceIds.start_time);


                cardTheme.styleCard(cardView, kotlin.collections.CollectionsKt.listOf(new TextView[]{titleView, startTime}), kotlin.collections.CollectionsKt.emptyList());
                ((CardView)view.findViewById(ResourceIds.app_icon_container)).setCardBackgroundColor(themer.fallbackColor());
                Picasso picasso = Picasso.get();

                RequestCreator request = picasso.load(organisation.getEventDetails().getIconUrl());


                CoverImageView appIcon = (CoverImageView)view.findViewById(ResourceIds.app_icon);

                request.into(appIcon);
                TextView titleText = (TextView)view.findViewById(ResourceIds.title);
                Intrinsics.checkNotNullExpressionValue(titleText, "view.title");
                titleText.setText(organisation.getName());


                ZonedDateTime startTimeNew = organisation.getEventDetails().getStartTime();
                if(startTimeNew != null) {
                    TextView startTimeviewCopy = (TextView) view.findViewById(ResourceIds.start_time);
                    Intrinsics.checkNotNullExpressionValue(startTimeviewCopy, "view.start_time");
                    startTimeviewCopy.setText(DateUtils.formatWeekdayDate(startTimeNew) + "  " + DateUtils.formatDateTime12(startTimeNew));
                }
            }
            UpcomingEventCardBinder() {
                super(3);
            }
        }

        UpcomingEventCardBinder bindUpcomingCard = new UpcomingEventCardBinder();

        // EmptyHolderBinder fills the holder-binding slot; it does nothing beyond its null check.
        CardElement upCard = new CardElement(context, io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.layout.nunify_event_list_card, 0, EmptyHolderBinder.INSTANCE, upcomingClickHandler,bindUpcomingCard);
        adapter.addPresenter(upCard);

        eventsList = (RecyclerView)this.findCachedView(ResourceIds.upcoming_events_list);
        Intrinsics.checkNotNullExpressionValue(eventsList, "upcoming_events_list");
        adapter.into((RecyclerView)eventsList);
    }

}
