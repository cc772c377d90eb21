/*
 * Builds an immutable user profile from a JSON object. The constructor reads scalar fields with
 * defaults, wraps nested objects and arrays in model types, and then adds the new user to each of
 * its companies' user lists. The raw JSON text is kept by the superclass and does two jobs: it is
 * the whole parcel payload, so unparcelling reruns the same constructor, and it is the source for
 * rule checks that look fields up by name at run time. The rule methods compare fields and group
 * ids case-insensitively against filters or against another user. The class also supplies mention
 * text and ids for the suggestion library and builds an authorization token string in format.
 */
package io.aida.plato.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.linkedin.android.spyglass.mentions.Mentionable;
import com.linkedin.android.spyglass.suggestions.interfaces.Suggestible;

import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.text.StringsKt;

public final class User extends JsonModel implements TextProvider, Suggestible, Mentionable {
   private static final String MODEL_NAME = "User";
   /**
    * Parcelable entry point; createFromParcel routes through the Parcel constructor, which
    * re-parses the stored JSON.
    */
   public static final UserCreator CREATOR = new UserCreator(null);
   private final String firstName;
   private final String lastName;
   private final String email;
   private final String status;
   private final String company;
   private final String city;
   private final String linkedInUrl;
   private final String twitterUrl;
   private final String websiteUrl;
   private final String designation;
   private final String phone;
   private final String assistantPhone;
   private final String about;
   private final String externalId;
   private final String authenticationToken;
   private final String photoUrl;
   private final String userId;
   /**
    * Lifetime points; getPointsBalance subtracts redeemedPoints from this.
    */
   private final int points;
   private final int redeemedPoints;
   private final int monthlyPoints;
   private final StandingLevel standing;
   private final Badge badge;
   private final TotalCount score;
   private final SegmentList groups;
   private final PeriodRecord targetsAndAchievements;
   private final BadgeList badges;
   private final AccessCodeList tickets;
   private final SessionList sessions;
   private final EventList events;
   private final CompanyList companies;
   private final boolean admin;
   private final boolean confirmed;
   /**
    * Set from date_of_birth and may be null; hasMandatoryFields treats null as not filled.
    */
   private final Date dateOfBirth;
   private final NamedLocationList locations;
   /**
    * Defaults to -1 when the key is absent, so 0 and "not provided" stay distinguishable.
    */
   private final int appointmentCredits;
   /**
    * Never null: an absent key yields an empty JSONObject, so getAdditionalField can always look a
    * name up.
    */
   private final JSONObject additionalFields;
   /**
    * Boxed so that it can hold null.
    */
   private final Integer rank;
   private final boolean hasReg;
   /**
    * Null when home_location is absent or an empty object.
    */
   private final NamedLocation homeLocation;
   private final boolean canChat;

   public final int getRedeemedPoints() {
      return this.redeemedPoints;
   }

   public final NamedLocationList getLocations() {
      return this.locations;
   }

   public final Badge getBadge() {
      return this.badge;
   }

   public final SessionList getSessions() {
      return this.sessions;
   }

   public final StandingLevel getStanding() {
      return this.standing;
   }

   public final String getStatus() {
      return this.status;
   }

   public final AccessCodeList getTickets() {
      return this.tickets;
   }

   public final String getPointsLabel() {
      StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
      String pattern = "%s Points";
      // The label uses the score total, not the points field, so a total of 120 gives "120
      // Points".
      Object[] args = new Object[]{String.valueOf(this.score.getTotal())};
      String label = String.format(pattern, Arrays.copyOf(args, args.length));
      return label;
   }

   /**
    * Returns true at the first rule whose from-group matches this user and whose to-group matches
    * the other user, provided that the rule has no comparison field or that field matches on both
    * users. An empty rule list, or one where no rule qualifies, gives false.
    */
   public final boolean meetsBadgeRules(User user, GroupComparisonRuleList userBadgeRules) {
      Iterator iterator = userBadgeRules.iterator();

      while(iterator.hasNext()) {
         GroupComparisonRule rule = (GroupComparisonRule)iterator.next();
         if (rule.getFromGroup().matchesUser(this) && rule.getToGroup().matchesUser(user)) {
            if (rule.getComparison() == null) {
               return true;
            }

            FormField comparison = rule.getComparison();
            Intrinsics.checkNotNull(comparison);
            if (this.matchesRule(comparison, user)) {
               return true;
            }
         }
      }

      return false;
   }

   public final String getTwitterUrl() {
      return this.twitterUrl;
   }

   public final String getAdditionalField(String fieldName) {
      // A null name fails here; a name absent from the additional fields yields "".
      Intrinsics.checkNotNull(fieldName);
      String value = JsonParser.INSTANCE.getStringOrDefault(this.additionalFields, fieldName, "");
      return value;
   }

   public final boolean hasAnyGroupFlag() {
      // Scans the groups and stops at the first one with the second config flag set; no groups, or
      // none flagged, gives false.
      Iterator iterator = this.groups.iterator();

      Segment group;
      do {
         if (!iterator.hasNext()) {
            return false;
         }

         group = (Segment)iterator.next();
      } while(!group.isConfigFlagTwo());

      return true;
   }

   public final String getDisplayName() {
      // Joins both parts when both are non-blank, so designation D and company C give "D, C". If
      // only one is non-blank, that one is returned alone; if both are blank, the result is "".
      if (!StringsKt.isBlank(this.designation) && !StringsKt.isBlank(this.company)) {
         return this.designation + ", " + this.company;
      } else {
         return !StringsKt.isBlank(this.designation) && StringsKt.isBlank(this.company)?this.designation:(StringsKt.isBlank(this.designation) && !StringsKt.isBlank(this.company)?this.company:"");
      }
   }

   public final String getWebsiteUrl() {
      return this.websiteUrl;
   }

   public final String getAbout() {
      return this.about;
   }

   public final PeriodRecord getTargetsAndAchievements() {
      return this.targetsAndAchievements;
   }

   public final JSONObject getAdditionalFields() {
      return this.additionalFields;
   }

   public final boolean hasFilledAdditionalFields(ProfileFieldList additionalUserFields) {
      // Only mandatory fields are checked: the loop continues past optional fields and filled
      // ones. It returns false at the first mandatory field whose additional-field value is empty,
      // and true at the end, which includes an empty list.
      Iterator iterator = ((Iterable)additionalUserFields).iterator();

      ProfileField field;
      do {
         if (!iterator.hasNext()) {
            return true;
         }

         field = (ProfileField)iterator.next();
      } while(!field.isMandatory() || !StringUtils.isEmpty(this.getAdditionalField(field.getId())));

      return false;
   }

   public final int getAppointmentCredits() {
      return this.appointmentCredits;
   }

   public final boolean hasMandatoryFields(RegistrationFieldList mandatoryUserFields) {
      Iterator iterator = ((Iterable)mandatoryUserFields).iterator();

      RegistrationField field;
      // Each registration field kind maps to one profile attribute, and the loop keeps going while
      // every check that applies to the field passes. Date of birth is tested for null, and the
      // other attributes are tested for emptiness. A field of a kind not listed here always
      // passes, and an empty list gives true.
      do {
         if (!iterator.hasNext()) {
            return true;
         }

         field = (RegistrationField)iterator.next();
      } while((!field.isPhone() || !StringUtils.isEmpty(this.phone)) && (!field.isLastName() || !StringUtils.isEmpty(this.lastName)) && (!field.isCompany() || !StringUtils.isEmpty(this.company)) && (!field.isAbout() || !StringUtils.isEmpty(this.about)) && (!field.isStatus() || !StringUtils.isEmpty(this.status)) && (!field.isDateOfBirth() || this.dateOfBirth != null) && (!field.isDesignation() || !StringUtils.isEmpty(this.designation)));

      return false;
   }

   public final String getAssistantPhone() {
      return this.assistantPhone;
   }

   public final boolean isInGroup(Segment group) {
      Iterator iterator = this.groups.iterator();

      String memberId;
      String groupId;
      // Membership is decided by comparing ids with a null-tolerant equality check, not by
      // comparing Segment objects.
      do {
         if (!iterator.hasNext()) {
            return false;
         }

         Segment member = (Segment)iterator.next();
         memberId = member.getId();
         groupId = group.getId();
      } while(!Intrinsics.areEqual(memberId, groupId));

      return true;
   }

   public final boolean isInGroupWithId(String id) {
      Iterator iterator = this.groups.iterator();

      String memberId;
      do {
         if (!iterator.hasNext()) {
            return false;
         }

         Segment member = (Segment)iterator.next();
         memberId = member.getId();
      } while(!Intrinsics.areEqual(memberId, id));

      return true;
   }

   public final boolean isAdmin() {
      return this.admin;
   }

   /** Whether the user is a host ("is_host", e.g. of the lounge). */
   public final boolean isHost() {
      return io.aida.plato.util.json.JsonParser.INSTANCE.parseObject(toString()).optBoolean("is_host", false);
   }

   public final String getPointsBalance() {
      // Computed each call from the two counters, so 500 points with 120 redeemed gives "380", and
      // the result goes negative if more were redeemed than earned.
      return String.valueOf(this.points - this.redeemedPoints);
   }

   public final BadgeList getBadges() {
      return this.badges;
   }

   public final boolean isConfirmed() {
      return this.confirmed;
   }

   public final boolean canChat() {
      return this.canChat;
   }

   public final String getCity() {
      return this.city;
   }

   public final boolean meetsRules(FieldFilterList rules) {
      // Every rule must pass; the loop returns false at the first failing rule and true for an
      // empty list.
      Iterator iterator = ((Iterable)rules).iterator();

      FieldFilter rule;
      do {
         if (!iterator.hasNext()) {
            return true;
         }

         rule = (FieldFilter)iterator.next();
      } while(this.checkRule(rule));

      return false;
   }

   public final CompanyList getCompanies() {
      return this.companies;
   }

   public final String getCompany() {
      return this.company;
   }

   public final Date getDateOfBirth() {
      return this.dateOfBirth;
   }

   @Override
   public String format(CurrentUser pref, Context context, Level level) {
      // A stored token for this context and level takes precedence. Otherwise the header is
      // rebuilt from the user id and authentication token: id 42 with token abc gives Token
      // token="U:42:abc".
      String token = pref.getStoredToken(context, level);
      String result;
      if (token == null) {
         StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
         String pattern = "Token token=\"U:%s:%s\"";
         Object[] args = new Object[]{this.userId, this.authenticationToken};
         token = String.format(pattern, Arrays.copyOf(args, args.length));
         result = token;
      } else {
         result = token;
      }

      return result;
   }

   public final String getDesignation() {
      return this.designation;
   }

   public final String getEmail() {
      return this.email;
   }

   public final EventList getEvents() {
      return this.events;
   }

   @Override
   public Mentionable.MentionDeleteStyle getDeleteStyle() {
      return Mentionable.MentionDeleteStyle.FULL_DELETE;
   }

   public final String getId() {
      return this.userId;
   }

   @Override
   public int getSuggestibleId() {
      // Derived from the id string's hash, so equal ids always share a suggestion id, but two
      // different ids can collide.
      return this.userId.hashCode();
   }

   @Override
   public String getSuggestiblePrimaryText() {
      // The same "@"-prefixed full name is used here and for every display mode below.
      return "@" + this.getFullName();
   }

   @Override
   public String getTextForDisplayMode(Mentionable.MentionDisplayMode mode) {
      return "@" + this.getFullName();
   }

   public final String getExternalId() {
      return this.externalId;
   }

   public final String getFirstName() {
      return this.firstName;
   }

   public final SegmentList getGroups() {
      return this.groups;
   }

   public final boolean hasRegistered() {
      return this.hasReg;
   }

   public final NamedLocation getHomeLocation() {
      return this.homeLocation;
   }

   public final String getLastName() {
      return this.lastName;
   }

   public final String getLinkedInUrl() {
      return this.linkedInUrl;
   }

   public final int getMonthlyPoints() {
      return this.monthlyPoints;
   }

   public final String getFullName() {
      // The last name is appended after a single space only when it has a value; otherwise the
      // first name is used on its own.
      String first = this.firstName;
      String name = first;
      if (StringUtils.hasValue(this.lastName)) {
         name = first + " " + this.lastName;
      }

      Intrinsics.checkNotNull(name);
      // trims characters up to and including the space on both ends
      int end = name.length() - 1;
      boolean startFound = false;
      int start = 0;

      int index;
      while(start <= end) {
         if (!startFound) {
            index = start;
         } else {
            index = end;
         }

         boolean isWhitespace;
         // Any character at or below code 32 counts as whitespace, which covers control characters
         // as well as the space.
         if (Intrinsics.compare(name.charAt(index), 32) <= 0) {
            isWhitespace = true;
         } else {
            isWhitespace = false;
         }

         if (!startFound) {
            if (isWhitespace) {
               ++start;
            } else {
               startFound = true;
            }
         } else {
            if (!isWhitespace) {
               break;
            }

            --end;
         }
      }

      // For an all-whitespace name, start runs past end, so the result is an empty string. For
      // example, with "  ", start reaches 2 while end is 1, and subSequence(2, 2) is "".
      String trimmed = name.subSequence(start, end + 1).toString();
      return trimmed;
   }

   public final String getPhone() {
      return this.phone;
   }

   public final String getPhotoUrl() {
      return this.photoUrl;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      // Only the raw JSON is written. Reading it back rebuilds every derived field through the
      // JSON constructor, and that includes adding the user to its companies again.
      dest.writeString(this.getJson());
   }

   public final int getPoints() {
      return this.points;
   }

   public final Integer getRank() {
      return this.rank;
   }

   private final boolean checkRule(FieldFilter rule) {
      // Additional-field rules are looked up by their short name in additional_fields, where a
      // missing entry reads as "". Other rules read a top-level key of the stored JSON. Both
      // branches compare the values ignoring case.
      if (rule.isAdditionalField()) {
         String fieldName = rule.getShortFieldName();
         String fieldValue = this.getAdditionalField(fieldName);
         boolean result = false;
         boolean matches;
         if (StringsKt.equals(rule.getValue(), fieldValue, true)) {
            matches = true;
         } else {
            matches = false;
         }

         if (matches) {
            result = true;
         }

         return result;
      } else {
         String expected = rule.getValue();
         String actual = this.readJsonField(rule.getFieldName());
         // The null check rejects a top-level field that reads as null, so such a rule throws
         // instead of returning false.
         Intrinsics.checkNotNull(actual);
         boolean matches;
         if (StringsKt.equals(expected, actual, true)) {
            matches = true;
         } else {
            matches = false;
         }

         boolean result;
         if (matches) {
            result = true;
         } else {
            result = false;
         }

         return result;
      }
   }

   private final boolean matchesRule(FormField field, User user) {
      boolean matches = false;
      String value;
      if (field.isAdditionalField()) {
         String fieldName = field.getShortFieldName();
         value = this.getAdditionalField(fieldName);
         // A blank value on this user never matches, even if the other user's value is also blank;
         // otherwise the two values must be equal ignoring case.
         if (StringUtils.hasValue(value) && StringsKt.equals(value, user.getAdditionalField(fieldName), true)) {
            matches = true;
         }

         return matches;
      } else {
         String fieldName = field.getFieldName();
         value = this.readJsonField(fieldName);
         // Same rule for top-level fields, but this branch reads the other user's value only after
         // this user's value is known to be non-blank.
         if (StringUtils.hasValue(value)) {
            Intrinsics.checkNotNull(value);
            String otherValue = user.readJsonField(fieldName);
            Intrinsics.checkNotNull(otherValue);
            if (StringsKt.equals(value, otherValue, true)) {
               matches = true;
            }
         }

         return matches;
      }
   }

   private final String readJsonField(String fieldName) {
      // Re-parses the whole stored JSON on every call, so each rule check pays for a full parse.
      JSONObject json = JsonParser.INSTANCE.parseObject(this.getJson());
      JsonParser parser = JsonParser.INSTANCE;
      Intrinsics.checkNotNull(fieldName);
      String value = parser.getString(json, fieldName);
      return value;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   // reads the JSON string written by writeToParcel
   private static final String readParcelJson(Parcel parcel) {
      String json = parcel.readString();
      Intrinsics.checkNotNull(json);
      return json;
   }

   public User(JSONObject json) {
      super(json.toString());
      // The id has no default: a missing id fails the null check and construction stops.
      String id = JsonParser.INSTANCE.getString(json, "id");
      Intrinsics.checkNotNull(id);
      this.userId = id;
      this.firstName = JsonParser.INSTANCE.getStringOrDefault(json, "first_name", "");
      this.lastName = JsonParser.INSTANCE.getString(json, "last_name");
      this.email = JsonParser.INSTANCE.getString(json, "email");
      this.canChat = JsonParser.INSTANCE.getBoolean(json, "can_chat", false);
      this.status = JsonParser.INSTANCE.getString(json, "status");
      JsonParser.INSTANCE.getString(json, "gender");
      this.company = JsonParser.INSTANCE.getStringOrDefault(json, "company", "");
      this.city = JsonParser.INSTANCE.getStringOrDefault(json, "city", "");
      this.linkedInUrl = JsonParser.INSTANCE.getStringOrDefault(json, "linked_in_url", "");
      this.twitterUrl = JsonParser.INSTANCE.getStringOrDefault(json, "twitter_url", "");
      this.websiteUrl = JsonParser.INSTANCE.getStringOrDefault(json, "website_url", "");
      this.designation = JsonParser.INSTANCE.getStringOrDefault(json, "designation", "");
      JsonParser.INSTANCE.getString(json, "fb_id");
      this.phone = JsonParser.INSTANCE.getString(json, "phone");
      this.assistantPhone = JsonParser.INSTANCE.getStringOrDefault(json, "assistant_phone", "");
      this.about = JsonParser.INSTANCE.getString(json, "about");
      this.externalId = JsonParser.INSTANCE.getString(json, "external_id");
      JsonParser.INSTANCE.getString(json, "salutation");
      this.authenticationToken = JsonParser.INSTANCE.getString(json, "authentication_token");
      this.photoUrl = JsonParser.INSTANCE.getString(json, "photo_url");
      this.points = JsonParser.INSTANCE.getInt(json, "points", 0);
      this.redeemedPoints = JsonParser.INSTANCE.getInt(json, "redeemed_points", 0);
      this.monthlyPoints = JsonParser.INSTANCE.getInt(json, "monthly_points", 0);
      JsonParser.INSTANCE.getInt(json, "login_status", 0);
      // The standing object is looked up again inside the branch. Only a present object yields a
      // StandingLevel; otherwise the field stays null, and the badge and targets below follow the
      // same pattern.
      JSONObject object = JsonParser.INSTANCE.getObject(json, "standing");
      StandingLevel standingModel;
      if (object == null) {
         standingModel = null;
      } else {
         object = JsonParser.INSTANCE.getObject(json, "standing");
         Intrinsics.checkNotNull(object);
         standingModel = new StandingLevel(object);
      }

      this.standing = standingModel;
      Badge badgeModel;
      if (JsonParser.INSTANCE.getObject(json, "badge") == null) {
         badgeModel = null;
      } else {
         object = JsonParser.INSTANCE.getObject(json, "badge");
         Intrinsics.checkNotNull(object);
         badgeModel = new Badge(object);
      }

      this.badge = badgeModel;
      // Falls back to an empty object, so score is never null and getPointsLabel can always read
      // its total.
      object = JsonParser.INSTANCE.getObjectOrDefault(json, "score", new JSONObject());
      this.score = new TotalCount(object);
      JSONArray groupArray = JsonParser.INSTANCE.getArray(json, "groups");
      this.groups = new SegmentList(groupArray);
      object = JsonParser.INSTANCE.getObject(json, "targets_and_achievements");
      PeriodRecord targets;
      if (object != null) {
         targets = new PeriodRecord(object);
      } else {
         targets = null;
      }

      this.targetsAndAchievements = targets;
      JSONArray badgeArray = JsonParser.INSTANCE.getArray(json, "badges");
      this.badges = new BadgeList(badgeArray);
      JSONArray array = JsonParser.INSTANCE.getArray(json, "tickets");
      this.tickets = new AccessCodeList(array);
      array = JsonParser.INSTANCE.getArray(json, "sessions");
      this.sessions = new SessionList(array);
      array = JsonParser.INSTANCE.getArray(json, "events");
      this.events = new EventList(array);
      array = JsonParser.INSTANCE.getArray(json, "job_categories");
      new CategoryList(array);
      array = JsonParser.INSTANCE.getArray(json, "companies");
      this.companies = new CompanyList(array);
      this.admin = JsonParser.INSTANCE.getBoolean(json, "is_admin", false);
      // Unlike the other flags, confirmed defaults to true when the key is absent.
      this.confirmed = JsonParser.INSTANCE.getBoolean(json, "confirmed", true);
      this.dateOfBirth = JsonParser.INSTANCE.getDate(json, "date_of_birth");
      array = JsonParser.INSTANCE.getArray(json, "locations");
      this.locations = new NamedLocationList(array);
      this.appointmentCredits = JsonParser.INSTANCE.getInt(json, "appointment_credits", -1);
      this.additionalFields = JsonParser.INSTANCE.getObjectOrDefault(json, "additional_fields", new JSONObject());
      this.rank = JsonParser.INSTANCE.getInteger(json, "rank");
      this.hasReg = JsonParser.INSTANCE.getBoolean(json, "has_reg", false);
      JSONObject homeLocationObject = JsonParser.INSTANCE.getObjectOrDefault(json, "home_location", new JSONObject());
      NamedLocation homeLocationModel;
      // An absent key and an explicit empty object both leave homeLocation null; only a non-empty
      // object is re-fetched and wrapped.
      if (homeLocationObject.length() == 0) {
         homeLocationModel = null;
      } else {
         homeLocationObject = JsonParser.INSTANCE.getObject(json, "home_location");
         Intrinsics.checkNotNull(homeLocationObject);
         homeLocationModel = new NamedLocation(homeLocationObject);
      }

      this.homeLocation = homeLocationModel;
      // Runs last, after all fields are set, and adds this instance to each company's user list.
      // Every construction, including unparcelling, adds it again.
      Iterator iterator = this.companies.iterator();

      while(iterator.hasNext()) {
         Company employer = (Company)iterator.next();
         employer.getUsers().add(this);
      }

   }

   public User(Parcel parcel) {
      // Reads the JSON string that writeToParcel wrote and delegates to the JSON constructor, so
      // both paths produce the same state.
      this(JsonParser.INSTANCE.parseObject(readParcelJson(parcel)));
   }

   /**
    * All three name getters return the same "User" model name; instances are only ever created
    * from a parcel.
    */
   public static final class UserCreator implements Parcelable.Creator<User> {
      private UserCreator() {
      }

      public final String getModelName() {
         return User.MODEL_NAME;
      }

      public final String getType() {
         return User.MODEL_NAME;
      }

      public final String eventType() {
         return User.MODEL_NAME;
      }

      @Override
      public User createFromParcel(Parcel source) {
         return new User(source);
      }

      @Override
      public User[] newArray(int size) {
         return new User[size];
      }

      /**
       * Exists only so that the CREATOR field can be initialised with a null marker; it delegates
       * to the private no-argument constructor.
       */
      public UserCreator(DefaultConstructorMarker constructorMarker) {
         this();
      }
   }

   // The name user events are published under.
   public static final String type = MODEL_NAME;

   // The names the mention suggestions read the avatar and name under.
   public final String getAvatarUrl() {
      return getPhotoUrl();
   }

}
