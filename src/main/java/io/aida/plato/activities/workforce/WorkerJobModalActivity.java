/*
 * Modal screen that hosts a WorkerJobFragment for one job. onCreate stores the intent extras,
 * parses the item JSON into a Job, puts a fragment built from the feature_id, item and item_id
 * extras into the container and hides the action button. Every onResume then calls loadContent on
 * that fragment, which relies on onCreate having set modalFragment. Closing finishes the activity
 * with a fade-in and top-to-bottom exit animation.
 */
package io.aida.plato.activities.workforce;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.models.Job;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.ArgumentsHelper;
import io.aida.plato.util.json.JsonParser;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class WorkerJobModalActivity extends ModalActivity {
    private StarterFragment modalFragment;

    /**
     * Builds the fragment's arguments from the level and three extras, feature_id, item and
     * item_id; the extras must already be set by onCreate, or checkNotNull throws.
     */
    private final StarterFragment createModalFragment() {
        WorkerJobFragment fragment = new WorkerJobFragment();
        Bundle bundle = new Bundle();
        ArgumentsHelper.putLevel(bundle, getLevel());
        Bundle extras = getExtras();
        Intrinsics.checkNotNull(extras);
        String feature_id = extras.getString("feature_id");
        bundle.putString("feature_id", feature_id);
        extras = getExtras();
        Intrinsics.checkNotNull(extras);
        String item = extras.getString("item");
        bundle.putString("item", item);
        extras = getExtras();
        Intrinsics.checkNotNull(extras);
        String item_id = extras.getString("item_id");
        bundle.putString("item_id", item_id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.app.R.layout.feature_modal;
    }

    @Override
    protected void onAction() {
        // The action only marks the modal ready.
        markReady();
    }

    @Override
    protected void dismiss() {
        finish();
        // The fade-in animation comes from com.facebook.R, the exit animation from the app's own
        // R.
        overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.app.R.anim.top_to_bottom_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Intrinsics.checkNotNullExpressionValue(intent, "intent");
        Bundle extras = intent.getExtras();
        // Stored first because createModalFragment reads the extras back through getExtras.
        setExtras(extras);
        extras = getExtras();
        Intrinsics.checkNotNull(extras);
        String itemJson = extras.getString("item");
        JsonParser parser = JsonParser.INSTANCE;
        // The item extra is required; without it checkNotNull throws and no fragment is added.
        Intrinsics.checkNotNull(itemJson);
        JSONObject jsonObject = parser.parseObject(itemJson);
        new Job(jsonObject);

        FragmentManager fragmentManager = getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(fragmentManager, "supportFragmentManager");
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Intrinsics.checkNotNullExpressionValue(transaction, "manager.beginTransaction()");
        StarterFragment fragment = createModalFragment();
        modalFragment = fragment;
        Intrinsics.checkNotNull(fragment);
        // The worker job fragment replaces whatever occupies the feature_modal container.
        transaction.replace(io.aida.plato.app.R.id.fragment_container, fragment);
        transaction.commit();
        hideActionButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StarterFragment fragment = modalFragment;
        Intrinsics.checkNotNull(fragment);
        // Reloads the fragment's content on every resume, including after returning from another
        // screen.
        fragment.loadContent();
    }

    @Override
    protected String getModalTitle() {
            return "";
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
}
