/*
 * Shows the topics a feedback provider answered, one card per TopicAnswersSummary with its title
 * and score. Each card holds a nested RecyclerView. bind gives that list a
 * FeedbackQuestionAnswersAdapter over the topic's answers, so the questions and answers appear
 * inside each topic card.
 */
package io.aida.plato.activities.feedback.feedback_providers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.Level;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.TopicAnswersSummaryList;
import io.aida.plato.models.TopicAnswersSummary;
import io.aida.plato.models.User;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.repository2.FeedbackRepository;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.ViewHolderBase;

import kotlin.collections.CollectionsKt;

public final class FeedbackTopicResponsesAdapter extends
        RecyclerView.Adapter<FeedbackTopicResponsesAdapter.TopicResponseViewHolder> {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Backing list: its size is the item count, and entries are cast to TopicAnswersSummary on
     * bind.
     */
    private final TopicAnswersSummaryList topicResponses;
    private final Level level;
    private final String featureId;
    private final ColorTheme cardHelper;

    public FeedbackTopicResponsesAdapter(
            Context context,
            String featureId,
            User currentUser,
            TopicAnswersSummaryList feedbackTopicResponses,
            Level level) {
        super();
        this.context = context;
        this.featureId = featureId;
        this.topicResponses = feedbackTopicResponses;
        this.level = level;
        this.inflater = LayoutInflater.from(context);
        this.cardHelper = new ColorTheme(this.context, this.level);
        new FeedbackRepository(this.context, this.featureId, this.level);
    }

    @Override
    public int getItemCount() {
        return topicResponses.size();
    }

    @Override
    public void onBindViewHolder(TopicResponseViewHolder holder, int position) {
        TopicAnswersSummary feedbackTopicResponse = (TopicAnswersSummary) topicResponses.get(position);
        holder.bind(feedbackTopicResponse);
    }

    @Override
    public TopicResponseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.feedback_topic_response, parent, false);
        return new TopicResponseViewHolder(view);
    }

    public final class TopicResponseViewHolder extends ViewHolderBase {

        private FeedbackQuestionAnswersAdapter nestedAdapter;
        private LinearLayoutManager layoutManager;

        public TopicResponseViewHolder(View itemView) {
            super(itemView);

            initViews();
        }

        /**
         * A recycled holder gets a new nested adapter and layout manager on every bind, so nothing
         * from the topic it showed before carries over.
         */
        public final void bind(TopicAnswersSummary feedbackTopicResponse) {
            ((TextView) itemView.findViewById(ResourceIds.topic)).setText(feedbackTopicResponse.getTopicTitle());
            ((TextView) itemView.findViewById(ResourceIds.score)).setText(feedbackTopicResponse.getScore());

            this.nestedAdapter = new FeedbackQuestionAnswersAdapter(
                    context,
                    feedbackTopicResponse.getTopicAnswers(),
                    level);

            // A new manager is paired with each new adapter; a LinearLayoutManager may belong to
            // only one RecyclerView, so one is never shared between cards.
            this.layoutManager = new LinearLayoutManager(context);

            ((RecyclerView)itemView.findViewById(ResourceIds.list)).setLayoutManager(layoutManager);
            ((RecyclerView)itemView.findViewById(ResourceIds.list)).setHasFixedSize(true);
            ((RecyclerView)itemView.findViewById(ResourceIds.list)).setAdapter(nestedAdapter);

        }

        /**
         * Runs once from the constructor. Here the topic text goes in the second list together
         * with the score, while the provider cards pass it in the first.
         */
        public void initViews() {
            cardHelper.styleCardAll((RelativeLayout)itemView.findViewById(ResourceIds.card), CollectionsKt.emptyList(), CollectionsKt.listOf((TextView)itemView.findViewById(ResourceIds.topic)));
            cardHelper.styleCard((LinearLayout)itemView.findViewById(ResourceIds.score_layout), CollectionsKt.emptyList(), CollectionsKt.listOf((TextView)itemView.findViewById(ResourceIds.score)));
        }
    }
}
