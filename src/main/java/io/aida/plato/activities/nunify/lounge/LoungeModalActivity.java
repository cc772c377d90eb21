/*
 * Full-screen modal for the lounge. It wraps one LoungeFragment in fragment_container, gives it
 * the activity's level as an argument, hides the action button, and asks the fragment to load
 * content on every resume. The title is the "title" extra, or empty when that key is missing, and
 * onActivityResult passes results on to the fragment.
 */
package io.aida.plato.activities.nunify.lounge;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.ArgumentsHelper;

import java.util.Objects;

public final class LoungeModalActivity extends ModalActivity {

  private StarterFragment fragment;

  private final StarterFragment createFragment() {
    LoungeFragment fragment = new LoungeFragment();
    Bundle arguments = new Bundle();
    ArgumentsHelper.putLevel(arguments, getLevel());
    fragment.setArguments(arguments);
    return fragment;
  }

  @Override
  protected void onAction() {
    this.markReady();
  }

  @Override
  protected void dismiss() {
    this.finish();
    // The transition is overridden after finish, so the modal closes with a fade-in and a
    // top-to-bottom exit.
    this.overridePendingTransition(R.anim.abc_fade_in,
        io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.anim.top_to_bottom_exit);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Fragment fragment = this.fragment;
    Objects.requireNonNull(fragment);
    fragment.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = this.getIntent();
    // getModalTitle reads the extras saved here and throws through requireNonNull when the intent
    // carried no extras at all.
    this.setExtras(intent.getExtras());
    FragmentManager manager = this.getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    StarterFragment created = this.createFragment();
    // Assigned before the commit, so onResume and onActivityResult, which both require it to be
    // non-null, find this instance; replace removes whatever the container already held.
    this.fragment = created;
    Objects.requireNonNull(created);
    transaction.replace(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.fragment_container, created);
    transaction.commit();
    this.hideActionButton();
  }

  @Override
  protected void onResume() {
    super.onResume();
    StarterFragment fragment = this.fragment;
    Objects.requireNonNull(fragment);
    fragment.loadContent();
  }

  @Override
  protected int getLayoutResId() {
    return io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.layout.feature_modal;
  }

  @Override
  protected String getModalTitle() {
    Bundle extras = this.getExtras();
    Objects.requireNonNull(extras);
    String title = extras.getString("title", "");
    return title;
  }

  @Override
  public void initData() {
  }

  @Override
  public void initViews() {
  }

  @Override
  public void refresh() {
  }
}
