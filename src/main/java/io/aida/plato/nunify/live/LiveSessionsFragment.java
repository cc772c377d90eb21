/*
 * Lists the sessions currently live for the logged-in user, or a login prompt when nobody is
 * logged in. onCreate builds the OrganisationRepository used for clicks. onContentShown goes
 * through LoginGuard: when logged in, it shows a spinner, fetches live sessions for the current
 * user and renders them with showSessions; otherwise it shows the login container, whose button
 * posts a LoginRequestEvent. Tapping a session loads that session's sub-organisation, saves it and
 * opens NunifySessionModalActivity on its Agenda feature. All view lookups go through
 * findViewCached, whose cache is cleared in onDestroyView.
 */
package io.aida.plato.nunify.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.otaliastudios.elements.Adapter;
import com.otaliastudios.elements.Element;
import com.otaliastudios.elements.extensions.ListSource;
import com.otaliastudios.elements.Page;
import com.otaliastudios.elements.Presenter;

import io.aida.plato.Level;
import io.aida.plato.activities.nunify.agenda.NunifySessionModalActivity;
import io.aida.plato.components.cards.CardElement;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.base.events.LoginRequestEvent;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.Feature;
import io.aida.plato.models.OrgSession;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.models.OrgSessionList;
import io.aida.plato.models.Session;
import io.aida.plato.models.User;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.repository2.OrganisationFeature;
import io.aida.plato.repository2.OrganisationRepository;
import io.aida.plato.repository2.UserApi;
import io.aida.plato.util.Action;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.ToastUtils;

import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public final class LiveSessionsFragment extends StarterFragment {

    /**
     * Set in onCreate. Reading it through getOrganisationsService before then throws
     * UninitializedPropertyAccessException.
     */
    public OrganisationRepository organisationsService;

    /**
     * The last list stored from a successful fetch. It starts empty, so the isEmpty check in
     * onSuccess holds on the first fetch.
     */
    private OrgSessionList liveSessions = new OrgSessionList();

    public final OrgSessionList getLiveSessions() {
        return this.liveSessions;
    }

    public final void setLiveSessions(OrgSessionList value) {
        this.liveSessions = value;
    }

    public final OrganisationRepository getOrganisationsService() {
        OrganisationRepository organisationsService = this.organisationsService;
        if (organisationsService == null) {
            Intrinsics.throwUninitializedPropertyAccessException("organisationsService");
            throw null;
        }
        return organisationsService;
    }

    /**
     * Rebuilds the whole list on each call: a new layout manager, a new Elements adapter, and a
     * single card presenter. An empty list shows the no_live message; any other size hides it with
     * GONE.
     */
    private final void showSessions(OrgSessionList sessions) {
        if (sessions.size() == 0) {
            TextView view = (TextView) findViewCached(ResourceIds.no_live);
            Intrinsics.checkNotNullExpressionValue(view, "no_live");
            view.setVisibility(View.VISIBLE);
        } else {
            TextView view = (TextView) findViewCached(ResourceIds.no_live);
            Intrinsics.checkNotNullExpressionValue(view, "no_live");
            view.setVisibility(View.GONE);
        }

        // The element type 0 passed here matches the 0 given to CardElement below.
        final ListSource elements = com.otaliastudios.elements.Source.Companion.fromList(sessions, 0);
        RecyclerView listView = (RecyclerView) findViewCached(ResourceIds.list);
        Intrinsics.checkNotNullExpressionValue(listView, "list");
        // Each call sets a fresh LinearLayoutManager, replacing the one from the previous call.
        listView.setLayoutManager((RecyclerView.LayoutManager) (new LinearLayoutManager((Context) this.getActivity())));
        Adapter.Builder adapter = new Adapter.Builder(this);
        adapter.addSource(elements);
        Context context = this.getContext();
        // checkNotNull throws if the fragment has no context, for example after it has been
        // detached.
        Intrinsics.checkNotNull(context);
        Intrinsics.checkNotNullExpressionValue(context, "context!!");
        // Runs on every card bind. It styles the card and its three text views with the current
        // theme, then sets the live_now badge's red background, white text and localised label.
        // Because this repeats for each bind, recycled rows always follow the current theme and
        // language.
        Function2<Presenter.Holder, Integer, Unit> cardStyler = new Function2<Presenter.Holder, Integer, Unit>() {
            public final void bind(Presenter.Holder holder, int position) {
                Intrinsics.checkNotNullParameter(holder, "holder");
                ColorTheme themer = LiveSessionsFragment.this.getThemer();
                View itemView = holder.itemView;
                Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
                CardView card = itemView.findViewById(ResourceIds.card);
                Intrinsics.checkNotNullExpressionValue(card, "holder.itemView.card");
                List<TextView> dynamic = CollectionsKt.listOf(
                        ((TextView) holder.itemView.findViewById(ResourceIds.start_time)),
                        ((TextView) holder.itemView.findViewById(ResourceIds.title)),
                        ((TextView) holder.itemView.findViewById(ResourceIds.speakers))
                );
                // The three session texts go in the first list; the second list is passed empty.
                themer.styleCard(card, dynamic, CollectionsKt.emptyList());
                ((TextView) holder.itemView.findViewById(ResourceIds.live_now))
                        .setBackgroundColor(LiveSessionsFragment.this.getThemer().redColor());
                ((TextView) holder.itemView.findViewById(ResourceIds.live_now))
                        .setTextColor(LiveSessionsFragment.this.getThemer().whiteColor());
                ((TextView) holder.itemView.findViewById(ResourceIds.live_now))
                        .setText(LiveSessionsFragment.this.getLocaliser().getString("session.labels.live_now"));
            }

            @Override
            public Unit invoke(Presenter.Holder holder, Integer position) {
                this.bind(holder, position);
                return Unit.INSTANCE;
            }
        };
        // Click handler: looks up the tapped session's org code through the repository and opens
        // the session only if that load succeeds.
        Function3<Page, Presenter.Holder, Element<OrgSession>, Unit> sessionClickHandler = new Function3<Page, Presenter.Holder, Element<OrgSession>, Unit>() {
            public final void bind(Page page, Presenter.Holder holder, Element<OrgSession> element) {
                Intrinsics.checkNotNullParameter(page, "page");
                Intrinsics.checkNotNullParameter(holder, "holder");
                Intrinsics.checkNotNullParameter(element, "element");
                OrganisationRepository organisationsService = LiveSessionsFragment.this.getOrganisationsService();
                OrgSession orgSession = element.getData();
                Intrinsics.checkNotNull(orgSession);
                organisationsService.loadSubOrganisations(orgSession.getOrgCode(), new LoadCallback<PlatoApp>() {
                    // A failed load shows the generic localised error toast and opens nothing.
                    public void onFailure(List errors) {
                        ToastUtils.showInfoToast(LiveSessionsFragment.this.getActivity(), LiveSessionsFragment.this.getLocaliser().getString("global.message.error"));
                    }

                    public void onSuccess(PlatoApp data) {
                        Intrinsics.checkNotNullParameter(data, "data");
                        // Without an Agenda feature in the loaded app, the method returns before
                        // saving the organisation or starting any activity.
                        Feature agenda = data.getFeatureByType("Agenda");
                        if (agenda == null)
                            return;
                        // The session opens at the event's level, which reads the event from its own store.
                        new OrganisationRepository(LiveSessionsFragment.this.requireActivity(), data.getAppSource()).saveOrganisation(data);
                        Intent intent = new Intent(LiveSessionsFragment.this.getContext(), NunifySessionModalActivity.class);
                        IntentBuilder builder = new IntentBuilder(intent);
                        builder.setAppSource(data.getAppSource());
                        OrgSession clickedSession = element.getData();
                        Session session;
                        String itemId;
                        // itemId stays null when the element has no data or the data has no
                        // session, and null is what then goes into "item_id".
                        if (clickedSession != null && (session = clickedSession.getSession()) != null) {
                            itemId = session.getIdentity();
                        } else {
                            itemId = null;
                        }
                        builder.putString("item_id", itemId);
                        builder.putString("feature_id", agenda.getId());
                        builder.putBoolean("hide_toolbar", true);
                        builder.putBoolean("hide_status_bar", true);
                        builder.putBoolean("no_close", true);
                        builder.apply();
                        LiveSessionsFragment.this.requireActivity().startActivity(intent);
                    }
                });
            }

            @Override
            public Unit invoke(Page page, Presenter.Holder holder, Element<OrgSession> element) {
                this.bind(page, holder, element);
                return Unit.INSTANCE;
            }
        };
        // The shared stateless binder that fills each row's texts and badge visibility.
        LiveSessionItemBinder sessionBinder = LiveSessionItemBinder.INSTANCE;
        adapter.addPresenter(new CardElement<>(context, R.layout.nunify_session_currently_live_card, 0, cardStyler, sessionClickHandler, sessionBinder));

        RecyclerView targetListView = (RecyclerView) this.findViewCached(ResourceIds.list);
        Intrinsics.checkNotNullExpressionValue(targetListView, "list");
        // Attaches the built adapter to the same list that got the layout manager above.
        adapter.into(targetListView);
    }

    @Override
    protected void initViews2() {
        // Nothing is loaded here; the fetch happens in onContentShown, so this only hides the
        // initial progress.
        fadeOutProgress();
    }

    @Override
    public void onContentShown() {
        // The first Action runs when the user is logged in, the second when not.
        LoginGuard.ifLoggedInElse(this.getActivity(), this.getLevel(), new Action() {
            @Override
            public void execute() {
                MaterialProgressBar progressBar = (MaterialProgressBar) LiveSessionsFragment.this.findViewCached(ResourceIds.data_fetch_indicator);
                assert progressBar != null;
                Intrinsics.checkNotNullExpressionValue(progressBar, "data_fetch_indicator");
                // Before the fetch starts, the spinner and list are shown and the login container
                // is hidden.
                progressBar.setVisibility(View.VISIBLE);

                View loginView = LiveSessionsFragment.this.findViewCached(ResourceIds.login_container);
                assert loginView != null;
                Intrinsics.checkNotNullExpressionValue(loginView, "login_container");
                loginView.setVisibility(View.GONE);

                RecyclerView listView = ((RecyclerView) LiveSessionsFragment.this.findViewCached(ResourceIds.list));
                assert listView != null;
                Intrinsics.checkNotNullExpressionValue(listView, "list");
                listView.setVisibility(View.VISIBLE);

                UserApi userService = LiveSessionsFragment.this.getUserService();
                User currentUser = LiveSessionsFragment.this.getUserService().getCurrentUser();
                // Throws if getCurrentUser returns null, even inside the logged-in branch.
                Intrinsics.checkNotNull(currentUser);
                userService.fetchLiveSessions(currentUser, new LoadCallback<OrgSessionList>() {
                    public void onFailure(List errors) {
                        // The callback can arrive after the view is destroyed, when findViewCached
                        // would return null; returning early avoids touching views that are gone.
                        if (!LiveSessionsFragment.this.isViewReady())
                            return;
                        ProgressBar progressBar = (MaterialProgressBar) LiveSessionsFragment.this.findViewCached(ResourceIds.data_fetch_indicator);
                        assert progressBar != null;
                        Intrinsics.checkNotNullExpressionValue(progressBar, "data_fetch_indicator");
                        progressBar.setVisibility(View.INVISIBLE);
                        ToastUtils.showInfoToast(LiveSessionsFragment.this.getActivity(), LiveSessionsFragment.this.getLocaliser().getString("global.message.error"));
                    }

                    public void onSuccess(OrgSessionList data) {
                        Intrinsics.checkNotNullParameter(data, "data");
                        if (!LiveSessionsFragment.this.isViewReady())
                            return;
                        ProgressBar progressBar = (MaterialProgressBar) LiveSessionsFragment.this.findViewCached(ResourceIds.data_fetch_indicator);
                        assert progressBar != null;
                        Intrinsics.checkNotNullExpressionValue(progressBar, "data_fetch_indicator");
                        progressBar.setVisibility(View.INVISIBLE);

                        // Stores the fetched list when it differs from the stored one or the
                        // stored one is still empty. For example, the first fetch after creation
                        // always stores, because liveSessions starts empty.
                        if ((!Intrinsics.areEqual(LiveSessionsFragment.this.getLiveSessions(), data))
                                || LiveSessionsFragment.this.getLiveSessions().isEmpty()) {

                            LiveSessionsFragment.this.setLiveSessions(data);
                            LiveSessionsFragment.this.showSessions(data);
                        }

                        // showSessions runs on every successful fetch, whichever way the check
                        // above went.
                        LiveSessionsFragment.this.showSessions(data);
                    }
                });
            }
        }, new Action() {
            @Override
            public void execute() {
                // Logged out: the login container is shown and the list hidden. The spinner is
                // left as it was.
                View loginView = LiveSessionsFragment.this.findViewCached(ResourceIds.login_container);
                assert loginView != null;
                Intrinsics.checkNotNullExpressionValue(loginView, "login_container");
                loginView.setVisibility(View.VISIBLE);

                RecyclerView listView = ((RecyclerView) LiveSessionsFragment.this.findViewCached(ResourceIds.list));
                assert listView != null;
                Intrinsics.checkNotNullExpressionValue(listView, "list");
                listView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void refresh(ComponentEvent componentEvent) {
    }

    @Override
    public void initData() {
        // The login button posts a LoginRequestEvent carrying this fragment's level; the fragment
        // itself does no login work.
        Button loginButton = (Button) LiveSessionsFragment.this.findViewCached(ResourceIds.login_button);
        assert loginButton != null;
        loginButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                de.greenrobot.event.EventBus.getDefault().post(new LoginRequestEvent(LiveSessionsFragment.this.getLevel()));
            }
        });
    }

    @Override
    public void refresh() {
        // Applies the theme to the main container and its two labels, then sets the localised
        // texts for no_live, the currently-live label and the login button. Every lookup goes
        // through findViewCached, so the view must already exist.
        ColorTheme themer = this.getThemer();
        RelativeLayout currentlyLiveMain = (RelativeLayout) this.findViewCached(ResourceIds.nunify_currently_live_main);
        Intrinsics.checkNotNullExpressionValue(currentlyLiveMain, "nunify_currently_live_main");
        themer.styleCardWithText(currentlyLiveMain, CollectionsKt.listOf((TextView) this.findViewCached(ResourceIds.no_live)),
                CollectionsKt.listOf((TextView) this.findViewCached(ResourceIds.currently_live_label)));
        TextView view = (TextView) this.findViewCached(ResourceIds.no_live);
        Intrinsics.checkNotNullExpressionValue(view, "no_live");
        view.setText(this.getLocaliser().getString("events.message.no_live"));
        view = (TextView) this.findViewCached(ResourceIds.currently_live_label);
        Intrinsics.checkNotNullExpressionValue(view, "currently_live_label");
        view.setText(this.getLocaliser().getString("tab.labels.live_now"));
        this.getThemer().styleBoldButtons(CollectionsKt.listOf((Button) this.findViewCached(ResourceIds.login_button)));
        Button button = (Button) this.findViewCached(ResourceIds.login_button);
        Intrinsics.checkNotNullExpressionValue(button, "login_button");
        button.setText(this.getLocaliser().getString("login.action"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        Intrinsics.checkNotNull(args);
        String featureId = args.getString("feature_id");
        // Throws when "feature_id" is missing from the arguments.
        Intrinsics.checkNotNull(featureId);
        FragmentActivity activity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        Level level = this.getLevel();
        this.organisationsService = new OrganisationRepository(activity, level);
        String organisationId = this.getLevel().getOrganisationId();
        new OrganisationFeature(activity, organisationId, level);
        OrganisationRepository organisationsService = this.organisationsService;
        if (organisationsService == null) {
            Intrinsics.throwUninitializedPropertyAccessException("organisationsService");
            throw null;
        }
        organisationsService.getCurrentOrganisation();
    }

    /**
     * Maps view ids, boxed as Integer keys, to views from the current view tree. It is created on
     * first use.
     */
    private HashMap viewCache;

    /**
     * Returns the cached view when there is one. On a miss it searches the current view tree and
     * stores the result; if the fragment has no view, it returns null and caches nothing. A miss
     * whose lookup also finds nothing stores null, so that id is searched again on the next call.
     */
    public View findViewCached(int id) {
        if (this.viewCache == null)
            this.viewCache = new HashMap();
        View view = (View) this.viewCache.get(id);
        View result = view;
        if (view == null) {
            result = this.getView();
            if (result == null) {
                return null;
            }
            view = result.findViewById(id);
            this.viewCache.put(id, view);
            result = view;
        }

        return result;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void clearCache() {
        if (this.viewCache != null)
            this.viewCache.clear();
    }

    /**
     * The cache holds views from this view tree, so it must be emptied here. Otherwise a recreated
     * view would get views from the destroyed tree back from findViewCached.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearCache();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.nunify_currently_live;
    }
}
