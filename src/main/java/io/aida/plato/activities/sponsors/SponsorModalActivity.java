/*
 * Shows one sponsor's details in a modal. onCreate rebuilds the sponsor from the JSON in the
 * intent's sponsor extra. It then places a SponsorDetailFragment carrying the level and the
 * sponsor into the fragment container and hides the action button, and the sponsor's name becomes
 * the modal title. On each resume the fragment is asked to load its content, and dismissing
 * finishes with a fade-in and a top-to-bottom exit animation.
 */
package io.aida.plato.activities.sponsors;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.models.WorkExperience;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.ArgumentsHelper;
import io.aida.plato.util.json.JsonParser;

public final class SponsorModalActivity extends ModalActivity {
    private WorkExperience sponsor;
    private StarterFragment contentFragment;

    private StarterFragment createFragment() {
        StarterFragment fragment = new SponsorDetailFragment();
        Bundle args = new Bundle();
        ArgumentsHelper.putLevel(args, getLevel());
        // The fragment receives the sponsor's string form under the sponsor key.
        args.putString("sponsor", sponsor.toString());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAction() {
        // The action only marks the modal ready.
        markReady();
    }

    @Override
    protected void dismiss() {
        finish();
        // The fade-in comes from the imported Facebook R class, and the exit animation from the
        // app's own R.
        overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.app.R.anim.top_to_bottom_exit);
    }

    @Override
    public void initViews() {}

    @Override
    public void initData() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        JsonParser parser = JsonParser.INSTANCE;
        String sponsorJson = extras.getString("sponsor");
        sponsor = new WorkExperience(parser.parseObject(sponsorJson));
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        StarterFragment link = createFragment();
        // Kept so onResume can reach it; onCreate runs before onResume, so the field is set by
        // then.
        contentFragment = link;
        transaction.replace(io.aida.plato.app.R.id.fragment_container, link);
        transaction.commit();
        hideActionButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the content loads again each time the modal comes back to the
        // foreground.
        contentFragment.loadContent();
    }

    @Override
    public void refresh() {}

    @Override
    protected String getModalTitle() {
        return sponsor.getName();
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.app.R.layout.feature_modal;
    }
}
