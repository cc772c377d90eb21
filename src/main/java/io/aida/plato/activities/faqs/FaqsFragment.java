/*
 * Lists FAQ sections loaded through a FaqFeature repository, which onCreate builds from the
 * "feature_id" argument and the level. initViews2 calls fetchFaqs, whose callback stores the
 * result and, when it has a single entry, binds a new FaqsAdapter to the RecyclerView.
 * onContentShown and refresh(event) ask the repository for remote data. When the view is ready and
 * that data differs from what is stored, it reruns fetchFaqs. The static access$ methods give the
 * anonymous callbacks a way to reach private members.
 */
package io.aida.plato.activities.faqs;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.Level;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.models.FaqSectionList;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.repository2.FaqFeature;
import io.aida.plato.repository2.FragmentCallback;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.StarterFragment;

import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class FaqsFragment extends StarterFragment {

  private FaqFeature faqsRepository;
  private FaqSectionList faqsData;
  private FaqsAdapter adapter;
  private RecyclerView recyclerView;

  // Accessors used by the anonymous callbacks below.
  public static final FaqsAdapter access$getAdapter$p(FaqsFragment $this) {
    return $this.adapter;
  }

  public static final FaqSectionList access$getFaqsData$p(FaqsFragment $this) {
    return $this.faqsData;
  }

  /**
   * The name says appConfig but the value is getLevel(), which the callback hands to FaqsAdapter.
   */
  public static final Level access$getAppConfig(FaqsFragment $this) {
    return $this.getLevel();
  }

  public static final RecyclerView access$getRecyclerView$p(FaqsFragment $this) {
    return $this.recyclerView;
  }

  public static final void access$hideProgress(FaqsFragment $this) {
    $this.fadeOutProgress();
  }

  public static final void access$setAdapter$p(FaqsFragment $this, FaqsAdapter adapter) {
    $this.adapter = adapter;
  }

  /**
   * A change does not bind the new data directly; it reloads through fetchFaqs and loadAsync.
   */
  public static final void access$onFaqsChanged(FaqsFragment $this) {
    $this.fetchFaqs();
  }

  public static final void access$setFaqsData$p(FaqsFragment $this, FaqSectionList faqsData) {
    $this.faqsData = faqsData;
  }

  private void fetchFaqs() {
    // FragmentCallback is tied to this fragment, and the fromCache flag is ignored, so cached and
    // fresh results are handled the same way.
    faqsRepository.loadAsync(new FragmentCallback<FaqSectionList>(this) {
      @Override
      public void onResult(boolean fromCache, FaqSectionList data) {
        FragmentActivity activity = FaqsFragment.this.getActivity();
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        // Data is stored before the check, so faqsData holds the latest result even when no
        // adapter is built.
        FaqsFragment.access$setFaqsData$p(FaqsFragment.this, data);
        FaqSectionList current = FaqsFragment.access$getFaqsData$p(FaqsFragment.this);
        // Only when getSingle() is non-null is a new adapter built and attached; otherwise the
        // list keeps whatever adapter it already had.
        if (current.getSingle() != null) {
          FaqsFragment fragment = FaqsFragment.this;
          FragmentActivity context = fragment.requireActivity();
          FaqSectionList faqs = FaqsFragment.access$getFaqsData$p(FaqsFragment.this);
          Level level = FaqsFragment.access$getAppConfig(FaqsFragment.this);
          // Each non-null result creates a fresh FaqsAdapter that replaces the previous one in the
          // field and on the RecyclerView.
          FaqsFragment.access$setAdapter$p(fragment, new FaqsAdapter(context, faqs, level));
          RecyclerView list = FaqsFragment.access$getRecyclerView$p(FaqsFragment.this);
          list.setLayoutManager(layoutManager);
          list = FaqsFragment.access$getRecyclerView$p(FaqsFragment.this);
          list.setHasFixedSize(true);
          list = FaqsFragment.access$getRecyclerView$p(FaqsFragment.this);
          FaqsFragment owner = FaqsFragment.this;
          FaqsAdapter faqsAdapter = FaqsFragment.access$getAdapter$p(owner);
          list.setAdapter(owner.wrapAdapter(faqsAdapter));
        }

        // Sits outside the if, so progress is hidden whether or not the list was rebuilt.
        FaqsFragment.access$hideProgress(FaqsFragment.this);
      }
    });
  }

  @Override
  protected void initViews2() {
    this.fetchFaqs();
  }

  @Override
  public void onContentShown() {
    faqsRepository.fetchRemote(new LoadCallback<FaqSectionList>() {
      @Override
      public void onSuccess(FaqSectionList data) {
        // Intrinsics.areEqual is a null-safe equals. If the remote data equals faqsData, nothing
        // happens. If it differs, it is stored and fetchFaqs runs, whose callback then overwrites
        // faqsData with what loadAsync returns. isViewReady keeps this from touching views that
        // are gone.
        if (FaqsFragment.this.isViewReady() && !Intrinsics.areEqual(FaqsFragment.access$getFaqsData$p(FaqsFragment.this), data)) {
          FaqsFragment.access$setFaqsData$p(FaqsFragment.this, data);
          FaqsFragment.access$onFaqsChanged(FaqsFragment.this);
        }
      }

      @Override
      public void onFailure(List<String> failures) {
      }
    });
  }

  @Override
  public void refresh(ComponentEvent event) {
    // The event is not inspected; any event simply triggers the remote fetch.
    this.onContentShown();
  }

  @Override
  public void initViews() {
    recyclerView = (RecyclerView) requireView().findViewById(R.id.list);
  }

  @Override
  public void refresh() {
    ColorTheme themer = this.getThemer();
    View view = this.requireView();
    themer.styleGradientCard(view);
  }

  @Override
  public void initData() {
  }

  // Clears the cached view lookups.
  @Override
  public void clearCache() {
    if (viewCache != null) {
      viewCache.clear();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle extras = this.getArguments();
    // Requires arguments holding "feature_id", or extras is null and this throws.
    String featureId = extras.getString("feature_id");
    FragmentActivity activity = this.requireActivity();
    Level level = this.getLevel();
    // The repository must exist before initViews2 or onContentShown use it, so it is created here
    // in onCreate.
    faqsRepository = new FaqFeature(activity, featureId, level);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    this.clearCache();
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.faqs;
  }

  public FaqsFragment() {
    super();
  }

  private HashMap viewCache;
}
