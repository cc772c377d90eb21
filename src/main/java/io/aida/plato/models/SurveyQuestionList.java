package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

/**
 * Questions parsed from a JSON array, kept in the natural order of SurveyQuestion rather than the
 * array order.
 */
public final class SurveyQuestionList extends ArrayList<SurveyQuestion> {

    public SurveyQuestionList(JSONArray post) {
        super();
        int length = post.length();
        for (int i = 0; i < length; i++) {
            add(new SurveyQuestion(Objects.requireNonNull(JsonParser.INSTANCE.getObjectAt(post, i))));
        }
        // The list is sorted once, after parsing, so the positions used by pickQuestionIds and indexOfId
        // follow the sort order.
        Collections.sort(this);
    }

    /**
     * Returns the first question whose id equals questionId, or null when none does.
     */
    public final io.aida.plato.models.SurveyQuestion findById(String questionId) {
        for (io.aida.plato.models.SurveyQuestion question : this) {
            if (Objects.equals(question.getId(), questionId)) {
                return question;
            }
        }
        return null;
    }

    /**
     * Takes the ids of the first count questions. A count above size() throws
     * IndexOutOfBoundsException, and zero gives an empty list.
     */
    public final io.aida.plato.models.AssessmentQuestionList pickQuestionIds(int count) {
        io.aida.plato.models.AssessmentQuestionList toRet = new io.aida.plato.models.AssessmentQuestionList();
        int i = 0;
        while (i < count) {
            toRet.add(get(i).getId());
            i++;
        }
        return toRet;
    }

    // falls back to the first position when no question has the id
    public final int indexOfId(String questionId) {
        int size = size();
        int i = 0;
        while (i < size) {
            if (Objects.equals(get(i).getId(), questionId)) {
                return i;
            }
            i++;
        }
        return 0;
    }

    public final SurveyQuestion findQuestion(String questionId) {
        return findById(questionId);
    }
}
