/*
 * Parses a rule that compares two segments by a form field. It holds an optional comparison field
 * and a from group and a to group, and keeps the JSON text in JsonModel.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class GroupComparisonRule extends JsonModel {
    private final FormField comparison;
    private final Segment fromGroup;
    private final Segment toGroup;

    public GroupComparisonRule(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        JsonParser.INSTANCE.getString(jsonObject, "id");
        JsonParser.INSTANCE.getString(jsonObject, "name");
        FormField formField;
        if (JsonParser.INSTANCE.getObject(jsonObject, "comparison") == null) {
            formField = null;
        } else {
            JSONObject comparisonObject = JsonParser.INSTANCE.getObject(jsonObject, "comparison");
            Intrinsics.checkNotNull(comparisonObject);
            formField = new FormField(comparisonObject);
        }
        // comparison stays null when the "comparison" object is absent, so callers of
        // getComparison must check it.
        this.comparison = formField;
        // A missing group falls back to an empty JSON object, so fromGroup and toGroup are never
        // null, though they may carry no data.
        JSONObject fromObject = JsonParser.INSTANCE.getObjectOrDefault(jsonObject, "from_group", new JSONObject());
        this.fromGroup = new Segment(fromObject);
        JSONObject toObject = JsonParser.INSTANCE.getObjectOrDefault(jsonObject, "to_group", new JSONObject());
        this.toGroup = new Segment(toObject);
    }

    public final FormField getComparison() {
        return this.comparison;
    }

    public final Segment getFromGroup() {
        return this.fromGroup;
    }

    public final Segment getToGroup() {
        return this.toGroup;
    }
}
