/*
 * Hosts a FaqFragment in a modal screen. onCreate parses the "faq_tab" intent extra into a
 * ContentPage, which supplies the modal title. The same page is turned back into a string and
 * passed, with the level, as the fragment's arguments. The fragment replaces fragment_container,
 * the action button is hidden, and every onResume asks the fragment to load its content.
 */
package io.aida.plato.activities.faqs;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.models.ContentPage;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.ArgumentsHelper;
import io.aida.plato.util.json.JsonParser;

import org.json.JSONObject;

public final class FaqModalActivity extends ModalActivity {

  private StarterFragment contentFragment;
  private ContentPage feature;

  /**
   * Uses feature, so it must run after onCreate assigns it; onCreate keeps that order.
   */
  private StarterFragment createContentFragment() {
    FaqFragment fragment = new FaqFragment();
    Bundle args = new Bundle();
    ArgumentsHelper.putLevel(args, this.getLevel());
    // FaqFragment parses this string back into its own ContentPage under the same "faq_tab" key.
    args.putString("faq_tab", this.feature.toString());
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void initData() {
  }

  @Override
  public void initViews() {
  }

  @Override
  protected void onAction() {
    this.markReady();
  }

  @Override
  protected void dismiss() {
    this.finish();
    // The enter animation comes from the com.facebook.R import and the exit from the app's own R,
    // so the two names must stay fully qualified apart.
    this.overridePendingTransition(R.anim.abc_fade_in,
        io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.anim.top_to_bottom_exit);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = this.getIntent();
    Bundle bundle = intent.getExtras();
    // getExtras() must hold "faq_tab", or bundle is null and this line throws before any fragment
    // is added.
    JSONObject tab = JsonParser.INSTANCE.parseObject(bundle.getString("faq_tab"));
    this.feature = new ContentPage(tab, "faq");
    FragmentManager manager = this.getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    this.contentFragment = this.createContentFragment();
    transaction.replace(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.fragment_container, this.contentFragment);
    transaction.commit();
    this.hideActionButton();
  }

  @Override
  protected void onResume() {
    super.onResume();
    StarterFragment contentFragment = this.contentFragment;
    // Runs on every resume, so returning to this screen makes the fragment load again;
    // contentFragment is always set by onCreate first.
    contentFragment.loadContent();
  }

  @Override
  protected int getLayoutResId() {
    return io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.layout.feature_modal;
  }

  @Override
  public void refresh() {
  }

  @Override
  protected String getModalTitle() {
    return this.feature.getTitle();
  }
}
