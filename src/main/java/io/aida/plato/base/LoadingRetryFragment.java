/*
 * Validates the feature and item arguments in onCreate, then, once the view is inflated, finds the
 * loading and retry overlays, hides both, themes them and wires the retry button to
 * loadData(true). Subclasses implement loadData and change overlay visibility. A component-event
 * refresh also reloads with shouldRefresh true, while the plain refresh() does nothing.
 * clearCache() is empty here, but onDestroyView calls it on every view teardown, so an override
 * runs then.
 */
package io.aida.plato.base;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.app.R;
import io.aida.plato.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Base fragment for one item of a feature, with loading and retry overlays.
 */
public abstract class LoadingRetryFragment extends StarterFragment {

  /**
   * Serialised item from the arguments; either it or itemId must be non-blank.
   */
  private String item;
  protected String featureId;
  protected String itemId;

  protected View loadingOverlay;
  protected View loadingContainer;
  protected TextView loadingText;

  protected View retryOverlay;
  protected View retryContainer;
  protected TextView retryText;
  protected Button retry;
  protected ProgressWheel progressWheel;

  public LoadingRetryFragment() {
    getClass().getName();
  }

  @Override
  protected void onViewInflated() {
    super.onViewInflated();
    // The layout must contain each of these ids, otherwise the setVisibility and theming calls
    // below fail on a null view.
    loadingOverlay = requireView().findViewById(R.id.loading_overlay);
    loadingContainer = requireView().findViewById(R.id.loading_container);
    loadingText = requireView().findViewById(R.id.loading_text);
    retryOverlay = requireView().findViewById(R.id.retry_overlay);
    retryContainer = requireView().findViewById(R.id.retry_container);
    retryText = requireView().findViewById(R.id.retry_text);
    retry = requireView().findViewById(R.id.retry);

    // Both overlays start hidden until a subclass changes their visibility.
    loadingOverlay.setVisibility(View.GONE);
    retryOverlay.setVisibility(View.GONE);
    // Retry calls loadData with shouldRefresh true, the same call refresh(ComponentEvent) makes.
    retry.setOnClickListener(view -> {
      loadData(true);
    });
    progressWheel = requireView().findViewById(R.id.progress_wheel);
    getThemer().styleButtonsPlain(Arrays.asList(retry));
    getThemer().styleCardAll(retryContainer, Arrays.asList(retryText), new ArrayList<>());
    getThemer().styleCardAll(loadingContainer, Arrays.asList(loadingText), new ArrayList<>());
    progressWheel.setBarColor(getThemer().linkColor());
  }

  protected abstract void loadData(boolean shouldRefresh);

  protected final String getFeatureId() {
    return featureId;
  }

  protected final String getItemId() {
    return itemId;
  }

  protected final View getLoadingOverlay() {
    return loadingOverlay;
  }

  protected final ProgressWheel getProgressWheel() {
    return progressWheel;
  }

  /** The progress wheel of the loading overlay (the name some screens use). */
  protected final ProgressWheel getProgressWheel2() {
    return progressWheel;
  }

  protected final View getRetryOverlay() {
    return retryOverlay;
  }

  protected final void setFeatureId(String featureId) {
    this.featureId = featureId;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Android runs onCreate before the view exists, so the ids read here are already set when
    // onViewInflated and loadData run.
    Bundle args = getArguments();
    item = args.getString("item");
    featureId = args.getString("feature_id");
    itemId = args.getString("item_id");
    // Without a featureId the fragment cannot be created, and the exception names the level.
    if (StringUtils.isBlank(featureId)) {
      throw new RuntimeException(String.format("FeatureId should be present- level : %s", getLevel()));
    }
    // Only one of item and itemId is needed: item "{}" with no itemId passes, because the first
    // check short-circuits, but both empty throws.
    if (StringUtils.isBlank(item) && StringUtils.isBlank(itemId)) {
      throw new RuntimeException(String.format("One of item or itemId should be present- featureId : %s, level : %s", featureId, getLevel()));
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    clearCache();
  }

  @Override
  public void refresh() {
  }

  @Override
  public void refresh(ComponentEvent componentEvent) {
    loadData(true);
  }

  @Override
  public void clearCache() {
  }
}
