package io.aida.plato.activities.challenges.quiz;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.models.Challenge;
import io.aida.plato.models.ChallengeSubmission;
import io.aida.plato.models.ChallengeTask;
import io.aida.plato.repository2.ChallengeTaskRepository;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;

import org.json.JSONObject;

import java.util.Date;

/**
 * Modal that pages through the questions of one quiz task, one QuizQuestionFragment per question.
 * The task and challenge arrive as JSON strings in the "challenge_task" and "challenge" extras.
 * A typed answer is saved when its page is left and when the modal closes; chosen options save
 * themselves. Closing the modal with every question answered completes the task.
 */
public final class ChallengeTaskQuizModalActivity extends ModalActivity {
    private ChallengeTask challengeTask;
    private Challenge challenge;
    private QuizPagerAdapter adapter;
    private ViewPager pager;
    private int currentPosition;

    private void submitCurrentAnswer() {
        if (adapter != null && adapter.getCount() > 0) {
            adapter.getFragment(currentPosition).submitAnswer();
        }
    }

    @Override
    protected void onAction() {
        markReady();
    }

    /**
     * Once every question has an answer, the task's answers are saved as complete, which queues
     * them for the server (incomplete answers stay on the device).
     */
    private void completeIfAllAnswered() {
        ChallengeTaskRepository answers = new ChallengeTaskRepository(this, getIntent().getExtras().getString("feature_id"), challenge.getIdentity(), getLevel());
        ChallengeSubmission saved = answers.getItem(challengeTask.getId());
        if (saved.isComplete() || saved.getAssessmentAnswers().length() < challengeTask.getQuestionCount()) {
            return;
        }
        JsonBuilder json = new JsonBuilder();
        json.putString("challenge_task_id", challengeTask.getId());
        json.putObject("assessment_answers", saved.getAssessmentAnswers());
        json.putBoolean("is_complete", true);
        json.putLong("timestamp", new Date().getTime() / 1000);
        answers.saveAndSync(new ChallengeSubmission(json.build()));
    }

    @Override
    protected void dismiss() {
        submitCurrentAnswer();
        completeIfAllAnswered();
        finish();
        // The screen beneath fades in while this modal leaves top to bottom.
        overridePendingTransition(R.anim.abc_fade_in,
                io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.anim.top_to_bottom_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        JSONObject taskObject = JsonParser.INSTANCE.parseObject(extras.getString("challenge_task"));
        challengeTask = new ChallengeTask(taskObject);
        JSONObject challengeObject = JsonParser.INSTANCE.parseObject(extras.getString("challenge"));
        challenge = new Challenge(challengeObject);

        adapter = new QuizPagerAdapter(getSupportFragmentManager(), getLevel(), this,
                extras.getString("feature_id"), challenge, challengeTask);
        pager = findViewById(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.pager);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The page being left keeps what was typed on it.
                submitCurrentAnswer();
                currentPosition = position;
            }
        });
        // Answers are given on the pages themselves, so the modal's action button is hidden.
        hideActionButton();
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.layout.challenge_task_quiz;
    }

    @Override
    protected String getModalTitle() {
        return challengeTask.getTitle();
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void refresh() {

    }

}
