package io.aida.plato.activities.admin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.Level;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.components.lists.TimelineItemViewHolder;
import io.aida.plato.models.Poll;
import io.aida.plato.models.PollList;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.repository2.PollFeature;
import io.aida.plato.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists polls as adaptive cards. Unless the adapter is read-only, a card's status action publishes
 * that poll and reports back through the callback.
 */
public final class PollAdapter extends RecyclerView.Adapter<TimelineItemViewHolder<Poll>> {

    private final Context context;
    private final PollList polls;
    private final boolean readOnly;
    private final Level level;
    private final PollApplyCallback callback;
    private final LayoutInflater inflater;
    private final ColorTheme cardHelper;
    private final PollFeature pollRepository;
    private LocalizedStringProvider labels;

    public PollAdapter(Context context, PollList polls, boolean readOnly, Level level,
                       String featureId, PollApplyCallback callback) {
        this.context = context;
        this.polls = polls;
        this.readOnly = readOnly;
        this.level = level;
        this.callback = callback;
        // Initialise the level's database before the repository is created
        this.level.createDatabase(this.context).initialize();
        this.inflater = LayoutInflater.from(context);
        this.cardHelper = new ColorTheme(this.context, this.level);
        // The repository is scoped to featureId, so every publish from this adapter goes to that
        // one feature.
        this.pollRepository = new PollFeature(this.context, featureId, this.level);
        this.labels = new LocalizedStringProvider(this.context, this.level);
    }

    public interface PollApplyCallback {
        void apply();
    }

    @Override
    public int getItemCount() {
        return polls.size();
    }

    protected final LocalizedStringProvider getLabels() {
        return labels;
    }

    @Override
    public void onBindViewHolder(TimelineItemViewHolder<Poll> viewHolder, int position) {
        // position must stay below polls.size(), so the list should change only together with a
        // notify call.
        Poll poll = polls.get(position);
        // Recycled holders keep state from their previous poll, so reset comes before bind.
        viewHolder.reset();
        viewHolder.bind(position, poll);
    }

    @Override
    public TimelineItemViewHolder<Poll> onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = inflater.inflate(R.layout.adaptive_card, parent, false);

        TimelineItemViewHolder<Poll> timelineItemViewHolder =
                new TimelineItemViewHolder<>(itemView, this.level, this.context, this.cardHelper, false, false,
                        true, true, true, null, null, new ArrayList<>());

        // Without a status callback the cards are display-only and no publish call can happen.
        if (!readOnly) {
            timelineItemViewHolder.setStatusCallback(new LoadCallback<Poll>() {
                @Override
                public void onSuccess(Poll poll) {
                    pollRepository.publish(poll.getId(), new LoadCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean response) {
                            // Reached only on a successful publish. On failure the callback is
                            // skipped and only a message is shown.
                            callback.apply();
                            ToastUtils.showErrorToast(context,
                                    getLabels().getString("admin.message.poll_success"));
                        }

                        @Override
                        public void onFailure(List<String> errors) {
                            ToastUtils.showInfoToast(context,
                                    getLabels().getString("admin.message.poll_failed"));
                        }
                    });
                }

                @Override
                public void onFailure(List<String> errors) {

                }
            });
        }

        return timelineItemViewHolder;
    }
}
