/*
 * Settings screen that builds its own field group in memory and shows it through
 * AdditionalUserFieldsAdapter. populateList writes two entries, "App Configs" with data type -1
 * and "Feature Settings" with -2, into JSON. It wraps them as the additional_user_fields of a
 * UserFieldGroup and wires that group into the list RecyclerView. Views are looked up through
 * findCachedView, which keeps a map of id to View that is cleared in onDestroyView, so a recreated
 * view hierarchy is looked up fresh. The Companion exposes the -2 type so that the adapter's click
 * handling can recognise the feature-settings entry.
 */
package io.aida.plato.activities.profile.settings;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.Level;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.UserFieldGroup;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.util.json.JsonArrayBuilder;
import io.aida.plato.util.json.JsonBuilder;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public final class ProfileSettingsFragment extends StarterFragment {
    /**
     * Type for the "App Configs" row; the adapter does not match it, so tapping that row shows a
     * toast.
     */
    private static final int APP_CONFIGS_TYPE = -1;
    /**
     * Type for the "Feature Settings" row; the adapter compares against this value through
     * Companion to open the feature settings modal.
     */
    private static final int FEATURE_SETTINGS_TYPE = -2;
    /**
     * Single instance created in the static initializer at class load.
     */
    public static final Companion Companion;
    private AdditionalUserFieldsAdapter adapter;
    /**
     * Created lazily on first lookup and holds boxed view ids mapped to views.
     */
    private HashMap viewCache;

    @Override
    protected void initViews2() {
        populateList();
        fadeOutProgress();
    }

    @Override
    public void refresh(ComponentEvent event) {
        onContentShown();
    }

    @Override
    public void onContentShown() {
    }

    /**
     * Returns null without caching anything when the fragment has no view yet, so a later call
     * retries. A lookup that finds no view is stored as null, but the null check treats it as a
     * miss and searches again next time.
     */
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View findViewById;
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            findViewById = view2.findViewById(i);
            this.viewCache.put(Integer.valueOf(i), findViewById);
        } else {
            findViewById = view;
        }
        return findViewById;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void refresh() {
        // requireView throws IllegalStateException if called when the fragment has no view.
        ColorTheme themer = getThemer();
        View requireView = requireView();
        themer.styleGradientCard(requireView);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getArguments();
        Level level = getLevel();
        FragmentActivity requireActivity = requireActivity();
        level.createDatabase(requireActivity).getCurrentOrganisation();
    }

    @Override
    public void clearCache() {
        // The map may never have been created if no view was looked up, hence the null check.
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the views are destroyed so the map holds no stale views; the next view
        // hierarchy fills it again.
        clearCache();
    }

    private final void populateList() {
        JsonArrayBuilder jsonArrayBuilder = new JsonArrayBuilder();
        JsonBuilder jsonBuilder = new JsonBuilder();
        // Each call gives every entry a fresh random id.
        jsonBuilder.putString("id", UUID.randomUUID().toString());
        jsonBuilder.putString("name", "App Configs");
        jsonBuilder.putInt("data_type", APP_CONFIGS_TYPE);
        jsonArrayBuilder.add(jsonBuilder.build());
        JsonBuilder jsonBuilder2 = new JsonBuilder();
        jsonBuilder2.putString("id", UUID.randomUUID().toString());
        jsonBuilder2.putString("name", "Feature Settings");
        jsonBuilder2.putInt("data_type", FEATURE_SETTINGS_TYPE);
        jsonArrayBuilder.add(jsonBuilder2.build());
        JsonBuilder jsonBuilder3 = new JsonBuilder();
        jsonBuilder3.putString("id", UUID.randomUUID().toString());
        jsonBuilder3.putInt("kind", 1);
        jsonBuilder3.putString("name", "");
        // The two entries become the additional_user_fields of the group object, which
        // UserFieldGroup is built from.
        jsonBuilder3.putArray("additional_user_fields", jsonArrayBuilder.build());
        jsonBuilder3.putInt("position", -1);
        JSONObject json = jsonBuilder3.build();
        UserFieldGroup userFieldGroup = new UserFieldGroup(json);

        FragmentActivity activity = getActivity();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        FragmentActivity requireActivity = requireActivity();
        Level level = getLevel();
        ColorTheme themer = getThemer();
        LocalizedStringProvider localiser = getLocaliser();
        this.adapter = new AdditionalUserFieldsAdapter(requireActivity, userFieldGroup, level, themer, localiser);
        // The first lookup stores the RecyclerView in the cache; the second lookup below is served
        // from it.
        RecyclerView recyclerView = (RecyclerView) findCachedView(ResourceIds.list);
        recyclerView.setLayoutManager(linearLayoutManager);
        RecyclerView recyclerView2 = (RecyclerView) findCachedView(ResourceIds.list);
        AdditionalUserFieldsAdapter additionalUserFieldsAdapter = this.adapter;
        // The adapter is set as whatever the base class's wrapAdapter returns for it.
        recyclerView2.setAdapter(wrapAdapter(additionalUserFieldsAdapter));
    }

    @Override
    protected int getLayoutResId() {
        // This layout must contain the list id that populateList looks up.
        return R.layout.settings;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Returns -2, the value the adapter's click listener tests for.
         */
        public final int getFeatureSettingsType() {
            return ProfileSettingsFragment.FEATURE_SETTINGS_TYPE;
        }
    }

    static {
        Companion = new Companion();
    }
}
