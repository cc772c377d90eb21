/*
 * Holds one submitted answer from JSON: the selected option ids as strings and the free answer
 * text, which Assessment.getScore reads for each question.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import io.aida.plato.util.json.JsonParser;

public final class QuestionAnswers {
    private final List<String> options;
    private final String answerText;

    public QuestionAnswers(JSONObject json) {
        JSONArray jsonArray = JsonParser.INSTANCE.getArray(json, "options");
        options = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // Each array element is converted with toString, so a numeric id becomes a string
                // such as "7". An element whose read throws JSONException is skipped.
                options.add(jsonArray.get(i).toString());
            } catch (JSONException exc) {
                // ignored
            }
        }
        answerText = JsonParser.INSTANCE.getString(json, "answer_text");
    }

    public String getAnswerText() {
        return answerText;
    }

    public List<String> getOptions() {
        return options;
    }
}
