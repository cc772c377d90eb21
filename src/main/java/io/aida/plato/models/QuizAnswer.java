/*
 * Holds a quiz answer's text and its option strings, read from JSON; unlike the other models it
 * keeps no raw JSON.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

public final class QuizAnswer {
    private final String answerText;
    private final List<String> options = new ArrayList();

    public QuizAnswer(JSONObject json) {

        Intrinsics.checkNotNullParameter(json, "json");

        JSONArray array = JsonParser.INSTANCE.getArray(json, "options");
        int length = array.length();
        for (int i=0; i < length; i++) {
            try {
                // Each entry is stored via toString, so a number like 4 becomes "4" and a nested
                // object becomes its JSON text.
                this.options.add(array.get(i).toString());
            } catch (JSONException e) {
                // unreadable entries are skipped
            }
        }
        // answer_text has no default and is stored exactly as getString returns it.
        this.answerText = JsonParser.INSTANCE.getString(json, "answer_text");
    }

    public final String getAnswerText() {
        return this.answerText;
    }

    public final List<String> getOptions() {
        return this.options;
    }
}
