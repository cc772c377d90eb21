/*
 * Lets the user pick one of the current organisation's app languages for a level, then restarts
 * the splash flow with that choice. onCreate opens the level's repository and localiser.
 * setupList, run from initViews2, needs both to build the LanguageAdapter from the languages the
 * organisation offers and the language now set. initData wires the apply button: with a selection
 * it stores the language, starts push registration when none exists, routes to the reload-download
 * step and finishes the host activity; without one it shows a hint toast. refresh applies theme
 * styling and the heading text.
 */
package io.aida.plato.activities.splash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.AppHelperInstance;
import io.aida.plato.Level;
import io.aida.plato.components.fcm.RegistrationIntentService;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.repository2.OrganisationRepository;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.ItemBinder;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.ToastUtils;

import java.util.HashMap;

import kotlin.collections.CollectionsKt;

public final class LanguageSelectionFragment extends StarterFragment implements ItemBinder {
    /**
     * View cache keyed by boxed id; created on the first lookup and emptied in onDestroyView.
     */
    private HashMap _$_findViewCache;
    /**
     * Built in setupList; the apply listener reads it, so setupList must have run before the
     * button is clicked.
     */
    private LanguageAdapter adapter;
    /**
     * Set in onCreate from the level's database; setupList reads the current organisation from it.
     */
    private OrganisationRepository organisationHolder;

    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }
    }

    // Looks views up in the fragment's root once and caches them by id
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(id));
        // A null entry reads as a miss, so an id that is not in the layout is searched again on
        // every call.
        if (view != null) {
            return view;
        }
        View rootView = getView();
        // Before the view is created, or after it is destroyed, there is no root; null is returned
        // and nothing is cached.
        if (rootView == null) {
            return null;
        }
        View findViewById = rootView.findViewById(id);
        this._$_findViewCache.put(Integer.valueOf(id), findViewById);
        return findViewById;
    }

    @Override
    public void bind(LoadCallback<Object> loadCallback) {
    }

    @Override
    public int getLayoutId() {
        return -1;
    }

    @Override
    public void initViews() {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.language_selection;
    }

    /**
     * Static accessors let the anonymous apply listener read the adapter, level and localiser of
     * the enclosing fragment.
     */
    public static final LanguageAdapter getAdapter(LanguageSelectionFragment languageSelectionFragment) {
        LanguageAdapter languageAdapter = languageSelectionFragment.adapter;
        return languageAdapter;
    }

    public static final Level getLevel(LanguageSelectionFragment languageSelectionFragment) {
        return languageSelectionFragment.getLevel();
    }

    public static final LocalizedStringProvider getLocalizer(LanguageSelectionFragment languageSelectionFragment) {
        return languageSelectionFragment.getLocaliser();
    }

    @Override
    protected void initViews2() {
        // The list is set up before the progress indicator is faded out, so it is already in place
        // when the indicator goes.
        setupList();
        fadeOutProgress();
    }

    protected final void setupList() {
        OrganisationRepository organisationRepository = this.organisationHolder;
        PlatoApp currentOrganisation = organisationRepository.getCurrentOrganisation();
        FragmentActivity activity = getActivity();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        AppHelperInstance appHelperInstance = AppHelperInstance.INSTANCE;
        FragmentActivity hostActivity = requireActivity();
        // The language currently in effect for this level, handed to the adapter along with the
        // offered languages.
        String language = appHelperInstance.getLanguage(hostActivity, getLevel());
        // The offered languages come from the current organisation's getAppLanguages; this relies
        // on onCreate having set organisationHolder.
        this.adapter = new LanguageAdapter(requireActivity(), getLevel(), currentOrganisation.getAppLanguages(), language);
        RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(ResourceIds.list);
        recyclerView.setLayoutManager(linearLayoutManager);
        ((RecyclerView) _$_findCachedViewById(ResourceIds.list)).setHasFixedSize(true);
        RecyclerView recyclerView2 = (RecyclerView) _$_findCachedViewById(ResourceIds.list);
        LanguageAdapter languageAdapter = this.adapter;
        // The adapter is attached wrapped by wrapAdapter; the field keeps the unwrapped adapter,
        // which the listener queries for the selection.
        recyclerView2.setAdapter(wrapAdapter(languageAdapter));
        Button button = (Button) _$_findCachedViewById(ResourceIds.apply);
        button.setText(getLocaliser().getString("language_selection.labels.apply"));
    }

    @Override
    public void initData() {
        ((Button) _$_findCachedViewById(ResourceIds.apply)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                LanguageAdapter languageAdapter = LanguageSelectionFragment.getAdapter(LanguageSelectionFragment.this);
                // Without a non-empty selection nothing is stored and no navigation happens; only
                // the toast at the end is shown.
                if (StringUtils.isNotEmpty(languageAdapter.getSelectedLanguage())) {
                    AppHelperInstance appHelperInstance = AppHelperInstance.INSTANCE;
                    FragmentActivity hostActivity = LanguageSelectionFragment.this.requireActivity();
                    Level level = LanguageSelectionFragment.getLevel(LanguageSelectionFragment.this);
                    LanguageAdapter selectedAdapter = LanguageSelectionFragment.getAdapter(LanguageSelectionFragment.this);
                    // The language is stored before navigate is called, so it is already saved
                    // when the reload-download activity is launched.
                    appHelperInstance.setLanguage(hostActivity, level, selectedAdapter.getSelectedLanguage());
                    // Registration is started only when isPushRegistered reports false; an already
                    // registered device sends no service intent.
                    if (!appHelperInstance.isPushRegistered(LanguageSelectionFragment.this.requireActivity())) {
                        Intent intent = new Intent(LanguageSelectionFragment.this.getActivity(), RegistrationIntentService.class);
                        RegistrationIntentService.startRegistration(LanguageSelectionFragment.this.getActivity(), intent);
                    }
                    SplashRouter splashRouter = SplashRouter.INSTANCE;
                    // This step starts FirstTimeDownloadActivity with reload set to true, and
                    // navigate does not finish the caller for it, hence the explicit finish.
                    splashRouter.navigate(splashRouter.getStepReloadDownload(), LanguageSelectionFragment.this.requireActivity(), LanguageSelectionFragment.getLevel(LanguageSelectionFragment.this));
                    LanguageSelectionFragment.this.requireActivity().finish();
                    return;
                }
                ToastUtils.showInfoToast(LanguageSelectionFragment.this.getActivity(), LanguageSelectionFragment.getLocalizer(LanguageSelectionFragment.this).getString("language_selection.labels.select_language"));
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Both the repository and the localiser are built from getLevel, so the level must already
        // be available when onCreate runs.
        OrganisationRepository repository = getLevel().createDatabase(requireActivity());
        this.organisationHolder = repository;
        LocalizedStringProvider localizedStringProvider = new LocalizedStringProvider(requireActivity(), getLevel());
        setLocaliser(localizedStringProvider);
    }

    @Override
    public void onContentShown() {
    }

    @Override
    public void refresh() {
        getThemer().styleGradientCard((RelativeLayout) _$_findCachedViewById(ResourceIds.language_selection_main));
        getThemer().applyPrimaryCard((LinearLayout) _$_findCachedViewById(ResourceIds.container));
        getThemer().styleAccentButtons(CollectionsKt.listOf((Button) _$_findCachedViewById(ResourceIds.apply)));
        // The heading is given to styleCardAll both as the card and as its only text view, with an
        // empty list of extra views.
        getThemer().styleCardAll((TextView) _$_findCachedViewById(ResourceIds.choose_language), CollectionsKt.listOf((TextView) _$_findCachedViewById(ResourceIds.choose_language)), CollectionsKt.emptyList());
        ((TextView) _$_findCachedViewById(ResourceIds.choose_language)).setText(getLocaliser().getString("language_selection.labels.choose_language"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing here stops a recreated view from being served views of the destroyed hierarchy
        // out of the cache.
        _$_clearFindViewByIdCache();
    }
}
