/*
 * Models one configurable app feature parsed from JSON: its type string, position, display fields,
 * icon, config object, cover images and nested sub-features. createModule turns the type into the
 * matching repository for a context and level, passing the feature id, and features sort by
 * ascending position. A feature is built from a JSONObject, field by field (the fields are first
 * serialised through FeatureFactory.buildJson for the JsonModel base), or empty through
 * FACTORY.createEmpty. Only name can be replaced after construction, through setName; every other
 * field is final.
 */
package io.aida.plato.models;

import android.content.Context;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.Level;
import io.aida.plato.repository2.AssessmentsFeature;
import io.aida.plato.repository2.BlogsFeature;
import io.aida.plato.repository2.ConnectSource;
import io.aida.plato.repository2.EventAttendeeRepository;
import io.aida.plato.repository2.ExhibitorFeature;
import io.aida.plato.repository2.FaqFeature;
import io.aida.plato.repository2.ForumsFeature;
import io.aida.plato.repository2.GalleriesFeature;
import io.aida.plato.repository2.InfoSource;
import io.aida.plato.repository2.PollFeature;
import io.aida.plato.repository2.PresentationRepository;
import io.aida.plato.repository2.PuzzleFeature;
import io.aida.plato.repository2.SessionRepository;
import io.aida.plato.repository2.SocialFeature;
import io.aida.plato.repository2.SpeakersFeature;
import io.aida.plato.repository2.SpinWheelsFeature;
import io.aida.plato.repository2.SponsorCategorySource;
import io.aida.plato.repository2.SurveyRepository;
import io.aida.plato.repository2.TimelineRepository;
import io.aida.plato.repository2.WebViewFeature;
import io.aida.plato.data.loader.BaseRemoteRepository;
import io.aida.plato.util.json.JsonArrayBuilder;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;

public final class Feature extends JsonModel implements Comparable<Feature> {
    /**
     * Shared factory instance. Its private constructor keeps outside code from making another, so
     * callers reach createEmpty through this field.
     */
    public static final FeatureFactory FACTORY = new FeatureFactory();
    private final String id;
    private final int position;
    private final String featureType;
    private String name;
    private final String color;
    private final FeatureIcon icon;
    private final boolean hidden;
    /**
     * Backs getFeatureConfig, getSettings and getConfig, which all return this same object.
     */
    private final JsonAccessor featureConfig;
    private final FeatureList subFeatures;
    private final StringList coverImages;



    @Override
    public int compareTo(Feature another) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(another, "another");
        return this.position - another.position;
    }

    public final String getColor() {
        return this.color;
    }

    public final StringList getCoverImages() {
        return this.coverImages;
    }

    public final JsonAccessor getFeatureConfig() {
        return featureConfig;
    }

    public final FeatureIcon getIcon() {
        return this.icon;
    }

    public final String getName() {
        return this.name;
    }

    /**
     * Picks a repository by exact, case-sensitive match of featureType through isType, testing
     * types in this chain's order. Every branch that builds a repository needs a non-null id and
     * fails the check on null. Profile, FeatureGroup and any unlisted type return null, so callers
     * must handle a null module. For example, "Agenda" yields a SessionRepository, while "agenda"
     * matches nothing and yields null.
     */
    public final BaseRemoteRepository<?> createModule(Context context, Level level) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(level, "level");
        if (isType("Info")) {
            String featureId = this.id;
            kotlin.jvm.internal.Intrinsics.checkNotNull(featureId);
            return new InfoSource(context, featureId, level);
        } else if (isType("Timeline")) {
            String featureId = this.id;
            kotlin.jvm.internal.Intrinsics.checkNotNull(featureId);
            return new TimelineRepository(context, featureId, level);
        } else if (isType("Blogs")) {
            String featureId = this.id;
            kotlin.jvm.internal.Intrinsics.checkNotNull(featureId);
            return new BlogsFeature(context, featureId, level);
        } else if (isType("Faqs")) {
            String featureId = this.id;
            kotlin.jvm.internal.Intrinsics.checkNotNull(featureId);
            return new FaqFeature(context, featureId, level);
        } else if (isType("Gallery")) {
            String featureId = this.id;
            kotlin.jvm.internal.Intrinsics.checkNotNull(featureId);
            return new GalleriesFeature(context, featureId, level);
        } else if (isType("Sponsors")) {
            String featureId = this.id;
            kotlin.jvm.internal.Intrinsics.checkNotNull(featureId);
            // Sponsors and Exhibitors take level before featureId, unlike the other repositories,
            // so keep this argument order when editing.
            return new SponsorCategorySource(context, level, featureId);
        } else if (isType("Exhibitors")) {
            String featureId = this.id;
            kotlin.jvm.internal.Intrinsics.checkNotNull(featureId);
            return new ExhibitorFeature(context, level, featureId);
        } else if (isType("Polls")) {
            String featureId = this.id;
            kotlin.jvm.internal.Intrinsics.checkNotNull(featureId);
            return new PollFeature(context, featureId, level);
        } else if (isType("WebViews")) {
            String featureId = this.id;
            kotlin.jvm.internal.Intrinsics.checkNotNull(featureId);
            return new WebViewFeature(context, featureId, level);
        } else if (isType("Profile")) {
            return null;
        } else if (isType("FeatureGroup")) {
            return null;
        } else if (isType("Agenda")) {
            String featureId = this.id;
            kotlin.jvm.internal.Intrinsics.checkNotNull(featureId);
            return new SessionRepository(context, featureId, level);
        } else if (isType("EventCalendar")) {
            String featureId = this.id;
            kotlin.jvm.internal.Intrinsics.checkNotNull(featureId);
            return new EventAttendeeRepository(context, featureId, level);
        } else if (isType("Connect")) {
            String featureId = this.id;
            kotlin.jvm.internal.Intrinsics.checkNotNull(featureId);
            return new ConnectSource(context, featureId, level);
        } else if (isType("Speakers")) {
            String featureId = this.id;
            kotlin.jvm.internal.Intrinsics.checkNotNull(featureId);
            return new SpeakersFeature(context, featureId, level);
        } else if (isType("Spinwheel")) {
            String featureId = this.id;
            kotlin.jvm.internal.Intrinsics.checkNotNull(featureId);
            return new SpinWheelsFeature(context, featureId, level);
        } else if (isType("Assessments")) {
            String featureId = this.id;
            kotlin.jvm.internal.Intrinsics.checkNotNull(featureId);
            return new AssessmentsFeature(context, featureId, level);
        } else if (isType("Surveys")) {
            String featureId = this.id;
            kotlin.jvm.internal.Intrinsics.checkNotNull(featureId);
            return new SurveyRepository(context, featureId, level);
        } else if (isType("Social")) {
            String featureId = this.id;
            kotlin.jvm.internal.Intrinsics.checkNotNull(featureId);
            return new SocialFeature(context, featureId, level);
        } else if (isType("Presentations")) {
            String featureId = this.id;
            kotlin.jvm.internal.Intrinsics.checkNotNull(featureId);
            return new PresentationRepository(context, featureId, level);
        } else if (isType("Forum")) {
            String featureId = this.id;
            kotlin.jvm.internal.Intrinsics.checkNotNull(featureId);
            return new ForumsFeature(context, featureId, level);
        } else if (isType("Puzzle")) {
            String featureId = this.id;
            kotlin.jvm.internal.Intrinsics.checkNotNull(featureId);
            return new PuzzleFeature(context, featureId, level);
        } else {
            return null;
        }
    }

    public final FeatureList getSubFeatures() {
        return this.subFeatures;
    }

    public final String getFeatureType() {
        return this.featureType;
    }

    public static final class FeatureFactory {
        private FeatureFactory() {
        }

        /**
         * Builds a feature with empty strings, position 0, not hidden, and empty icon, config,
         * sub-feature and cover containers.
         */
        public final Feature createEmpty() {
            return new Feature();
        }

        /**
         * Serialises the constructor arguments into the JSON stored by the JsonModel base. The
         * icon and each sub-feature are re-parsed from their toString output into nested objects,
         * and sub-features keep the list's iteration order. Config and cover images are not
         * written, so this JSON has no config or cover keys. Any failure, including unparsable
         * toString output, is rethrown wrapped in a RuntimeException.
         */
        private JSONObject buildJson(String id, int position, String featureType, String name,
                                     String color, boolean hidden, FeatureIcon icon, FeatureList featureList) {
            try {
                JsonBuilder jsonBuilder = new JsonBuilder();
                jsonBuilder.putString("id", id);
                jsonBuilder.putInt("position", position);
                jsonBuilder.putString("feature_type", featureType);
                jsonBuilder.putString("name", name);
                jsonBuilder.putString("color", color);
                jsonBuilder.putBoolean("hidden", hidden);
                jsonBuilder.putObject("icon", new JSONObject(icon.toString()));
                JsonArrayBuilder jsonArrayBuilder = new JsonArrayBuilder();
                Iterator<Feature> it = featureList.iterator();
                while (it.hasNext()) {
                    JsonModel subFeature =  it.next();
                    jsonArrayBuilder.addObject(new JSONObject(subFeature.toString()));
                }
                jsonBuilder.putArray("sub_features", jsonArrayBuilder.build());
                return jsonBuilder.build();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Backs createEmpty. Every field gets an empty or zero value, so an empty feature's getters
     * return empty values rather than null.
     */
    private Feature() {
        super("");
        id = "";
        position = 0;
        featureType = "";
        name = "";
        color = "";
        hidden = false;
        icon = new FeatureIcon(new JSONObject());
        featureConfig = new JsonAccessor(new JSONObject());
        subFeatures = new FeatureList(new JSONArray());
        coverImages = new StringList(new JSONArray());
    }


    /**
     * Reads fields from the given JSON. Position defaults to 0 and hidden to false, and config and
     * icon fall back to empty objects when absent. id, feature_type, name and color are kept as
     * getString returns them.
     */
    public Feature(JSONObject json) {
        super(json.toString());
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(json, "json");

        this.id = JsonParser.INSTANCE.getString(json, "id");
        position = JsonParser.INSTANCE.getInt(json, "position", 0);
        featureType = JsonParser.INSTANCE.getString(json, "feature_type");

        this.name = JsonParser.INSTANCE.getString(json, "name");
        color = JsonParser.INSTANCE.getString(json, "color");
        hidden = JsonParser.INSTANCE.getBoolean(json, "hidden", false);

        // The sub_features and cover arrays are wrapped in a FeatureList and a StringList; the
        // StringList backs hasCover.
        subFeatures = new FeatureList(JsonParser.INSTANCE.getArray(json, "sub_features"));
        featureConfig = new JsonAccessor(JsonParser.INSTANCE.getObjectOrDefault(json, "config", new JSONObject()));
        coverImages = new StringList(JsonParser.INSTANCE.getArray(json, "cover"));
        icon = new FeatureIcon(JsonParser.INSTANCE.getObjectOrDefault(json, "icon", new JSONObject()));
    }

    public final String getId() {
        return id;
    }

    /**
     * Builds a feature from fields, taking the base JSON from buildJson, so that JSON lacks config
     * and cover even though featureConfig is kept in its field. buildJson runs before the not-null
     * checks below. A null icon or subFeatures therefore fails inside buildJson and surfaces as a
     * RuntimeException rather than at its check.
     */
    public Feature(String id, int position, String featureType, String name, FeatureList subFeatures, String color,
                      FeatureIcon icon, boolean hidden, JsonAccessor featureConfig) {
        super(FACTORY.buildJson(id, position, featureType, name, color, hidden, icon, subFeatures).toString());
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(id, "id");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(featureType, "type");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(name, "name");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(subFeatures, "subFeatures");

        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(color, "color");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(icon, "icon");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(featureConfig, "featureConfig");
        this.id = id;
        this.position = position;
        this.featureType = featureType;
        this.name = name;
        this.subFeatures = subFeatures;
        this.color = color;
        this.icon = icon;
        this.hidden = hidden;
        this.featureConfig = featureConfig;
        // Cover images are not a parameter, so a feature built here starts with none and hasCover
        // returns false.
        this.coverImages = new StringList(new JSONArray());
    }

    public final boolean hasCover() {
        return !coverImages.isEmpty();
    }

    /**
     * Uses exact, case-sensitive equality with featureType, so a null featureType matches no type.
     */
    public final boolean isType(String type) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(type, "type");
        return kotlin.jvm.internal.Intrinsics.areEqual(this.featureType, type);
    }

    public final boolean isHidden() {
        return this.hidden;
    }

    /** Whether the feature's config hides its attendee list ("hide_attendee_list"). */
    public final boolean isAttendeeListHidden() {
        return this.featureConfig.getBoolean("hide_attendee_list", false);
    }

    // Case-insensitive comparison of the icon name
    public final boolean isIconNamed(String type) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(type, "type");

        return kotlin.text.StringsKt.equals(icon.getName(), type, true);
    }


    /**
     * Changes only the field. The JSON handed to the base at construction keeps the name it was
     * built with.
     */
    public final void setName(String name) {
        this.name = name;
    }

    /** The feature's config, as the screens' settings wrappers read it. */
    public final JsonAccessor getSettings() {
        return featureConfig;
    }

    /**
     * Same object as getFeatureConfig and getSettings.
     */
    public final JsonAccessor getConfig() {
        return featureConfig;
    }
}
