/*
 * Modal screen that hosts a SignatureFragment for one job item. onCreate stores the intent extras,
 * parses the item JSON into a Job, puts a fragment built from those extras into the container and
 * hides the action button. onResume then asks that fragment to load its content each time the
 * activity resumes, so onCreate must have set modalFragment first. Closing finishes the activity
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

public final class SignatureModalActivity extends ModalActivity {

    private StarterFragment modalFragment;

    /**
     * Copies the level and the feature_id and item extras into the fragment's arguments; getExtras
     * must already have been set by onCreate, or checkNotNull throws.
     */
    private final StarterFragment createModalFragment() {
        SignatureFragment fragment = new SignatureFragment();
        Bundle bundle = new Bundle();
        ArgumentsHelper.putLevel(bundle, getLevel());
        Bundle extras = getExtras();
        Intrinsics.checkNotNull(extras);
        String featureId = extras.getString("feature_id");
        bundle.putString("feature_id", featureId);
        extras = getExtras();
        Intrinsics.checkNotNull(extras);
        String item = extras.getString("item");
        bundle.putString("item", item);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onAction() {
        markReady();
    }

    @Override
    protected void dismiss() {
        this.finish();
        // The fade-in animation comes from com.facebook.R, the exit animation from the app's own
        // R.
        this.overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.app.R.anim.top_to_bottom_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        Intrinsics.checkNotNullExpressionValue(intent, "intent");
        Bundle extras = intent.getExtras();
        // The extras are stored before createModalFragment runs, because that method reads them.
        this.setExtras(extras);
        extras = this.getExtras();
        Intrinsics.checkNotNull(extras);
        String item = extras.getString("item");

        JsonParser parser = JsonParser.INSTANCE;
        // The item extra is required; a missing one makes checkNotNull throw before any fragment
        // is added.
        Intrinsics.checkNotNull(item);
        JSONObject jsonObject = parser.parseObject(item);
        new Job(jsonObject);

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(fragmentManager, "supportFragmentManager");
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Intrinsics.checkNotNullExpressionValue(transaction, "manager.beginTransaction()");
        StarterFragment fragment = this.createModalFragment();
        this.modalFragment = fragment;
        Intrinsics.checkNotNull(fragment);
        // replace puts the signature fragment in the feature_modal layout's container in place of
        // whatever was there.
        transaction.replace(io.aida.plato.app.R.id.fragment_container, fragment);
        transaction.commit();
        this.hideActionButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StarterFragment fragment = this.modalFragment;
        Intrinsics.checkNotNull(fragment);
        fragment.loadContent();
    }

    @Override
    public void refresh() {
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.app.R.layout.feature_modal;
    }

    @Override
    protected String getModalTitle() {
        // The title is the localised text for the job_notes.action key.
        return this.getLocaliser().translate("job_notes.action");
    }

    @Override
    public void initData() {
    }

    @Override
    public void initViews() {
    }
}
