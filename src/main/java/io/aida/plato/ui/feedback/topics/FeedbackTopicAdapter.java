/*
 * Fills feedback cycle cards from a TopicScoreList. The holder finds its views and applies the
 * theme once when it is created, and onBindViewHolder only sets the topic name and the two scores
 * for each position.
 */
package io.aida.plato.ui.feedback.topics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Collections;

import io.aida.plato.Level;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.ViewHolderBase;
import io.aida.plato.models.TopicScore;
import io.aida.plato.models.TopicScoreList;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;

/**
 * The topics of a feedback cycle with the user's own score and the score others gave, one card
 * per topic (the feedback cycle card without time and status).
 */
public final class FeedbackTopicAdapter extends RecyclerView.Adapter<FeedbackTopicAdapter.TopicViewHolder> {

    private final LayoutInflater inflater;
    private final TopicScoreList topics;
    private final ColorTheme themer;

    public FeedbackTopicAdapter(Context context, TopicScoreList topics, Level level) {
        this.inflater = LayoutInflater.from(context);
        this.topics = topics;
        this.themer = new ColorTheme(context, level);
    }

    @Override
    public int getItemCount() {
        // The size is read from the list on each call, so changes to the list appear only after
        // the adapter is notified.
        return topics.size();
    }

    @Override
    public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TopicViewHolder(inflater.inflate(R.layout.feedback_cycle_card, parent, false));
    }

    @Override
    public void onBindViewHolder(TopicViewHolder holder, int position) {
        TopicScore topic = topics.get(position);
        holder.topic.setText(topic.getTopicName());
        holder.selfScore.setText(topic.getSelfScore());
        holder.myScore.setText(topic.getMyScore());
    }

    public final class TopicViewHolder extends ViewHolderBase {
        final TextView topic;
        final TextView selfScore;
        final TextView myScore;

        TopicViewHolder(View itemView) {
            super(itemView);
            topic = itemView.findViewById(R.id.topic);
            selfScore = itemView.findViewById(R.id.self_score);
            myScore = itemView.findViewById(R.id.my_score);
            // The card layout also has time and status views. Every holder hides them because a
            // topic has neither.
            itemView.findViewById(R.id.time).setVisibility(View.GONE);
            itemView.findViewById(R.id.status).setVisibility(View.GONE);
            // The theme is applied to the whole card with the topic name as its text. The score
            // row is then styled separately with both scores and the separator between them.
            themer.styleCardAll(itemView, Collections.singletonList(topic), Collections.emptyList());
            themer.styleCard(itemView.findViewById(R.id.score_layout),
                    Arrays.asList(selfScore, (TextView) itemView.findViewById(R.id.sep), myScore), Collections.emptyList());
        }
    }
}
