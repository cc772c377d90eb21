/*
 * Shows a JobNotesFragment in a modal titled by the localised "job_notes.action" string, with its
 * action button hidden. onCreate copies the intent extras, requires the "item" extra, and commits
 * the fragment to the fragment container, passing it the level, "feature_id" and the raw "item"
 * string. Each resume asks the fragment to load its content again.
 */
package io.aida.plato.activities.workforce;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.models.Job;
import io.aida.plato.util.ArgumentsHelper;
import io.aida.plato.util.json.JsonParser;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class JobNotesModalActivity extends ModalActivity {

    private StarterFragment fragment;

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.layout.feature_modal;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initViews() {
    }

    @Override
    public void refresh() {
    }

    /**
     * "item" is passed on as the raw string, so the fragment receives the same JSON text the
     * activity was started with.
     */
    private final StarterFragment createFragment() {
        StarterFragment jobNotesFragment = new JobNotesFragment();
        Bundle bundle = new Bundle();
        ArgumentsHelper.putLevel(bundle, getLevel());
        Bundle extras = getExtras();
        Intrinsics.checkNotNull(extras);
        bundle.putString("feature_id", extras.getString("feature_id"));
        Bundle extras2 = getExtras();
        Intrinsics.checkNotNull(extras2);
        bundle.putString("item", extras2.getString("item"));
        jobNotesFragment.setArguments(bundle);
        return jobNotesFragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        StarterFragment current = this.fragment;
        Intrinsics.checkNotNull(current);
        current.loadContent();
    }

    /**
     * The action only marks the modal ready; onCreate hides the button after committing the
     * fragment.
     */
    @Override
    protected void onAction() {
        markReady();
    }

    @Override
    protected void dismiss() {
        finish();
        overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.anim.top_to_bottom_exit);
    }

    @Override
    protected String getModalTitle() {
        // The title is translated through the localiser on each call rather than stored.
        return getLocaliser().translate("job_notes.action");
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        Intrinsics.checkNotNullExpressionValue(intent, "intent");
        setExtras(intent.getExtras());
        Bundle extras = getExtras();
        Intrinsics.checkNotNull(extras);
        // The "item" extra is required: a missing value makes checkNotNull throw before any
        // fragment is created.
        String string = extras.getString("item");
        JsonParser jsonParser = JsonParser.INSTANCE;
        Intrinsics.checkNotNull(string);
        JSONObject object = jsonParser.parseObject(string);
        new Job(object);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "supportFragmentManager");
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        Intrinsics.checkNotNullExpressionValue(transaction, "manager.beginTransaction()");
        this.fragment = createFragment();
        StarterFragment current = this.fragment;
        Intrinsics.checkNotNull(current);
        transaction.replace(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.fragment_container, current);
        transaction.commit();
        hideActionButton();
    }
}
