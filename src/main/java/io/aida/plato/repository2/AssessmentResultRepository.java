/*
 * Repository for one assessment's results, with a cache scoped to the current user and the
 * assessment id. The resource path puts that id into the assessment_results URL under the
 * endpoint. submitResults turns a list of question ids into JSON array text and passes it to the
 * inherited parseJson.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.repository.UserAssessmentQuestionCache;
import io.aida.plato.models.AssessmentQuestionList;
import io.aida.plato.data.loader.BaseRemoteRepository;
import io.aida.plato.util.json.JsonArrayBuilder;

import java.util.Arrays;
import java.util.List;

public final class AssessmentResultRepository extends BaseRemoteRepository<AssessmentQuestionList> {
    private final String assessmentId;

    public AssessmentResultRepository(Context context, String endPoint, Level level, String assessmentId) {
        super(context, endPoint, level, new UserAssessmentQuestionCache(context, endPoint, level, CurrentUser.INSTANCE.getUserId(context, level), assessmentId));
        this.assessmentId = assessmentId;
    }

    @Override
    protected String getResourcePath() {
        Level level = getLevel();
        String endpoint = getEndpoint();
        // The one-element array fills the single %s, so assessment "42" gives
        // "/assessments/42/assessment_results", which buildFeatureJsonUrl then joins to the
        // endpoint.
        String format = String.format("/assessments/%s/assessment_results", Arrays.copyOf(new Object[]{this.assessmentId}, 1));
        return level.buildFeatureJsonUrl(endpoint, format);
    }

    public final void submitResults(List<String> questionIds) {
        JsonArrayBuilder questionIdsJson = new JsonArrayBuilder();
        for (String questionId : questionIds) {
            questionIdsJson.add(questionId);
        }
        String json = questionIdsJson.build().toString();
        parseJson(json);
    }
}
