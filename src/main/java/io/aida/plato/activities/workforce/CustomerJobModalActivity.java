/*
 * Shows a customer job screen inside a modal whose action button dials the feature's support
 * phone. onCreate copies the intent extras and loads the feature's jobs config from the current
 * organisation. It hides the action button when no phone is set and places a CustomerJobFragment
 * built from the extras into the fragment container. The fragment reference kept here is reloaded
 * on every resume, which relies on onCreate having run first, as the activity lifecycle ensures.
 */
package io.aida.plato.activities.workforce;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.models.Feature;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.repository2.OrganisationRepository;
import io.aida.plato.util.ArgumentsHelper;
import io.aida.plato.util.StringUtils;

import kotlin.jvm.internal.Intrinsics;

public final class CustomerJobModalActivity extends ModalActivity {

    private StarterFragment fragment;

    private String featureId;

    private JobsConfig jobsConfig;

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
     * Passes the level, the feature id read in onCreate, and the "item" and "item_id" strings from
     * the extras. The extras must already be stored, or checkNotNull throws.
     */
    private final StarterFragment createFragment() {
        StarterFragment customerJobFragment = new CustomerJobFragment();
        Bundle bundle = new Bundle();
        ArgumentsHelper.putLevel(bundle, getLevel());
        bundle.putString("feature_id", this.featureId);
        Bundle extras = getExtras();
        Intrinsics.checkNotNull(extras);
        bundle.putString("item", extras.getString("item"));
        Bundle extras2 = getExtras();
        Intrinsics.checkNotNull(extras2);
        bundle.putString("item_id", extras2.getString("item_id"));
        customerJobFragment.setArguments(bundle);
        return customerJobFragment;
    }

    /**
     * Runs on the first resume and again whenever the user returns, so the job content is reloaded
     * each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        StarterFragment current = this.fragment;
        Intrinsics.checkNotNull(current);
        current.loadContent();
    }

    @Override
    protected int getActionIconResId() {
        return io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.drawable.notification_phone;
    }

    @Override
    protected String getModalTitle() {
        return "";
    }

    /**
     * Opens the dialer with the support number filled in rather than placing the call, then marks
     * the modal ready.
     */
    @Override
    protected void onAction() {
        JobsConfig config = this.jobsConfig;
        Intrinsics.checkNotNull(config);
        Uri parse = Uri.parse("tel:" + config.getSupportPhone());
        startActivity(new Intent("android.intent.action.DIAL", parse));
        markReady();
    }

    /**
     * overridePendingTransition is called right after finish, so closing uses the fade-in and
     * top-to-bottom exit animations instead of the default ones.
     */
    @Override
    protected void dismiss() {
        finish();
        overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.anim.top_to_bottom_exit);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        Intrinsics.checkNotNullExpressionValue(intent, "intent");
        setExtras(intent.getExtras());
        Bundle extras = getExtras();
        Intrinsics.checkNotNull(extras);
        // featureId must be set before createFragment below, which copies it into the fragment's
        // arguments.
        this.featureId = extras.getString("feature_id");
        PlatoApp organisation = new OrganisationRepository(this, getLevel()).getCurrentOrganisation();
        String featureIdValue = this.featureId;
        Intrinsics.checkNotNull(featureIdValue);
        // A feature id that is missing or unknown in the current organisation makes checkNotNull
        // throw, so the modal cannot open without a valid feature.
        Feature feature = organisation.getFeature(featureIdValue);
        Intrinsics.checkNotNull(feature);
        this.jobsConfig = new JobsConfig(feature.getFeatureConfig());
        JobsConfig config = this.jobsConfig;
        Intrinsics.checkNotNull(config);
        // With no usable support phone, the dial button is hidden.
        if (StringUtils.isBlank(config.getSupportPhone())) {
            hideActionButton();
        }
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "supportFragmentManager");
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        Intrinsics.checkNotNullExpressionValue(transaction, "manager.beginTransaction()");
        this.fragment = createFragment();
        StarterFragment current = this.fragment;
        Intrinsics.checkNotNull(current);
        transaction.replace(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.fragment_container, current);
        transaction.commit();
    }
}
