/*
 * Hosts a FeedbackCycleFragment in a modal screen. createContentFragment copies the "feature_id"
 * and "feedback_cycle" extras, plus the level, into the fragment's arguments. onCreate places the
 * fragment in fragment_container, then parses "feedback_cycle" into a ConversationSummary that is
 * used only for the modal title. The action button is hidden, each onResume tells the fragment to
 * load, and dismiss finishes with a fade-in and top-to-bottom exit animation.
 */
package io.aida.plato.activities.feedback.feedback_cycles;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.models.ConversationSummary;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.ArgumentsHelper;
import io.aida.plato.util.json.JsonParser;

import org.json.JSONObject;

public final class FeedbackCycleModalActivity extends ModalActivity {

  private StarterFragment contentFragment;
  private ConversationSummary feedbackCycle;

  private StarterFragment createContentFragment() {
    FeedbackCycleFragment fragment = new FeedbackCycleFragment();
    Bundle args = new Bundle();
    ArgumentsHelper.putLevel(args, this.getLevel());
    Bundle extras = this.getExtras();
    // The strings are copied unchanged, so the fragment gets the raw cycle JSON rather than the
    // parsed ConversationSummary.
    args.putString("feature_id", extras.getString("feature_id"));
    extras = this.getExtras();
    args.putString("feedback_cycle", extras.getString("feedback_cycle"));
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
    this.overridePendingTransition(R.anim.abc_fade_in,
        io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.anim.top_to_bottom_exit);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = this.getIntent();
    Bundle extras = intent.getExtras();
    FragmentManager manager = this.getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    // Runs before feedbackCycle is parsed; createContentFragment does not need it because it reads
    // the extras directly.
    this.contentFragment = this.createContentFragment();
    transaction.replace(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.fragment_container, this.contentFragment);
    transaction.commit();
    // extras must contain "feedback_cycle", or this throws after the fragment transaction is
    // already committed.
    JSONObject cycle = JsonParser.INSTANCE.parseObject(extras.getString("feedback_cycle"));
    this.feedbackCycle = new ConversationSummary(cycle);
    this.hideActionButton();
  }

  @Override
  protected void onResume() {
    super.onResume();
    StarterFragment contentFragment = this.contentFragment;
    // Runs on every resume, so coming back to the modal reloads the fragment's content.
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
    ConversationSummary feedbackCycle = this.feedbackCycle;
    // Returns "" when feedbackCycle has not been set yet or its title is null, so the title is
    // never null.
    if (feedbackCycle != null) {
      String title = feedbackCycle.getTitle();
      if (title != null) {
        return title;
      }
    }

    return "";
  }
}
