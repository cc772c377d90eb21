/*
 * Modal screen that hosts the pictionary game listing in its fragment container. onCreate reads
 * the feature id from the launching intent, builds the listing fragment with that id and the
 * current level as arguments, puts it in the container and hides the action button. Every onResume
 * asks the fragment to load its content again, so the list is refreshed when the user returns to
 * this screen. Dismissing finishes the activity with a fade-in and top-to-bottom exit animation.
 */
package io.aida.plato.activities.pictionary;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.ArgumentsHelper;

import kotlin.jvm.internal.Intrinsics;

public final class PictionaryGameListingModalActivity extends ModalActivity {
   private String featureId;
   private StarterFragment fragment;

   @Override
   protected int getLayoutResId() {
      return io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.layout.feature_modal;
   }

   @Override
   public void initViews() {
   }

   @Override
   public void initData() {
   }

   @Override
   public void refresh() {
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Left null if the intent carries no "feature_id"; the value is passed on to the fragment
      // unchanged.
      this.featureId = this.getIntent().getStringExtra("feature_id");
      FragmentManager supportFragmentManager = this.getSupportFragmentManager();
      Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "supportFragmentManager");
      FragmentTransaction transaction = supportFragmentManager.beginTransaction();
      Intrinsics.checkNotNullExpressionValue(transaction, "manager.beginTransaction()");
      StarterFragment created = this.createFragment();
      this.fragment = created;
      Intrinsics.checkNotNull(created);
      // replace discards any fragment already in the container before adding the new one.
      transaction.replace(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.fragment_container, created);
      transaction.commit();
      this.hideActionButton();
   }

   @Override
   protected String getModalTitle() {
      return "Pictionaries";
   }

   @Override
   protected void onAction() {
      this.markReady();
   }

   @Override
   protected void onResume() {
      super.onResume();
      StarterFragment current = this.fragment;
      Intrinsics.checkNotNull(current);
      // Relies on onCreate having set the fragment, because onResume always follows onCreate.
      current.loadContent();
   }

   @Override
   protected void dismiss() {
      this.finish();
      this.overridePendingTransition(com.facebook.R.anim.abc_fade_in, io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.anim.top_to_bottom_exit);
   }

   /**
    * The level and feature id are written into the fragment's arguments, so they are there before
    * the fragment is attached.
    */
   private final StarterFragment createFragment() {
      PictionaryGameListingFragment listingFragment = new PictionaryGameListingFragment();
      Bundle arguments = new Bundle();
      ArgumentsHelper.writeLevel(arguments, this.getLevel());
      arguments.putString("feature_id", this.featureId);
      listingFragment.setArguments(arguments);
      return listingFragment;
   }
}
