/*
 * Lists the current organisation's core features in a RecyclerView through FeaturesAdapter.
 * onCreate reads the organisation from the level's database. onContentShown reads it again and
 * rebuilds the list, and refresh with an event simply repeats onContentShown. Child views are
 * found through an id-to-view cache that is cleared when the fragment's view is destroyed.
 */
package io.aida.plato.activities.profile.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.Level;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.FeatureList;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.StarterFragment;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class FeaturesListFragment extends StarterFragment {
    /**
     * Maps view ids to the views found for them. It is created lazily on the first lookup.
     */
    private HashMap viewCache;
    /**
     * Replaced each time content is shown, so the list is built from the organisation as read at
     * that moment.
     */
    private PlatoApp organisation;
    private FeaturesAdapter adapter;


    /**
     * Each call builds a new adapter and sets it on the list, replacing any earlier adapter rather
     * than updating it.
     */
    private void initList() {
        Context context = this.getActivity();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);

        FragmentActivity activity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        // The organisation's hidden feature list is flattened first and then narrowed to core
        // features, which become the adapter's data.
        FeatureList allFeatures =  this.organisation.getHiddenFeatures().flatten();

        FeatureList coreFeatures = allFeatures.getCoreFeatures();
        Level level = this.getLevel();
        this.adapter = new FeaturesAdapter(activity, coreFeatures, level);
        RecyclerView recyclerView = (RecyclerView)this.findChildView(ResourceIds.list);
        Intrinsics.checkNotNullExpressionValue(recyclerView, "list");
        recyclerView.setLayoutManager(linearLayoutManager);
        ((RecyclerView)this.findChildView(ResourceIds.list)).setHasFixedSize(true);
        // The second lookup hits the cache and returns the same RecyclerView instance.
        recyclerView = (RecyclerView)this.findChildView(ResourceIds.list);
        Intrinsics.checkNotNullExpressionValue(recyclerView, "list");

        FeaturesAdapter adapter = this.adapter;
        Intrinsics.checkNotNull(adapter);
        // The adapter is wrapped by the base fragment before it is attached.
        recyclerView.setAdapter(wrapAdapter(adapter));
    }

    @Override
    protected void initViews2() {
        this.initList();
        // The list is built before the progress indicator fades, so the content is in place when
        // the indicator disappears.
        this.fadeOutProgress();
    }

    @Override
    public void onContentShown() {
        Level level = this.getLevel();
        FragmentActivity activity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        // Reads the organisation afresh instead of reusing the copy from onCreate, then rebuilds
        // the list from it.
        this.organisation = level.createDatabase(activity).getCurrentOrganisation();
        this.initList();
    }

    @Override
    public void refresh(ComponentEvent event) {
        this.onContentShown();
    }

    @Override
    public void refresh() {
        ColorTheme themer = this.getThemer();
        View view = this.requireView();
        Intrinsics.checkNotNullExpressionValue(view, "requireView()");
        // Only restyles the root view; the list contents are not reloaded here.
        themer.styleGradientCard(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Level level = this.getLevel();

        FragmentActivity activity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        this.organisation = level.createDatabase(activity).getCurrentOrganisation();
    }

    @Override
    public void initData() {
    }

    /**
     * Returns null while the fragment has no view. Otherwise it caches each lookup by id. A null
     * result reads back as absent, so a miss is looked up again on the next call.
     */
    public View findChildView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            View view2 = this.getView();
            if (view2 == null) {
                return null;
            } else {
                view = view2.findViewById(id);
                this.viewCache.put(id, view);
                return view;
            }
        } else {
            return view;
        }
    }

    @Override
    public void initViews() {
    }

    @Override
    public void clearCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after the view is gone stops the cache from handing out views of the destroyed
        // hierarchy once a new view is created.
        this.clearCache();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.features_list ;
    }
}
