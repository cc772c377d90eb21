/*
 * Holds an answer to a question: the chosen options as strings and an optional free-text answer.
 * getOptionIds and getSelectedIds return the same options list, and getText returns the same text
 * as getAnswerText.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.List;

import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class QuestionOptions {
    private final String answerText;
    private final List<String> options;

    public QuestionOptions(JSONObject json) {
        Intrinsics.checkNotNullParameter(json, "json");
        JSONArray array = JsonParser.INSTANCE.getArray(json, "options");
        this.options = new ArrayList<>();
        int length = array.length();
        for (int i = 0; i < length; i++) {
            try {
                Object element = array.get(i);
                // Every element is stored through toString, so numeric ids become their decimal
                // text; an element whose read throws JSONException is left out.
                this.options.add(element.toString());
            } catch (JSONException ignored) {
            }
        }
        this.answerText = JsonParser.INSTANCE.getString(json, "answer_text");
    }

    public final String getAnswerText() {
        return this.answerText;
    }

    public final List<String> getOptions() {
        return this.options;
    }

    public final boolean hasAnswer() {
        // True when there is answer text or at least one option.
        return StringUtils.hasText(this.answerText) || this.options.size() > 0;
    }

    // The chosen option ids, as the survey screens name them.
    public final List<String> getOptionIds() {
        // The internal list itself is returned, so changes a caller makes show up in this object.
        return this.options;
    }

    public final List<String> getSelectedIds() {
        return this.options;
    }

    public final String getText() {
        return this.answerText;
    }
}
