/*
 * Remote repository for the feedback feature, where each request is issued directly rather than
 * through a resource path. Each public method builds a URL under this feature's endpoint with the
 * level and opens a request for the given user through ApiRequestBuilder. It reads the body as a
 * string and attaches a callback made for that endpoint. That callback parses the body in a
 * background job through a matching supplier and result handler, then calls the caller's
 * LoadCallback; any request failure becomes onFailure(null). The calls are independent and share
 * only context, level and endpoint.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.ConversationSummary;
import io.aida.plato.models.ConversationSummaryList;
import io.aida.plato.models.EvaluationSummary;
import io.aida.plato.models.FaqSectionList;
import io.aida.plato.models.FeedbackSummary;
import io.aida.plato.models.FeedbackScoreRecordList;
import io.aida.plato.models.TopicAnswersSummaryList;
import io.aida.plato.models.FeedbackProvider;
import io.aida.plato.models.User;
import io.aida.plato.repository.FeedbackDataSource;
import io.aida.plato.data.loader.BaseRemoteRepository;
import io.aida.plato.util.ApiRequestBuilder;
import kotlin.jvm.internal.Intrinsics;

public final class FeedbackRepository extends BaseRemoteRepository<FaqSectionList> {
    public FeedbackRepository(Context context, String featureId, Level level) {
        super(context, featureId, level, new FeedbackDataSource(context, featureId, level));
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(level, "level");
    }

    @Override
    protected String getResourcePath() {
        // Every request here builds its own URL from getEndpoint, so asking this class for a
        // resource path fails at once with IllegalStateException.
        throw new IllegalStateException("Should not be used. Direct calls only");
    }

    public final void getPublishedCycles(User user, LoadCallback<ConversationSummaryList> callback) {
        Intrinsics.checkNotNullParameter(user, "user");
        Intrinsics.checkNotNullParameter(callback, "callback");
        // Published cycles come back as a JSON array and are delivered as ConversationSummaryList.
        ApiRequestBuilder.create(this.getContext(), this.getLevel(), user).head(this.getLevel().buildFeatureJsonUrl(this.getEndpoint(), "feedback_cycles/published")).asString().withResponse().setCallback(new PublishedCyclesCallback(this, callback, this.getLevel()));
    }

    public final void getProviderResponses(User user, ConversationSummary feedbackCycle, FeedbackProvider feedbackProvider, LoadCallback<TopicAnswersSummaryList> callback) {
        Intrinsics.checkNotNullParameter(user, "user");
        Intrinsics.checkNotNullParameter(feedbackCycle, "feedbackCycle");
        Intrinsics.checkNotNullParameter(feedbackProvider, "feedbackProvider");
        Intrinsics.checkNotNullParameter(callback, "callback");
        // For a cycle with id 7 the path is
        // feedback_cycles/7/feedback_cycle_results/provider_responses. The provider is chosen by
        // the provider_id query parameter, not by the path.
        String url = this.getLevel().buildFeatureJsonUrl(this.getEndpoint(), "feedback_cycles/" + feedbackCycle.getId() + "/feedback_cycle_results/provider_responses");
        ApiRequestBuilder.create(this.getContext(), this.getLevel(), user).head(url).addQuery("provider_id", feedbackProvider.getId()).asString().withResponse().setCallback(new ProviderResponsesCallback(this, callback, this.getLevel()));
    }

    /**
     * Fetches the providers of one cycle; unlike getProviderResponses, it adds no provider_id
     * query.
     */
    public final void getProviders(User user, ConversationSummary feedbackCycle, LoadCallback<FeedbackScoreRecordList> callback) {
        Intrinsics.checkNotNullParameter(user, "user");
        Intrinsics.checkNotNullParameter(feedbackCycle, "feedbackCycle");
        Intrinsics.checkNotNullParameter(callback, "callback");
        // This uses the same cycle path as above, ending in show_providers, and the result is a
        // FeedbackScoreRecordList.
        String url = this.getLevel().buildFeatureJsonUrl(this.getEndpoint(), "feedback_cycles/" + feedbackCycle.getId() + "/feedback_cycle_results/show_providers");
        ApiRequestBuilder.create(this.getContext(), this.getLevel(), user).head(url).asString().withResponse().setCallback(new ProvidersCallback(this, callback, this.getLevel()));
    }

    public final void getSeekerStatus(User user, LoadCallback<FeedbackSummary> callback) {
        Intrinsics.checkNotNullParameter(user, "user");
        Intrinsics.checkNotNullParameter(callback, "callback");
        // Needs no cycle because the seeker status path is fixed. SeekerStatusSupplier parses the
        // body as a single JSON object into FeedbackSummary.
        String url = this.getLevel().buildFeatureJsonUrl(this.getEndpoint(), "feedback_seekers/current_status");
        ApiRequestBuilder.create(this.getContext(), this.getLevel(), user).head(url).asString().withResponse().setCallback(new SeekerStatusCallback(this, callback, this.getLevel()));
    }

    public final void getCycleStatus(User user, ConversationSummary feedbackCycle, LoadCallback<EvaluationSummary> callback) {
        Intrinsics.checkNotNullParameter(user, "user");
        Intrinsics.checkNotNullParameter(feedbackCycle, "feedbackCycle");
        Intrinsics.checkNotNullParameter(callback, "callback");
        // For cycle id 7 the path is feedback_cycles/7/current_status. The body must be a JSON
        // object, which CycleStatusSupplier turns into an EvaluationSummary.
        String url = this.getLevel().buildFeatureJsonUrl(this.getEndpoint(), "feedback_cycles/" + feedbackCycle.getId() + "/current_status");
        ApiRequestBuilder.create(this.getContext(), this.getLevel(), user).head(url).asString().withResponse().setCallback(new CycleStatusCallback(this, callback, this.getLevel()));
    }
}
