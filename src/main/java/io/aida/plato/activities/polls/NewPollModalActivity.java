/*
 * Modal activity that hosts NewPollFragment for one feature. onCreate reads feature_id from the
 * launching intent, builds the fragment with the level and that id as arguments, puts it into
 * fragment_container and hides the action button. It keeps the fragment to forward activity
 * results to it and to call loadContent on every resume. Dismissing finishes the activity with a
 * fade-in and top-to-bottom exit animation.
 */
package io.aida.plato.activities.polls;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.ArgumentsHelper;

public final class NewPollModalActivity extends ModalActivity {
   /**
    * Set in onCreate; onResume uses it without a null check, relying on onCreate having run first.
    */
   private StarterFragment fragment;
   private String featureId;

   /**
    * Reads featureId, so onCreate must store it from the intent before calling this.
    */
   private final StarterFragment createPollFragment() {
      StarterFragment fragment = new NewPollFragment();
      Bundle args = new Bundle();
      ArgumentsHelper.putLevel(args, this.getLevel());
      args.putString("feature_id", this.featureId);
      fragment.setArguments(args);
      return fragment;
   }

   @Override
   public void refresh() {
   }

   @Override
   protected void onAction() {
      this.markReady();
   }

   @Override
   protected String getModalTitle() {
      return this.getLocaliser().getString("new_poll.action");
   }

   @Override
   public void initViews() {
   }

   @Override
   public void initData() {
   }

   @Override
   protected void dismiss() {
      this.finish();
      // The enter animation comes from the com.facebook R imported above, the exit animation from
      // the app's own R.
      this.overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.app.R.anim.top_to_bottom_exit);
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Results reach the hosted fragment first, when it exists, and then the superclass.
      StarterFragment current = this.fragment;
      if (current != null) {
         current.onActivityResult(requestCode, resultCode, data);
      }

      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // A missing extra gives null here, and that null is passed to the fragment as its feature_id
      // argument.
      this.featureId = this.getIntent().getStringExtra("feature_id");
      FragmentManager manager = this.getSupportFragmentManager();
      FragmentTransaction transaction = manager.beginTransaction();
      StarterFragment created = this.createPollFragment();
      this.fragment = created;
      transaction.replace(io.aida.plato.app.R.id.fragment_container, created);
      transaction.commit();
      this.hideActionButton();
   }

   @Override
   protected void onResume() {
      super.onResume();
      StarterFragment current = this.fragment;
      // Runs on every resume, so coming back to this activity reloads the fragment's content.
      current.loadContent();
   }

   @Override
   protected int getLayoutResId() {
      return io.aida.plato.app.R.layout.feature_modal;
   }
}
