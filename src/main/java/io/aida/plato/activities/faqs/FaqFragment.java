/*
 * Shows one FAQ page's sections as a list. onCreate parses the "faq_tab" argument into a
 * ContentPage, and initViews looks up the RecyclerView. initViews2 then builds a SectionAdapter
 * over that page's sections and fades out the progress indicator. refresh only restyles the root
 * view as a gradient card and does not reload data.
 */
package io.aida.plato.activities.faqs;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.models.ContentPage;
import io.aida.plato.models.AnnouncementList;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.info.SectionAdapter;
import io.aida.plato.util.json.JsonParser;

import java.util.HashMap;

import org.json.JSONObject;

public final class FaqFragment extends StarterFragment {

  private SectionAdapter adapter;
  private RecyclerView recyclerView;
  private ContentPage feature;

  /**
   * Reads feature, which onCreate sets, and recyclerView, which initViews sets; if either is still
   * null when this runs, it throws a NullPointerException.
   */
  private void setupList() {
    FragmentActivity activity = this.getActivity();
    LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
    FragmentActivity context = this.requireActivity();
    AnnouncementList sections = this.feature.getSections();
    ColorTheme themer = this.getThemer();
    this.adapter = new SectionAdapter(context, sections, themer);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setHasFixedSize(true);
    // The RecyclerView gets the wrapped adapter, while the adapter field keeps the unwrapped
    // SectionAdapter.
    recyclerView.setAdapter(this.wrapAdapter(this.adapter));
  }

  @Override
  protected void initViews2() {
    this.setupList();
    this.fadeOutProgress();
  }

  @Override
  public void onContentShown() {
  }

  @Override
  public void initData() {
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
    // getArguments() must return a Bundle holding "faq_tab", or this throws; FaqModalActivity
    // fills it with its ContentPage's toString().
    JSONObject tab = JsonParser.INSTANCE.parseObject(extras.getString("faq_tab"));
    // "faq" is passed along with the parsed JSON, and setupList later reads this page's sections
    // from the result.
    this.feature = new ContentPage(tab, "faq");
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    this.clearCache();
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.faq;
  }

  public FaqFragment() {
    super();
  }

  private HashMap viewCache;
}
