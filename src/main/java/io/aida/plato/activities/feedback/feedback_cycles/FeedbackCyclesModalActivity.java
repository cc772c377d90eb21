/*
 * Hosts a FeedbackCyclesFragment in a modal screen, passing only the level and the "feature_id"
 * extra as arguments. onCreate puts the fragment in fragment_container and hides the action
 * button. Each onResume asks the fragment to load its content. The title comes from a localised
 * string rather than from intent data.
 */
package io.aida.plato.activities.feedback.feedback_cycles;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.ArgumentsHelper;

public final class FeedbackCyclesModalActivity extends ModalActivity {

  private StarterFragment contentFragment;

  private StarterFragment createContentFragment() {
    FeedbackCyclesFragment fragment = new FeedbackCyclesFragment();
    Bundle args = new Bundle();
    ArgumentsHelper.putLevel(args, this.getLevel());
    Bundle extras = this.getExtras();
    // Unlike the single-cycle modal, no cycle JSON is forwarded, only the feature id.
    args.putString("feature_id", extras.getString("feature_id"));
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
    // The fade-in comes from com.facebook.R and the exit animation from the app's own R.
    this.overridePendingTransition(R.anim.abc_fade_in,
        io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.anim.top_to_bottom_exit);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = this.getIntent();
    intent.getExtras();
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
    // contentFragment is set in onCreate, which runs before any resume, and every resume triggers
    // a fresh load.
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
    // The title is looked up by a fixed localiser key, so it does not depend on any extra or
    // loaded data.
    return getLocaliser().getString("feedback.title.feedback_cycles");
  }
}
