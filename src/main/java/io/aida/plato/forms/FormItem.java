package io.aida.plato.forms;

import io.aida.plato.models.NamedGroupList;
import io.aida.plato.util.StringUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * A form field holding its current value, a numeric range, nested sub-items and an optional
 * dependency on a parent field's value.
 */
public final class FormItem {
    public static final FormItem.Companion Companion = new FormItem.Companion((kotlin.jvm.internal.DefaultConstructorMarker) null);
    /** The type constants for Kotlin callers (Kotlin reaches the nested class, not the field, as "Companion"). */
    public static final int TEXT_TYPE = 10;
    /** A workforce store picked by its code (shown as a text field). */
    public static final int JOB_STORE_LIST = 15;
    private final String key;
    private final String label;
    private final int type;
    private final boolean required;
    private final int position;
    private final NamedGroupList options;
    /**
     * findOutOfRange skips the range check when maxValue equals Integer.MIN_VALUE or minValue
     * equals Integer.MAX_VALUE.
     */
    private final long maxValue; private final long minValue;
    private final String parentKey;
    @NotNull
    private String value;
    private final FormItemList subItems;
    private final List<String> acceptableValues;
    private final JSONObject config;
    private final boolean visible;

    // an item without a parent, or whose parent is not found, always matches;
    // otherwise one of the parent's comma-separated values must be acceptable
    public final boolean matchesDependency(@NotNull FormItemList formItems) {
        Intrinsics.checkNotNullParameter(formItems, "formItems");

        // Stays true and is returned only when there is no parent key or the parent is not found.
        boolean doesMatch = true;

        if (parentKey != null) {

            FormItem parentItem = formItems.findByKey(parentKey);

            if (parentItem != null) {
                List<String> parentItemValues = kotlin.collections.CollectionsKt.listOf(parentItem.value);
                // The parent value is split on commas only when it contains one, otherwise it
                // becomes a one-element list. Parts are not trimmed, so "a, b" yields "a" and "
                // b".
                boolean multiple = StringsKt.contains(parentItem.value, ',', false);
                if (multiple) {
                    parentItemValues = StringsKt.split(parentItem.value, new String[]{","},  false, 0);
                }

                Collection<String> acceptable = this.acceptableValues;
                // An empty acceptableValues list means a dependent item never matches once its
                // parent exists.
                if (!acceptable.isEmpty()) {
                    Iterator<String> iterator = acceptable.iterator();
                    while (iterator.hasNext()) {
                        if (parentItemValues.contains((String)iterator.next())) {
                            return true;
                        }
                    }
                }
                return false;

            }

        }

        return doesMatch;
    }

    public final JSONObject getConfig() {
        return this.config;
    }

    public final int getType() {
        return this.type;
    }

    public final boolean getVisible() {
        return this.visible;
    }

    public final String getKey() {
        return this.key;
    }

    public final String getLabel() {
        return this.label;
    }

    public final long getMinValue() {
        return this.minValue;
    }

    public final long getMaxValue() {
        return this.maxValue;
    }

    public final NamedGroupList getOptions() {
        return this.options;
    }

    public final int getPosition() {
        return this.position;
    }

    /** The step of a multi-step form this item is on: the job form builds its rows with the step as position. */
    public final int step() {
        return this.position;
    }

    public final String label() {
        return this.label;
    }

    public final FormItemList getSubItems() {
        return this.subItems;
    }

    @NotNull
    public final String getValue() {
        return this.value;
    }

    /**
     * True for any non-empty value, digits or not. findMissingRequired relies on it as a "has a
     * value" check.
     */
    public final boolean isNumeric() {
        return StringUtils.isNotEmpty(this.value);
    }

    public final boolean getRequired() {
        return this.required;
    }

    /**
     * The value must not be null, and the argument is checked before it is stored.
     */
    public final void setValue(@NotNull String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.value = value;
    }

    public FormItem(String key, String label, int type, boolean required, int position, NamedGroupList options, long maxValue, long minValue, @NotNull String value, FormItemList subItems, String parentKey, List<String> acceptableValues, JSONObject config, boolean visible) {
        this.key = key;
        this.label = label;
        this.type = type;
        this.required = required;
        this.position = position;
        this.options = options;
        this.maxValue = maxValue;
        this.minValue = minValue;
        this.value = value;
        this.subItems = subItems != null ? subItems : new FormItemList();
        this.parentKey = parentKey;
        this.acceptableValues = acceptableValues;
        this.config = config;
        this.visible = visible;

    }

    /** A visible item without sub-items, parent or config. */
    public FormItem(String key, String label, int type, boolean required, int position, NamedGroupList options, long maxValue, long minValue, @NotNull String value) {
        this(key, label, type, required, position, options, maxValue, minValue, value, new FormItemList(), null, kotlin.collections.CollectionsKt.emptyList(), new JSONObject(), true);
    }

    // The shorter forms the job form builds its rows with: the omitted arguments take their
    // defaults (no parent, empty config) and the row is visible.
    public FormItem(String key, String label, int type, boolean required, int position, NamedGroupList options, long maxValue, long minValue, @NotNull String value, FormItemList subItems) {
        this(key, label, type, required, position, options, maxValue, minValue, value, subItems, null, kotlin.collections.CollectionsKt.emptyList(), new JSONObject());
    }

    public FormItem(String key, String label, int type, boolean required, int position, NamedGroupList options, long maxValue, long minValue, @NotNull String value, FormItemList subItems, String parentKey, List<String> acceptableValues, JSONObject config) {
        this(key, label, type, required, position, options, maxValue, minValue, value, subItems, parentKey, acceptableValues, config, true);
    }

    // each set bit in the mask replaces the matching argument with its default
    public FormItem(String key, String label, int type, boolean required, int position, NamedGroupList options, long maxValue, long minValue, String value, FormItemList subItems, String parentKey, List acceptableValues, JSONObject config, boolean visible, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // Bits: 32 options, 512 subItems, 1024 parentKey, 2048 acceptableValues, 4096 config, 8192
        // visible. For example, mask 8224 (32|8192) gives empty options and visible true. Other
        // bits change nothing.
        this(key, label, type, required, position, (mask & 32) != 0 ? new NamedGroupList() : options, maxValue, minValue, value, (mask & 512) != 0 ? new FormItemList() : subItems, (mask & 1024) != 0 ? null : parentKey, (mask & 2048) != 0 ? kotlin.collections.CollectionsKt.emptyList() : acceptableValues, (mask & 4096) != 0 ? new JSONObject() : config, (mask & 8192) != 0 ? true : visible);
    }

    /**
     * Type codes are compared against getType() and must stay distinct.
     */
    public static final class Companion {
        public final int getTextType() {
            return 10;
        }

        public final int getDropdownType() {
            return 9;
        }

        public final int getDateType() {
            return 7;
        }

        public final int getBooleanType() {
            return 13;
        }

        public final int getTimeType() {
            return 14;
        }

        public final int getSelectType() {
            return 5;
        }

        public final int getMultiSelectType() {
            return 11;
        }

        public final int getEmailType() {
            return 6;
        }

        public final int getSwitchType() {
            return 8;
        }

        public final int getRadioType() {
            return 2;
        }

        public final int getNumberType() {
            return 4;
        }

        public final int getCheckboxType() {
            return 3;
        }

        public final int getFileType() {
            return 1;
        }

        public final int getPhoneType() {
            return 12;
        }

        public final int getNoneType() {
            return 0;
        }

        /**
         * Hidden and unknown types use negative codes, so they cannot collide with the others.
         */
        public final int getHiddenType() {
            return -2;
        }

        public final int getUnknownType() {
            return -1;
        }

        /** A section title: only the label is shown. */
        public final int getHeaderType() {
            return 16;
        }

        /** A list of text rows (e.g. poll options), its value a JSON array of strings. */
        public final int typeList() {
            return 17;
        }

        /** A place, its value "longitude,latitude": the hosting form fetches the device's location. */
        public final int getLocationType() {
            return 18;
        }

        // The names the poll forms use for the types above.

        public final int typeText() {
            return getTextType();
        }

        public final int typeImage() {
            return getFileType();
        }

        public final int typeToggle() {
            return getSwitchType();
        }

        public final int getToggleType() {
            return getSwitchType();
        }

        public final int typeBlank() {
            return getNoneType();
        }

        public final int typeSelect() {
            return getSelectType();
        }

        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
