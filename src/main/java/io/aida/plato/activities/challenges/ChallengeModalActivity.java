/*
 * A modal screen for one challenge. onCreate parses the challenge JSON from the intent, then puts
 * a ChallengeTasksFragment into fragment_container with that challenge, the level and the feature
 * id as arguments. The challenge must be parsed before createFragment and getModalTitle run,
 * because both require it. Every onResume asks the fragment to load its content, and dismiss
 * closes the screen with a fade-in and top-to-bottom exit animation.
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
import io.aida.plato.models.JsonModel;
import io.aida.plato.util.ArgumentsHelper;
import io.aida.plato.util.json.JsonParser;

import kotlin.jvm.internal.Intrinsics;

public final class ChallengeModalActivity extends ModalActivity {

    /**
     * Parsed from the "challenge" extra in onCreate. It supplies both the modal title and the
     * fragment's arguments.
     */
    private Challenge challenge;
    /**
     * Kept so that onResume can ask the fragment to load its content.
     */
    private StarterFragment fragment;

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.layout.feature_modal;
    }

    private final StarterFragment createFragment() {
        ChallengeTasksFragment fragment = new ChallengeTasksFragment();
        Bundle arguments = new Bundle();
        ArgumentsHelper.putLevel(arguments, this.getLevel());
        JsonModel challenge = this.challenge;
        Intrinsics.checkNotNull(challenge);
        // The challenge is passed back to JSON through toString, because the fragment parses it
        // again from the "challenge" argument.
        arguments.putString("challenge", challenge.toString());
        Bundle extras = this.getExtras();
        Intrinsics.checkNotNull(extras);
        // Copied from the intent extras as is. If the extra is absent, this puts null, and
        // ChallengeTasksFragment fails only once it builds its list.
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
        Challenge challenge = this.challenge;
        Intrinsics.checkNotNull(challenge);
        String title = challenge.getTitle();
        return title;
    }

    @Override
    protected void dismiss() {
        this.finish();
        // The enter animation comes from the library's R class, and the exit animation comes from
        // the app's own R class.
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
        // Missing extras, or a missing "challenge" extra, throws here before any fragment is
        // created.
        Intrinsics.checkNotNull(extras);
        String challengeJson = extras.getString("challenge");
        Intrinsics.checkNotNull(challengeJson);
        Intrinsics.checkNotNullExpressionValue(challengeJson, "extras!!.getString(\"challenge\")!!");
        this.challenge = new Challenge(parser.parseObject(challengeJson));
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
        // Runs on every resume, including the first, so the fragment loads its content each time
        // the screen returns.
        fragment.loadContent();
    }

    @Override
    public void refresh() {
    }
}
