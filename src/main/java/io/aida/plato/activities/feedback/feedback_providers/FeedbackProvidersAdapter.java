/*
 * Lists the feedback providers of one cycle with their scores, one card per FeedbackScoreRecord.
 * Binding writes the label and score into each card and stores the record's FeedbackProvider in
 * the holder. A tap reads that provider back and starts FeedbackProviderResponsesModalActivity
 * with the feature id, cycle and provider as strings. FeedbackCycleProvidersFragment then parses
 * those strings back into models.
 */
package io.aida.plato.activities.feedback.feedback_providers;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.Level;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.ConversationSummary;
import io.aida.plato.models.FeedbackScoreRecord;
import io.aida.plato.models.JsonModel;
import io.aida.plato.models.FeedbackScoreRecordList;
import io.aida.plato.models.FeedbackProvider;
import io.aida.plato.models.User;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.repository2.FeedbackRepository;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.ViewHolderBase;
import io.aida.plato.util.IntentBuilder;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class FeedbackProvidersAdapter extends RecyclerView.Adapter<FeedbackProvidersAdapter.ProviderViewHolder> {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Backing list: its size is the item count, and each entry is cast to FeedbackScoreRecord in
     * onBindViewHolder.
     */
    private final FeedbackScoreRecordList feedbackProviders;
    private final Level level;
    private final String featureId;
    private final ConversationSummary feedbackCycle;
    private final User currentUser;
    private final ColorTheme cardHelper;

    public FeedbackProvidersAdapter(Context context, String featureId, User currentUser, ConversationSummary feedbackCycle, FeedbackScoreRecordList feedbackProviders, Level level) {
        super();
        this.context = context;
        this.featureId = featureId;
        this.currentUser = currentUser;
        this.feedbackCycle = feedbackCycle;
        this.feedbackProviders = feedbackProviders;
        this.level = level;
        this.inflater = LayoutInflater.from(context);
        this.cardHelper = new ColorTheme(this.context, this.level);
        new FeedbackRepository(this.context, this.featureId, this.level);
    }

    @Override
    public int getItemCount() {
        return feedbackProviders.size();
    }

    @Override
    public void onBindViewHolder(ProviderViewHolder holder, int position) {
        // Positions are zero-based, so an anonymous provider in the third row is labelled
        // "Feedback Provider 2". The label follows the list position, not any provider id.
        FeedbackScoreRecord feedbackProvider = (FeedbackScoreRecord) feedbackProviders.get(position);
        // Only the current user's own name is shown; other providers stay anonymous
        ((TextView)holder.itemView.findViewById(ResourceIds.topic)).setText(Intrinsics.areEqual(feedbackProvider.getFeedbackProvider().getUser().getId(), this.currentUser.getId()) ? feedbackProvider.getFeedbackProvider().getUser().getFullName() : "Feedback Provider " + position);
        ((TextView)holder.itemView.findViewById(ResourceIds.score)).setText(feedbackProvider.getScore());
        // Stored so the click listener, registered once per holder, sees whichever provider the
        // holder was last bound to.
        holder.setProvider(feedbackProvider.getFeedbackProvider());
    }

    @Override
    public ProviderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.feedback_provider, parent, false);
        return new ProviderViewHolder(view);
    }

    public final class ProviderViewHolder extends ViewHolderBase {


        /**
         * Null until the first bind; the click handler checks for this and does nothing in that
         * case.
         */
        private FeedbackProvider provider;

        public ProviderViewHolder(final View itemView) {
            super(itemView);
            initViews();
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    JsonModel provider = ProviderViewHolder.this.getProvider();
                    if (provider != null) {
                        Intent intent = new Intent(context, FeedbackProviderResponsesModalActivity.class);
                        IntentBuilder builder = new IntentBuilder(intent);
                        builder.setLevel(level);
                        builder.putExtra("feature_id", featureId);
                        // The cycle and provider travel as their string form. The receiving
                        // fragment rebuilds them with JsonParser, so that form has to be parseable
                        // JSON.
                        builder.putExtra("feedback_cycle", feedbackCycle.toString());
                        builder.putExtra("feedback_provider", provider.toString());

                        builder.build();

                        Context ctx = context;
                        // The adapter's context starts the activity; if it is null the tap is
                        // ignored.
                        if (ctx != null) {
                            ctx.startActivity(intent);
                        }

                    }
                }
            });
        }

        public final FeedbackProvider getProvider() {
            return this.provider;
        }

        public final void setProvider(FeedbackProvider provider) {
            this.provider = provider;
        }

        public void initViews() {
            // Styling runs once when the holder is created, not on each bind, so the colours
            // depend only on the adapter's ColorTheme and not on the row.
            cardHelper.styleCardAll((RelativeLayout) itemView.findViewById(ResourceIds.card), CollectionsKt.listOf((TextView) itemView.findViewById(ResourceIds.topic)), CollectionsKt.emptyList());
            cardHelper.styleCard((LinearLayout) itemView.findViewById(ResourceIds.score_layout), CollectionsKt.emptyList(), CollectionsKt.listOf((TextView) itemView.findViewById(ResourceIds.score)));
        }
    }
}
