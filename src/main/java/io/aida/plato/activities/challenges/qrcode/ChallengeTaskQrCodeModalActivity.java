package io.aida.plato.activities.challenges.qrcode;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.models.Challenge;
import io.aida.plato.models.ChallengeTask;
import io.aida.plato.util.ArgumentsHelper;
import io.aida.plato.util.json.JsonParser;

import org.json.JSONObject;

/**
 * Modal that hosts a ChallengeQrScannerFragment for one challenge task. The task and challenge
 * arrive as JSON strings in the "challenge_task" and "challenge" extras.
 */
public final class ChallengeTaskQrCodeModalActivity extends ModalActivity {
    private ChallengeTask challengeTask;
    private Challenge challenge;

    private StarterFragment fragment;

    @Override
    protected void onAction() {
        markReady();
    }

    @Override
    protected void dismiss() {
        finish();
        // The screen beneath fades in while this modal leaves top to bottom.
        overridePendingTransition(R.anim.abc_fade_in,
                io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.anim.top_to_bottom_exit);
    }

    /**
     * Hands the task and challenge on in string form, along with level and feature_id, so the
     * fragment can rebuild them. This must run after onCreate has parsed both.
     */
    private StarterFragment createFragment(){
        StarterFragment starterFragment = new ChallengeQrScannerFragment();
        Bundle arguments = new Bundle();
        ArgumentsHelper.putLevel(arguments,getLevel());
        arguments.putString("challenge_task",challengeTask.toString());
        arguments.putString("challenge",challenge.toString());

        arguments.putString("feature_id", getExtras().getString("feature_id"));
        starterFragment.setArguments(arguments);
        return starterFragment;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        JSONObject taskObject = JsonParser.INSTANCE.parseObject(extras.getString("challenge_task"));
        challengeTask = new ChallengeTask(taskObject);
        JSONObject challengeObject = JsonParser.INSTANCE.parseObject(extras.getString("challenge"));
        challenge = new Challenge(challengeObject);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        fragment = createFragment();
        ft.replace(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.fragment_container, fragment);
        ft.commit();
        // The fragment completes the task by itself, so the modal's action button is hidden.
        hideActionButton();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The fragment's content is refreshed on every resume, including the first.
        fragment.loadContent();
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.layout.feature_modal;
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
