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
 * Modal that hosts one SessionNotesFragment and passes it the level plus the session and feature
 * id from the launching intent.
 */
public final class SessionNotesModalActivity extends ModalActivity {

    private StarterFragment fragment;

    private StarterFragment createFragment() {
        // Kept in a field because onResume and onActivityResult both reach it later.
        fragment = new SessionNotesFragment();
        Bundle args = new Bundle();
        ArgumentsHelper.putLevel(args, getLevel());
        args.putString("session", getExtras().getString("session"));
        args.putString("feature_id", getExtras().getString("feature_id"));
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results arrive at the activity, so they are handed on to the fragment here.
        fragment.onActivityResult(requestCode, resultCode, data);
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
        // Extras must be stored before createFragment runs, since it reads them.
        setExtras(getIntent().getExtras());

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
        // Reloads content on every resume, including the first one after onCreate.
        fragment.loadContent();
    }

    @Override
    protected String getModalTitle() {
        return getExtras().getString("title", "");
    }
}
