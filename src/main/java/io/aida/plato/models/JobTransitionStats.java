package io.aida.plato.models;

import java.text.DecimalFormat;
import java.util.HashMap;

import io.aida.plato.util.CurrencyFormatter;
import io.aida.plato.util.json.JsonParser;
import org.json.JSONObject;

/**
 * Per-field stats for one job transition; the primary and secondary values are set after
 * construction and may stay null.
 */
public final class JobTransitionStats extends JsonModel {
    private final String fieldId;
    private final String fieldName;
    private final boolean highlighted;
    private HashMap<JobField, HashMap<String, Integer>> histogram;
    private Double primaryValue;
    private Double secondaryValue;

    public JobTransitionStats(JSONObject json) {
        super(json.toString());
        JsonParser jsonParser = JsonParser.INSTANCE;
        JSONObject jobTransition = jsonParser.getObject(json, "job_transition");
        kotlin.jvm.internal.Intrinsics.checkNotNull(jobTransition);
        new StateTransition(jobTransition);
        boolean highlighted = jsonParser.getBoolean(json, "is_highlighted", false);
        String fieldName = jsonParser.getStringOrDefault(json, "field_name", "");
        String fieldId = jsonParser.getStringOrDefault(json, "field_id", "");
        // The histogram always starts as an empty map; nothing in this class fills it.
        HashMap<JobField, HashMap<String, Integer>> hashMap = new HashMap<>();

        this.highlighted = highlighted;
        this.fieldName = fieldName;
        this.fieldId = fieldId;
        this.histogram = hashMap;
    }

    public final String getFieldId() {
        return this.fieldId;
    }

    public final String getFieldName() {
        return this.fieldName;
    }

    public final HashMap<JobField, HashMap<String, Integer>> getHistogram() {
        return this.histogram;
    }

    public final boolean isHighlighted() {
        return this.highlighted;
    }

    public final void setPrimaryValue(Double d) {
        this.primaryValue = d;
    }

    public final void setSecondaryValue(Double d) {
        this.secondaryValue = d;
    }

    /**
     * Returns secondary as a percent of primary, not a difference. For example, 200 and 50 give
     * 25.0.
     */
    public final Double getPercentageChange() {
        // If either value was never set, the result is null, not 0.
        if (this.primaryValue == null || this.secondaryValue == null) {
            return null;
        }
        double d = 0.0d;
        // A primary of zero or less gives 0.0, which avoids dividing by zero or by a negative
        // base.
        if (!(this.primaryValue.doubleValue() <= 0.0d)) {
            Double d2 = this.secondaryValue;
            double doubleValue = d2 != null ? d2.doubleValue() : 0.0d;
            Double d3 = this.primaryValue;
            double doubleValue2 = d3 != null ? d3.doubleValue() : 0.0d;
            d = doubleValue / doubleValue2 * 100.0d;
        }
        return Double.valueOf(d);
    }

    /**
     * "N/A" stands for an unset primary value, while the decimal variant gives "0" instead.
     */
    public final String getFormattedPrimaryValue() {
        Double d = this.primaryValue;
        String str = null;
        if (d != null) {
            String formatted = CurrencyFormatter.Companion.format2(d != null ? d.doubleValue() : 0.0d);
            if (formatted != null) {
                str = formatted;
            }
        }
        return str != null ? str : "N/A";
    }

    public final String getFormattedPrimaryValueDecimal() {
        Double d = this.primaryValue;
        String str = null;
        if (d != null) {
            // Up to two decimals with no trailing zeros: 12.5 gives "12.5", 3.456 gives "3.46",
            // and 7.0 gives "7".
            String format = new DecimalFormat("###.##").format(d != null ? d.doubleValue() : 0.0d);
            if (format != null) {
                str = format;
            }
        }
        return str != null ? str : "0";
    }

    public final String getFormattedSecondaryValue() {
        Double d = this.secondaryValue;
        String str = null;
        if (d != null) {
            String formatted = CurrencyFormatter.Companion.format2(d != null ? d.doubleValue() : 0.0d);
            if (formatted != null) {
                str = formatted;
            }
        }
        return str != null ? str : "N/A";
    }

    public final int getHeatColor() {
        // A null percentage counts as 0. For example, 25% gives a hue of 25, while 250% is capped
        // at 100.
        Double percentage = getPercentageChange();
        double value = percentage != null ? percentage.doubleValue() : 0.0d;
        // Hue capped at 100, full saturation, half lightness
        return androidx.core.graphics.ColorUtils.HSLToColor(new float[]{(float) (Math.min(1.0d, value / 100.0d) * 100.0d), 1.0f, 0.5f});
    }

    /** The per-field breakdown of the achievement, as the targets screen names it. */
    public final HashMap<JobField, HashMap<String, Integer>> getAchievementBreakdown() {
        return getHistogram();
    }
}
