/*
 * Display model for one report column parsed from JSON. It exposes the name, the colours and a
 * value that falls back to localised text when empty.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

/**
 * Label model with a name and a value. background_color and text_background fall back to an empty
 * string when absent, while name and value are kept as getString returns them.
 */
public final class ReportColumn extends JsonModel {

    private final String name;
    private final String value;
    private final  String backgroundColor;
    private final String textBackground;

    public ReportColumn(JSONObject json) {
        super(json.toString());
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(json, "json");

        name = JsonParser.INSTANCE.getString(json, "name");
        value = JsonParser.INSTANCE.getString(json, "value");
        backgroundColor = JsonParser.INSTANCE.getStringOrDefault(json, "background_color", "");
        textBackground = JsonParser.INSTANCE.getStringOrDefault(json, "text_background", "");
    }

    public final String getBackgroundColor() {
        return backgroundColor;
    }

    public final String getName() {
        return name;
    }

    public final String getTextBackground() {
        return textBackground;
    }

    /**
     * Returns the stored value, or the localiser's string for key job.labels.no_data when
     * StringUtils.isEmpty reports the value empty, so the screen always gets text to show. For
     * example, a value of "42" comes back as is, while an empty value yields the localised no-data
     * text.
     */
    public final String getDisplayValue(LocalizedStringProvider localiser) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(localiser, "localiser");
        String s;
        if (StringUtils.isEmpty(value)) {
            s = localiser.getString("job.labels.no_data");
        } else {
            s = value;
            Intrinsics.checkNotNull(s);
        }
        return s;
    }
}
