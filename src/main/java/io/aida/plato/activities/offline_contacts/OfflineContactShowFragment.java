/*
 * Shows one offline contact's name, phone, email, designation and company, and lets the user dial
 * the phone, compose an email or open the edit screen. onCreate must run first: it parses the
 * contact from a JSON string in the fragment arguments, takes its database id from a separate int
 * argument, and builds the repository for the feature id. initViews2 fills the views from that
 * contact. onContentShown reloads the feature's items, swaps in the entry with the same database
 * id, and binds again. Views are looked up through a per-id cache that is emptied when the view
 * hierarchy is destroyed, and static accessors let the anonymous click handlers and callbacks
 * reach the private state.
 */
package io.aida.plato.activities.offline_contacts;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import io.aida.plato.Level;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.Attendee;
import io.aida.plato.models.CachedItem;
import io.aida.plato.models.JsonModel;
import io.aida.plato.models.AttendeeList;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.repository2.FragmentCallback;
import io.aida.plato.repository2.OfflineItemRepository;
import io.aida.plato.repository2.OrganisationRepository;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.json.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class OfflineContactShowFragment extends StarterFragment {
   /**
    * The contact on screen, first built from arguments in onCreate and later replaced by a
    * reloaded copy. Every read checks for null and throws an uninitialized-property exception, so
    * nothing may read it before onCreate.
    */
   private Attendee offlineContact;
   /**
    * Feature id from the "feature_id" argument. It scopes the repository and is forwarded to the
    * edit screen.
    */
   private String featureId;
   /**
    * Repository that loads this feature's offline items for the current level. It is created at
    * the end of onCreate.
    */
   private OfflineItemRepository offlineContactsService;
   /**
    * Maps a view id to the view found for it. It is created on first lookup and emptied in
    * clearCache.
    */
   private HashMap viewCache;

   @Override
   protected int getLayoutResId() {
      return R.layout.offline_contact_show;
   }

   @Override
   public void initViews() {
   }

   /**
    * Applies localisation and theme styling only; the contact's data is bound separately in
    * bindViews.
    */
   @Override
   public void refresh() {
      Button editButton = (Button)this.findCachedView(ResourceIds.edit);
      Intrinsics.checkNotNullExpressionValue(editButton, "edit");
      editButton.setText(this.getLocaliser().translate("offline_contacts.labels.edit"));
      ColorTheme themer = this.getThemer();
      RelativeLayout container = (RelativeLayout)this.findCachedView(ResourceIds.container);
      Intrinsics.checkNotNullExpressionValue(container, "container");
      themer.styleContainer(container);
      this.getThemer().styleButtonsPlain(kotlin.collections.CollectionsKt.listOf((Button)this.findCachedView(ResourceIds.edit)));
      themer = this.getThemer();
      RelativeLayout emailCard = (RelativeLayout)this.findCachedView(ResourceIds.email_card);
      Intrinsics.checkNotNullExpressionValue(emailCard, "email_card");
      List emailViews = Arrays.asList(new TextView[]{(TextView)this.findCachedView(ResourceIds.email), (TextView)this.findCachedView(ResourceIds.email_label)});
      Intrinsics.checkNotNullExpressionValue(emailViews, "Arrays.asList(email, email_label)");
      // Each card is styled together with its value and label text views; the third argument is
      // passed as an empty list.
      themer.styleCardAll(emailCard, emailViews, new ArrayList());
      themer = this.getThemer();
      RelativeLayout phoneCard = (RelativeLayout)this.findCachedView(ResourceIds.phone_card);
      Intrinsics.checkNotNullExpressionValue(phoneCard, "phone_card");
      List phoneViews = Arrays.asList(new TextView[]{(TextView)this.findCachedView(ResourceIds.phone), (TextView)this.findCachedView(ResourceIds.phone_label)});
      Intrinsics.checkNotNullExpressionValue(phoneViews, "Arrays.asList(phone, phone_label)");
      themer.styleCardAll(phoneCard, phoneViews, new ArrayList());
      themer = this.getThemer();
      LinearLayout profileCard = (LinearLayout)this.findCachedView(ResourceIds.profile_card);
      Intrinsics.checkNotNullExpressionValue(profileCard, "profile_card");
      List profileDetailViews = Arrays.asList(new TextView[]{(TextView)this.findCachedView(ResourceIds.profile_designation), (TextView)this.findCachedView(ResourceIds.profile_company)});
      Intrinsics.checkNotNullExpressionValue(profileDetailViews, "Arrays.asList(profile_de\u2026gnation, profile_company)");
      List profileNameViews = Arrays.asList(new TextView[]{(TextView)this.findCachedView(ResourceIds.profile_name)});
      Intrinsics.checkNotNullExpressionValue(profileNameViews, "Arrays.asList(profile_name)");
      // Designation and company are passed as the detail texts, and the name is passed on its own
      // so it can be styled apart from them.
      themer.styleProfileCard(profileCard, profileDetailViews, profileNameViews);
      ((ImageView)this.findCachedView(ResourceIds.phone_icon)).setImageBitmap(ImageUtils.getTintedBitmap(this.getActivity(), R.drawable.phone_black_filled, this.getThemer().accentColor()));
      ((ImageView)this.findCachedView(ResourceIds.email_icon)).setImageBitmap(ImageUtils.getTintedBitmap(this.getActivity(), R.drawable.email_black_filled, this.getThemer().accentColor()));
   }

   @Override
   public void initData() {
      ((Button)this.findCachedView(ResourceIds.edit)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            Intent intent = new Intent(OfflineContactShowFragment.this.getActivity(), EditOfflineContactModalActivity.class);
            IntentBuilder intentBuilder = new IntentBuilder(intent);
            intentBuilder.putLevel(OfflineContactShowFragment.getConfig(OfflineContactShowFragment.this));
            intentBuilder.putString("feature_id", OfflineContactShowFragment.getFeatureId(OfflineContactShowFragment.this));
            CachedItem cachedItem = OfflineContactShowFragment.getOfflineContact(OfflineContactShowFragment.this);
            Intrinsics.checkNotNull(cachedItem);
            Long databaseId = cachedItem.getDatabaseId();
            Intrinsics.checkNotNull(databaseId);
            // The long database id is narrowed to int; a value beyond the int range would not
            // survive the cast unchanged.
            intentBuilder.putInt("database_id", (int)databaseId.longValue());
            JsonModel jsonModel = OfflineContactShowFragment.getOfflineContact(OfflineContactShowFragment.this);
            Intrinsics.checkNotNull(jsonModel);
            intentBuilder.putString("offline_contact", jsonModel.toString());
            intentBuilder.build();
            Activity activity = OfflineContactShowFragment.this.getActivity();
            // getActivity is null once the fragment is detached; the click then does nothing
            // instead of throwing.
            if (activity != null) {
               activity.startActivity(intent);
            }

         }
      });
      ((RelativeLayout)this.findCachedView(ResourceIds.phone_card)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            StringBuilder sb = new StringBuilder();
            sb.append("tel:");
            sb.append(OfflineContactShowFragment.getOfflineContact(OfflineContactShowFragment.this).getPhone());
            Intent intent = new Intent("android.intent.action.DIAL", Uri.parse(sb.toString()));
            // requireActivity throws if the fragment is detached, whereas the edit handler skips
            // the launch in that case.
            OfflineContactShowFragment.this.requireActivity().startActivity(intent);
         }
      });
      ((RelativeLayout)this.findCachedView(ResourceIds.email_card)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            Intent intent = new Intent("android.intent.action.SEND");
            StringBuilder sb = new StringBuilder();
            sb.append("mailto:");
            sb.append(OfflineContactShowFragment.getOfflineContact(OfflineContactShowFragment.this).getEmail());
            intent.setData(Uri.parse(sb.toString()));
            intent.setType("message/rfc822");
            IntentBuilder intentBuilder = new IntentBuilder(intent);
            intentBuilder.putStringArray("android.intent.extra.EMAIL", new String[]{OfflineContactShowFragment.getOfflineContact(OfflineContactShowFragment.this).getEmail()});
            intentBuilder.putString("android.intent.extra.SUBJECT", "");
            intentBuilder.putString("android.intent.extra.TEXT", "");
            intentBuilder.build();
            OfflineContactShowFragment.this.requireActivity().startActivity(intent);
         }
      });
   }

   @Override
   protected void onContentShown() {
      OfflineItemRepository service = this.offlineContactsService;
      if (service == null) {
         Intrinsics.throwUninitializedPropertyAccessException("offlineContactsService");
      }

      // The success flag is ignored; only the returned list is searched.
      service.loadItems(new FragmentCallback<AttendeeList>(this) {
         @Override
         protected void onResult(boolean success, AttendeeList offlineContacts) {
            Intrinsics.checkNotNullParameter(offlineContacts, "offlineContacts");
            // Find the freshly loaded contact with the same database id as the shown one
            Iterator<Attendee> iterator = offlineContacts.iterator();
            Object found;
            // Scans in list order and keeps the first element whose database id matches; found
            // stays null if the list runs out first.
            do {
               if (!iterator.hasNext()) {
                  found = null;
                  break;
               }

               Object element = iterator.next();
               Attendee candidate = (Attendee)element;
               // areEqual compares the boxed ids by value, and two null ids also count as equal.
               if (Intrinsics.areEqual(candidate.getDatabaseId(), OfflineContactShowFragment.getOfflineContact(OfflineContactShowFragment.this).getDatabaseId())) {
                  found = element;
                  break;
               }
            } while(true);

            Attendee updatedContact = (Attendee)found;
            // If no entry matches, for example because the contact is no longer in the list, the
            // old contact stays on screen unchanged.
            if (updatedContact != null) {
               OfflineContactShowFragment.setOfflineContact(OfflineContactShowFragment.this, updatedContact);
               OfflineContactShowFragment.rebindViews(OfflineContactShowFragment.this);
            }

         }
      });
   }

   @Override
   protected void initViews2() {
      // The progress indicator fades out only after the views hold the contact's data.
      this.bindViews();
      this.fadeOutProgress();
   }

   /**
    * Also called again after a reload, so every view is set each time. The phone and email cards
    * switch between VISIBLE and GONE depending on whether their value is empty.
    */
   private final void bindViews() {
      TextView textView = (TextView)this.findCachedView(ResourceIds.profile_name);
      Attendee contact = this.offlineContact;
      if (contact == null) {
         Intrinsics.throwUninitializedPropertyAccessException("offlineContact");
      }

      textView.setText(contact.getSortName());
      contact = this.offlineContact;
      if (contact == null) {
         Intrinsics.throwUninitializedPropertyAccessException("offlineContact");
      }

      CharSequence value = contact.getPhone();
      boolean hasPhone = false;
      // An empty phone string has length 0 and takes the GONE branch; any other value shows the
      // card with that text.
      if (value.length() > 0) {
         hasPhone = true;
      } else {
         hasPhone = false;
      }

      if (hasPhone) {
         RelativeLayout phoneCard = (RelativeLayout)this.findCachedView(ResourceIds.phone_card);
         Intrinsics.checkNotNullExpressionValue(phoneCard, "phone_card");
         // It is needed because an earlier bind may have hidden the card.
         phoneCard.setVisibility(View.VISIBLE);
         textView = (TextView)this.findCachedView(ResourceIds.phone);
         Intrinsics.checkNotNullExpressionValue(textView, "phone");
         textView.setText(value);
      } else {
         RelativeLayout phoneCard = (RelativeLayout)this.findCachedView(ResourceIds.phone_card);
         Intrinsics.checkNotNullExpressionValue(phoneCard, "phone_card");
         // The hidden card also gives up its space in the layout.
         phoneCard.setVisibility(View.GONE);
      }

      contact = this.offlineContact;
      if (contact == null) {
         Intrinsics.throwUninitializedPropertyAccessException("offlineContact");
      }

      value = contact.getEmail();
      boolean hasEmail = false;
      // Same rule as the phone: "" hides the email card, and any non-empty address is shown.
      if (value.length() > 0) {
         hasEmail = true;
      } else {
         hasEmail = false;
      }

      if (hasEmail) {
         RelativeLayout emailCard = (RelativeLayout)this.findCachedView(ResourceIds.email_card);
         Intrinsics.checkNotNullExpressionValue(emailCard, "email_card");
         emailCard.setVisibility(View.VISIBLE);
         TextView emailView = (TextView)this.findCachedView(ResourceIds.email);
         Intrinsics.checkNotNullExpressionValue(emailView, "email");
         emailView.setText(value);
      } else {
         RelativeLayout emailCard = (RelativeLayout)this.findCachedView(ResourceIds.email_card);
         Intrinsics.checkNotNullExpressionValue(emailCard, "email_card");
         emailCard.setVisibility(View.GONE);
      }

      textView = (TextView)this.findCachedView(ResourceIds.profile_designation);
      Intrinsics.checkNotNullExpressionValue(textView, "profile_designation");
      contact = this.offlineContact;
      if (contact == null) {
         Intrinsics.throwUninitializedPropertyAccessException("offlineContact");
      }

      // Designation and company are set even when empty; they have no visibility switch.
      textView.setText(contact.getDesignation());
      textView = (TextView)this.findCachedView(ResourceIds.profile_company);
      Intrinsics.checkNotNullExpressionValue(textView, "profile_company");
      contact = this.offlineContact;
      if (contact == null) {
         Intrinsics.throwUninitializedPropertyAccessException("offlineContact");
      }

      textView.setText(contact.getCompany());
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // requireArguments throws if the fragment was created without arguments.
      Bundle extras = this.requireArguments();
      Intrinsics.checkNotNullExpressionValue(extras, "requireArguments()");
      String featureIdArgument = extras.getString("feature_id");
      // A missing "feature_id" argument fails here before any state is set.
      Intrinsics.checkNotNull(featureIdArgument);
      this.featureId = featureIdArgument;
      JsonParser jsonParser = JsonParser.INSTANCE;
      String offlineContactString = extras.getString("offline_contact");
      Intrinsics.checkNotNull(offlineContactString);
      Intrinsics.checkNotNullExpressionValue(offlineContactString, "extras.getString(\"offline_contact\")!!");
      JSONObject offlineContactJson = jsonParser.parseObject(offlineContactString);
      this.offlineContact = new Attendee(offlineContactJson);
      Attendee contact = this.offlineContact;
      if (contact == null) {
         Intrinsics.throwUninitializedPropertyAccessException("offlineContact");
      }

      // getInt returns 0 when "database_id" is absent, so the contact would then carry id 0.
      contact.setDatabaseId(extras.getInt("database_id"));
      FragmentActivity activity = this.requireActivity();
      Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
      Level level = this.getLevel();
      // The organisation repository's load is started here, but its result is not kept by this
      // fragment.
      new OrganisationRepository(activity, level).load();
      activity = this.requireActivity();
      Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
      String currentFeatureId = this.featureId;
      if (currentFeatureId == null) {
         Intrinsics.throwUninitializedPropertyAccessException("featureId");
      }

      level = this.getLevel();
      // Built last because it needs featureId, which is assigned earlier in this method.
      this.offlineContactsService = new OfflineItemRepository(activity, currentFeatureId, level);
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // The cached views belong to the destroyed hierarchy; clearing them makes the next lookups
      // search the new root.
      this.clearCache();
   }

   // Looks up a view by id once and caches it until the view is destroyed
   public View findCachedView(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(id);
      if (view == null) {
         View root = this.getView();
         // With no root view, such as before the view is created or after it is destroyed, null is
         // returned and nothing is cached.
         if (root == null) {
            return null;
         }

         view = root.findViewById(id);
         // A null result from findViewById is stored, but reads null again next time, so that id
         // is searched anew on each call.
         this.viewCache.put(id, view);
      }

      return view;
   }

   @Override
   public void clearCache() {
      HashMap cache = this.viewCache;
      if (cache != null) {
         cache.clear();
      }

   }

   /**
    * Static accessors used by the anonymous handlers. Like direct reads, they throw if onCreate
    * has not yet set the field.
    */
   public static final String getFeatureId(OfflineContactShowFragment fragment) {
      String value = fragment.featureId;
      if (value == null) {
         Intrinsics.throwUninitializedPropertyAccessException("featureId");
      }

      return value;
   }

   public static final Level getConfig(OfflineContactShowFragment fragment) {
      return fragment.getLevel();
   }

   public static final Attendee getOfflineContact(OfflineContactShowFragment fragment) {
      Attendee value = fragment.offlineContact;
      if (value == null) {
         Intrinsics.throwUninitializedPropertyAccessException("offlineContact");
      }

      return value;
   }

   /**
    * Lets the reload callback refresh the views after replacing the contact.
    */
   public static final void rebindViews(OfflineContactShowFragment fragment) {
      fragment.bindViews();
   }

   public static final void setOfflineContact(OfflineContactShowFragment fragment, Attendee contact) {
      fragment.offlineContact = contact;
   }
}
