/*
 * A modal screen for one task of a challenge. onCreate parses both the task and the challenge from
 * the intent extras, then puts a ChallengeTaskFragment into fragment_container with both of them,
 * the level and the feature id as arguments. The modal takes its title from the task. Each
 * onResume asks the fragment to load its content, and dismiss closes the screen with a fade-in and
 * top-to-bottom exit animation.
 */
package io.aida.plato.activities.challenges;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.models.Challenge;
import io.aida.plato.models.ChallengeTask;
import io.aida.plato.models.JsonModel;
import io.aida.plato.util.ArgumentsHelper;
import io.aida.plato.util.json.JsonParser;

import kotlin.jvm.internal.Intrinsics;

public final class ChallengeTaskModalActivity extends ModalActivity {

    /**
     * Parsed from the "challenge" extra. It is only passed through to the fragment.
     */
    private Challenge challenge;
    /**
     * Parsed from the "challenge_task" extra. It supplies the modal title and is passed to the
     * fragment.
     */
    private ChallengeTask challengeTask;
    /**
     * Kept so that onResume can ask the fragment to load its content.
     */
    private StarterFragment fragment;

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.layout.feature_modal;
    }

    private final StarterFragment createFragment() {
        ChallengeTaskFragment fragment = new ChallengeTaskFragment();
        Bundle arguments = new Bundle();
        ArgumentsHelper.putLevel(arguments, this.getLevel());
        JsonModel challengeTask = this.challengeTask;
        Intrinsics.checkNotNull(challengeTask);
        // Both models are turned back into JSON with toString, because the fragment receives them
        // as strings and parses them again.
        arguments.putString("challenge_task", challengeTask.toString());
        JsonModel challenge = this.challenge;
        Intrinsics.checkNotNull(challenge);
        arguments.putString("challenge", challenge.toString());
        Bundle extras = this.getExtras();
        Intrinsics.checkNotNull(extras);
        // Copied from the intent extras as is. A missing extra becomes a null argument.
        arguments.putString("feature_id", extras.getString("feature_id"));
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected void onAction() {
        this.markReady();
    }

    @Override
    protected String getModalTitle() {
        ChallengeTask challengeTask = this.challengeTask;
        Intrinsics.checkNotNull(challengeTask);
        String title = challengeTask.getTitle();
        return title;
    }

    @Override
    protected void dismiss() {
        this.finish();
        // The enter animation is from the library's R class, and the exit animation is from the
        // app's R class.
        this.overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.anim.top_to_bottom_exit);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initViews() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        Intrinsics.checkNotNullExpressionValue(intent, "intent");
        Bundle extras = intent.getExtras();
        JsonParser parser = JsonParser.INSTANCE;
        // Missing extras throw here. A missing "challenge_task" extra throws on the next check,
        // before the challenge is read.
        Intrinsics.checkNotNull(extras);
        String challengeTaskJson = extras.getString("challenge_task");
        Intrinsics.checkNotNull(challengeTaskJson);
        Intrinsics.checkNotNullExpressionValue(challengeTaskJson, "extras!!.getString(\"challenge_task\")!!");
        this.challengeTask = new ChallengeTask(parser.parseObject(challengeTaskJson));
        JsonParser challengeParser = JsonParser.INSTANCE;
        // The challenge is required as well. If it is missing, onCreate stops before any fragment
        // is added.
        String challengeJson = extras.getString("challenge");
        Intrinsics.checkNotNull(challengeJson);
        Intrinsics.checkNotNullExpressionValue(challengeJson, "extras.getString(\"challenge\")!!");
        this.challenge = new Challenge(challengeParser.parseObject(challengeJson));
        FragmentManager manager = this.getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(manager, "supportFragmentManager");
        FragmentTransaction transaction = manager.beginTransaction();
        Intrinsics.checkNotNullExpressionValue(transaction, "manager.beginTransaction()");
        StarterFragment starterFragment = this.createFragment();
        this.fragment = starterFragment;
        Intrinsics.checkNotNull(starterFragment);
        transaction.replace(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.fragment_container, starterFragment);
        transaction.commit();
        // The action button of the modal is hidden.
        this.hideActionButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StarterFragment fragment = this.fragment;
        Intrinsics.checkNotNull(fragment);
        // Runs on every resume, including the first.
        fragment.loadContent();
    }

    @Override
    public void refresh() {
    }
}
