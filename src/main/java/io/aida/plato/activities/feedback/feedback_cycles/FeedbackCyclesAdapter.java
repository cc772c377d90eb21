/*
 * Lists feedback cycles as cards, each showing the cycle title, a relative time, an open or closed
 * label and the two scores. The adapter owns one repository, theme, string provider and PrettyTime
 * formatter shared by all rows. onBindViewHolder fills the text fields, stores the cycle on the
 * holder and then calls the holder's loadRatings, which requests that cycle's status for the
 * current user. Because a holder can be rebound before its request returns, the response is
 * written only if the holder still shows the requested cycle. Tapping a card opens the cycle
 * detail screen with the feature id and the cycle JSON.
 */
package io.aida.plato.activities.feedback.feedback_cycles;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.AppConfig;
import io.aida.plato.Level;
import io.aida.plato.models.ConversationSummary;
import io.aida.plato.models.ConversationSummaryList;
import io.aida.plato.models.EvaluationSummary;
import io.aida.plato.models.JsonModel;
import io.aida.plato.models.User;
import io.aida.plato.repository2.FeedbackRepository;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.base.ViewHolderBase;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ToastUtils;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;

import java.util.List;
import java.util.Objects;

import org.ocpsoft.prettytime.PrettyTime;

public final class FeedbackCyclesAdapter extends RecyclerView.Adapter<FeedbackCyclesAdapter.FeedbackCycleViewHolder> {
    private final Context context;
    private final String featureId;
    private final User currentUser;
    private final ConversationSummaryList feedbackCycles;
    private final Level level;
    private final LayoutInflater inflater;
    private final ColorTheme themer;
    private final LocalizedStringProvider strings;
    /**
     * One repository serves the status requests of every row.
     */
    private FeedbackRepository service;
    /**
     * The formatter's locale comes from the app configuration for this context and level, so
     * relative times use the app's language.
     */
    private final PrettyTime prettyTime;

    public FeedbackCyclesAdapter(Context context, String featureId, User currentUser, ConversationSummaryList feedbackCycles, Level level) {
        this.context = context;
        this.featureId = featureId;
        this.currentUser = currentUser;
        this.feedbackCycles = feedbackCycles;
        this.level = level;
        inflater = LayoutInflater.from(context);
        themer = new ColorTheme(this.context, this.level);
        strings = new LocalizedStringProvider(this.context, this.level);
        service = new FeedbackRepository(this.context, this.featureId, this.level);
        prettyTime = (new PrettyTime()).setLocale(AppConfig.INSTANCE.resolveLocale(this.context, this.level));
    }

    @Override
    public int getItemCount() {
        return feedbackCycles.size();
    }

    @Override
    public void onBindViewHolder(FeedbackCycleViewHolder holder, int position) {
        // The element is cast to ConversationSummary; the list must hold that type at every
        // position.
        ConversationSummary feedbackCycle = (ConversationSummary) feedbackCycles.get(position);
        ((TextView) holder.itemView.findViewById(R.id.topic)).setText(feedbackCycle.getTitle());
        // The cycle must be stored before loadRatings below, which reads it, and the click handler
        // also reads it.
        holder.setFeedbackCycle(feedbackCycle);
        ((TextView) holder.itemView.findViewById(R.id.time)).setText(prettyTime.format(feedbackCycle.getTime()));
        String status = feedbackCycle.isClosed() ?
                strings.getString("feedback.labels.closed")
                : strings.getString("feedback.labels.in_progress");
        ((TextView) holder.itemView.findViewById(R.id.status)).setText(status);
        // Every bind starts a new request, so a row scrolled back into view fetches its scores
        // again.
        holder.loadRatings();
    }

    @Override
    public FeedbackCycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = inflater.inflate(R.layout.feedback_cycle_card, parent, false);
        return new FeedbackCycleViewHolder(v);
    }

    public final class FeedbackCycleViewHolder extends ViewHolderBase {
        private ConversationSummary feedbackCycle;

        public FeedbackCycleViewHolder(View itemView) {
            super(itemView);
            // Styling happens once per holder at creation, not on every bind.
            initViews();
            itemView.setOnClickListener(v -> {
                JsonModel cycle = getFeedbackCycle();
                // A click before the holder has been bound finds no cycle and does nothing.
                if (cycle != null) {
                    Intent intent = new Intent(context, FeedbackCycleModalActivity.class);
                    IntentBuilder builder = new IntentBuilder(intent);
                    builder.setLevel(level);
                    builder.putString("feature_id", featureId);
                    builder.putString("feedback_cycle", cycle.toString());
                    builder.apply();
                    if (context != null) {
                        context.startActivity(intent);
                    }
                }
            });
        }

        public final ConversationSummary getFeedbackCycle() {
            return feedbackCycle;
        }

        public final void setFeedbackCycle(ConversationSummary feedbackCycle) {
            this.feedbackCycle = feedbackCycle;
        }

        public void initViews() {
            themer.styleCardAll(
                    itemView,
                    kotlin.collections.CollectionsKt.listOf(new TextView[]{
                            (TextView) itemView.findViewById(R.id.topic),
                            (TextView) itemView.findViewById(R.id.time),
                            (TextView) itemView.findViewById(R.id.status)
                    }),
                    kotlin.collections.CollectionsKt.emptyList()
            );
            themer.styleCard(
                    (LinearLayout) itemView.findViewById(R.id.score_layout),
                    kotlin.collections.CollectionsKt.listOf(new TextView[]{
                            (TextView) itemView.findViewById(R.id.sep),
                            (TextView) itemView.findViewById(R.id.my_score)
                    }),
                    kotlin.collections.CollectionsKt.listOf((TextView) itemView.findViewById(R.id.self_score))
            );
        }

        public final void loadRatings() {
            // The cycle is captured here so the callback can compare it with whatever the holder
            // shows when the response arrives.
            ConversationSummary requestedCycle = feedbackCycle;
            if (requestedCycle != null) {
                LoadCallback<EvaluationSummary> loadCallback = new LoadCallback<EvaluationSummary>() {
                    @Override
                    public void onSuccess(EvaluationSummary data) {
                        // The holder may have been rebound to another cycle meanwhile.
                        ConversationSummary boundCycle = getFeedbackCycle();
                        // Example: the holder requests cycle A, is rebound to B before the reply,
                        // so B's id differs from A's and A's scores are dropped. Objects.equals
                        // also treats two null ids as equal.
                        if (Objects.equals(boundCycle != null ? boundCycle.getId() : null, requestedCycle.getId())) {
                            ((TextView) itemView.findViewById(R.id.self_score)).setText(data.getSelfScore());
                            ((TextView) itemView.findViewById(R.id.my_score)).setText(data.getMyScore());
                        }
                    }

                    @Override
                    public void onFailure(List<String> errors) {
                        // The failure toast appears even if the holder has since been rebound to
                        // another cycle.
                        ToastUtils.show(context, "Failed loading ratings");
                    }
                };
                service.getCycleStatus(currentUser, requestedCycle, loadCallback);
            }
        }
    }
}
