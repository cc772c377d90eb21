/*
 * Parses an app's full configuration from one JSON object into typed sub-models and answers what
 * screens ask about it: tabs, features, profile fields, languages, colours and versions. Nested
 * objects are read with an empty-object default and arrays through getArray, so each sub-model is
 * built even when its key is absent. Four built-in features live in mutable fields shared by
 * getTabs, which renames them in place, and getFeature, which returns them before configured ones.
 * Many getters are aliases returning the same AppSettings, StoreConfig or BookingSettings instance
 * under different names.
 */
package io.aida.plato.models;

import android.graphics.Color;

import io.aida.plato.AppConfig;
import io.aida.plato.Level;
import io.aida.plato.base.JsonBackedModel;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.base.ThemeColors;
import io.aida.plato.util.functional.CollectionFilter;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONObject;

/**
 * rank() always returns 0, so compareTo returns 0 for every pair and a stable sort leaves apps in
 * their input order.
 */
public final class PlatoApp extends CachedItem implements Rankable<PlatoApp> {

   private final String appId;
   private final AppSettings appConfig;
   private final StoreConfig storeConfig;
   private final ThemeColors theme;
   private final AttachmentList splashImages;
   private final VersionInfo platoVersion;
   private final FeatureList features;
   private final JsonBackedModel resources;
   private final NamedLocationList locations;
   private final String name;
   private final String domainId;
   private final int status;
   private final int appType;
   private final boolean demo;
   private final ProfileFieldList userFields;
   private final UserFieldGroupList fieldGroups;
   private final RewardList teams;
   private final BookingSettings appointmentConfig;
   private final GroupComparisonRuleList badgeRules;
   private final RegistrationFieldList defaultUserFields;
   private final BadgeSettings ticketConfig;
   private final ReferenceList ticketTypes;
   private final BannerItem banner;

   /**
    * Built-in home tab. The four built-ins are instance fields, so each PlatoApp has its own
    * copies, and names set on them by getTabs stay for later getFeature calls.
    */
   private Feature homeFeature = new Feature(
       "NUNIFY_HOME",
       0,
       "ContainerMyEvents",
       "Home",
       new FeatureList(),
       "",
       new FeatureIcon(new JsonBuilder().
           put("name", "modules").
           build()),
       false,
        new JsonAccessor(new JSONObject()));

   /**
    * Only the profile built-in gets settings, with show_activity_log and show_calendar both false;
    * the other three get an empty JSON object.
    */
   private Feature profileFeature = new Feature(
       "NUNIFY_PROFILE",
       2,
       "Profile",
       "Profile",
       new FeatureList(),
       "",
       new FeatureIcon(new JsonBuilder().
           put("name", "person").
           build()),
       false,
       new JsonAccessor(
           new JsonBuilder().
               putValue("show_activity_log", false).
               putValue("show_calendar", false).
               build()));

   private Feature conversationsFeature = new Feature(
       "NUNIFY_CONVERSATIONS",
       1,
       "Chats",
       "Conversations",
       new FeatureList(),
       "",
       new FeatureIcon(new JsonBuilder().
           put("name", "conversation").
           build()),
       false,
       new JsonAccessor(new JSONObject()));

   private Feature liveFeature = new Feature(
       "NUNIFY_CURRENTLY_LIVE",
       1,
       "CurrentlyLive",
       "Live Now",
       new FeatureList(),
       "",
       new FeatureIcon(new JsonBuilder().
           put("name", "live").
           build()),
       false,
       new JsonAccessor(new JSONObject()));

   public PlatoApp(JSONObject jsonObject) {
      super(jsonObject.toString());

      // id and domain_id are required: a missing value makes checkNotNull throw and no PlatoApp is
      // created.
      String id = JsonParser.INSTANCE.getString(jsonObject, "id");
      Intrinsics.checkNotNull(id);
      appId = id;
      features = new FeatureList(JsonParser.INSTANCE.getArray(jsonObject, "features"));
      new OrganizationList(JsonParser.INSTANCE.getArray(jsonObject, "level_interests"));
      // The empty-object default means VersionInfo and the settings objects below always receive a
      // non-null object; a missing key leaves them with whatever their own defaults are.
      platoVersion = new VersionInfo(JsonParser.INSTANCE.getObjectOrDefault(jsonObject, "plato_version", new JSONObject()));
      appConfig = new AppSettings(
          JsonParser.INSTANCE.getObjectOrDefault(jsonObject, "app_config", new JSONObject()));
      appointmentConfig = new BookingSettings(
          JsonParser.INSTANCE.getObjectOrDefault(jsonObject, "appointment_config", new JSONObject()));
      storeConfig = new StoreConfig(
          JsonParser.INSTANCE.getObjectOrDefault(jsonObject, "store_config", new JSONObject()));
      theme = new ThemeColors(
          JsonParser.INSTANCE.getObjectOrDefault(jsonObject, "theme", new JSONObject()));
      splashImages = new AttachmentList(JsonParser.INSTANCE.getArray(jsonObject, "splash_images"));
      resources = new JsonBackedModel(
          JsonParser.INSTANCE.getObjectOrDefault(jsonObject, "resources", new JSONObject()));
      locations = new NamedLocationList(JsonParser.INSTANCE.getArray(jsonObject, "locations"));
      JsonParser.INSTANCE.getString(jsonObject, "splash_url");
      name = JsonParser.INSTANCE.getString(jsonObject, "name");
      String domain = JsonParser.INSTANCE.getString(jsonObject, "domain_id");
      Intrinsics.checkNotNull(domain);
      domainId = domain;
      // status defaults to 0 and selects the colour in getStatusColor; app_type defaults to 0,
      // which isAppTypeOne reports as false.
      status = JsonParser.INSTANCE.getInt(jsonObject, "status", 0);
      appType = JsonParser.INSTANCE.getInt(jsonObject, "app_type", 0);
      demo = JsonParser.INSTANCE.getBoolean(jsonObject, "is_demo", false);
      userFields = new ProfileFieldList(
          JsonParser.INSTANCE.getArray(jsonObject, "additional_user_fields"));
      fieldGroups = new UserFieldGroupList(
          JsonParser.INSTANCE.getArray(jsonObject, "additional_field_groups"));
      teams = new RewardList(JsonParser.INSTANCE.getArray(jsonObject, "teams"));
      badgeRules = new GroupComparisonRuleList(JsonParser.INSTANCE.getArray(jsonObject, "user_badge_rules"));
      defaultUserFields = new RegistrationFieldList(JsonParser.INSTANCE.getArray(jsonObject, "default_user_fields"));
      ticketConfig = new BadgeSettings(
          JsonParser.INSTANCE.getObjectOrDefault(jsonObject, "ticket_config", new JSONObject()));
      ticketTypes = new ReferenceList(
          JsonParser.INSTANCE.getArray(jsonObject, "ticket_types"));
      banner = new BannerItem(
          JsonParser.INSTANCE.getObjectOrDefault(jsonObject, "banner", new JSONObject()));
      // database_id becomes the cache timestamp, -1 when missing. dirty defaults to 1, so an app
      // without the key is flagged; any other number clears it. Example: {"dirty":0} gives false,
      // {} gives true.
      setTimestamp(JsonParser.INSTANCE.getLong(jsonObject, "database_id", -1));
      setFlagged(JsonParser.INSTANCE.getInt(jsonObject, "dirty", 1) == 1);
   }

   public final AttachmentList getSplashImages() {
      return splashImages;
   }

   public final int getStatusColor() {
      // Statuses 0 to 4 each map to a fixed colour through parseColor; any other status returns 0,
      // which as an Android colour int is fully transparent.
      if (status == 0)
         return parseColor("#F7A611");
      if (status  == 1)
         return parseColor("#d2ac0e");
      if (status  == 2)
         return parseColor("#adb10c");
      if (status  == 3)
         return parseColor("#88b709");
      if (status  == 4)
         return parseColor("#00CC00");
      return 0;
   }

   public final StoreConfig getStoreConfig() {
      return storeConfig;
   }

   public final RewardList getTeams() {
      return teams;
   }

   public final ThemeColors getTheme() {
      return theme;
   }

   public final BadgeSettings getTicketConfig() {
      return ticketConfig;
   }

   public final ReferenceList getTicketTypes() {
      return ticketTypes;
   }

   public final GroupComparisonRuleList getBadgeRules() {
      return badgeRules;
   }

   public final FeatureList getTabs(LocalizedStringProvider localiser) {
      // This one app shows a fixed set of built-in tabs instead of its configured features.
      if (Intrinsics.areEqual(appId, "367473d9-d7d0-44fe-aa75-ef9ed364f4ab")) {
         FeatureList tabs = new FeatureList();
         homeFeature.setName(localiser.getString("tab.labels.all_events"));
         profileFeature.setName(localiser.getString("tab.labels.profile"));
         liveFeature.setName(localiser.getString("tab.labels.live_now"));
         conversationsFeature.setName(localiser.getString("tab.labels.your_conversations"));
         tabs.add(homeFeature);
         tabs.add(liveFeature);
         tabs.add(conversationsFeature);
         tabs.add(profileFeature);
         return tabs;
      } else {
         // Every other app gets whatever getVisibleFeatures picks from the configured features,
         // localised by the same provider.
         return features.getVisibleFeatures(localiser);
      }
   }

   public final boolean hasAdditionalUserFields() {
      // Counts only fields that pass selectValid, so an app whose fields are all filtered out
      // reports false.
      return userFields.selectValid().size() > 0;
   }

   @Override
   public String getKey() {
      return appId;
   }

   public final boolean hasLanguage(String language) {
      // The default language is checked first, then each additional one; the result is false only
      // when none has the code, including when the list is empty.
      if (appConfig.getDefaultLang().hasLanguageCode(language))
         return true;
      Iterator<Language> iterator = appConfig.getLangs().iterator();
      while (iterator.hasNext()) {
         if (iterator.next().hasLanguageCode(language))
            return true;
      }
      return false;
   }

   public final boolean hasDefaultUserFields() {
      // Goes through getRequiredUserFields, so only highlighted default fields count, not every
      // entry in default_user_fields.
      return getRequiredUserFields().size() > 0;
   }

   public final boolean hasAdditionalLanguages() {
      return appConfig.getLangs().size() > 0;
   }

   public final FeatureList getFeatures() {
      return features;
   }

   public final boolean isDemo() {
      return demo;
   }

   public final DisplayFieldList getMenuItems() {
      // Builds one DisplayField per field in three passes: registration defaults with the first
      // argument set, then top-level profile fields, then all group fields flattened in group
      // order, both with the second argument set. Each DisplayField gets exactly one non-null
      // side.
      DisplayFieldList menuItems = new DisplayFieldList();
      for (RegistrationField field : defaultUserFields)
         menuItems.add(new DisplayField(field, null));
      for (ProfileField field : userFields)
         menuItems.add(new DisplayField(null, field));
      List<ProfileField> toRet = new ArrayList<ProfileField>();
      for (UserFieldGroup group : fieldGroups)
         CollectionsKt.addAll(toRet, group.getAdditionalUserFields());
      for (ProfileField field : toRet)
         menuItems.add(new DisplayField(null, field));
      return menuItems;
   }

   public final boolean isFeatureEnabled(int version) {
      // Both version checks delegate to the VersionInfo parsed from plato_version, an empty object
      // when the key was absent.
      return platoVersion.isBelowDeprecatedVersion(version);
   }

   public final boolean isAppTypeOne() {
      return appType == 1;
   }

   public final boolean isVersionSupported(int version) {
      return platoVersion.isBelowMinimumVersion(version);
   }

   @Override
   public int compareTo(PlatoApp other) {
      return rank() - other.rank();
   }

   public final UserFieldGroupList getVisibleFieldGroups() {
      // ModuleFilter keeps groups that are not single-choice and have fields; single-choice groups
      // are picked per user by getGroupsForUser. CollectionFilter returns a raw List, rewrapped
      // here as a UserFieldGroupList.
      List toRet = CollectionFilter.filter(fieldGroups, new ModuleFilter());
      return new UserFieldGroupList(toRet);
   }

   public final UserFieldGroupList getFieldGroups() {
      return fieldGroups;
   }

   public final ProfileFieldList getUserFields() {
      // getUserFields applies selectValid while getAllUserFields applies filterFlagged, so the two
      // can return different subsets of additional_user_fields.
      return userFields.selectValid();
   }


   public final ProfileFieldList getAllUserFields() {
      return userFields.filterFlagged();
   }

   public final ProfileFieldList getAllFields() {
      // Top-level fields pass selectValid, but group fields are appended without that filter.
      ProfileFieldList allFields = userFields.selectValid();
      Iterator<UserFieldGroup> iterator = fieldGroups.iterator();
      while (iterator.hasNext())
         allFields.addAll(iterator.next().getAdditionalFields());
      return allFields;
   }

   @Override
   public int rank() {
      return 0;
   }

   public final LanguageList getAppLanguages() {
      // The default language comes first, then the additional ones in order, e.g. default en with
      // [fr, de] gives [en, fr, de]; a language listed in both appears twice.
      LanguageList languages = new LanguageList();
      languages.add(appConfig.getDefaultLang());
      languages.addAll(appConfig.getLangs());
      return languages;
   }

   public final AppSettings getAppConfig() {
      return appConfig;
   }

   public final BookingSettings getAppointmentConfig() {
      return appointmentConfig;
   }

   /** The booking (calendar slot) settings under the names the calendar screens use. */
   public final BookingSettings getBookingSettings() {
      return appointmentConfig;
   }

   public final BookingSettings getCalendar() {
      return appointmentConfig;
   }

   /** The event's store details (icon, start time) as the event lists read them. */
   public final StoreConfig getEventDetails() {
      return storeConfig;
   }

   public final BannerItem getBanner() {
      return banner;
   }

   public final String getId() {
      return appId;
   }

   public final UserFieldGroupList getGroupsForUser(User user) {
      // UserModuleFilter keeps single-choice groups where the user has a value in any of the
      // group's fields, so unanswered single-choice groups are left out.
      return new UserFieldGroupList(
          CollectionFilter.filter(fieldGroups, new UserModuleFilter(user))
      );
   }

   public final int parseColor(String colorString) {
      // Adds the missing "#" before parsing, so "F7A611" and "#F7A611" give the same int;
      // Color.parseColor throws IllegalArgumentException for text it cannot read.
      return StringsKt.startsWith(colorString, "#", false)
          ? Color.parseColor(colorString)
          : Color.parseColor("#" + colorString);
   }

   public final RegistrationFieldList getDefaultUserFieldsList() {
      return defaultUserFields;
   }

   public final String getDomainId() {
      return domainId;
   }

   public final Feature getFeature(String featureId) {
      // Built-in features are checked before the configured ones.
      Feature feature = null;
      for (Feature candidate : Arrays.asList(
          homeFeature, profileFeature, conversationsFeature, liveFeature)) {
         if (Intrinsics.areEqual(candidate.getId(), featureId)) {
            feature = candidate;
            break;
         }
      }
      // A configured feature that shares an id with a built-in is never returned here.
      return feature != null ? feature : features.getFeatureById(featureId);
   }

   public final Feature getFeatureByType(String featureType) {
      return features.getFeatureByName(featureType);
   }

   public final FeatureList getHiddenFeatures() {
      return features.getUnlistedFeatures();
   }

   public final FeatureList getSecondaryFeatures() {
      return features.getEnabledFeatures();
   }

   public final Level getAppSource() {
      // Combines the platform id of the global default level with this app's domain id and app id.
      return Level.factory.create(AppConfig.INSTANCE.getDefaultLevel().getPlatformId(), domainId, appId);
   }

   public final JsonBackedModel getResources() {
      return resources;
   }

   public final NamedLocationList getLocations() {
      return locations;
   }

   public final RegistrationFieldList getRequiredUserFields() {
      // Only highlighted default fields are required; filterHighlighted picks them from
      // default_user_fields.
      return defaultUserFields.filterHighlighted();
   }

   public final String getName() {
      return name;
   }

   // The names other screens look these up under.
   public final StoreConfig getOrganization() {
      return storeConfig;
   }

   public final AppSettings getSettings() {
      return appConfig;
   }

   public final Feature findFeature(String featureId) {
      // Alias of getFeature, so the built-ins are checked first here too.
      return getFeature(featureId);
   }

   public final Feature findFeatureByType(String featureType) {
      // Searches configured features only; the built-ins are not looked up by type.
      return getFeatureByType(featureType);
   }

   // The app's S3 upload settings (bucket and Cognito identity pool).
   public final AppSettings getAwsConfig() {
      return appConfig;
   }

   public final AppSettings storageConfig() {
      return appConfig;
   }

   // The organisation's badge image is its store icon.
   public final StoreConfig getBadge() {
      return storeConfig;
   }
}
