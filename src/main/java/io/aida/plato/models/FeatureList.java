/*
 * Holds an ordered list of app features, each of which can carry nested sub-features. The list is
 * built from a JSON array or an existing collection, and both constructors sort it. The selection
 * methods return new sorted lists filtered on the hidden flag or on static lists of known and
 * default feature type names. getVisibleFeatures adds a "more" group when there are too many
 * entries. Lookups search either the whole tree through flatten() or just the top two levels, and
 * the typed overrides of contains, indexOf and remove ignore non-Feature arguments.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.util.functional.Functional;
import io.aida.plato.util.functional.Predicate;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

public final class FeatureList extends ArrayList<Feature> {
    private static final List<String> featureNames;

    private static final List<String> defaultFeatureNames;
    public static final List getDefaultFeatureNames() {
        return defaultFeatureNames;
    }

    static {
        // Only features whose type appears in this list pass getUnlistedFeatures, and so only
        // these can show in getVisibleFeatures.
        featureNames = CollectionsKt.listOf("Timeline", "Agenda",
                "EventCalendar", "Connect", "Speakers", "Organisations", "Blogs", "Faqs", "Gallery",
                "Sponsors", "Exhibitors", "Polls", "Social", "WebViews", "Info", "FeatureGroup",
                "Profile", "Spinwheel", "GreatHunt", "Assessments", "Surveys", "Leaderboard", "Presentations", "LearningModule",
                "Workforce", "Challenges", "Puzzle", "Forum", "Showcase", "ContainerMyEvents",
                "ContainerProfile", "Attendance", "Assistant", "MyNotifications", "CountdownTimer",
                "MyContacts", "MyCalendar", "OfflineContacts", "Chats", "Feedback", "Pictionary");

        // Core features are those whose type appears here; with the single entry, getCoreFeatures
        // keeps only "Polls" features.
        List<String> names = Arrays.asList("Polls");
        defaultFeatureNames = names;
    }
    public static final List getFeatureNames() {
        return FeatureList.featureNames;
    }

    public FeatureList() {
    }

    /** Whether a feature's config turns meeting invitations on ("invitations_enabled"). */
    public final boolean isInvitationsEnabled() {
        // Only top-level features are checked; a sub-feature's config does not count.
        for (Feature feature : this) {
            if (feature.getConfig().getBoolean("invitations_enabled", false)) {
                return true;
            }
        }
        return false;
    }

    private final JSONObject buildLinkJson(String name, String defaultAndroidUrl, String selectedAndroidUrl) {
        JsonBuilder link = new JsonBuilder();
        link.put("name", name);
        link.put("default_android_url", defaultAndroidUrl);
        link.put("selected_android_url", selectedAndroidUrl);
        return link.build();
    }

    /**
     * Adds a feature before its sub-features, recursing depth first, so a parent always precedes
     * its whole subtree in the flat list.
     */
    private final void addFlattened(FeatureList flatFeatures, Feature feature) {
        flatFeatures.add(feature);
        for (Feature sf : feature.getSubFeatures()) {
            addFlattened(flatFeatures, sf);
        }
    }

    public boolean removeFeature(Feature feature) {
        return super.remove(feature);
    }

    @Override
    public final boolean contains(Object obj) {
        if (obj instanceof Feature) {
            return containsFeature((Feature) obj);
        }
        return false;
    }

    public boolean containsFeature(Feature feature) {
        return super.contains(feature);
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof Feature) {
            return indexOfFeature((Feature) obj);
        }
        return -1;
    }

    /**
     * The flat list is built with the no-argument constructor, which does not sort, so the
     * depth-first order from addFlattened is kept.
     */
    @NotNull
    public final FeatureList flatten() {
        FeatureList flatFeatures = new FeatureList();
        for (Feature feature : this) {
            addFlattened(flatFeatures, feature);
        }
        return flatFeatures;
    }

    /**
     * Searches every level of nesting by walking the flattened list, returning the first match in
     * depth-first order or null when no id matches.
     */
    @Nullable
    public final Feature getFeatureById(@NotNull String featureId) {
        Iterator<Feature> iterator = this.flatten().iterator();
        Feature feature;
        do {
            if (!iterator.hasNext()) {
                return null;
            }
            feature = iterator.next();
        } while (!Intrinsics.areEqual(feature.getId(), featureId));
        return feature;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof Feature) {
            return lastIndexOfFeature((Feature) obj);
        }
        return -1;
    }

    /**
     * Unlike getFeatureById, this checks only the top level and the direct sub-features of each; a
     * match two levels down is not found.
     */
    @Nullable
    public final Feature getFeatureByName(@NotNull String featureName) {
        for (Feature feature : this) {
            if (Intrinsics.areEqual(feature.getFeatureType(), featureName)) {
                return feature;
            }
            for (Feature sf : feature.getSubFeatures()) {
                if (Intrinsics.areEqual(sf.getFeatureType(), featureName)) {
                    return sf;
                }
            }
        }
        return null;
    }

    /**
     * The collection constructor re-sorts the selection, so the result keeps the list's natural
     * order.
     */
    @NotNull
    public final FeatureList getCoreFeatures() {
        List selected = Functional.select(this, new Predicate<Feature>() {
            @Override
            public boolean test(@NotNull Feature feature) {
                return FeatureList.getDefaultFeatureNames().contains(feature.getFeatureType());
            }
        });
        return new FeatureList(selected);
    }

    @NotNull
    public final FeatureList getEnabledFeatures() {
        List selected = Functional.select(this, new Predicate<Feature>() {
            @Override
            public boolean test(@NotNull Feature feature) {
                return !feature.isHidden();
            }
        });
        return new FeatureList(selected);
    }

    @Override
    public final boolean remove(Object obj) {
        if (obj instanceof Feature) {
            return removeFeature((Feature) obj);
        }
        return false;
    }

    /**
     * Goes through count(), which calls super.size(), so both report the same element count.
     */
    @Override
    public final int size() {
        return count();
    }

    public int count() {
        return super.size();
    }

    /**
     * Keeps features that are not hidden and whose type is in the known feature names.
     */
    @NotNull
    public final FeatureList getUnlistedFeatures() {
        List selected = Functional.select(this, new Predicate<Feature>() {
            @Override
            public boolean test(@NotNull Feature feature) {
                return !feature.isHidden() && CollectionsKt.contains(FeatureList.getFeatureNames(), feature.getFeatureType());
            }
        });
        return new FeatureList(selected);
    }

    /**
     * Worked case: seven qualifying features give the first four, then a "more" feature at
     * position 4 holding the remaining three, five entries in all. Exactly five are returned
     * unchanged. The group's label comes from the localiser key "feature_groups.labels.more", and
     * its icon is built from a FeatureGroup link with empty URLs.
     */
    @NotNull
    public final FeatureList getVisibleFeatures(@NotNull LocalizedStringProvider localiser) {
        FeatureList visibleFeatures = this.getUnlistedFeatures();
        // Beyond five entries, everything from the fifth on is grouped under a "more" feature group
        if (visibleFeatures.size() > 5) {
            // This list is sorted by its constructor; the "more" group is appended afterwards with
            // add(), which does not re-sort, so it stays last.
            FeatureList visFeatures = new FeatureList(visibleFeatures.subList(0, 4));
            List<Feature> remaining = visibleFeatures.subList(4, visibleFeatures.size());
            visFeatures.add(new Feature("more", 4, "FeatureGroup", localiser.getString("feature_groups.labels.more"), new FeatureList(remaining), "", (new FeatureIcon(this.buildLinkJson("FeatureGroup", "", ""))), false, (new JsonAccessor(new JSONObject()))));
            visibleFeatures = visFeatures;
        }

        return visibleFeatures;
    }

    public int indexOfFeature(Feature feature) {
        return super.indexOf(feature);
    }

    public int lastIndexOfFeature(Feature feature) {
        return super.lastIndexOf(feature);
    }


    /**
     * Copies the collection and sorts, so Feature must be Comparable; the sublists passed in from
     * getVisibleFeatures are copied, not shared.
     */
    public FeatureList(@NotNull Collection<Feature> collection) {
        super(collection);
        Collections.sort(this);
    }

    /**
     * Every array element must be a JSON object; a null from getObject makes checkNotNull throw.
     */
    public FeatureList(JSONArray features) {
        int length = features.length();
        for (int i = 0; i < length; i++) {
            JSONObject json = JsonParser.INSTANCE.getObject(features, i);
            Intrinsics.checkNotNull(json);
            add(new Feature(json));
        }
        Collections.sort(this);
    }

    public final Feature findByName(@NotNull String featureName) {
        return getFeatureByName(featureName);
    }
}
