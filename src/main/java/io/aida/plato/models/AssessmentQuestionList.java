package io.aida.plato.models;

import java.util.ArrayList;

/**
 * The ids of the questions picked for one run of an assessment, in page order.
 */
public final class AssessmentQuestionList extends ArrayList<String> {
    public AssessmentQuestionList() {
    }
}
