/*
 * Renders a challenge's tasks as a vertical path of cards in a RecyclerView, each card showing a
 * task-type icon, connector bars, a title and one of three things: the user's avatar, a green
 * check or a lock. onBindViewHolder reads each task's submission from a ChallengeTaskRepository
 * and sorts the row into completed, current or locked. It makes that choice with the adapter-wide
 * selectedPosition, which binding itself advances each time it meets a completed row. The holder
 * keeps the task, submission and positions seen at bind time, so its click listener can decide
 * whether to open ChallengeTaskModalActivity. Tinted icon drawables and the current user are
 * loaded once in the constructor and shared by every row.
 */
package io.aida.plato.activities.challenges;

import agency.tango.android.avatarview.views.AvatarView;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.InsetDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import io.aida.plato.Level;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.base.ViewHolderBase;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.Challenge;
import io.aida.plato.models.ChallengeSubmission;
import io.aida.plato.models.ChallengeTask;
import io.aida.plato.models.ChallengeTaskList;
import io.aida.plato.models.JsonModel;
import io.aida.plato.models.User;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.repository2.ChallengeTaskRepository;
import io.aida.plato.repository2.UserApi;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.image.AvatarLoader;

import java.util.Arrays;

public final class ChallengeTasksAdapter extends RecyclerView.Adapter<ChallengeTasksAdapter.TaskViewHolder> {
    /**
     * Holds one recycled card and the state captured when it was last bound. That state, not the
     * adapter's live fields, decides what a click does. Bind must reset every view property it
     * changes, because the same holder later serves other positions.
     */
    public final class TaskViewHolder extends ViewHolderBase {
        private ChallengeTask task;
        private ChallengeSubmission status;
        private int position;
        /**
         * Snapshot of selectedPosition + 1 taken at bind time; a click on an unfinished row opens
         * it only when this equals the bound position.
         */
        private int currentPosition;
        /**
         * Pulsing avatar animator when this card is the current row, otherwise null;
         * onBindViewHolder cancels it before reuse so a recycled card does not keep pulsing.
         */
        private ObjectAnimator animator;

        public final ChallengeTask getTask() {
            return this.task;
        }

        public final void setTask(ChallengeTask task) {
            this.task = task;
        }

        public final ChallengeSubmission getStatus() {
            return this.status;
        }

        public final void setStatus(ChallengeSubmission status) {
            this.status = status;
        }

        public final int getBoundPosition() {
            return this.position;
        }

        public final void setBoundPosition(int position) {
            this.position = position;
        }

        /**
         * Applies theme defaults to the task image fill and border, both connector bars and the
         * two text labels; onBindViewHolder calls it first so the state-specific colours set
         * afterwards override these.
         */
        public void applyColors() {
            View view = this.itemView;
            CircleImageView taskImage = (CircleImageView) view.findViewById(ResourceIds.task_image);
            taskImage.setFillColor(ChallengeTasksAdapter.this.colors.fallbackColor());
            view = this.itemView;
            taskImage = (CircleImageView) view.findViewById(ResourceIds.task_image);
            taskImage.setBorderColor(ChallengeTasksAdapter.this.colors.fallbackColor());
            view = this.itemView;
            view = view.findViewById(ResourceIds.top_bar);
            view.setBackgroundColor(ChallengeTasksAdapter.this.colors.iconColor());
            view = this.itemView;
            view = view.findViewById(ResourceIds.bottom_bar);
            view.setBackgroundColor(ChallengeTasksAdapter.this.colors.iconColor());
            view = this.itemView;
            TextView label = (TextView) view.findViewById(ResourceIds.points);
            label.setTextColor(ChallengeTasksAdapter.this.colors.whiteColor());
            view = this.itemView;
            label = (TextView) view.findViewById(ResourceIds.task_title);
            label.setTextColor(ChallengeTasksAdapter.this.colors.whiteColor());
        }

        public TaskViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    ChallengeSubmission submission = TaskViewHolder.this.getStatus();
                    boolean complete = submission != null && submission.isComplete();
                    boolean canOpen;
                    // A row opens when its task has a complete submission or when it is the
                    // current row. For example, with selectedPosition 1 at bind time, row 2 opens,
                    // while row 3 opens only if already complete.
                    if (!complete && TaskViewHolder.this.getBoundPosition() != TaskViewHolder.this.currentPosition) {
                        canOpen = false;
                    } else {
                        canOpen = true;
                    }

                    if (canOpen) {
                        // The task and challenge travel as their toString() forms under
                        // challenge_task and challenge, together with the feature id and two flags
                        // asking the modal to hide its toolbar and status bar.
                        Intent intent = new Intent(ChallengeTasksAdapter.this.context, ChallengeTaskModalActivity.class);
                        IntentBuilder builder = new IntentBuilder(intent);
                        builder.withLevel(ChallengeTasksAdapter.this.level);
                        JsonModel model = TaskViewHolder.this.getTask();
                        builder.putString("challenge_task", model.toString());
                        builder.putString("feature_id", ChallengeTasksAdapter.this.featureId);
                        builder.putBoolean("hide_toolbar", true);
                        builder.putBoolean("hide_status_bar", true);
                        builder.putString("challenge", ChallengeTasksAdapter.this.challenge.toString());
                        builder.start();
                        ChallengeTasksAdapter.this.context.startActivity(intent);
                    }

                }
            });
        }
    }

    private final LayoutInflater inflater;
    private final ColorTheme colors;
    private final LocalizedStringProvider strings;
    private final Bitmap puzzleBitmap;
    private final Bitmap cameraBitmap;
    private final Bitmap locationBitmap;
    private final Bitmap qrBitmap;
    private final Bitmap quizBitmap;
    private final Bitmap lockBitmap;
    private final Bitmap okBitmap;
    private final InsetDrawable cameraDrawable;
    private final InsetDrawable locationDrawable;
    private final InsetDrawable puzzleDrawable;
    private final InsetDrawable qrDrawable;
    private final InsetDrawable quizDrawable;
    private final InsetDrawable lockDrawable;
    private final InsetDrawable okDrawable;
    private final Context context;
    private final Challenge challenge;
    private final ChallengeTaskList challengeTasks;
    private final Level level;
    private final String featureId;
    private final ChallengeTaskRepository taskStatusStore;
    private final AvatarLoader imageLoader;
    private final User profile;
    /**
     * Index of the last completed row met during binding, starting at -1 so that row 0 is current
     * when nothing is complete. It changes as rows bind, so its value depends on bind order:
     * binding rows 0 to 3 with rows 0 and 1 complete leaves it at 1, making row 2 current and row
     * 3 locked.
     */
    private int selectedPosition;

    @Override
    public int getItemCount() {
        // Each index from 0 to size - 1 maps to challengeTasks.get(index) in onBindViewHolder.
        return this.challengeTasks.size();
    }

    @Override
    public void onBindViewHolder(final TaskViewHolder holder, int position) {
        holder.applyColors();
        View view = holder.itemView;
        AvatarView avatar = (AvatarView) view.findViewById(ResourceIds.profile_image);
        // Clearing the running animation and restoring scale 1.0 undoes any pulse a recycled
        // holder carries over from having been the current row.
        avatar.clearAnimation();
        if (holder.animator != null) {
            holder.animator.cancel();
            holder.animator = null;
        }
        avatar.setScaleX(1.0F);
        avatar.setScaleY(1.0F);
        // The top connector bar is removed on the first row
        // only.
        if (position == 0) {
            view = holder.itemView;
            view = view.findViewById(ResourceIds.top_bar);
            view.setVisibility(View.GONE);
        } else {
            view = holder.itemView;
            view = view.findViewById(ResourceIds.top_bar);
            view.setVisibility(View.VISIBLE);
        }

        // Alphas are reset to fully opaque before the state branches, because locked and current
        // rows dim these views and the holder may have been one of them.
        view = holder.itemView;
        view = view.findViewById(ResourceIds.top_bar);
        view.setAlpha(1.0F);
        view = holder.itemView;
        view = view.findViewById(ResourceIds.bottom_bar);
        view.setAlpha(1.0F);
        // Elements are cast to ChallengeTask; any other element type fails here with a
        // ClassCastException.
        Object item = this.challengeTasks.get(position);
        final ChallengeTask task = (ChallengeTask) item;
        view = holder.itemView;
        TextView label = (TextView) view.findViewById(ResourceIds.points);
        // The status icon keeps its space while the avatar shows.
        label.setVisibility(View.GONE);
        view = holder.itemView;
        CircleImageView statusImage = (CircleImageView) view.findViewById(ResourceIds.status_image);
        statusImage.setVisibility(View.INVISIBLE);
        view = holder.itemView;
        AvatarView profileImage = (AvatarView) view.findViewById(ResourceIds.profile_image);
        profileImage.setVisibility(View.VISIBLE);
        holder.setTask(task);
        view = holder.itemView;
        CircleImageView taskImage = (CircleImageView) view.findViewById(ResourceIds.task_image);
        taskImage.setAlpha(1.0F);
        view = holder.itemView;
        taskImage = (CircleImageView) view.findViewById(ResourceIds.task_image);
        taskImage.setBorderColor(this.colors.fallbackColor());
        view = holder.itemView;
        label = (TextView) view.findViewById(ResourceIds.task_title);
        label.setText(task.getTitle());
        // The icon comes from the first matching task type, checked in the order QR, photo, quiz,
        // location, puzzle; when none matches, no drawable is set here.
        if (task.isQrTask()) {
            view = holder.itemView;
            taskImage = (CircleImageView) view.findViewById(ResourceIds.task_image);
            taskImage.setImageDrawable(this.qrDrawable);
        } else if (task.isPhotoTask()) {
            view = holder.itemView;
            taskImage = (CircleImageView) view.findViewById(ResourceIds.task_image);
            taskImage.setImageDrawable(this.cameraDrawable);
        } else if (task.isQuizTask()) {
            view = holder.itemView;
            taskImage = (CircleImageView) view.findViewById(ResourceIds.task_image);
            taskImage.setImageDrawable(this.quizDrawable);
        } else if (task.isLocationTask()) {
            view = holder.itemView;
            taskImage = (CircleImageView) view.findViewById(ResourceIds.task_image);
            taskImage.setImageDrawable(this.locationDrawable);
        } else if (task.isPuzzleTask()) {
            view = holder.itemView;
            taskImage = (CircleImageView) view.findViewById(ResourceIds.task_image);
            taskImage.setImageDrawable(this.puzzleDrawable);
        }

        // Looks up the submission by task id; null means nothing has been submitted yet and counts
        // as not complete.
        ChallengeSubmission submission = this.taskStatusStore.getItem(task.getId());
        holder.setStatus(submission);
        holder.setBoundPosition(position);
        // Records which row was current when this row bound, for the click check in the holder.
        holder.currentPosition = this.selectedPosition + 1;
        Boolean complete;
        if (submission != null) {
            complete = submission.isComplete();
        } else {
            complete = false;
        }

        // Completed row: the task image gets a white border at 0.9 alpha, both bars stay opaque,
        // and the avatar is hidden so the green check shows in its place.
        if (complete) {
            view = holder.itemView;
            statusImage = (CircleImageView) view.findViewById(ResourceIds.task_image);
            statusImage.setBorderColor(this.colors.whiteColor());
            view = holder.itemView;
            statusImage = (CircleImageView) view.findViewById(ResourceIds.task_image);
            statusImage.setAlpha(0.9F);
            view = holder.itemView;
            view = view.findViewById(ResourceIds.top_bar);
            view.setAlpha(1.0F);
            view = holder.itemView;
            view = view.findViewById(ResourceIds.bottom_bar);
            view.setAlpha(1.0F);
            view = holder.itemView;
            profileImage = (AvatarView) view.findViewById(ResourceIds.profile_image);
            profileImage.setVisibility(View.INVISIBLE);
            view = holder.itemView;
            statusImage = (CircleImageView) view.findViewById(ResourceIds.status_image);
            statusImage.setVisibility(View.VISIBLE);
            view = holder.itemView;
            statusImage = (CircleImageView) view.findViewById(ResourceIds.status_image);
            statusImage.setImageDrawable(this.okDrawable);
            // The points label becomes visible only for tasks with points, but its text is still
            // set below in every case.
            if (task.hasPoints()) {
                view = holder.itemView;
                label = (TextView) view.findViewById(ResourceIds.points);
                label.setVisibility(View.VISIBLE);
            }

            view = holder.itemView;
            label = (TextView) view.findViewById(ResourceIds.points);
            // The text is the score followed by the localized points word; a calculateScore result
            // of 40 gives "40 " plus that word.
            String pattern = "%s %s";
            Object[] args = new Object[]{String.valueOf(task.calculateScore(submission)), this.strings.getString("challenge_task.labels.points")};
            String text = String.format(pattern, Arrays.copyOf(args, args.length));
            label.setText(text);
            // Marks this row as the last completed one, so the next unfinished row bound after it
            // becomes the current row.
            this.selectedPosition = position;
        } else {
            // The task right after the last completed one is the current one
            if (position == this.selectedPosition + 1) {
                // Current row: the bar toward the previous row stays opaque while the bar below
                // fades to 0.3. The user's avatar loads from the profile photo URL, with the first
                // name passed as its name, and the task image gets a white border.
                view = holder.itemView;
                view = view.findViewById(ResourceIds.top_bar);
                view.setAlpha(1.0F);
                view = holder.itemView;
                view = view.findViewById(ResourceIds.bottom_bar);
                view.setAlpha(0.3F);
                agency.tango.android.avatarview.loader.ImageLoaderBase loader = this.imageLoader;
                view = holder.itemView;
                AvatarView avatarView = (AvatarView) view.findViewById(ResourceIds.profile_image);
                loader.loadImage(avatarView, this.profile.getPhotoUrl(), this.profile.getFirstName());
                view = holder.itemView;
                taskImage = (CircleImageView) view.findViewById(ResourceIds.task_image);
                taskImage.setBorderColor(this.colors.whiteColor());
                view = holder.itemView;
                // Scales the avatar from 1.0 to 1.08 over 1200 ms.
                // It grows and shrinks until cleared.
                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view.findViewById(ResourceIds.profile_image), PropertyValuesHolder.ofFloat("scaleX", 1.08F), PropertyValuesHolder.ofFloat("scaleY", 1.08F));
                animator.setDuration(1200L);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setRepeatMode(ValueAnimator.REVERSE);
                animator.start();
                // Stored on the holder so the next bind of this holder can cancel it.
                holder.animator = animator;
            } else {
                // Locked row: both bars and the task image dim to 0.3, the avatar is swapped for
                // the lock icon, and the title text is cleared.
                view = holder.itemView;
                view = view.findViewById(ResourceIds.top_bar);
                view.setAlpha(0.3F);
                view = holder.itemView;
                view = view.findViewById(ResourceIds.bottom_bar);
                view.setAlpha(0.3F);
                view = holder.itemView;
                taskImage = (CircleImageView) view.findViewById(ResourceIds.task_image);
                taskImage.setAlpha(0.3F);
                view = holder.itemView;
                profileImage = (AvatarView) view.findViewById(ResourceIds.profile_image);
                profileImage.setVisibility(View.INVISIBLE);
                view = holder.itemView;
                statusImage = (CircleImageView) view.findViewById(ResourceIds.status_image);
                statusImage.setVisibility(View.VISIBLE);
                view = holder.itemView;
                statusImage = (CircleImageView) view.findViewById(ResourceIds.status_image);
                statusImage.setImageDrawable(this.lockDrawable);
                view = holder.itemView;
                label = (TextView) view.findViewById(ResourceIds.task_title);
                label.setText("");
            }
        }

    }

    @Override
    public ChallengeTasksAdapter.TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, so the RecyclerView attaches the card itself while the
        // parent's layout params still apply.
        View view = this.inflater.inflate(R.layout.challenge_task_card, parent, false);
        return new ChallengeTasksAdapter.TaskViewHolder(view);
    }

    /**
     * Builds everything the rows share. It sets up theme colours and strings for the level and
     * seven icon bitmaps, tinted with the icon colour except the check, which is green. Each
     * bitmap is wrapped in a BitmapDrawable with a 16 dp inset on every side. It also creates a
     * submission repository scoped to the feature id and challenge identity, and reads the current
     * user; binds only read these later.
     */
    public ChallengeTasksAdapter(Context context, Challenge challenge, ChallengeTaskList challengeTasks, Level level, String featureId) {
        super();
        this.context = context;
        this.challenge = challenge;
        this.challengeTasks = challengeTasks;
        this.level = level;
        this.featureId = featureId;
        this.selectedPosition = -1;
        LayoutInflater layoutInflater = LayoutInflater.from(this.context);
        this.inflater = layoutInflater;
        this.colors = new ColorTheme(this.context, this.level);
        this.strings = new LocalizedStringProvider(this.context, this.level);
        this.puzzleBitmap = ImageUtils.loadTintedBitmap(this.context, R.drawable.puzzle_selected, this.colors.iconColor());
        this.cameraBitmap = ImageUtils.loadTintedBitmap(this.context, R.drawable.camera, this.colors.iconColor());
        this.locationBitmap = ImageUtils.loadTintedBitmap(this.context, R.drawable.location_black_filled, this.colors.iconColor());
        this.qrBitmap = ImageUtils.loadTintedBitmap(this.context, R.drawable.qr_selected, this.colors.iconColor());
        this.quizBitmap = ImageUtils.loadTintedBitmap(this.context, R.drawable.quiz_selected, this.colors.iconColor());
        this.lockBitmap = ImageUtils.loadTintedBitmap(this.context, R.drawable.lock_filled, this.colors.iconColor());
        this.okBitmap = ImageUtils.loadTintedBitmap(this.context, R.drawable.ok, this.colors.greenColor());
        this.cameraDrawable = new InsetDrawable(new BitmapDrawable(this.context.getResources(), this.cameraBitmap), ImageUtils.dpToPx(this.context, 16));
        this.locationDrawable = new InsetDrawable(new BitmapDrawable(this.context.getResources(), this.locationBitmap), ImageUtils.dpToPx(this.context, 16));
        this.puzzleDrawable = new InsetDrawable(new BitmapDrawable(this.context.getResources(), this.puzzleBitmap), ImageUtils.dpToPx(this.context, 16));
        this.qrDrawable = new InsetDrawable(new BitmapDrawable(this.context.getResources(), this.qrBitmap), ImageUtils.dpToPx(this.context, 16));
        this.quizDrawable = new InsetDrawable(new BitmapDrawable(this.context.getResources(), this.quizBitmap), ImageUtils.dpToPx(this.context, 16));
        this.lockDrawable = new InsetDrawable(new BitmapDrawable(this.context.getResources(), this.lockBitmap), ImageUtils.dpToPx(this.context, 16));
        this.okDrawable = new InsetDrawable(new BitmapDrawable(this.context.getResources(), this.okBitmap), ImageUtils.dpToPx(this.context, 16));
        this.taskStatusStore = new ChallengeTaskRepository(this.context, this.featureId, this.challenge.getIdentity(), this.level);
        this.imageLoader = new AvatarLoader();
        UserApi userApi = new UserApi(this.context, this.level);
        // The photo URL and first name are read whenever the current row binds, so profile must be
        // non-null by then.
        this.profile = userApi.getCurrentUser();
    }
}
