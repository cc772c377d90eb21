/*
 * Shows a filter screen for the agenda, where tracks and locations from the "filter" argument and
 * the loaded sessions feed an AgendaFilterAdapter in a sticky-header list. The user's picks are
 * posted on the event bus. onCreate parses the arguments and creates the session repository.
 * initViews2 loads the sessions and builds the adapter, the list and the clear button, and the
 * apply button reads the adapter's current selections. The adapter field stays null until the load
 * finishes, which the apply handler checks for.
 */
package io.aida.plato.activities.agenda;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;
import de.greenrobot.event.EventBus;
import io.aida.plato.Level;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.components.floatingactionbutton.FloatingActionButton;
import io.aida.plato.models.LabelList;
import io.aida.plato.models.NamedLocationList;
import io.aida.plato.models.SessionList;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.repository2.FragmentCallback;
import io.aida.plato.repository2.SessionRepository;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.json.JsonParser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SessionFilterFragment extends StarterFragment {
    private String featureId;
    /**
     * Parsed in onCreate from the filter argument, as are the locations below; both are passed
     * unchanged to the adapter.
     */
    private LabelList tracks;
    private NamedLocationList locations;
    /**
     * Null until the load started in setupFilterButton completes.
     */
    private AgendaFilterAdapter adapter;
    private SessionRepository sessionsService;

    /**
     * The static accessors give the anonymous callback and the listeners access to this fragment's
     * private state.
     */
    public static final AgendaFilterAdapter getAdapter(SessionFilterFragment fragment) {
        return fragment.adapter;
    }

    public static final String getFeatureId(SessionFilterFragment fragment) {
        return fragment.featureId;
    }

    public static final NamedLocationList getLocations(SessionFilterFragment fragment) {
        return fragment.locations;
    }

    public static final LabelList getTracks(SessionFilterFragment fragment) {
        return fragment.tracks;
    }

    public static final Level getAppConfig(SessionFilterFragment fragment) {
        return fragment.getLevel();
    }

    public static final void refreshView(SessionFilterFragment fragment) {
        fragment.fadeOutProgress();
    }

    public static final void setAdapter(SessionFilterFragment fragment, AgendaFilterAdapter adapter) {
        fragment.adapter = adapter;
    }

    /**
     * Labels the apply button, then loads the sessions. The list and the clear button are only
     * wired in the callback, so until the load finishes the clear button has no listener.
     */
    private final void setupFilterButton() {
        Button apply = (Button) this.getViewById(R.id.apply);
        apply.setText(this.getLocaliser().getString("agenda_filter.labels.apply"));
        this.sessionsService.loadAsync(new FragmentCallback<SessionList>(this) {
            @Override
            public void onResult(boolean resultOK, SessionList data) {
                FragmentActivity activity = SessionFilterFragment.this.getActivity();
                final LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
                // The adapter gets the loaded sessions together with the tracks and locations
                // parsed in onCreate.
                AgendaFilterAdapter adapter = new AgendaFilterAdapter(SessionFilterFragment.this.requireActivity(), data, SessionFilterFragment.getAppConfig(SessionFilterFragment.this), SessionFilterFragment.getFeatureId(SessionFilterFragment.this),
                        SessionFilterFragment.getTracks(SessionFilterFragment.this), SessionFilterFragment.getLocations(SessionFilterFragment.this));
                SessionFilterFragment.setAdapter(SessionFilterFragment.this, adapter);
                RecyclerView list = (RecyclerView) SessionFilterFragment.this.getViewById(R.id.list);
                list.setLayoutManager(mLayoutManager);
                ((RecyclerView) SessionFilterFragment.this.getViewById(R.id.list)).setHasFixedSize(true);
                list = (RecyclerView) SessionFilterFragment.this.getViewById(R.id.list);
                list.setAdapter(SessionFilterFragment.this.wrapAdapter(adapter));
                list = (RecyclerView) SessionFilterFragment.this.getViewById(R.id.list);
                AgendaFilterAdapter currentAdapter = SessionFilterFragment.getAdapter(SessionFilterFragment.this);
                // The sticky header decoration reads its headers from the same adapter that was
                // just set. The clear button is wired right after it, here rather than in
                // initListeners, because its listener needs that adapter.
                list.addItemDecoration(new StickyHeaderDecoration(currentAdapter));
                ((FloatingActionButton) SessionFilterFragment.this.getViewById(R.id.filter_btn)).setOnClickListener(new FilterClickListener(adapter));
                // Hides the progress indicator once the list and the clear button are ready.
                SessionFilterFragment.refreshView(SessionFilterFragment.this);
            }
        });
    }

    @Override
    protected void initViews2() {
        this.setupFilterButton();
    }

    @Override
    public void initListeners() {
        ((Button) this.getViewById(R.id.apply)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Posts the current selections on the EventBus as one AgendaFilters. The selections are
                // read at click time, not when the list was built.
                AgendaFilterAdapter current = SessionFilterFragment.getAdapter(SessionFilterFragment.this);
                // Before the sessions load there is no adapter, so the tap does nothing.
                if (current == null) {
                    return;
                }
                EventBus.getDefault().post(new AgendaFilters(current.getSelectedTracks(), current.getSelectedLocations()));
            }
        });
    }

    @Override
    public void initViews() {
        ColorTheme theme = this.getThemer();
        RelativeLayout background = (RelativeLayout) this.getViewById(R.id.background);
        theme.styleGradientCard(background);
        // The button is filled with the theme's accent color, and its clear-filter icon is tinted
        // with the secondary color.
        FloatingActionButton filter_btn = (FloatingActionButton) this.getViewById(R.id.filter_btn);
        filter_btn.setColorNormal(this.getThemer().accentColor());
        ((FloatingActionButton) this.getViewById(R.id.filter_btn)).setIconDrawable(new BitmapDrawable(this.getResources(), ImageUtils.getTintedBitmap(this.getActivity(), R.drawable.floating_clear_filter, this.getThemer().secondaryColor())));
        theme = this.getThemer();
        List<Button> buttons = Arrays.asList(new Button[]{(Button) this.getViewById(R.id.apply)});
        theme.styleButtonsPlain(buttons);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // feature_id and filter are required. The filter object must hold tracks and locations,
        // each read as a string and then parsed as a JSON array, and any missing piece fails with
        // NullPointerException.
        Bundle extras = this.getArguments();
        Objects.requireNonNull(extras);
        String featureId = extras.getString("feature_id");
        Objects.requireNonNull(featureId);
        this.featureId = featureId;
        String filterJson = extras.getString("filter");
        Objects.requireNonNull(filterJson);
        JSONObject filter = JsonParser.INSTANCE.parseObject(filterJson);
        String tracksJson = JsonParser.INSTANCE.getString(filter, "tracks");
        Objects.requireNonNull(tracksJson);
        JSONArray tracksArray = JsonParser.INSTANCE.parseArray(tracksJson);
        this.tracks = new LabelList(tracksArray);
        String locationsJson = JsonParser.INSTANCE.getString(filter, "locations");
        Objects.requireNonNull(locationsJson);
        JSONArray locationsArray = JsonParser.INSTANCE.parseArray(locationsJson);
        this.locations = new NamedLocationList(locationsArray);
        FragmentActivity activity = this.requireActivity();
        Level level = this.getLevel();
        // Scoped to this feature and level; setupFilterButton loads the sessions through it.
        this.sessionsService = new SessionRepository(activity, this.featureId, level);
    }

    @Override
    public void onContentShown() {
    }

    /**
     * Maps view ids to the views found under the current root; emptied when the view is destroyed.
     */
    private HashMap viewCache;

    // Looks up a view by id, caching the result
    public View getViewById(int id) {
        // Built on first use.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        // A miss, including an id that was not found earlier, goes back to findViewById.
        if (view == null) {
            View root = this.getView();
            // Without a root view this returns null and caches nothing.
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
    public void onContentHidden() {
    }

    @Override
    public void clearCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        // The cache is cleared after the view is destroyed, so a later view is not served
        // references to the old one.
        super.onDestroyView();
        this.clearCache();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.session_filter;
    }
}
