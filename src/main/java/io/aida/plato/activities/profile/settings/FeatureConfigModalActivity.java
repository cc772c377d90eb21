/*
 * Hosts a settings-form fragment for a single feature inside a modal screen, taking the feature id
 * from the "feature_id" intent extra. onCreate reads that extra and builds the fragment with the
 * screen level and the same id as arguments. It then swaps the fragment into the fragment
 * container. onResume asks the stored fragment to load its content, so it depends on onCreate
 * having run first. Closing finishes the activity with a fade-in and top-to-bottom exit animation.
 */
package io.aida.plato.activities.profile.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.ArgumentsHelper;

import kotlin.jvm.internal.Intrinsics;

public final class FeatureConfigModalActivity extends ModalActivity {
    /**
     * Set once in onCreate and read in onResume, so loadContent is called on the same instance
     * every time the screen resumes.
     */
    private StarterFragment fragment;
    private String featureId;


    /**
     * The id goes in under the same "feature_id" key the fragment reads, so the extra passes
     * through unchanged. featureId must already be set, which is why onCreate calls this only
     * after reading the extra.
     */
    private final StarterFragment createFragment() {
        StarterFragment fragment = (StarterFragment)(new NewSlotFragment());
        Bundle arguments = new Bundle();
        ArgumentsHelper.putLevel(arguments, this.getLevel());
        arguments.putString("feature_id", this.featureId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected void onAction() {
        this.markReady();
    }

    @Override
    protected void dismiss() {
        this.finish();
        this.overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.anim.top_to_bottom_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        Intrinsics.checkNotNullExpressionValue(intent, "intent");
        Bundle extras = intent.getExtras();
        // Missing extras, or extras without a "feature_id", throw here, so this screen cannot open
        // without a feature id.
        Intrinsics.checkNotNull(extras);

        this.featureId = extras.getString("feature_id");
        Intrinsics.checkNotNull(this.featureId);

        FragmentManager manager = this.getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(manager, "supportFragmentManager");
        FragmentTransaction transaction = manager.beginTransaction();
        Intrinsics.checkNotNullExpressionValue(transaction, "manager.beginTransaction()");
        this.fragment = this.createFragment();
        Intrinsics.checkNotNull(this.fragment);
        // replace removes any fragment already in the container before the new one is added.
        transaction.replace(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.fragment_container, this.fragment);
        transaction.commit();
        // The modal's action button is hidden, so onAction, which only marks the modal ready, is
        // not reached through it.
        this.hideActionButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StarterFragment fragment = this.fragment;
        Intrinsics.checkNotNull(fragment);
        fragment.loadContent();
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.layout.feature_modal;
    }

    @Override
    protected String getModalTitle() {
        return this.getLocaliser().translate("profile.labels.settings");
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
