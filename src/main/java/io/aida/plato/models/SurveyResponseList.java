package io.aida.plato.models;

import java.util.Objects;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public final class SurveyResponseList extends java.util.ArrayList<SurveyResponse> {

    public SurveyResponseList() {
    }

    /**
     * Responses are added in array order. A null entry throws NullPointerException.
     */
    public SurveyResponseList(JSONArray post) {
        super();

        int length = post.length();
        for (int i = 0; i < length; i++) {
            add(new SurveyResponse(Objects.requireNonNull(JsonParser.INSTANCE.getObjectAt(post, i))));
        }
    }

    /**
     * Counts the responses whose isActive() is true. An empty list gives 0.
     */
    public final int countActive() {

        int toRet = 0;
        for (io.aida.plato.models.SurveyResponse item : this) {
            if (item.isActive()) {
                toRet++;
            }
        }
        return toRet;
    }

}
