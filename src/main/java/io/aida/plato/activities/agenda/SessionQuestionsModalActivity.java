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
 * Modal hosting a QuestionsFragment for one session and feature.
 */
public final class SessionQuestionsModalActivity extends ModalActivity {

    private StarterFragment fragment;

    private StarterFragment createFragment() {
        fragment = new QuestionsFragment();
        Bundle args = new Bundle();
        ArgumentsHelper.putLevel(args, getLevel());
        args.putString("session", getExtras().getString("session"));
        args.putString("feature_id", getExtras().getString("feature_id"));
        // item_id falls back to an empty string when the extra is absent.
        args.putString("item_id", getExtras().getString("item_id", ""));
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
        // Stored before createFragment, which reads session, feature_id and item_id from these
        // extras.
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
        // Content reloads on every resume.
        fragment.loadContent();
    }

    @Override
    protected String getModalTitle() {
        // The title is empty when the intent sends none.
        return getExtras().getString("title", "");
    }
}
