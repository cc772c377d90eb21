/*
 * Lists the polls of one session in a RecyclerView. start() runs once. It sets up a reversed
 * vertical list whose PollsAdapter reads the sessionPolls list passed in, wraps it in a slide-in
 * animation adapter, and then requests the polls filtered by the session's identity. A successful
 * load refills sessionPolls and refreshes the adapter. onPollInserted and onPollChanged let
 * callers that changed sessionPolls themselves tell the list to redraw. The loading flag keeps a
 * second fetch from starting while one is in flight.
 */
package io.aida.plato.activities.nunify.agenda.sessiondetail;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.AppConfig;
import io.aida.plato.Level;
import io.aida.plato.R;
import io.aida.plato.activities.nunify.agenda.LiveSessionFragment;
import io.aida.plato.models.Poll;
import io.aida.plato.models.PollList;
import io.aida.plato.models.Session;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.repository2.PollFeature;
import io.aida.plato.repository2.SessionRepository;
import io.aida.plato.repository2.UserApi;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.poll.ui.PollsAdapter;

import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import org.ocpsoft.prettytime.PrettyTime;
import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;

public final class SessionPollsPresenter {
    private final Activity activity;
    private final LiveSessionFragment fragment;
    private final Level level;
    private final View view;
    private final String featureId;
    private final ColorTheme themer;
    private final UserApi userService;
    private final PollFeature pollsService;
    private final Session session;
    /**
     * True while a fetch is in flight; both callbacks set it back to false.
     */
    private boolean loading;
    /**
     * The same list object is read by PollsAdapter and filled by loadPolls, so changes made
     * elsewhere must be followed by onPollInserted or onPollChanged.
     */
    private final PollList sessionPolls;

    private boolean started;

    private PollsAdapter pollsAdapter;

    public final PollList getSessionPolls() {
        return this.sessionPolls;
    }

    /**
     * Position 0 is drawn at the bottom because the layout is reversed, so the scroll brings the
     * inserted poll into view. The notify step is skipped before setupList, but the scroll still
     * runs.
     */
    public final void onPollInserted() {
        PollsAdapter pollsAdapter = this.pollsAdapter;
        if (pollsAdapter != null) {
            pollsAdapter.notifyItemInserted(0);
        }
        RecyclerView recyclerView = (RecyclerView)this.view.findViewById(R.id.session_polls_list);
        recyclerView.smoothScrollToPosition(0);
    }

    /**
     * position is an index into sessionPolls; the call does nothing before the adapter exists.
     */
    public final void onPollChanged(int position) {
        PollsAdapter pollsAdapter = this.pollsAdapter;
        if (pollsAdapter != null) {
            pollsAdapter.notifyItemChanged(position);
        }
    }


    public void start() {
        if (!this.started) {
            this.started = true;
            this.doNothing();
            this.initialize();
        }

    }

    private final void doNothing() {
    }

    private final void setupList() {
        RecyclerView recyclerView = (RecyclerView)this.view.findViewById(R.id.session_polls_list);
        // The third argument reverses the layout, so item 0 sits at the bottom and later items
        // stack above it.
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.VERTICAL, true));
        this.pollsAdapter = new PollsAdapter(this.activity, this.sessionPolls, this.level, this.featureId, this.userService, this.fragment);
        recyclerView = (RecyclerView)this.view.findViewById(R.id.session_polls_list);
        // The wrapper adds the slide-in animation, while the notify calls elsewhere go to
        // pollsAdapter itself.
        jp.wasabeef.recyclerview.adapters.SlideInBottomAnimationAdapter wrappedAdapter = new jp.wasabeef.recyclerview.adapters.SlideInBottomAnimationAdapter(this.pollsAdapter);
        recyclerView.setAdapter(wrappedAdapter);
    }

    private final void loadPolls() {
        if (!this.loading) {
            this.loading = true;
            // The only filter sent is session_id, set to this session's identity.
            this.pollsService.fetchPage("", "", "", MapsKt.mapOf(new Pair<>("session_id", this.session.getIdentity())), MapsKt.emptyMap(), new LoadCallback<PollList>() {
                @Override
                public void onFailure(List<String> errors) {
                    // On failure only the guard is released; sessionPolls keeps its old contents
                    // and the errors are not shown.
                    SessionPollsPresenter.this.loading = false;
                }

                @Override
                public void onSuccess(PollList data) {
                    SessionPollsPresenter.this.loading = false;
                    // The list is cleared, then filled in reverse order. For data [A, B, C] the
                    // upserts run C, B, A.
                    SessionPollsPresenter.this.getSessionPolls().clear();
                    Iterator iterator = CollectionsKt.reversed(data).iterator();

                    while(iterator.hasNext()) {
                        Poll poll = (Poll)iterator.next();
                        SessionPollsPresenter.this.getSessionPolls().upsert(poll);
                    }

                    PollsAdapter pollsAdapter = SessionPollsPresenter.this.pollsAdapter;
                    if (pollsAdapter != null) {
                        // A full refresh, because the clear and refill can change any row.
                        pollsAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    private final void initialize() {
        // The adapter is created before the fetch, so a successful load always finds it and can
        // notify it.
        this.setupList();
        this.loadPolls();
    }

    public SessionPollsPresenter(Activity activity, LiveSessionFragment fragment, Level level, View view, String featureId, ColorTheme themer, LocalizedStringProvider localiser, SessionRepository sessionsService, UserApi userService, PollFeature pollsService, Session session, PollList sessionPolls) {
        super();
        this.activity = activity;
        this.fragment = fragment;
        this.level = level;
        this.view = view;
        this.featureId = featureId;
        this.themer = themer;
        this.userService = userService;
        this.pollsService = pollsService;
        this.session = session;
        this.sessionPolls = sessionPolls;
        PrettyTime prettyTime = new PrettyTime();
        prettyTime.setLocale(AppConfig.INSTANCE.resolveLocale(this.activity, this.level));
        // The palette is generated from the card colour when the presenter is built, before
        // start() is ever called.
        this.themer.generatePalette(this.themer.cardColor(), 2);
    }

}
