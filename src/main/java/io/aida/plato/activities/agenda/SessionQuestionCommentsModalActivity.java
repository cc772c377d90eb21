package io.aida.plato.activities.agenda;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.ArgumentsHelper;

/**
 * Modal that hosts the comments of one session question. Type, identity and feature id are read
 * from the intent in onCreate.
 */
public final class SessionQuestionCommentsModalActivity extends ModalActivity {

    private StarterFragment fragment;
    private String identity;
    private String type;
    private String featureId;

    private StarterFragment createFragment() {
        fragment = new SessionQuestionCommentsFragment();
        Bundle args = new Bundle();
        ArgumentsHelper.putLevel(args, getLevel());
        // A missing "votable" extra means voting is off.
        args.putString("session_question", getExtras().getString("session_question"));
        args.putString("session", getExtras().getString("session"));
        args.putString("identity", identity);
        args.putString("type", type);
        args.putString("feature_id", featureId);
        args.putBoolean("votable", getExtras().getBoolean("votable", false));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.layout.feature_modal;
    }

    @Override
    protected void onAction() {
        markReady();
    }

    @Override
    protected void dismiss() {
        finish();
        overridePendingTransition(R.anim.abc_fade_in,
                io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.anim.top_to_bottom_exit);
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        final Bundle data = intent.getExtras();
        // These three fields must be set before createFragment, which copies them into the
        // fragment arguments.
        type = data.getString("type");
        identity = data.getString("identity");
        featureId = data.getString("feature_id");

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.replace(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.fragment_container,
                createFragment());
        fragmentTransaction.commit();
        hideActionButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Content reloads on every resume. The fragment is assigned during onCreate, so it is set
        // by the time this runs.
        fragment.loadContent();
    }

    @Override
    protected String getModalTitle() {
        // The title is always the localized "comments.action" label, not taken from the extras.
        return getLocaliser().getString("comments.action");
    }
}
