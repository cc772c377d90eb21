/*
 * Lets the user pick sponsor categories to filter by and publishes the choice. onCreate reads the
 * feature id and the current filter from the arguments and creates the category source. initViews2
 * then loads the categories asynchronously. Only when the result arrives is the adapter built,
 * with the current filter as its starting selection, and the clear button wired. The Apply button
 * posts a CategoriesSelectedEvent on the default EventBus with the adapter's selection, and views
 * are fetched through a per-fragment cache that is emptied when the view is destroyed.
 */
package io.aida.plato.activities.sponsors;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.app.R;
import io.aida.plato.components.floatingactionbutton.FloatingActionButton;
import io.aida.plato.repository2.FragmentCallback;
import io.aida.plato.repository2.SponsorCategorySource;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.SponsorGroupList;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.json.JsonParser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class SponsorFilterFragment extends StarterFragment {

    /**
     * Null until the load callback runs; both click handlers check for that.
     */
    private SponsorCategoryAdapter adapter;
    private SponsorCategorySource sponsorsService;
    private String featureId;
    /**
     * Categories already filtered on when the fragment opens; they become the adapter's initial
     * selection and are changed by its taps.
     */
    private SponsorGroupList filteredCategories;
    private HashMap<Integer, View> viewCache;

    @Override
    public void initData() {
        ((Button) findCachedViewById(ResourceIds.apply)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                de.greenrobot.event.EventBus bus = de.greenrobot.event.EventBus.getDefault();
                // If Apply is pressed before the categories load, an empty list is posted instead
                // of null.
                SponsorGroupList selected = adapter != null ? adapter.getSelectedCategories() : null;
                if (selected == null) {
                    selected = new SponsorGroupList();
                }
                bus.post(new CategoriesSelectedEvent(selected));
            }
        });
    }

    @Override
    public void initViews() {}

    private void loadCategories() {
        Button apply = (Button) findCachedViewById(ResourceIds.apply);
        // The label text is looked up under the agenda filter's localized string key.
        apply.setText(getLocalizer().getString("agenda_filter.labels.apply"));
        // The callback is built with this fragment, and onResult sets up the list once the
        // categories arrive.
        sponsorsService.loadAsync(new FragmentCallback<SponsorGroupList>(this) {
            @Override
            public void onResult(boolean success, SponsorGroupList sponsorCategories) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                // A new adapter is made for each load, and its selection starts as
                // filteredCategories.
                adapter = new SponsorCategoryAdapter(requireActivity(), sponsorCategories, getLevel(), featureId, filteredCategories);
                RecyclerView list = (RecyclerView) findCachedViewById(ResourceIds.list);
                list.setLayoutManager(layoutManager);
                list.setHasFixedSize(true);
                list.setAdapter(wrapAdapter(adapter));
                ((FloatingActionButton) findCachedViewById(ResourceIds.filter_btn)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (adapter != null) {
                            adapter.clearSelection();
                        }
                    }
                });
                // showContent is called only after the list has its adapter.
                showContent();
            }
        });
    }

    @Override
    protected void initViews2() {
        loadCategories();
    }

    @Override
    public void refresh() {
        // Applies the theme: the background, the clear button in the accent colour with its icon
        // tinted in the secondary colour, and Apply styled as a plain button.
        ColorTheme themer = getThemer();
        themer.styleBackground((RelativeLayout) findCachedViewById(ResourceIds.background));
        FloatingActionButton filterButton = (FloatingActionButton) findCachedViewById(ResourceIds.filter_btn);
        filterButton.setColorNormal(getThemer().accentColor());
        filterButton.setIconDrawable(new BitmapDrawable(getResources(),
                ImageUtils.getTintedBitmap(getActivity(), R.drawable.floating_clear_filter, getThemer().secondaryColor())));
        List<Button> buttons = Arrays.asList((Button) findCachedViewById(ResourceIds.apply));
        getThemer().styleButtonsPlain(buttons);
    }

    @Override
    public void onContentShown() {}

    @Override
    protected int getLayoutResId() {
        return R.layout.session_filter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        // With no arguments, getArguments returns null and this line throws, so the fragment must
        // be created with a bundle holding feature_id and filter.
        featureId = extras.getString("feature_id");
        JsonParser parser = JsonParser.INSTANCE;
        // The filter's categories field is read as a string and parsed again as an array, so it
        // holds JSON text, as in {"categories":"[...]"}. The parsed array is wrapped as the
        // starting selection.
        filteredCategories = new SponsorGroupList(parser.parseArray(parser.getString(parser.parseObject(extras.getString("filter")), "categories")));
        // Created here, before initViews2 calls loadCategories, which uses it.
        sponsorsService = new SponsorCategorySource(requireActivity(), getLevel(), featureId);
    }

    // Looks up views of the fragment's layout once and keeps them until the view is destroyed
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        // A null lookup result is also stored but reads back as absent, so a missing id is
        // searched again on each call.
        View view = viewCache.get(id);
        if (view == null) {
            View root = getView();
            // Before the view exists or after it is gone, nothing is cached and null is returned.
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    public void clearFindViewByIdCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cache keeps views of a destroyed layout from being returned after the
        // layout is recreated.
        clearFindViewByIdCache();
    }
}
