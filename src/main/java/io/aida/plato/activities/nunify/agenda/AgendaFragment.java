/*
 * Screen that loads one session by its item id, then asks the room repository for that session's
 * rooms and shows them in a searchable list. Both repositories are built in onCreate from the
 * "feature_id" argument. Loading goes initViews2 → loadData → loadSessions, and a successful load
 * stores the session that onContentShown needs. The search bar filters through the adapter. Views
 * are looked up through a per-id cache that onDestroyView clears.
 */
package io.aida.plato.activities.nunify.agenda;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.Level;
import io.aida.plato.components.search.SearchController;
import io.aida.plato.components.search.SearchListener;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.Poll;
import io.aida.plato.models.MeetupList;
import io.aida.plato.models.Session;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.repository2.RoomSessionRepository;
import io.aida.plato.repository2.SessionRepository;
import io.aida.plato.base.LoadingRetryFragment;
import io.aida.plato.poll.ui.PollChangeListener;
import io.aida.plato.util.ToastUtils;
import io.aida.plato.util.json.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public final class AgendaFragment extends LoadingRetryFragment implements PollChangeListener {

    private SearchController searchFragment;

    /**
     * Stays null until the first room result builds the list, which is why the search callback
     * checks it.
     */
    private RoomsAdapter roomsAdapter;


    private SessionRepository sessionsService;

    /**
     * Null until loadSessions succeeds, and replaced by each later successful load.
     */
    private Session session;

    private RoomSessionRepository roomsService;

    /**
     * Starts empty, so the first room result is compared against an empty list.
     */
    private MeetupList rooms = new MeetupList();
    private HashMap viewCache;

    private void loadSessions() {
        // The session is fetched as raw JSON text and parsed into a Session in the callback.
        this.sessionsService.fetchRaw(getItemId(), new LoadCallback<String>() {

            @Override
            public void onSuccess(String data) {
                // Callbacks can arrive after the view is gone, so every UI change waits on
                // isViewReady.
                if (AgendaFragment.this.isViewReady()) {
                    AgendaFragment.this.getLoadingOverlay().setVisibility(View.GONE);
                    session = new Session(JsonParser.INSTANCE.parseObject(data));
                    // After a retry the content is shown already, so the rooms are asked for here.
                    if (isContentShown()) onContentShown(); else fadeOutProgress();
                }

            }

            @Override
            public void onFailure(List<String> errors) {
                // On failure the loading overlay is swapped for the retry overlay, which a retry
                // hides again in loadData.
                if (AgendaFragment.this.isViewReady()) {
                    ToastUtils.showInfoToast(AgendaFragment.this.getActivity(), AgendaFragment.this.getLocaliser().getString("session.message.error"));
                    AgendaFragment.this.getLoadingOverlay().setVisibility(View.GONE);
                    AgendaFragment.this.getRetryOverlay().setVisibility(View.VISIBLE);
                    AgendaFragment.this.fadeOutProgress();
                }
            }
        });
    }

    /**
     * Builds a new adapter over the current rooms each time, so any previous filter state is lost.
     */
    private void setupRoomList() {
        FragmentActivity activity = getActivity();

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        // The layout manager uses getActivity(), while the adapter gets requireActivity(), which
        // throws if the fragment is detached.
        activity = requireActivity();
        MeetupList routes = this.rooms;
        Level level = getLevel();
        this.roomsAdapter = new RoomsAdapter(activity, routes, level);
        // getCachedView returns null without a root view. Its only caller here first checks
        // isViewReady.
        RecyclerView recyclerView = (RecyclerView) getCachedView(ResourceIds.list);
        recyclerView.setLayoutManager(layoutManager);
        ((RecyclerView) getCachedView(ResourceIds.list)).setHasFixedSize(true);
        recyclerView = (RecyclerView) getCachedView(ResourceIds.list);
        RoomsAdapter roomsAdapter = this.roomsAdapter;
        Objects.requireNonNull(roomsAdapter);
        recyclerView.setAdapter(wrapAdapter(roomsAdapter));
        fadeOutProgress();
    }


    @Override
    protected void initViews2() {
        // The first load starts here, passing firstLoad as true.
        loadData(true);
    }


    @Override
    protected void onContentShown() {
        RoomSessionRepository roomsService = this.roomsService;

        Session session = this.session;

        // Uses the session set by the success callback of loadSessions; until then (a failed
        // load shows the content too) there is nothing to ask for.
        if (session == null) return;
        roomsService.joinRoom(session.getIdentity(), new LoadCallback<MeetupList>() {

            @Override
            public void onFailure(List<String> errors) {
                if (AgendaFragment.this.isViewReady()) {
                    ToastUtils.showInfoToast(AgendaFragment.this.getActivity(), AgendaFragment.this.getLocaliser().getString("session.message.error"));
                    AgendaFragment.this.getRetryOverlay().setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(MeetupList data) {
                // The list is rebuilt when the room list changed or the current view has no
                // adapter yet, so identical results do not reset a list already shown.
                if (AgendaFragment.this.isViewReady() && (!Objects.equals(AgendaFragment.this.rooms, data)
                        || ((RecyclerView) AgendaFragment.this.getCachedView(ResourceIds.list)).getAdapter() == null)) {
                    AgendaFragment.this.rooms = data;
                    AgendaFragment.this.setupRoomList();
                }
            }
        });
    }


    @Override
    protected void loadData(boolean firstLoad) {
        // Both overlays are reset before each load, so a retry hides the retry overlay and shows
        // loading again.
        getRetryOverlay().setVisibility(View.GONE);
        getLoadingOverlay().setVisibility(View.VISIBLE);
        getProgressWheel().spin();
        loadSessions();
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.nunify_breakout_session;
    }


    @Override
    public void initViews() {

    }


    @Override
    public void initData() {

        SearchController controller = new SearchController();
        this.searchFragment = controller;
        Objects.requireNonNull(controller);
        // Boolean.FALSE and null are passed straight to SearchController.show; their meaning lies
        // in that class.
        controller.show(this.getActivity(), this.requireView(), this.getThemer(), Boolean.FALSE, null, new SearchListener() {

            @Override
            protected void onTextChanged(String s) {
                // Text typed before the room list exists is dropped, and a newly built adapter
                // starts with the full list.
                if (roomsAdapter != null) {
                    RoomsAdapter adapter = roomsAdapter;
                    Objects.requireNonNull(adapter);
                    adapter.filterRooms(s);
                }
            }


            @Override
            protected void onSearchOpened() {

            }


            @Override
            protected void onSearchCleared() {
                // An empty string counts as blank in filterRooms, so clearing the search restores
                // the full list.
                onTextChanged("");
            }
        });
    }


    @Override
    public void refresh() {

        super.refresh();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing arguments bundle or missing "feature_id" makes requireNonNull throw a
        // NullPointerException during creation.
        Bundle extras = getArguments();
        Objects.requireNonNull(extras);
        String featureId = extras.getString("feature_id");
        Objects.requireNonNull(featureId);
        FragmentActivity activity = requireActivity();
        Level level = getLevel();
        this.sessionsService = new SessionRepository(activity, featureId, level);
        activity = requireActivity();
        level = getLevel();
        this.roomsService = new RoomSessionRepository(activity, featureId, level);
    }

    /**
     * The view id is used as an autoboxed Integer key. On a miss it searches the root view and
     * caches the result, but returns null without caching when no root view exists yet.
     */
    public View getCachedView(int viewId) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(viewId);
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(viewId);

            viewCache.put(viewId, view);

        }
        return view;
    }

    @Override
    public void onPollChanged(Poll poll) {
    }

    @Override
    public void clearCache() {
        HashMap hashMap = viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache is cleared once the view is destroyed, so a recreated view never gets views
        // from the old hierarchy.
        clearCache();
    }
}
