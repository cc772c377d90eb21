/*
 * Shows the detail screen for one exhibitor: a header with the name, a logo and an optional
 * call-to-action button, four switchable sections (info, people, downloads, gallery), a chat
 * button and a close button. onCreate builds the organisation, exhibitor and conversation
 * repositories. initViews2 then loads the exhibitor list asynchronously and picks the entry
 * matching the fragment's item id. Only after that does bindHeaderAndInit fill the header and
 * create the four section binders that showSection switches between. Click handlers from initData
 * and styling from refresh work on views looked up through a per-view cache, which onDestroyView
 * clears.
 */
package io.aida.plato.activities.nunify.exhibitors;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.addisonelliott.segmentedbutton.SegmentedButton;
import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;
import com.squareup.picasso.Picasso;

import io.aida.plato.AppConfig;
import io.aida.plato.Level;
import io.aida.plato.activities.chats.ConversationModalActivity;
import io.aida.plato.activities.nunify.exhibitors.detail.ExhibitorDownloadsSection;
import io.aida.plato.activities.nunify.exhibitors.detail.ExhibitorGallerySection;
import io.aida.plato.activities.nunify.exhibitors.detail.ExhibitorInfoBinder;
import io.aida.plato.activities.nunify.exhibitors.detail.ExhibitorPeopleBinder;
import io.aida.plato.components.aspectviews.AspectImageTarget;
import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.components.floatingactionbutton.FloatingActionButton;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.Conversation;
import io.aida.plato.models.Exhibitor;
import io.aida.plato.models.ExhibitorList;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.models.User;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.repository2.ConversationRepository;
import io.aida.plato.repository2.ExhibitorFeature;
import io.aida.plato.repository2.FragmentCallback;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.repository2.OrganisationRepository;
import io.aida.plato.repository2.UserApi;
import io.aida.plato.attendee.profile.AttendeeProfileDialog;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.LoadingRetryFragment;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.util.Action;
import io.aida.plato.util.ArgumentsHelper;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Detail fragment built on LoadingRetryFragment. The base class supplies the level, feature id,
 * item id, theme and localiser used throughout, and onLoaded is called once the exhibitor lookup
 * has finished.
 */
public final class ExhibitorFragment extends LoadingRetryFragment {
   /**
    * Set only when initViews2 finds a matching exhibitor. The Intrinsics checks before each read
    * throw UninitializedPropertyAccessException while it is still null.
    */
   private Exhibitor exhibitor;
   /**
    * Created in onCreate and used by the chat button to fetch or open the conversation for this
    * exhibitor.
    */
   private ConversationRepository conversationsService;
   private ExhibitorFeature exhibitorService;
   /**
    * Close icon tinted with the theme's icon colour. It is rebuilt on every refresh and then set
    * on the close view.
    */
   private Bitmap closeIcon;
   /**
    * Organisation read once in onCreate. It supplies the fallback logo URL for the header.
    */
   private PlatoApp organisation;
   /**
    * The four section binders are all created together in bindHeaderAndInit. showSection reads
    * them, so it throws if called before an exhibitor has been bound.
    */
   private ExhibitorInfoBinder exhibitorSectionInfo;
   private ExhibitorPeopleBinder exhibitorSectionPeople;
   private ExhibitorDownloadsSection exhibitorSectionDownloads;
   private ExhibitorGallerySection exhibitorSectionGallery;
   /**
    * Maps a view id to the View found for it, or to null when findViewById found nothing. It is
    * created lazily by findViewCached and emptied by clearCache.
    */
   private HashMap viewCache;

   /**
    * Fills the header from the loaded exhibitor, then builds the info, people, downloads and
    * gallery binders. All four get the same activity, this fragment, level, root view, theme,
    * localiser and exhibitor. It ends by showing the info section, so it must run after the
    * exhibitor is set and while the fragment has a view.
    */
   private final void bindHeaderAndInit() {
      TextView titleView = (TextView)this.findViewCached(ResourceIds.title);
      Intrinsics.checkNotNullExpressionValue(titleView, "title");
      Exhibitor current = this.exhibitor;
      // Kotlin lateinit-style guard: throws with the property name if the field was never
      // assigned. The same guard is repeated before each later read of the field.
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("exhibitor");
      }

      titleView.setText(current.getCompanyDisplayName());
      current = this.exhibitor;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("exhibitor");
      }

      // With a call to action, the button becomes visible and its label comes from the exhibitor's
      // CTA text.
      if (current.hasCallToAction()) {
         View ctaView = this.findViewCached(ResourceIds.cta);
         Intrinsics.checkNotNullExpressionValue(ctaView, "cta");
         ctaView.setVisibility(View.VISIBLE);
         Button ctaButton = (Button)this.findViewCached(ResourceIds.cta);
         Intrinsics.checkNotNullExpressionValue(ctaButton, "cta");
         current = this.exhibitor;
         if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exhibitor");
         }

         ctaButton.setText(current.getCtaText());
      } else {
         View ctaView = this.findViewCached(ResourceIds.cta);
         Intrinsics.checkNotNullExpressionValue(ctaView, "cta");
         // Without a call to action the button takes no layout space.
         ctaView.setVisibility(View.GONE);
      }

      current = this.exhibitor;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("exhibitor");
      }

      // Falls back to the organisation's logo when the exhibitor has none
      if (StringUtils.hasText(current.getCompanyTagline())) {
         Picasso picasso = Picasso.get();
         current = this.exhibitor;
         if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exhibitor");
         }

         // When the exhibitor's tagline has text, that tagline string itself is the URL Picasso
         // loads into the logo view, through an AspectImageTarget.
         picasso.load(current.getCompanyTagline()).into(new AspectImageTarget(this.getActivity(), (AspectImageView)this.findViewCached(ResourceIds.logo_image), true));
      } else {
         Picasso picasso = Picasso.get();
         PlatoApp org = this.organisation;
         if (org == null) {
            Intrinsics.throwUninitializedPropertyAccessException("organisation");
         }

         // Otherwise the logo URL comes from the organisation's store configuration.
         picasso.load(org.getStoreConfig().getLogoUrl()).into(new AspectImageTarget(this.getActivity(), (AspectImageView)this.findViewCached(ResourceIds.logo_image), true));
      }

      // requireActivity and requireView throw IllegalStateException if the fragment is detached or
      // has no view. This is why the method only runs from the load callback while the screen
      // exists.
      FragmentActivity activity = this.requireActivity();
      Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
      Level level = this.getLevel();
      View root = this.requireView();
      Intrinsics.checkNotNullExpressionValue(root, "requireView()");
      ColorTheme themer = this.getThemer();
      LocalizedStringProvider localiser = this.getLocaliser();
      current = this.exhibitor;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("exhibitor");
      }

      // Each binder keeps its own references to the root view and exhibitor. Rebinding a different
      // exhibitor means running this method again to replace all four.
      ExhibitorInfoBinder infoSection = new ExhibitorInfoBinder(activity, this, level, root, themer, localiser, current);
      this.exhibitorSectionInfo = infoSection;
      activity = this.requireActivity();
      Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
      level = this.getLevel();
      root = this.requireView();
      Intrinsics.checkNotNullExpressionValue(root, "requireView()");
      themer = this.getThemer();
      localiser = this.getLocaliser();
      current = this.exhibitor;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("exhibitor");
      }

      ExhibitorPeopleBinder peopleSection = new ExhibitorPeopleBinder(activity, this, level, root, themer, localiser, current);
      this.exhibitorSectionPeople = peopleSection;
      activity = this.requireActivity();
      Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
      level = this.getLevel();
      root = this.requireView();
      Intrinsics.checkNotNullExpressionValue(root, "requireView()");
      themer = this.getThemer();
      localiser = this.getLocaliser();
      current = this.exhibitor;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("exhibitor");
      }

      ExhibitorDownloadsSection downloadsSection = new ExhibitorDownloadsSection(activity, this, level, root, themer, localiser, current);
      this.exhibitorSectionDownloads = downloadsSection;
      activity = this.requireActivity();
      Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
      level = this.getLevel();
      root = this.requireView();
      Intrinsics.checkNotNullExpressionValue(root, "requireView()");
      themer = this.getThemer();
      localiser = this.getLocaliser();
      String featureId = this.getFeatureId();
      current = this.exhibitor;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("exhibitor");
      }

      // The gallery binder is the only one that also takes the feature id.
      ExhibitorGallerySection gallerySection = new ExhibitorGallerySection(activity, this, level, root, themer, localiser, featureId, current);
      this.exhibitorSectionGallery = gallerySection;
      // Info is the default section whenever the header is (re)bound.
      this.showSection("ExhibitorInfo");
   }

   /**
    * Hides all four containers first, then shows only the container whose key matches exactly. An
    * unknown key leaves every section hidden. Info and people call bind(), downloads calls load()
    * and gallery calls initialize() on every switch, so returning to a tab runs that step again.
    */
   private final void showSection(String section) {
      ((LinearLayout)this.findViewCached(ResourceIds.exhibitor_info_container)).setVisibility(View.GONE);
      ((LinearLayout)this.findViewCached(ResourceIds.exhibitor_downloads_container)).setVisibility(View.GONE);
      ((LinearLayout)this.findViewCached(ResourceIds.exhibitor_gallery_container)).setVisibility(View.GONE);
      ((LinearLayout)this.findViewCached(ResourceIds.exhibitor_people_container)).setVisibility(View.GONE);
      // areEqual is a null-safe equals, so a null key simply matches no section.
      if (Intrinsics.areEqual(section, "ExhibitorInfo")) {
         LinearLayout infoContainer = (LinearLayout)this.findViewCached(ResourceIds.exhibitor_info_container);
         Intrinsics.checkNotNullExpressionValue(infoContainer, "exhibitor_info_container");
         infoContainer.setVisibility(View.VISIBLE);
         ExhibitorInfoBinder infoSection = this.exhibitorSectionInfo;
         if (infoSection == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exhibitorSectionInfo");
         }

         infoSection.bind();
      }

      if (Intrinsics.areEqual(section, "ExhibitorDownloads")) {
         LinearLayout downloadsContainer = (LinearLayout)this.findViewCached(ResourceIds.exhibitor_downloads_container);
         Intrinsics.checkNotNullExpressionValue(downloadsContainer, "exhibitor_downloads_container");
         downloadsContainer.setVisibility(View.VISIBLE);
         ExhibitorDownloadsSection downloadsSection = this.exhibitorSectionDownloads;
         if (downloadsSection == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exhibitorSectionDownloads");
         }

         // Downloads are loaded each time their tab is chosen, not once up front.
         downloadsSection.load();
      }

      if (Intrinsics.areEqual(section, "ExhibitorGallery")) {
         LinearLayout galleryContainer = (LinearLayout)this.findViewCached(ResourceIds.exhibitor_gallery_container);
         Intrinsics.checkNotNullExpressionValue(galleryContainer, "exhibitor_gallery_container");
         galleryContainer.setVisibility(View.VISIBLE);
         ExhibitorGallerySection gallerySection = this.exhibitorSectionGallery;
         if (gallerySection == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exhibitorSectionsGallery");
         }

         // The gallery is initialized lazily, on first and every later selection of its tab.
         gallerySection.initialize();
      }

      if (Intrinsics.areEqual(section, "ExhibitorPeople")) {
         LinearLayout peopleContainer = (LinearLayout)this.findViewCached(ResourceIds.exhibitor_people_container);
         Intrinsics.checkNotNullExpressionValue(peopleContainer, "exhibitor_people_container");
         peopleContainer.setVisibility(View.VISIBLE);
         ExhibitorPeopleBinder peopleSection = this.exhibitorSectionPeople;
         if (peopleSection == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exhibitorSectionPeople");
         }

         peopleSection.bind();
      }

   }

   /**
    * Applies the tab colours. Unselected tabs get a clear background with subtitle-coloured text
    * and icons; the selected tab gets an accent background with secondary-coloured text and icons.
    */
   private final void styleSegmentButton(SegmentedButton button) {
      button.setBackgroundColor(this.getThemer().clearColor());
      button.setTextColor(this.getThemer().subtitleColor());
      button.setDrawableTint(this.getThemer().subtitleColor());
      button.setSelectedBackgroundColor(this.getThemer().accentColor());
      button.setSelectedTextColor(this.getThemer().secondaryColor());
      button.setSelectedDrawableTint(this.getThemer().secondaryColor());
   }

   /**
    * Starts the asynchronous exhibitor lookup. The callback receives the whole exhibitor list plus
    * a cached flag, which is ignored here. The entry is matched by the fragment's item id.
    */
   @Override
   protected void initViews2() {
      ExhibitorFeature service = this.exhibitorService;
      if (service == null) {
         Intrinsics.throwUninitializedPropertyAccessException("exhibitorService");
      }

      service.loadAsync(new FragmentCallback<ExhibitorList>(this) {
         @Override
         public void onResult(boolean cached, ExhibitorList data) {
            Intrinsics.checkNotNullParameter(data, "data");
            // findByItemId returns null when no exhibitor in the list has this item id.
            Exhibitor found = data.findByItemId(ExhibitorFragment.this.getItemId());
            if (found == null) {
               // With no match, loadData(true) runs; it only shows an info toast. No exhibitor is
               // bound and the sections stay unbuilt.
               ExhibitorFragment.this.loadData(true);
            } else {
               ExhibitorFragment.this.exhibitor = found;
               ExhibitorFragment.this.bindHeaderAndInit();
            }

            // onLoaded is reached on both the found and the not-found path, so the base class
            // always leaves its loading state once the callback runs.
            ExhibitorFragment.this.onLoaded();
         }
      });
   }

   /**
    * Shows a fixed "Not implemented" info toast. It is also reached from initViews2 when the
    * exhibitor is not in the loaded list.
    */
   @Override
   protected void loadData(boolean force) {
      ToastUtils.showInfoToast(this.getActivity(), "Not implemented");
   }

   /**
    * Opens an attendee profile dialog for the given user. The level and the user's toString form
    * go into its arguments under "user", and the dialog is shown with the user id as its fragment
    * tag. Nothing happens if the fragment has no host activity.
    */
   public void showUserDialog(User user) {
      Intrinsics.checkNotNullParameter(user, "user");
      FragmentActivity hostActivity = this.getActivity();
      if (hostActivity != null) {
         FragmentManager fragmentManager = hostActivity.getSupportFragmentManager();
         if (fragmentManager != null) {
            AttendeeProfileDialog modal = new AttendeeProfileDialog();
            Bundle args = new Bundle();
            ArgumentsHelper.putLevel(args, this.getLevel());
            // The user is passed as the string from toString, so the dialog must parse that same
            // form back.
            args.putString("user", user.toString());
            modal.setArguments(args);
            // loadContent is invoked before show, after the arguments are set.
            modal.loadContent();
            // The user id is the fragment tag, so dialogs for different users get different tags.
            String tag = user.getId();
            modal.show(fragmentManager, tag);
         }
      }
   }

   /**
    * Wires every click handler. The four tab buttons route to showSection with their section keys,
    * and the remaining handlers cover chat, the call to action and close. The chat and CTA
    * handlers read the exhibitor field directly, so they depend on initViews2 having bound one.
    */
   @Override
   public void initData() {
      ((SegmentedButton)this.findViewCached(ResourceIds.exhibitor_info_button)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            ExhibitorFragment.this.showSection("ExhibitorInfo");
         }
      });
      ((SegmentedButton)this.findViewCached(ResourceIds.exhibitor_people_button)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            ExhibitorFragment.this.showSection("ExhibitorPeople");
         }
      });
      ((SegmentedButton)this.findViewCached(ResourceIds.exhibitor_downloads_button)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            ExhibitorFragment.this.showSection("ExhibitorDownloads");
         }
      });
      ((SegmentedButton)this.findViewCached(ResourceIds.exhibitor_gallery_button)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            ExhibitorFragment.this.showSection("ExhibitorGallery");
         }
      });
      ((FloatingActionButton)this.findViewCached(ResourceIds.start_chat)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            // The chat path uses AppConfig's default level instead of this fragment's level, both
            // for the user check here and for the opened conversation.
            FragmentActivity activity = ExhibitorFragment.this.requireActivity();
            Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
            // UserApi is built on each tap to read the currently signed-in user.
            Level level = AppConfig.INSTANCE.getDefaultLevel();
            UserApi api = new UserApi(activity, level);
            // Only signed-in users can start a conversation
            if (api.getCurrentUser() != null) {
               FloatingActionButton chatButton = (FloatingActionButton)ExhibitorFragment.this.findViewCached(ResourceIds.start_chat);
               Intrinsics.checkNotNullExpressionValue(chatButton, "start_chat");
               // Disabling the button and dimming it to half alpha blocks repeat taps while the
               // request runs. Both callbacks restore it to enabled and full alpha.
               chatButton.setEnabled(false);
               chatButton = (FloatingActionButton)ExhibitorFragment.this.findViewCached(ResourceIds.start_chat);
               Intrinsics.checkNotNullExpressionValue(chatButton, "start_chat");
               chatButton.setAlpha(0.5F);
               // Asks for the conversation attached to this exhibitor's id with the entity type
               // "exhibitor". The result arrives in one of the two callbacks below.
               ExhibitorFragment.this.conversationsService.fetchConversationByEntity(ExhibitorFragment.this.exhibitor.getId(), "exhibitor", new LoadCallback<Conversation>() {
                  @Override
                  public void onFailure(List<String> errors) {
                     // The reply can arrive after the view is gone, when findViewCached would
                     // return null. Nothing is touched unless isViewReady holds, so the button is
                     // then left as it is.
                     if (ExhibitorFragment.this.isViewReady()) {
                        // The error text comes from the localiser key "global.message.error".
                        ToastUtils.showInfoToast(ExhibitorFragment.this.requireActivity(), ExhibitorFragment.this.getLocaliser().getString("global.message.error"));
                        FloatingActionButton button = (FloatingActionButton)ExhibitorFragment.this.findViewCached(ResourceIds.start_chat);
                        Intrinsics.checkNotNullExpressionValue(button, "start_chat");
                        button.setEnabled(true);
                        button = (FloatingActionButton)ExhibitorFragment.this.findViewCached(ResourceIds.start_chat);
                        Intrinsics.checkNotNullExpressionValue(button, "start_chat");
                        button.setAlpha(1.0F);
                     }

                  }

                  @Override
                  public void onSuccess(Conversation conversation) {
                     Intrinsics.checkNotNullParameter(conversation, "conversation");
                     if (ExhibitorFragment.this.isViewReady()) {
                        // Opens ConversationModalActivity with the default level and the
                        // conversation's toString form under the "conversation" extra.
                        Intent intent = new Intent(ExhibitorFragment.this.getContext(), ConversationModalActivity.class);
                        IntentBuilder intentBuilder = new IntentBuilder(intent);
                        intentBuilder.withLevel(AppConfig.INSTANCE.getDefaultLevel());
                        intentBuilder.putExtra("conversation", conversation.toString());
                        intentBuilder.build();
                        Context context = ExhibitorFragment.this.getContext();
                        // getContext is null once the fragment is detached, and then no activity
                        // is started. The button is still restored.
                        if (context != null) {
                           context.startActivity(intent);
                        }

                        // Re-enabling after the launch lets the user open the chat again on
                        // return.
                        FloatingActionButton button = (FloatingActionButton)ExhibitorFragment.this.findViewCached(ResourceIds.start_chat);
                        Intrinsics.checkNotNullExpressionValue(button, "start_chat");
                        button.setEnabled(true);
                        button = (FloatingActionButton)ExhibitorFragment.this.findViewCached(ResourceIds.start_chat);
                        Intrinsics.checkNotNullExpressionValue(button, "start_chat");
                        button.setAlpha(1.0F);
                     }

                  }
               });
            }

         }
      });
      ((Button)this.findViewCached(ResourceIds.cta)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            // Taps do nothing unless the exhibitor has a call to action, matching the button being
            // GONE in that case.
            if (ExhibitorFragment.this.exhibitor.hasCallToAction()) {
               // Links without a scheme get "http://" prepended
               boolean isHttp = StringsKt.startsWith(ExhibitorFragment.this.exhibitor.getCtaLink(), "http://", false);
               String url;
               if ((!isHttp ? StringsKt.startsWith(ExhibitorFragment.this.exhibitor.getCtaLink(), "https://", false) : isHttp)) {
                  url = ExhibitorFragment.this.exhibitor.getCtaLink();
               } else {
                  StringBuilder urlBuilder = new StringBuilder();
                  urlBuilder.append("http://");
                  urlBuilder.append(ExhibitorFragment.this.exhibitor.getCtaLink());
                  url = urlBuilder.toString();
               }

               // A VIEW intent on the parsed URL lets the system pick the app that opens it.
               Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
               ExhibitorFragment.this.startActivity(intent);
            }

         }
      });
      ((ImageView)this.findViewCached(ResourceIds.close_no_toolbar)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            // Close finishes the whole host activity, not just this fragment, when one is
            // attached.
            Activity hostActivity = ExhibitorFragment.this.getActivity();
            if (hostActivity != null) {
               hostActivity.finish();
            }

         }
      });
   }

   /**
    * Applies theme colours to the card, top bar, close icon, tab group, tab buttons, CTA and chat
    * button. It also sets chat visibility from login state and assigns the fixed tab labels. It
    * needs the view, since requireView throws without one.
    */
   @Override
   public void refresh() {
      ColorTheme themer = this.getThemer();
      View root = this.requireView();
      Intrinsics.checkNotNullExpressionValue(root, "requireView()");
      themer.styleGradientCard(root);
      themer = this.getThemer();
      RelativeLayout layout = (RelativeLayout)this.findViewCached(ResourceIds.card);
      Intrinsics.checkNotNullExpressionValue(layout, "card");
      // Only the title TextView is passed as a text view to style on the main card; the second
      // list is empty.
      themer.styleCardAll(layout, CollectionsKt.listOf((TextView)this.findViewCached(ResourceIds.title)), new ArrayList());
      themer = this.getThemer();
      layout = (RelativeLayout)this.findViewCached(ResourceIds.nunify_exhibitor_top_bar);
      Intrinsics.checkNotNullExpressionValue(layout, "nunify_exhibitor_top_bar");
      themer.styleCard(layout, CollectionsKt.emptyList(), CollectionsKt.emptyList());
      // Tints the modal_close drawable with the theme icon colour. The result is kept in closeIcon
      // before being placed on the close view.
      Bitmap icon = ImageUtils.tintIcon(this.getActivity(), R.drawable.modal_close, this.getThemer().iconColor());
      Intrinsics.checkNotNullExpressionValue(icon, "Display.setIconColor(act…hemer.textOnPrimaryColor)");
      this.closeIcon = icon;
      ImageView closeView = (ImageView)this.findViewCached(ResourceIds.close_no_toolbar);
      Bitmap closeBitmap = this.closeIcon;
      if (closeBitmap == null) {
         Intrinsics.throwUninitializedPropertyAccessException("closeIcon");
      }

      closeView.setImageBitmap(closeBitmap);
      ((SegmentedButtonGroup)this.findViewCached(ResourceIds.segemented_button_group)).setBorder(ImageUtils.dpToPx(this.requireActivity(), 1), this.getThemer().accentColor(), 0, 0);
      ((SegmentedButtonGroup)this.findViewCached(ResourceIds.segemented_button_group)).setDivider(this.getThemer().accentColor(), ImageUtils.dpToPx(this.requireActivity(), 1), 0, 0);
      // The same tab styling is applied to each of the four segment buttons.
      SegmentedButton segmentButton = (SegmentedButton)this.findViewCached(ResourceIds.exhibitor_info_button);
      Intrinsics.checkNotNullExpressionValue(segmentButton, "exhibitor_info_button");
      this.styleSegmentButton(segmentButton);
      segmentButton = (SegmentedButton)this.findViewCached(ResourceIds.exhibitor_gallery_button);
      Intrinsics.checkNotNullExpressionValue(segmentButton, "exhibitor_gallery_button");
      this.styleSegmentButton(segmentButton);
      segmentButton = (SegmentedButton)this.findViewCached(ResourceIds.exhibitor_downloads_button);
      Intrinsics.checkNotNullExpressionValue(segmentButton, "exhibitor_downloads_button");
      this.styleSegmentButton(segmentButton);
      segmentButton = (SegmentedButton)this.findViewCached(ResourceIds.exhibitor_people_button);
      Intrinsics.checkNotNullExpressionValue(segmentButton, "exhibitor_people_button");
      this.styleSegmentButton(segmentButton);
      themer = this.getThemer();
      Button ctaButton = (Button)this.findViewCached(ResourceIds.cta);
      // The CTA gets accent, secondary and accent colours; the exact role of each argument is
      // defined by styleButtons.
      themer.styleButtons(CollectionsKt.listOf(ctaButton), this.getThemer().accentColor(), this.getThemer().secondaryColor(), this.getThemer().accentColor());
      FloatingActionButton chatButton = (FloatingActionButton)this.findViewCached(ResourceIds.start_chat);
      Intrinsics.checkNotNullExpressionValue(chatButton, "start_chat");
      chatButton.setColorNormal(this.getThemer().accentColor());
      FloatingActionButton chatIconButton = (FloatingActionButton)this.findViewCached(ResourceIds.start_chat);
      Activity hostActivity = this.getActivity();
      // If the fragment is detached, getActivity is null and the BitmapDrawable is created with
      // null resources.
      Drawable chatIcon = new BitmapDrawable(hostActivity != null ? hostActivity.getResources() : null, ImageUtils.tintIcon(this.getActivity(), R.drawable.chat_black_filled, this.getThemer().secondaryColor()));
      chatIconButton.setIconDrawable(chatIcon);
      // The chat button is only shown to logged-in users
      LoginGuard.ifLoggedInElse(this.getActivity(), this.getLevel(), new Action() {
         @Override
         public final void run() {
            // Logged-in users see the chat button; everyone else gets it GONE. This is decided
            // again on each refresh.
            FloatingActionButton button = (FloatingActionButton)ExhibitorFragment.this.findViewCached(ResourceIds.start_chat);
            Intrinsics.checkNotNullExpressionValue(button, "start_chat");
            button.setVisibility(View.VISIBLE);
         }
      }, new Action() {
         @Override
         public final void run() {
            FloatingActionButton button = (FloatingActionButton)ExhibitorFragment.this.findViewCached(ResourceIds.start_chat);
            Intrinsics.checkNotNullExpressionValue(button, "start_chat");
            button.setVisibility(View.GONE);
         }
      });
      // Tab labels are fixed English strings, set directly rather than looked up through the
      // localiser.
      SegmentedButton labelButton = (SegmentedButton)this.findViewCached(ResourceIds.exhibitor_info_button);
      Intrinsics.checkNotNullExpressionValue(labelButton, "exhibitor_info_button");
      labelButton.setText("Details");
      labelButton = (SegmentedButton)this.findViewCached(ResourceIds.exhibitor_gallery_button);
      Intrinsics.checkNotNullExpressionValue(labelButton, "exhibitor_gallery_button");
      labelButton.setText("Gallery");
      labelButton = (SegmentedButton)this.findViewCached(ResourceIds.exhibitor_downloads_button);
      Intrinsics.checkNotNullExpressionValue(labelButton, "exhibitor_downloads_button");
      labelButton.setText("Downloads");
      labelButton = (SegmentedButton)this.findViewCached(ResourceIds.exhibitor_people_button);
      Intrinsics.checkNotNullExpressionValue(labelButton, "exhibitor_people_button");
      labelButton.setText("People");
   }

   /**
    * Creates the organisation, exhibitor and conversation repositories from the host activity and
    * level. requireActivity throws if the fragment is not attached when this runs.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      FragmentActivity activity = this.requireActivity();
      Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
      Level level = this.getLevel();
      OrganisationRepository organisationRepository = new OrganisationRepository(activity, level);
      // The organisation is read once here and not refreshed while the fragment lives.
      this.organisation = organisationRepository.getCurrentOrganisation();
      activity = this.requireActivity();
      Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
      level = this.getLevel();
      String featureId = this.getFeatureId();
      // The exhibitor repository is scoped to this fragment's feature id, so loadAsync returns
      // that feature's exhibitor list.
      ExhibitorFeature feature = new ExhibitorFeature(activity, level, featureId);
      this.exhibitorService = feature;
      activity = this.requireActivity();
      Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
      level = this.getLevel();
      ConversationRepository conversationRepository = new ConversationRepository(activity, level);
      this.conversationsService = conversationRepository;
   }

   /**
    * Inflated layout; every ResourceIds lookup in this class expects its views to exist in it.
    */
   @Override
   protected int getLayoutResId() {
      return R.layout.nunify_exhibitor;
   }

   /**
    * Left empty; view setup happens in initViews2, initData and refresh.
    */
   @Override
   public void initViews() {
   }

   // Looks up views by id once and caches them until the view is destroyed
   public View findViewCached(int id) {
      // The map is created on first use, so lookups before any view exists still work.
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      // The int id is boxed as the map key. A stored null counts as a miss, so ids that were not
      // found are searched again on each call.
      View cached = (View)this.viewCache.get(id);
      View result = cached;
      if (cached == null) {
         cached = this.getView();
         if (cached == null) {
            // With no view yet, null is returned and nothing is cached. A later call after the
            // view exists will look the id up properly.
            return null;
         }

         result = cached.findViewById(id);
         // The first successful lookup of an id is stored and returned on every later call until
         // the cache is cleared.
         this.viewCache.put(id, result);
      }

      return result;
   }

   /**
    * Empties the view cache if it was created. The map object is kept for reuse.
    */
   @Override
   public void clearCache() {
      HashMap cache = this.viewCache;
      if (cache != null) {
         cache.clear();
      }

   }

   /**
    * Clears cached views when the view hierarchy is destroyed.
    */
   @Override
   public void onDestroyView() {
      // Without this, a recreated view would be served stale View objects from the destroyed
      // hierarchy.
      super.onDestroyView();
      this.clearCache();
   }
}
