/*
 * Shows a filter screen for agenda sessions: it reads the feature id and the current track and
 * location filter from its arguments, loads the session list, and fills a sticky-header list with
 * an adapter that starts from those filters. The apply button posts the adapter's selected tracks
 * and locations as an AgendaData event on the default EventBus, and the floating button clears the
 * selection. The adapter is set only once loading finishes, so both buttons depend on that
 * callback. Views are looked up through a per-id cache that is emptied when the view is destroyed.
 */
package io.aida.plato.activities.nunify.agenda;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.Level;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.components.floatingactionbutton.FloatingActionButton;
import io.aida.plato.repository2.FragmentCallback;
import io.aida.plato.repository2.SessionRepository;
import io.aida.plato.models.LabelList;
import io.aida.plato.models.NamedLocationList;
import io.aida.plato.models.SessionList;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.json.JsonParser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SessionFilterFragment extends StarterFragment {

    /**
     * Maps a view id to the View found for it; created lazily and cleared in onDestroyView so
     * views of a destroyed hierarchy are not handed back.
     */
    private HashMap viewCache;
    private String featureId;
    /**
     * Null until the session load callback stores it; the apply button checks for that.
     */
    private SessionFilterAdapter adapter;
    /**
     * Filters passed in through the arguments, used as the adapter's starting selection.
     */
    private LabelList filteredTracks;
    private NamedLocationList filteredLocations;
    private SessionRepository sessionsService;

    /**
     * These static helpers let the anonymous load callback reach the fragment's level and its
     * progress fade.
     */
    private static Level getHostContext(SessionFilterFragment fragment) { return fragment.getLevel(); }
    private static void notifyDataReady(SessionFilterFragment fragment) { fragment.fadeOutProgress(); }

    private void loadSessions() {
        Button applyButton = (Button) findViewCached(R.id.apply);
        // The apply label is translated up front, before the sessions arrive.
        applyButton.setText(getLocaliser().translate("agenda_filter.labels.apply"));

        sessionsService.loadAsync(new FragmentCallback<SessionList>(this) {
            @Override
            public void onResult(boolean success, SessionList data) {
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(SessionFilterFragment.this.getActivity());

                // The local adapter shadows the field; setAdapter copies it into the field, which
                // has to happen before the decoration below reads it back through getAdapter.
                SessionFilterAdapter adapter = new SessionFilterAdapter(
                        SessionFilterFragment.this.requireActivity(),
                        data,
                        getHostContext(SessionFilterFragment.this),
                        getFeatureId(SessionFilterFragment.this),
                        getFilteredTracks(SessionFilterFragment.this),
                        getFilteredLocations(SessionFilterFragment.this));
                setAdapter(SessionFilterFragment.this, adapter);
                RecyclerView list = (RecyclerView) SessionFilterFragment.this.findViewCached(R.id.list);
                list.setLayoutManager(mLayoutManager);
                list.setHasFixedSize(true);
                // The list receives the wrapped adapter, while the header decoration and the clear
                // button use the unwrapped one.
                list.setAdapter(SessionFilterFragment.this.wrapAdapter(adapter));
                list.addItemDecoration(new ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration(getAdapter(SessionFilterFragment.this)));

                FloatingActionButton applyBtn = (FloatingActionButton) SessionFilterFragment.this.findViewCached(R.id.filter_btn);
                applyBtn.setOnClickListener(new FilterClickListener(adapter));

                // Progress fades out only after the list and both buttons are wired.
                notifyDataReady(SessionFilterFragment.this);
            }
        });
    }

    @Override
    public void refresh() {
        // Theme colours go to the card background, the floating button's fill and its clear-filter
        // icon, which is tinted with the secondary colour into a new bitmap.
        getThemer().styleGradientCard((RelativeLayout) findViewCached(R.id.background));

        FloatingActionButton applyBtn = (FloatingActionButton) findViewCached(R.id.filter_btn);
        applyBtn.setColorNormal(getThemer().accentColor());
        applyBtn.setIconDrawable(new BitmapDrawable(getResources(), ImageUtils.tintDrawable(getActivity(), R.drawable.floating_clear_filter, getThemer().secondaryColor())));

        getThemer().styleButtonsPlain(Arrays.asList((Button) findViewCached(R.id.apply)));
    }

    @Override
    public void initData() {
        // nada
    }

    @Override
    public void initViews() {
        Button applyBtn = (Button) findViewCached(R.id.apply);
        // Before the sessions load the adapter is null and a click does nothing; after that each
        // click posts a new AgendaData event with the current selection.
        applyBtn.setOnClickListener(v -> {
            SessionFilterAdapter current = getAdapter(SessionFilterFragment.this);
            if (current == null) {
                return;
            }
            de.greenrobot.event.EventBus.getDefault().post(new AgendaData(current.getSelectedTracks(), current.getSelectedLocations()));
        });
    }

    @Override
    protected void initViews2() {
        loadSessions();
    }

    @Override
    public void onContentShown() {
        // nada
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();

        // Both arguments are required: a missing bundle or key throws NullPointerException here,
        // so the fragment cannot be created without them.
        featureId = Objects.requireNonNull(extras.getString("feature_id"));
        String data = Objects.requireNonNull(extras.getString("filter"));

        JSONObject filter = JsonParser.INSTANCE.parseObject(data);
        // The filter object holds tracks and locations as JSON strings, each parsed again into an
        // array; a missing key fails the requireNonNull.
        JSONArray tracks = JsonParser.INSTANCE.parseArray(Objects.requireNonNull(JsonParser.INSTANCE.getString(filter, "tracks")));
        filteredTracks = new LabelList(tracks);
        JSONArray locations = JsonParser.INSTANCE.parseArray(Objects.requireNonNull(JsonParser.INSTANCE.getString(filter, "locations")));
        filteredLocations = new NamedLocationList(locations);

        // The repository is bound to this feature and level, and loadSessions uses it later.
        sessionsService = new SessionRepository(requireActivity(), featureId, getLevel());
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.session_filter;
    }

    /**
     * Returns null without caching when the fragment has no view yet; a lookup that finds nothing
     * stores null, which reads as a miss, so the next call searches again.
     */
    public View findViewCached(int areaId) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View areaView = (View) viewCache.get(areaId);
        if (areaView == null) {
            View rootView = this.getView();
            if (rootView == null) {
                return null;
            }

            areaView = rootView.findViewById(areaId);
            viewCache.put(areaId, areaView);
        }

        return areaView;
    }

    @Override
    public void clearCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after super drops views of the old hierarchy, so a recreated view is looked up
        // afresh.
        clearCache();
    }

    /**
     * Static accessors used from the anonymous load callback.
     */
    public static final SessionFilterAdapter getAdapter(SessionFilterFragment $this) {
        return $this.adapter;
    }

    public static final String getFeatureId(SessionFilterFragment $this) {
        return $this.featureId;
    }

    public static final void setAdapter(SessionFilterFragment $this, SessionFilterAdapter adapter) { $this.adapter = adapter; }
    public static final LabelList getFilteredTracks(SessionFilterFragment $this) {
        return $this.filteredTracks;
    }

    public static final NamedLocationList getFilteredLocations(SessionFilterFragment $this) {
        return $this.filteredLocations;
    }
}
