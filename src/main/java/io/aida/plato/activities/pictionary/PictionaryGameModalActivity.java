/*
 * Modal screen that hosts a single pictionary game fragment with an empty title. onCreate reads
 * "feature_id" and "pictionary_id" from the launching intent, passes both and the current level to
 * a new fragment through its arguments, puts it in the container and hides the action button. Each
 * onResume asks the fragment to load its content again, so the game is reloaded whenever the
 * screen comes back to the front. Dismissing finishes the activity with a fade-in and
 * top-to-bottom exit animation.
 */
package io.aida.plato.activities.pictionary;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.ArgumentsHelper;

import kotlin.jvm.internal.Intrinsics;

public final class PictionaryGameModalActivity extends ModalActivity {
   private String featureId;
   private String pictionaryId;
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
      Intent intent = this.getIntent();
      this.featureId = intent.getStringExtra("feature_id");
      // Either extra is null if the intent lacks it; both are forwarded to the fragment unchanged.
      this.pictionaryId = intent.getStringExtra("pictionary_id");
      FragmentManager supportFragmentManager = this.getSupportFragmentManager();
      Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "supportFragmentManager");
      FragmentTransaction transaction = supportFragmentManager.beginTransaction();
      Intrinsics.checkNotNullExpressionValue(transaction, "manager.beginTransaction()");
      StarterFragment created = this.createFragment();
      this.fragment = created;
      Intrinsics.checkNotNull(created);
      // replace discards any fragment already in the container before adding this one.
      transaction.replace(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.fragment_container, created);
      transaction.commit();
      this.hideActionButton();
   }

   @Override
   protected String getModalTitle() {
      return "";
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
      // The fragment set in onCreate is present here because onResume always runs after onCreate.
      current.loadContent();
   }

   @Override
   protected void dismiss() {
      this.finish();
      this.overridePendingTransition(com.facebook.R.anim.abc_fade_in, io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.anim.top_to_bottom_exit);
   }

   /**
    * Builds the game fragment with level, feature and pictionary ids in its arguments before it is
    * attached.
    */
   private final StarterFragment createFragment() {
      PictionaryFragment pictionaryFragment = new PictionaryFragment();
      Bundle arguments = new Bundle();
      ArgumentsHelper.writeLevel(arguments, this.getLevel());
      arguments.putString("feature_id", this.featureId);
      arguments.putString("pictionary_id", this.pictionaryId);
      pictionaryFragment.setArguments(arguments);
      return pictionaryFragment;
   }
}
