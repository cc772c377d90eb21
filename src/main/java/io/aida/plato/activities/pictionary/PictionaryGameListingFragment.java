/*
 * Shows the pictionary game rooms of one feature as themed cards, filtered by the search text, and
 * opens a modal activity for the tapped game. onCreate reads the feature id and builds the style
 * config, repository and image loader, so it must run before any other method here. Data flows
 * from fetchPictionaries into pictionaries, then buildList filters it by searchQuery and binds the
 * result to the RecyclerView through a CardElement with three callbacks. onContentShown triggers a
 * remote fetch that reloads only when the data changed. Typed search text reaches buildList
 * through SearchTextWatcher after a delay.
 */
package io.aida.plato.activities.pictionary;

import agency.tango.android.avatarview.views.AvatarView;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.otaliastudios.elements.Adapter;
import com.squareup.picasso.Picasso;

import io.aida.plato.Level;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.components.cards.CardElement;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.Feature;
import io.aida.plato.models.GameRoom;
import io.aida.plato.models.JsonAccessor;
import io.aida.plato.models.GameRoomList;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.organisation.R;
import io.aida.plato.repository2.FragmentCallback;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.repository2.OrganisationRepository;
import io.aida.plato.repository2.PictionaryRepository;
import io.aida.plato.data.loader.BaseRemoteRepository;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ToastUtils;
import io.aida.plato.util.image.ImageLoader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class PictionaryGameListingFragment extends StarterFragment {
   /**
    * Set in onCreate from the "feature_id" argument and read through getFeatureId, which throws if
    * it was never set.
    */
   public String featureId;
   private Feature feature;
   private ImageLoader imageLoader;
   /**
    * Full list from the last load; it is replaced whole on each load and never changed in place
    * here.
    */
   private GameRoomList pictionaries = new GameRoomList();
   /**
    * Recomputed from pictionaries and searchQuery on every buildList call; it is the list the
    * adapter shows.
    */
   private GameRoomList filteredPictionaries = new GameRoomList();
   private PictionaryStyle pictionaryConfig;
   /**
    * Replaced by SearchRunnable with the search field text before each search-driven rebuild.
    */
   private String searchQuery = "";
   private PictionaryRepository pictionaryService;
   /**
    * Map from view id to the view found under the fragment's root, created on first lookup and
    * emptied in onDestroyView.
    */
   private HashMap<Integer, View> viewCache;

   /**
    * Does nothing until isViewReady is true. Otherwise it loads through the repository, and the
    * callback stores the result, rebuilds the list and hides the progress indicator. The isSuccess
    * flag is not read, so whatever data arrives replaces the current list.
    */
   private final void fetchPictionaries() {
      if(isViewReady()) {
         BaseRemoteRepository service = this.pictionaryService;
         if(service != null) {

            service.loadAsync((FragmentCallback)(new FragmentCallback<GameRoomList>(this) {
               @Override
               public void onResult(boolean isSuccess, GameRoomList data) {
                  Intrinsics.checkNotNullParameter(data, "data");
                  pictionaries = data;
                  buildList();
                  fadeOutProgress();
               }
            }));
            return;
         }

         // A null repository here means onCreate has not run, and Kotlin's uninitialized property
         // exception is thrown.
         Intrinsics.throwUninitializedPropertyAccessException("pictionaryService");
         throw null;
      }

   }

   /**
    * Builds a new layout manager, adapter and presenter on every call. Both the load path and the
    * search path use it, so a search change re-filters the last loaded rooms without going to the
    * network.
    */
   private final void buildList() {
      RecyclerView list = (RecyclerView)this.findCachedView(ResourceIds.list);
      Intrinsics.checkNotNullExpressionValue(list, "list");
      Activity context = this.requireActivity();
      list.setLayoutManager(new LinearLayoutManager(context));
      this.filteredPictionaries = this.pictionaries.filter(searchQuery);
      com.otaliastudios.elements.extensions.ListSource section = com.otaliastudios.elements.Source.Companion.fromList(this.filteredPictionaries, 0);
      Adapter.Builder adapter = new Adapter.Builder(this, 0, 2, null);
      adapter.addSource(section);
      FragmentActivity hostActivity = this.requireActivity();
      Intrinsics.checkNotNullExpressionValue(hostActivity, "requireActivity()");

      // Applies the theme colours to a game card
      final class ItemBinder extends Lambda<Unit> implements Function2<com.otaliastudios.elements.Presenter.Holder, Integer, Unit> {
         @Override
         public Unit invoke(com.otaliastudios.elements.Presenter.Holder holder, Integer position) {
            bind(holder, position.intValue());
            return Unit.INSTANCE;
         }

         public final void bind(com.otaliastudios.elements.Presenter.Holder holder, int position) {
            Intrinsics.checkNotNullParameter(holder, "holder");
            ColorTheme theme = PictionaryGameListingFragment.access$getThemeManager$p(PictionaryGameListingFragment.this);
            View itemView = holder.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
            RelativeLayout card = (RelativeLayout)itemView.findViewById(ResourceIds.card);
            Intrinsics.checkNotNullExpressionValue(card, "holder.itemView.card");
            TextView[] cardTexts = new TextView[3];
            cardTexts[0] = (TextView)itemView.findViewById(ResourceIds.num_players);
            cardTexts[1] = (TextView)itemView.findViewById(ResourceIds.game_code);
            cardTexts[2] = (TextView)itemView.findViewById(ResourceIds.num_rounds);
            List<TextView> texts = CollectionsKt.listOf(cardTexts);
            // This runs before the two overrides below, so the config colours replace whatever
            // styleCard set for the background and texts.
            theme.styleCard(card, texts, CollectionsKt.listOf((TextView)itemView.findViewById(ResourceIds.title)));
            ((RelativeLayout)itemView.findViewById(ResourceIds.card))
                  .setBackgroundColor(PictionaryGameListingFragment.access$getThemeManager$p(PictionaryGameListingFragment.this)
                        .parseColor(PictionaryGameListingFragment.access$getPictionaryConfig$p(PictionaryGameListingFragment.this).getButtonBackgroundColor()));
            TextView[] coloredTexts = new TextView[4];
            coloredTexts[0] = (TextView)itemView.findViewById(ResourceIds.title);
            coloredTexts[1] = (TextView)itemView.findViewById(ResourceIds.num_players);
            coloredTexts[2] = (TextView)itemView.findViewById(ResourceIds.game_code);
            coloredTexts[3] = (TextView)itemView.findViewById(ResourceIds.num_rounds);
            // The title gets the config text colour as well as the three info fields.
            Iterator<TextView> iterator = CollectionsKt.listOf(coloredTexts).iterator();
            while(iterator.hasNext()) {
               iterator.next().setTextColor(PictionaryGameListingFragment.access$getThemeManager$p(PictionaryGameListingFragment.this)
                     .parseColor(PictionaryGameListingFragment.access$getPictionaryConfig$p(PictionaryGameListingFragment.this).getCardTextColor()));
            }
         }

         ItemBinder() {
            // The arity passed to Lambda is 2, matching the two arguments of invoke.
            super(2);
         }
      }

      // Opens the selected game
      final class ItemClickHandler extends Lambda<Unit>
            implements Function3<com.otaliastudios.elements.Page, com.otaliastudios.elements.Presenter.Holder, com.otaliastudios.elements.Element<GameRoom>, Unit> {
         @Override
         public Unit invoke(com.otaliastudios.elements.Page page, com.otaliastudios.elements.Presenter.Holder holder,
               com.otaliastudios.elements.Element<GameRoom> element) {
            onClick(page, holder, element);
            return Unit.INSTANCE;
         }

         public final void onClick(com.otaliastudios.elements.Page page, com.otaliastudios.elements.Presenter.Holder holder,
               com.otaliastudios.elements.Element<GameRoom> element) {
            Intrinsics.checkNotNullParameter(page, "page");
            Intrinsics.checkNotNullParameter(holder, "holder");
            Intrinsics.checkNotNullParameter(element, "element");
            // The intent carries the level, the feature id and the room id, plus three flags that
            // hide the close control, toolbar and status bar.
            Intent intent = new Intent(PictionaryGameListingFragment.this.getContext(), PictionaryGameModalActivity.class);
            IntentBuilder builder = new IntentBuilder(intent);
            builder.withLevel(PictionaryGameListingFragment.access$getPlato$p(PictionaryGameListingFragment.this));
            builder.putString("feature_id", PictionaryGameListingFragment.this.getFeatureId());
            GameRoom game = element.getData();
            // When the element holds no data, the room id is sent as null.
            builder.putString("pictionary_id", game != null ? game.getId() : null);
            builder.putBoolean("no_close", true);
            builder.putBoolean("hide_toolbar", true);
            builder.putBoolean("hide_status_bar", true);
            // The same Intent object given to IntentBuilder is the one started below.
            builder.build();
            Activity activity = PictionaryGameListingFragment.this.getActivity();
            // getActivity is null once the fragment is detached, and the click is then dropped.
            if(activity != null) {
               activity.startActivity(intent);
            }
         }

         ItemClickHandler() {
            super(3);
         }
      }

      // Fills a game card with the game's data
      final class CardBinder extends Lambda<Unit> implements Function3<View, com.otaliastudios.elements.Presenter.Holder, GameRoom, Unit> {
         @Override
         public Unit invoke(View view, com.otaliastudios.elements.Presenter.Holder holder, GameRoom pictionary) {
            bindData(view, holder, pictionary);
            return Unit.INSTANCE;
         }

         public final void bindData(View view, com.otaliastudios.elements.Presenter.Holder holder, GameRoom pictionary) {
            Intrinsics.checkNotNullParameter(view, "view");
            Intrinsics.checkNotNullParameter(holder, "holder");
            Intrinsics.checkNotNullParameter(pictionary, "pictionary");
            ImageLoader loader = PictionaryGameListingFragment.access$getImageLoader$p(PictionaryGameListingFragment.this);
            View itemView = holder.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
            // The avatar is loaded from the creator's avatar URL, and the display name is passed
            // along with it.
            loader.loadImage((AvatarView)itemView.findViewById(ResourceIds.creator_image), pictionary.getCreator().getAvatarUrl(),
                  pictionary.getCreator().getDisplayName());
            TextView title = (TextView)itemView.findViewById(ResourceIds.title);
            Intrinsics.checkNotNullExpressionValue(title, "holder.itemView.title");
            title.setText(pictionary.getCreator().getDisplayName()
                  + PictionaryGameListingFragment.getStrings(PictionaryGameListingFragment.this).getString("pictionary.label.persons_game"));
            TextView numPlayers = (TextView)itemView.findViewById(ResourceIds.num_players);
            Intrinsics.checkNotNullExpressionValue(numPlayers, "holder.itemView.num_players");
            numPlayers.setText(pictionary.getPlayerCount() + " "
                  + PictionaryGameListingFragment.getStrings(PictionaryGameListingFragment.this).getString("pictionary.label.players"));
            TextView numRounds = (TextView)itemView.findViewById(ResourceIds.num_rounds);
            Intrinsics.checkNotNullExpressionValue(numRounds, "holder.itemView.num_rounds");
            numRounds.setText(pictionary.getTurnCount() + " "
                  + PictionaryGameListingFragment.getStrings(PictionaryGameListingFragment.this).getString("pictionary.label.rounds"));
            TextView gameCode = (TextView)itemView.findViewById(ResourceIds.game_code);
            Intrinsics.checkNotNullExpressionValue(gameCode, "holder.itemView.game_code");
            gameCode.setText(PictionaryGameListingFragment.getStrings(PictionaryGameListingFragment.this).getString("pictionary.label.code")
                  + " - " + pictionary.getCode());
         }

         CardBinder() {
            super(3);
         }
      }

      // One presenter with the card layout serves every row, with styling, click and data binding
      // supplied as the three callbacks above.
      adapter.addPresenter(new CardElement<>(hostActivity, R.layout.pictionary_card, 0, new ItemBinder(), new ItemClickHandler(), new CardBinder()));
      list = (RecyclerView)this.findCachedView(ResourceIds.list);
      Intrinsics.checkNotNullExpressionValue(list, "list");
      // Attaching the adapter to the list replaces any adapter from an earlier buildList call.
      adapter.into((RecyclerView)list);
   }

   @Override
   protected void initViews2() {
      // fetchPictionaries hides the progress indicator only when its load returns, and does
      // nothing at all if the view is not ready. The call below hides the indicator in either
      // case.
      fetchPictionaries();
      this.fadeOutProgress();
   }

   @Override
   public void onContentShown() {
      // The PictionaryLoadCallback event is fired only after a successful remote fetch.
      this.refresh((ComponentEvent)(new PictionaryLoadCallback()));
   }

   @Override
   public void onPauseCleanup() {
   }

   /**
    * Fetches from the remote source. A failure shows a fixed toast and ignores the error codes. A
    * success fires the event, if any, and then reloads through fetchPictionaries only when the new
    * data is not equal to the held list, so an unchanged result does not rebuild the cards.
    */
   @Override
   public void refresh(final ComponentEvent event) {
      BaseRemoteRepository service = this.pictionaryService;
      if(service != null) {

         service.fetchRemote((LoadCallback)(new LoadCallback<GameRoomList>() {
            @Override
            public void onFailure(List<String> errorCodes) {
               FragmentActivity activity = getActivity();
               if(activity != null) {
                  ToastUtils.showInfoToast(activity, "LOAD FAILED");
               }
            }

            @Override
            public void onSuccess(GameRoomList data) {
               Intrinsics.checkNotNullParameter(data, "data");
               if(event != null) {
                  event.fire();
               }

               // areEqual compares by equals and handles null, so this depends on how GameRoomList
               // defines equality.
               if(isViewReady() && !Intrinsics.areEqual(pictionaries, data)) {
                  // This reloads through loadAsync rather than using the fetched data directly.
                  fetchPictionaries();
               }

            }
         }));
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("pictionaryService");
         throw null;
      }
   }

   /**
    * Returns the id set in onCreate. It throws Kotlin's uninitialized property exception when the
    * id is null.
    */
   public final String getFeatureId() {
      String id = this.featureId;
      if(id != null) {
         return id;
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("featureId");
         throw null;
      }
   }

   @Override
   public void initData() {
      // The search field must already be in the view, because findCachedView returns null when
      // there is no root view.
      this.getSubscriptions().register(this, this.getThemer());
      ((EditText)this.findCachedView(ResourceIds.text)).addTextChangedListener(new SearchTextWatcher(this));
   }

   /**
    * Applies the theme and the pictionary config to the screen. The root gradient and search field
    * text styling run first. The search field is then recoloured from the config, given a
    * localized hint, the app bar gets the theme's clearColor, and the background image and logo
    * are loaded with Picasso. Every config read throws if pictionaryConfig is unset, and by then
    * the theme styling above has already been applied.
    */
   @Override
   public void refresh() {
      ColorTheme themer = this.getThemer();
      View root = this.requireView();
      Intrinsics.checkNotNullExpressionValue(root, "requireView()");
      themer.styleGradientCard(root);
      this.getThemer().applyBackgroundTexts(CollectionsKt.listOf((EditText)this.findCachedView(ResourceIds.text)));
      EditText searchField = (EditText)this.findCachedView(ResourceIds.text);
      ColorTheme theme = this.getThemer();
      PictionaryStyle style = this.pictionaryConfig;
      if(style != null) {
         // The field's background and text colours are set after applyBackgroundTexts, so the
         // config colours win.
         searchField.setBackgroundColor(theme.parseColor(style.getButtonBackgroundColor()));
         searchField = (EditText)this.findCachedView(ResourceIds.text);
         theme = this.getThemer();
         style = this.pictionaryConfig;
         if(style != null) {
            searchField.setTextColor(theme.parseColor(style.getCardTextColor()));
            searchField = (EditText)this.findCachedView(ResourceIds.text);
            Intrinsics.checkNotNullExpressionValue(searchField, "text");
            searchField.setHint((CharSequence)this.getLocaliser().getString("global.labels.search"));
            searchField = (EditText)this.findCachedView(ResourceIds.text);
            theme = this.getThemer();
            style = this.pictionaryConfig;
            if(style != null) {
               searchField.setHintTextColor(theme.parseColor(style.getCardTextColor()));
               ((AppBarLayout)this.findCachedView(ResourceIds.appbarlayout)).setBackgroundColor(this.getThemer().clearColor());
               Picasso picasso = Picasso.get();
               style = this.pictionaryConfig;
               if(style != null) {
                  picasso.load(style.getBackgroundImageUrl()).into((ImageView)this.findCachedView(ResourceIds.bg_image));
                  picasso = Picasso.get();
                  style = this.pictionaryConfig;
                  if(style != null) {
                     picasso.load(style.getLogoUrl()).into((ImageView)this.findCachedView(ResourceIds.bg_logo));
                  } else {
                     Intrinsics.throwUninitializedPropertyAccessException("pictionaryConfig");
                     throw null;
                  }
               } else {
                  Intrinsics.throwUninitializedPropertyAccessException("pictionaryConfig");
                  throw null;
               }
            } else {
               Intrinsics.throwUninitializedPropertyAccessException("pictionaryConfig");
               throw null;
            }
         } else {
            Intrinsics.throwUninitializedPropertyAccessException("pictionaryConfig");
            throw null;
         }
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("pictionaryConfig");
         throw null;
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Bundle args = this.getArguments();
      // The fragment requires a "feature_id" argument, and checkNotNull throws when the arguments
      // or the id are missing.
      Intrinsics.checkNotNull(args);
      String argFeatureId = args.getString("feature_id");
      Intrinsics.checkNotNull(argFeatureId);
      this.featureId = argFeatureId;


      FragmentActivity hostActivity = requireActivity();
      Intrinsics.checkNotNullExpressionValue(hostActivity, "requireActivity()");
      // The feature is looked up in the current organisation for this fragment's level and must
      // exist, or the check below throws.
      PlatoApp currentOrganisation = new OrganisationRepository(hostActivity, getLevel()).getCurrentOrganisation();
      String id = this.featureId;
      if(id == null) {
         Intrinsics.throwUninitializedPropertyAccessException("featureId");
         throw null;
      }
      Feature currentFeature = currentOrganisation.getFeature(id);
      Intrinsics.checkNotNull(currentFeature);
      this.feature = currentFeature;
      currentFeature = this.feature;
      if(currentFeature != null) {
         JsonAccessor config = currentFeature.getFeatureConfig();
         // The style is built once here from the feature's JSON config and is read by refresh and
         // by the card binder.
         this.pictionaryConfig = new PictionaryStyle(config);

         FragmentActivity hostActivity2 = requireActivity();
         Intrinsics.checkNotNullExpressionValue(hostActivity2, "requireActivity()");
         Level level = getLevel();
         String serviceFeatureId = this.featureId;
         if(serviceFeatureId == null) {
            Intrinsics.throwUninitializedPropertyAccessException("featureId");
            throw null;
         }
         // The repository is bound to this feature id, so every load and fetch returns rooms of
         // this feature only.
         pictionaryService = new PictionaryRepository(hostActivity2, level, serviceFeatureId);
         this.imageLoader = new ImageLoader();
         return;
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("feature");
         throw null;
      }
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Emptying the cache means views from a destroyed hierarchy are not returned after the view
      // is recreated.
      this.clearCache();
   }

   @Override
   protected int getLayoutResId() {
      return R.layout.pictionary_game_listing ;
   }

   /**
    * Returns the cached view when present. Otherwise it searches the current root and stores the
    * result. It returns null before the view exists. A stored null stays a miss, so the next call
    * searches again.
    */
   public View findCachedView(int viewId) {
      if(this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(Integer.valueOf(viewId));
      if(view == null) {
         View root = this.getView();
         if(root == null) {
            return null;
         }

         view = root.findViewById(viewId);
         this.viewCache.put(Integer.valueOf(viewId), view);
      }

      return view;
   }


   @Override
   public void initViews() {

   }

   @Override
   public void clearCache() {
      if(this.viewCache != null) {
         this.viewCache.clear();
      }

   }

   /**
    * Static helper through which the nested callbacks reach the image loader. It throws when
    * onCreate has not set the loader.
    */
   public static final ImageLoader access$getImageLoader$p(PictionaryGameListingFragment $this) {
      ImageLoader loader = $this.imageLoader;
      if(loader == null) {
         Intrinsics.throwUninitializedPropertyAccessException("imageLoader");
         throw null;
      }
      return loader;
   }

   public static final Level access$getPlato$p(PictionaryGameListingFragment $this) {
      return $this.getLevel();
   }


   /**
    * Gives the card binder the localizer that supplies the pictionary label strings.
    */
   public static final LocalizedStringProvider getStrings(PictionaryGameListingFragment $this) {
      return $this.getLocaliser();
   }

   public static final GameRoomList access$getPictionaries$p(PictionaryGameListingFragment $this) {
      return $this.pictionaries;
   }

   /**
    * Throws when onCreate has not created the style yet.
    */
   public static final PictionaryStyle access$getPictionaryConfig$p(PictionaryGameListingFragment $this) {
      PictionaryStyle style = $this.pictionaryConfig;
      if(style == null) {
         Intrinsics.throwUninitializedPropertyAccessException("pictionaryConfig");
         throw null;
      }
      return style;
   }

   public static final ColorTheme access$getThemeManager$p(PictionaryGameListingFragment $this) {
      return $this.getThemer();
   }

   /**
    * Only hides the progress indicator.
    */
   public static final void access$refreshViews(PictionaryGameListingFragment $this) {
      $this.fadeOutProgress();
   }

   public static final void access$reloadPictionaries(PictionaryGameListingFragment $this) {
      $this.fetchPictionaries();
   }

   /**
    * Called by SearchRunnable before access$buildList, so the rebuild filters with the new text.
    */
   public static final void access$setSearchQuery$p(PictionaryGameListingFragment $this, String query) {
      $this.searchQuery = query;
   }

   public static final void access$setPictionaries$p(PictionaryGameListingFragment $this, GameRoomList list) {
      $this.pictionaries = list;
   }

   public static final void access$buildList(PictionaryGameListingFragment $this) {
      $this.buildList();
   }

}
