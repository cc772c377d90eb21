/*
 * Builds a lesson entry from JSON and uses its kind string to decide which one payload to parse:
 * presentation, assessment or survey. Entries are ordered by position through rank. Any other kind
 * leaves every payload null and marks the item unsupported, so callers should check isSupported or
 * the matching isX method before using a getter.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import org.json.JSONObject;

public final class LessonItem extends RankedModel<LessonItem> {

    private final String kind;

    private final int position;
    private boolean supported;
    private Presentation presentation;
    private Assessment assessment;
    private Survey survey;

    /**
     * Only the getter whose kind matches the item returns non-null; the other two stay null.
     */
    public final Assessment getAssessment() {
        return this.assessment;
    }

    public final Presentation getPresentation() {
        return this.presentation;
    }

    public final Survey getSurvey() {
        return this.survey;
    }

    public LessonItem(JSONObject json) {
        super(json.toString());
        this.position = JsonParser.INSTANCE.getInt(json, "position", 0);
        this.supported = true;
        JsonParser.INSTANCE.getString(json, "id");
        // kind defaults to "" so the case-insensitive checks below never see null, and "" falls
        // through to the unsupported branch.
        this.kind = JsonParser.INSTANCE.getStringOrDefault(json, "kind", "");
        if (StringsKt.equals(this.kind, "presentation", true)) {
            // A missing payload object is parsed from an empty JSONObject, so a "Presentation"
            // kind without a presentation key still gets a non-null Presentation.
            this.presentation = new Presentation(JsonParser.INSTANCE.getObjectOrDefault(json, "presentation", new JSONObject()));
        } else if (StringsKt.equals(this.kind, "assessment", true)) {
            this.assessment = new Assessment(JsonParser.INSTANCE.getObjectOrDefault(json, "assessment", new JSONObject()));
        } else if (StringsKt.equals(this.kind, "survey", true)) {
            this.survey = new Survey(JsonParser.INSTANCE.getObjectOrDefault(json, "survey", new JSONObject()));
        } else {
            this.supported = false;
        }
    }

    /**
     * These checks ignore case, like the constructor, so "SURVEY" makes isSurvey true.
     */
    public final boolean isAssessment() {
        return StringsKt.equals(this.kind, "assessment", true);
    }

    public final boolean isSupported() {
        return this.supported;
    }
    public final boolean isPresentation() {
        return StringsKt.equals(this.kind, "presentation", true);
    }


    public final boolean isSurvey() {
        return StringsKt.equals(this.kind, "survey", true);
    }


    /**
     * position defaults to 0, so items without it all share rank 0.
     */
    @Override
    public int rank() {
        return this.position;
    }
}
