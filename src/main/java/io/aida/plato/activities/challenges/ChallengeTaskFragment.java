/*
 * Shows one challenge task: its title, description, a tinted icon for the task type and a start
 * button. Once the stored submission is complete, it shows a completed badge, the score and, for
 * photo tasks, the saved photo with a print icon instead. onCreate parses the task and challenge
 * from JSON string arguments and opens a ChallengeTaskRepository keyed by feature id, challenge
 * identity and level; bindTaskView reads that repository to pick which state to show. The icon
 * fields bindTaskView puts on the views are assigned only in refresh, so refresh must have run
 * first or the icons are null. initData wires the start button to a modal activity chosen by task
 * type and forwards the same arguments; all view lookups go through findViewCached, whose map is
 * emptied in onDestroyView.
 */
package io.aida.plato.activities.challenges;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.print.PrintHelper;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import io.aida.plato.activities.challenges.gpscheckin.ChallengeTaskGpsCheckinModalActivity;
import io.aida.plato.activities.challenges.puzzle.ChallengeTaskPuzzleModalActivity;
import io.aida.plato.activities.challenges.qrcode.ChallengeTaskQrCodeModalActivity;
import io.aida.plato.activities.challenges.quiz.ChallengeTaskQuizModalActivity;
import io.aida.plato.activities.challenges.takephoto.ChallengeTaskTakePhotoModalActivity;
import io.aida.plato.app.R;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.components.LinkifyTextView;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.Challenge;
import io.aida.plato.models.ChallengeSubmission;
import io.aida.plato.models.ChallengeTask;
import io.aida.plato.repository2.ChallengeTaskRepository;
import io.aida.plato.util.Action;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.SafeExecutor;
import io.aida.plato.util.json.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public final class ChallengeTaskFragment extends StarterFragment {
    /**
     * Read from the "feature_id" argument; used to key the repository and forwarded to every modal
     * the start button opens.
     */
    private String featureId;
    /**
     * The six bitmaps below are recreated on each refresh, tinted with the current theme colours.
     */
    private Bitmap cameraBitmap;
    private Bitmap quizBitmap;
    private Bitmap qrBitmap;
    private Bitmap puzzleBitmap;
    private Bitmap completedBitmap;
    private Bitmap locationBitmap;
    private ChallengeTask task;
    private Challenge challenge;
    /**
     * Holds stored submissions; bindTaskView and the print handler look up this task's submission
     * by its id.
     */
    private ChallengeTaskRepository progressTracker;
    /**
     * The six icons below each wrap one tinted bitmap with a 16 dp inset on every side and are
     * rebuilt in refresh.
     */
    private InsetDrawable photoIcon;
    private InsetDrawable locationIcon;
    private InsetDrawable qrCodeIcon;
    private InsetDrawable quizIcon;
    private InsetDrawable puzzleIcon;
    private InsetDrawable completedIcon;

    /**
     * Raw map from boxed view id to View, created lazily on the first lookup.
     */
    private HashMap viewCache;

    @Override
    protected int getLayoutResId() {
        return R.layout.challenge_task;
    }

    @Override
    public void initViews() {

    }

    @Override
    protected void initViews2() {
        loadContent();
    }

    /**
     * Each call first resets visibility to the not-yet-completed layout, then the completion
     * branch overrides parts of it, so calling it again after a state change gives a consistent
     * result.
     */
    private void bindTaskView() {
        ImageView print = (ImageView) findViewCached(ResourceIds.print);
        print.setVisibility(View.GONE);

        TextView points = (TextView) findViewCached(ResourceIds.points);
        points.setVisibility(View.GONE);

        RelativeLayout userImageContainer = (RelativeLayout) findViewCached(ResourceIds.user_image_container);
        userImageContainer.setVisibility(View.GONE);

        TextView description = (LinkifyTextView) findViewCached(ResourceIds.description);
        description.setVisibility(View.VISIBLE);

        TextView title = (TextView) findViewCached(ResourceIds.title);
        title.setVisibility(View.VISIBLE);

        title.setText(this.task.getTitle());
        description.setText(this.task.getDescription());

        // Task types are checked in this order; a task that matches none keeps the icon and button
        // label the layout already had. The GPS and puzzle labels come from the "checkin_task"
        // translation keys, the others from "challenge_task".
        if(this.task.isQrCode()) {
            CircleImageView taskImage = (CircleImageView) findViewCached(ResourceIds.task_image);
            taskImage.setImageDrawable(qrCodeIcon);
            Button start = (Button) findViewCached(ResourceIds.start);
            start.setText(getLocaliser().translate("challenge_task.labels.qr_code"));
        } else if(this.task.isTakePhoto()) {
            CircleImageView taskImage = (CircleImageView) findViewCached(ResourceIds.task_image);
            taskImage.setImageDrawable(photoIcon);
            Button start = (Button) findViewCached(ResourceIds.start);
            start.setText(getLocaliser().translate("challenge_task.labels.photo"));
        } else if(this.task.isQuiz()) {
            CircleImageView taskImage = (CircleImageView) findViewCached(ResourceIds.task_image);
            taskImage.setImageDrawable(quizIcon);
            Button start = (Button) findViewCached(ResourceIds.start);
            start.setText(getLocaliser().translate("challenge_task.labels.quiz"));
        } else if(this.task.isGpsCheckin()) {
            CircleImageView taskImage = (CircleImageView) findViewCached(ResourceIds.task_image);
            taskImage.setImageDrawable(locationIcon);
            Button start = (Button) findViewCached(ResourceIds.start);
            start.setText(getLocaliser().translate("checkin_task.labels.checkin"));
        } else if(this.task.isPuzzle()) {
            CircleImageView taskImage = (CircleImageView) findViewCached(ResourceIds.task_image);
            taskImage.setImageDrawable(puzzleIcon);
            Button start = (Button) findViewCached(ResourceIds.start);
            start.setText(getLocaliser().translate("checkin_task.labels.puzzle"));
        }

        // With a cover, only its first item is used as the background image.
        if(challenge.hasCover()) {
            getThemer().loadBackgroundImage(requireView(), challenge.getCover().getItems().get(0));
        } else {
            getThemer().styleGradientCard(requireView());
        }

        // A null result means no submission is stored, and it is handled the same as an incomplete
        // one by the else branch.
        ChallengeSubmission progress = progressTracker.getItem(task.getId());

        // Completed state: the start button is hidden and the completed badge shown with the
        // tinted tick icon.
        if(progress != null && progress.isComplete()) {
            Button start = (Button) findViewCached(ResourceIds.start);
            start.setVisibility(View.GONE);

            CircleImageView completedImage = (CircleImageView) findViewCached(ResourceIds.completed_image);
            completedImage.setVisibility(View.VISIBLE);
            completedImage.setImageDrawable(completedIcon);

            // The score line is shown only for tasks that carry points; otherwise the points view
            // stays hidden from the reset above.
            if(task.hasPoints()) {
                TextView points2 = (TextView) findViewCached(ResourceIds.points);
                points2.setVisibility(View.VISIBLE);
                // The count goes before the translated label. For example, 10 with the label
                // "points" gives "10 points". The count comes from calculateScore(progress), which is
                // given the submission.
                points2.setText(String.format("%s " + getLocaliser().translate("challenge_task.labels.points"), String.valueOf(task.calculateScore(progress))));
            }

            // For a completed photo task, the title and description are hidden and replaced by the
            // photo container, a photo caption with the task title, and the print icon.
            if (this.task.isTakePhoto()) {
                RelativeLayout userImageLayout = (RelativeLayout) findViewCached(ResourceIds.user_image_container);
                userImageLayout.setVisibility(View.VISIBLE);
                TextView description2 = (LinkifyTextView) findViewCached(ResourceIds.description);
                description2.setVisibility(View.GONE);
                TextView title2 = (TextView) findViewCached(ResourceIds.title);
                title2.setVisibility(View.GONE);
                ImageView userImage = (ImageView) findViewCached(ResourceIds.user_image);
                userImage.setVisibility(View.VISIBLE);
                TextView photoTitle = (TextView) findViewCached(ResourceIds.photo_title);
                photoTitle.setText(this.task.getTitle());
                ImageView print1 = (ImageView) findViewCached(ResourceIds.print);
                print1.setVisibility(View.VISIBLE);

                // The submission's photo URL is treated as a local file path and loaded by Picasso
                // from that file.
                Picasso.get().load(new File(progress.getPhotoUrl())).into((ImageView) findViewCached(ResourceIds.user_image));
            }

            // A completed puzzle brings the start button back with a "result" label; its click
            // listener is unchanged, so it still opens the puzzle modal.
            if (this.task.isPuzzle()) {
                Button start2 = (Button) findViewCached(ResourceIds.start);
                start2.setVisibility(View.VISIBLE);
                start2.setText(getLocaliser().translate("checkin_task.labels.result"));
            }

        } else {
            // Not started or incomplete: the start button is shown and the completed badge hidden.
            Button start = (Button) findViewCached(ResourceIds.start);
            start.setVisibility(View.VISIBLE);

            CircleImageView completedImage = (CircleImageView) findViewCached(ResourceIds.completed_image);
            completedImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onContentShown() {
        // Rebinding here each time content is shown picks up submissions saved by a modal since
        // the last bind.
        bindTaskView();
    }

    @Override
    public void initData() {
        Button start = (Button) findViewCached(ResourceIds.start);
        // The listener reads task, featureId and challenge when clicked, so it uses whatever
        // onCreate set.
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {

                Intent intent;
                // All five branches build the same extras and differ only in the target activity:
                // level, flags to hide toolbar and status bar, and the task and challenge strings
                // under the same keys onCreate reads from its own arguments. A task of no known
                // type does nothing on click.
                if (task.isQuiz()) {
                    intent = new Intent(getActivity(), ChallengeTaskQuizModalActivity.class);

                    IntentBuilder i = new IntentBuilder(intent);
                    i.putLevel(getLevel());
                    i.putBoolean("hide_toolbar", true);
                    i.putBoolean("hide_status_bar", true);
                    i.putString("challenge_task", task.toString());
                    i.putString("feature_id", featureId);
                    i.putString("challenge", challenge.toString());
                    i.build();

                    requireActivity().startActivity(intent);
                } else if (task.isQrCode()) {
                    intent = new Intent(getActivity(), ChallengeTaskQrCodeModalActivity.class);

                    IntentBuilder i = new IntentBuilder(intent);
                    i.putLevel(getLevel());
                    i.putBoolean("hide_toolbar", true);
                    i.putBoolean("hide_status_bar", true);
                    i.putString("challenge_task", task.toString());
                    i.putString("feature_id", featureId);
                    i.putString("challenge", challenge.toString());
                    i.build();

                    requireActivity().startActivity(intent);

                } else if (task.isTakePhoto()) {
                    intent = new Intent(getActivity(), ChallengeTaskTakePhotoModalActivity.class);

                    IntentBuilder i = new IntentBuilder(intent);
                    i.putLevel(getLevel());
                    i.putBoolean("hide_toolbar", true);
                    i.putBoolean("hide_status_bar", true);
                    i.putString("challenge_task", task.toString());
                    i.putString("feature_id", featureId);
                    i.putString("challenge", challenge.toString());
                    i.build();

                    requireActivity().startActivity(intent);

                } else if (task.isGpsCheckin()) {
                    intent = new Intent(getActivity(), ChallengeTaskGpsCheckinModalActivity.class);

                    IntentBuilder i = new IntentBuilder(intent);
                    i.putLevel(getLevel());
                    i.putBoolean("hide_toolbar", true);
                    i.putBoolean("hide_status_bar", true);
                    i.putString("challenge_task", task.toString());
                    i.putString("feature_id", featureId);
                    i.putString("challenge", challenge.toString());
                    i.build();

                    requireActivity().startActivity(intent);

                } else if (task.isPuzzle()) {
                    intent = new Intent(getActivity(), ChallengeTaskPuzzleModalActivity.class);

                    IntentBuilder i = new IntentBuilder(intent);
                    i.putLevel(getLevel());
                    i.putBoolean("hide_toolbar", true);
                    i.putBoolean("hide_status_bar", true);
                    i.putString("challenge_task", task.toString());
                    i.putString("feature_id", featureId);
                    i.putString("challenge", challenge.toString());
                    i.build();

                    requireActivity().startActivity(intent);
                }
            }
        });

        // Tapping the completed badge closes the host activity.
        CircleImageView completedImage = (CircleImageView) findViewCached(ResourceIds.completed_image);
        completedImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                requireActivity().finish();
            }
        });

        // Prints the photo taken for a completed photo task
        ImageView print = (ImageView) findViewCached(ResourceIds.print);
        print.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The submission is fetched again at click time rather than relying on what
                // bindTaskView saw.
                SafeExecutor.runSafely(new Action() {
                    @Override
                    public final void execute() {
                        ChallengeSubmission progress = progressTracker.getItem(task.getId());

                        // Printing is done only for a complete photo submission whose file still
                        // exists on disk; otherwise the tap does nothing.
                        if(progress != null && progress.isComplete()) {
                            if (task.isTakePhoto()) {
                                File file = new File(progress.getPhotoUrl());
                                if(file.exists()) {
                                    PrintHelper printer = new PrintHelper(requireActivity());
                                    // SCALE_MODE_FIT scales the whole photo onto the page without
                                    // cropping; "photo.png" is the print job name.
                                    printer.setScaleMode(PrintHelper.SCALE_MODE_FIT);
                                    printer.printBitmap("photo.png", BitmapFactory.decodeFile(file.getAbsolutePath()));
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Applies the current theme to texts, the start button, both circular images and the photo
     * bar, and rebuilds every icon so a theme change recolours them.
     */
    @Override
    public void refresh() {
        TextView title = (TextView) findViewCached(ResourceIds.title);
        title.setTextColor(getThemer().getTextColor());

        TextView description = (LinkifyTextView) findViewCached(ResourceIds.description);
        description.setTextColor(getThemer().getTextColor());

        TextView points = (TextView) findViewCached(ResourceIds.points);
        points.setTextColor(getThemer().getTextColor());

        ColorTheme themer = getThemer();
        // styleButtonsPlain takes a list, so the single start button is wrapped in a one-element
        // array.
        Button[] buttonArr = new Button[]{(Button) findViewCached(ResourceIds.start)};
        themer.styleButtonsPlain(Arrays.asList(buttonArr));

        CircleImageView taskImage = (CircleImageView) findViewCached(ResourceIds.task_image);
        taskImage.setFillColor(getThemer().getPrimaryColor());
        taskImage.setBorderColor(getThemer().getAccentColor());

        RelativeLayout photoBottomBar = (RelativeLayout) findViewCached(ResourceIds.photo_bottom_bar);
        // The photo caption is styled as the card's title text, with an empty second list.
        themer.styleCardAll(photoBottomBar, Arrays.asList((TextView) findViewCached(ResourceIds.photo_title)), new ArrayList<TextView>());

        // Type icons are tinted with the accent colour; the completed tick uses the text colour to
        // contrast with the secondary-colour badge fill.
        puzzleBitmap = ImageUtils.getTintedBitmap(requireActivity(), R.drawable.puzzle_selected, getThemer().getAccentColor());
        cameraBitmap = ImageUtils.getTintedBitmap(requireActivity(), R.drawable.camera, getThemer().getAccentColor());
        locationBitmap = ImageUtils.getTintedBitmap(requireActivity(), R.drawable.location_black_filled, getThemer().getAccentColor());
        qrBitmap = ImageUtils.getTintedBitmap(requireActivity(), R.drawable.qr_selected, getThemer().getAccentColor());
        quizBitmap = ImageUtils.getTintedBitmap(requireActivity(), R.drawable.quiz_selected, getThemer().getAccentColor());
        completedBitmap = ImageUtils.getTintedBitmap(requireActivity(), R.drawable.modal_ok, getThemer().getTextColor());

        photoIcon = new InsetDrawable(new BitmapDrawable(requireActivity().getResources(), cameraBitmap), ImageUtils.dpToPx(requireActivity(),16));
        locationIcon = new InsetDrawable(new BitmapDrawable(requireActivity().getResources(), locationBitmap), ImageUtils.dpToPx(requireActivity(),16));
        qrCodeIcon = new InsetDrawable(new BitmapDrawable(requireActivity().getResources(), qrBitmap), ImageUtils.dpToPx(requireActivity(),16));
        quizIcon = new InsetDrawable(new BitmapDrawable(requireActivity().getResources(), quizBitmap), ImageUtils.dpToPx(requireActivity(),16));
        completedIcon = new InsetDrawable(new BitmapDrawable(requireActivity().getResources(), completedBitmap), ImageUtils.dpToPx(requireActivity(),16));
        puzzleIcon = new InsetDrawable(new BitmapDrawable(requireActivity().getResources(), puzzleBitmap), ImageUtils.dpToPx(requireActivity(),16));

        CircleImageView completedImage = (CircleImageView) findViewCached(ResourceIds.completed_image);
        completedImage.setFillColor(getThemer().getSecondaryColor());
        completedImage.setBorderColor(getThemer().getTextColor());
        // The badge gets its icon here as well as in bindTaskView, so it shows the new tint even
        // before the next bind.
        completedImage.setImageDrawable(completedIcon);

        CircleImageView taskImage2 = (CircleImageView) findViewCached(ResourceIds.task_image);
        taskImage2.setFillColor(getThemer().getPrimaryColor());
        taskImage2.setBorderColor(getThemer().getAccentColor());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry "feature_id", "challenge_task" and "challenge"; the task and
        // challenge strings are parsed as JSON objects into their models.
        Bundle extras = getArguments();
        featureId = extras.getString("feature_id");
        task = new ChallengeTask(JsonParser.INSTANCE.parseObject(extras.getString("challenge_task")));
        challenge = new Challenge(JsonParser.INSTANCE.parseObject(extras.getString("challenge")));
        // The repository needs the challenge identity, so it can only be built after the challenge
        // is parsed.
        progressTracker = new ChallengeTaskRepository(requireActivity(), featureId, challenge.getIdentity(), getLevel());
    }

    // Looks views up by id once and keeps them until the view is destroyed
    public View findViewCached(int id) {
        // The map is created on first use, so lookups work before clearCache has ever run.
        if (viewCache == null)
            viewCache = new HashMap();
        // The int id is boxed to an Integer key for the raw map.
        View result = (View)viewCache.get(id);
        if (result == null) {
            View view = getView();
            // Before the view exists, null is returned without caching, so a later call repeats
            // the lookup.
            if (view == null)
                return null;
            result = view.findViewById(id);
            // A view not found is stored as null, which reads back as a miss, so that id is
            // searched again on every call.
            viewCache.put(id, result);
        }
        return result;
    }

    @Override
    public void clearCache() {
        // Empties the map but keeps it for reuse by the next view.
        if (viewCache != null)
            viewCache.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after the view is destroyed stops views of the old hierarchy from being
        // returned once a new view is created.
        clearCache();
    }
}
