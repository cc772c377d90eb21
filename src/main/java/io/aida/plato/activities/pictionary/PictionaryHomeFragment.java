/*
 * Shows the pictionary home screen: a themed card with new-game and join-game buttons, a
 * background image and a logo, all styled from the feature's config. onCreate resolves the feature
 * from the current organisation by the mandatory feature_id argument, builds a PictionaryStyle
 * from its config and binds FirebaseAuth to a named Firebase app. initViews labels, colours and
 * fills the views from that style, and initData wires the two buttons to open modal activities
 * that carry the same feature id. initViews2 and refresh(event) both go through markReady, which
 * signs in to Firebase with a backend-issued token. View lookups go through a lazily built cache
 * that is emptied in onDestroyView.
 */
package io.aida.plato.activities.pictionary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.ktx.Firebase;
import com.google.firebase.ktx.FirebaseKt;
import com.squareup.picasso.Picasso;

import io.aida.plato.Level;
import io.aida.plato.app.R;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.Feature;
import io.aida.plato.models.JsonAccessor;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.repository2.OrganisationRepository;
import io.aida.plato.repository2.PictionaryRepository;
import io.aida.plato.util.Action;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.ToastUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public final class PictionaryHomeFragment extends StarterFragment {
   /**
    * Read once in onCreate, where a missing value throws, and passed on as the feature_id extra by
    * both button handlers.
    */
   private String featureId;
   private Feature feature;
   /**
    * Built in onCreate from the feature config; initViews reads the image URLs and button colours
    * from it, so it must not run before onCreate.
    */
   private PictionaryStyle pictionaryConfig;
   /**
    * Bound to the Firebase app named "nunify-fb" rather than the default app, so sign-in state
    * lives in that app's auth instance.
    */
   private FirebaseAuth auth;
   /**
    * Created on first use in getCachedView and emptied by clearCache.
    */
   private HashMap<Integer, View> viewCache;

   // Fetches a token from the backend and signs in to Firebase with it
   private void signInFirebase() {
      // The token fetch and sign-in run only inside the Action given to LoginGuard.requireLogin,
      // so when and whether they run is decided by that guard.
      LoginGuard.requireLogin(this.requireActivity(), this.getAppContext(), new Action() {
         @Override
         public final void execute() {
            PictionaryHomeFragment.this.getUserService().fetchFacebookToken(new LoadCallback<String>() {
               @Override
               public final void onSuccess(String data) {
                  // The backend string is used as a Firebase custom token; the listener below
                  // fires once the sign-in attempt finishes, successful or not.
                  auth.signInWithCustomToken(data).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                     @Override
                     public final void onComplete(Task<AuthResult> it) {
                        // Success is the only path that calls fadeOutProgress; a rejected token
                        // leaves it untouched and only shows a toast.
                        if (it.isSuccessful()) {
                           PictionaryHomeFragment.this.fadeOutProgress();
                        } else {
                           FragmentActivity activity = PictionaryHomeFragment.this.getActivity();
                           // The callback can arrive after the fragment has left its activity;
                           // with no activity there is nothing to show a toast on, so it returns
                           // quietly.
                           if (activity == null) {
                              return;
                           }
                           String message = PictionaryHomeFragment.this.getLocaliser().getString("pictionary.message.firebase_token_failure");
                           ToastUtils.showInfoToast(activity, message);
                        }

                     }
                  });
               }

               // The failure list is not inspected; a token fetch failure shows the same localised
               // message as a Firebase rejection.
               @Override
               public void onFailure(List<String> failure) {
                  FragmentActivity activity = PictionaryHomeFragment.this.getActivity();
                  if (activity == null) {
                     return;
                  }
                  String message = PictionaryHomeFragment.this.getLocaliser().getString("pictionary.message.firebase_token_failure");
                  ToastUtils.showInfoToast(activity, message);
               }
            });
         }
      });
   }

   @Override
   protected void initViews2() {
      this.markReady();
   }

   public void markReady() {
      // Here markReady only starts sign-in. fadeOutProgress runs only after Firebase accepts the
      // token, so initViews2 and both refresh paths each go through a fresh sign-in.
      this.signInFirebase();
   }

   @Override
   public void refresh(ComponentEvent event) {
      this.markReady();
   }

   @Override
   public void initData() {
      // getCachedView returns null while the fragment has no view, so this cast and
      // setOnClickListener need the view to exist already.
      Button button = (Button)this.getCachedView(ResourceIds.new_game);
      View.OnClickListener listener = new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            Intent intent = new Intent(PictionaryHomeFragment.this.getContext(), PictionaryGameModalActivity.class);
            IntentBuilder builder = new IntentBuilder(intent);
            builder.setLevel(PictionaryHomeFragment.this.getAppContext());
            builder.putString("feature_id", PictionaryHomeFragment.this.featureId);
            // Only the new-game modal is opened with no_close set; the join-game modal below omits
            // it.
            builder.putBoolean("no_close", true);
            builder.putBoolean("hide_toolbar", true);
            builder.putBoolean("hide_status_bar", true);
            builder.build();
            FragmentActivity activity = PictionaryHomeFragment.this.getActivity();
            // A click after the fragment is detached opens nothing.
            if (activity != null) {
               activity.startActivity(intent);
            }

         }
      };
      button.setOnClickListener(listener);
      button = (Button)this.getCachedView(ResourceIds.join_game);
      listener = new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            Intent intent = new Intent(PictionaryHomeFragment.this.getContext(), PictionaryGameListingModalActivity.class);
            IntentBuilder builder = new IntentBuilder(intent);
            builder.setLevel(PictionaryHomeFragment.this.getAppContext());
            builder.putString("feature_id", PictionaryHomeFragment.this.featureId);
            builder.putBoolean("hide_toolbar", true);
            builder.putBoolean("hide_status_bar", true);
            builder.build();
            FragmentActivity activity = PictionaryHomeFragment.this.getActivity();
            if (activity != null) {
               activity.startActivity(intent);
            }

         }
      };
      button.setOnClickListener(listener);
   }

   @Override
   public void initViews() {
      ColorTheme themer = this.getThemer();
      View view = this.requireView();
      themer.styleCardWithText(view, Collections.emptyList(), Collections.emptyList());
      Button button = (Button)this.getCachedView(ResourceIds.new_game);
      button.setText(this.getLocaliser().getString("pictionary.labels.new_game"));
      button = (Button)this.getCachedView(ResourceIds.join_game);
      button.setText(this.getLocaliser().getString("pictionary.labels.join_game"));
      // Picasso loads asynchronously into the cached ImageViews, so both views must already be
      // inflated.
      Picasso.get().load(this.pictionaryConfig.getBackgroundImageUrl()).into((ImageView)this.getCachedView(ResourceIds.bg_image));
      Picasso.get().load(this.pictionaryConfig.getLogoUrl()).into((ImageView)this.getCachedView(ResourceIds.bg_logo));
      themer = this.getThemer();
      List buttons = Arrays.asList(new Button[]{(Button)this.getCachedView(ResourceIds.join_game), (Button)this.getCachedView(ResourceIds.new_game)});
      // The three colours come from config strings and are converted with the themer's parseColor
      // before being applied to both buttons.
      int backgroundColor = this.getThemer().parseColor(this.pictionaryConfig.getButtonBackgroundColor());
      int textColor = this.getThemer().parseColor(this.pictionaryConfig.getButtonTextColor());
      int borderColor = this.getThemer().parseColor(this.pictionaryConfig.getButtonBorderColor());
      themer.styleButtons(buttons, backgroundColor, textColor, borderColor);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Bundle arguments = this.getArguments();
      // Both the arguments bundle and its feature_id are mandatory; without either, creation fails
      // with a NullPointerException.
      Objects.requireNonNull(arguments);
      String id = arguments.getString("feature_id");
      Objects.requireNonNull(id);
      this.featureId = id;
      FragmentActivity activity = this.requireActivity();
      Level level = this.getAppContext();
      PlatoApp organisation = (new OrganisationRepository(activity, level)).getCurrentOrganisation();
      // If the current organisation has no feature with this id, requireNonNull below throws and
      // the fragment cannot be created.
      Feature feature = organisation.getFeature(this.featureId);
      Objects.requireNonNull(feature);
      this.feature = feature;
      JsonAccessor featureConfig = feature.getFeatureConfig();
      this.pictionaryConfig = new PictionaryStyle(featureConfig);
      this.auth = FirebaseAuth.getInstance(FirebaseKt.app(Firebase.INSTANCE, "nunify-fb"));
      activity = this.requireActivity();
      level = this.getAppContext();
      new PictionaryRepository(activity, level, this.featureId);
   }

   // Looks up a view by id once and keeps it for later calls
   public View getCachedView(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap<>();
      }
      View view = this.viewCache.get(id);
      // A null from findViewById is stored, but get returns null for it too, so the lookup is
      // simply retried on the next call.
      if (view == null) {
         View root = this.getView();
         if (root == null) {
            // Returning before put leaves nothing cached, so a call made after the view exists
            // still finds the real view.
            return null;
         }
         view = root.findViewById(id);
         this.viewCache.put(id, view);
      }
      return view;
   }

   /**
    * Only the event overload re-runs sign-in; this one does nothing.
    */
   @Override
   public void refresh() {
   }

   @Override
   protected int getLayoutResId() {
      return R.layout.pictionary_home;
   }

   @Override
   public void clearCache() {
      HashMap cache = this.viewCache;
      if (cache != null) {
         cache.clear();
      }

   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Dropping cached children after the view is torn down keeps later lookups on a recreated
      // view from returning views of the old layout.
      this.clearCache();
   }
}
