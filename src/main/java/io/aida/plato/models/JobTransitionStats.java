/*
 * Models one job-transition statistic: flags and a field identity read from JSON, plus primary and
 * secondary values that callers set afterwards. Those two values drive the percentage change, the
 * formatted strings and the heat colour. The percentage needs both values set, and getHeatColor
 * builds on it. The formatting getters fall back to "N/A" or "0" while a value is still null. The
 * histogram starts empty and is handed out as the live map, so getAchievementBreakdown sees
 * whatever callers put into it.
 */
package io.aida.plato.models;

import java.text.DecimalFormat;
import java.util.HashMap;

import io.aida.plato.util.CurrencyFormatter;
import io.aida.plato.util.json.JsonParser;
import org.json.JSONObject;

public final class JobTransitionStats extends JsonModel {
    private final String fieldId;
    private final String fieldName;
    private final boolean highlighted;
    /**
     * The constructor creates this map empty, and nothing in this class fills it.
     */
    private HashMap<JobField, HashMap<String, Integer>> histogram;
    /**
     * Both values stay null until their setters run, and each derived getter checks for that.
     */
    private Double primaryValue;
    private Double secondaryValue;

    public JobTransitionStats(JSONObject json) {
        super(json.toString());
        JsonParser jsonParser = JsonParser.INSTANCE;
        JSONObject jobTransition = jsonParser.getObject(json, "job_transition");
        // The "job_transition" object is required: checkNotNull throws if the parser yields null,
        // and a StateTransition is then built from it.
        kotlin.jvm.internal.Intrinsics.checkNotNull(jobTransition);
        new StateTransition(jobTransition);
        boolean highlighted = jsonParser.getBoolean(json, "is_highlighted", false);
        String fieldName = jsonParser.getStringOrDefault(json, "field_name", "");
        String fieldId = jsonParser.getStringOrDefault(json, "field_id", "");
        HashMap<JobField, HashMap<String, Integer>> histogram = new HashMap<>();

        this.highlighted = highlighted;
        this.fieldName = fieldName;
        this.fieldId = fieldId;
        this.histogram = histogram;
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

    public final void setPrimaryValue(Double primaryValue) {
        this.primaryValue = primaryValue;
    }

    public final void setSecondaryValue(Double secondaryValue) {
        this.secondaryValue = secondaryValue;
    }

    /**
     * Returns null if either value is unset and 0 if primary is zero or negative, which avoids
     * dividing by it. Otherwise it gives secondary as a percent of primary; for example, primary
     * 200 and secondary 50 give 25.0.
     */
    public final Double getPercentageChange() {
        if (this.primaryValue == null || this.secondaryValue == null) {
            return null;
        }
        double percentage = 0.0d;
        if (!(this.primaryValue.doubleValue() <= 0.0d)) {
            Double secondary = this.secondaryValue;
            double secondaryAmount = secondary != null ? secondary.doubleValue() : 0.0d;
            Double primary = this.primaryValue;
            double primaryAmount = primary != null ? primary.doubleValue() : 0.0d;
            percentage = secondaryAmount / primaryAmount * 100.0d;
        }
        return Double.valueOf(percentage);
    }

    public final String getFormattedPrimaryValue() {
        Double value = this.primaryValue;
        String result = null;
        if (value != null) {
            // The output of CurrencyFormatter.format2 is used as it is; a null from it, like an
            // unset value, gives "N/A".
            String formatted = CurrencyFormatter.Companion.format2(value != null ? value.doubleValue() : 0.0d);
            if (formatted != null) {
                result = formatted;
            }
        }
        return result != null ? result : "N/A";
    }

    public final String getFormattedPrimaryValueDecimal() {
        Double value = this.primaryValue;
        String result = null;
        if (value != null) {
            // The pattern keeps at most two decimals and drops trailing zeros, so 2.5 gives "2.5"
            // and 7.0 gives "7"; an unset value gives "0".
            String format = new DecimalFormat("###.##").format(value != null ? value.doubleValue() : 0.0d);
            if (format != null) {
                result = format;
            }
        }
        return result != null ? result : "0";
    }

    public final String getFormattedSecondaryValue() {
        Double value = this.secondaryValue;
        String result = null;
        if (value != null) {
            String formatted = CurrencyFormatter.Companion.format2(value != null ? value.doubleValue() : 0.0d);
            if (formatted != null) {
                result = formatted;
            }
        }
        return result != null ? result : "N/A";
    }

    public final int getHeatColor() {
        Double percentage = getPercentageChange();
        // An unset percentage becomes 0, which gives hue 0; 25% gives hue 25, and 150% is capped
        // at hue 100.
        double value = percentage != null ? percentage.doubleValue() : 0.0d;
        // Hue capped at 100, full saturation, half lightness
        return androidx.core.graphics.ColorUtils.HSLToColor(new float[]{(float) (Math.min(1.0d, value / 100.0d) * 100.0d), 1.0f, 0.5f});
    }

    /** The per-field breakdown of the achievement, as the targets screen names it. */
    public final HashMap<JobField, HashMap<String, Integer>> getAchievementBreakdown() {
        return getHistogram();
    }
}
