/*
 * Shows one user's profile as a modal. onCreate parses the "user" extra into a User for the
 * toolbar title, puts a UserProfileFragment built from the same raw JSON text into the fragment
 * container, and hides the action button. onResume then asks the fragment to load its content each
 * time the modal comes to the front. dismiss closes with a fade-in and a top-to-bottom exit
 * animation.
 */
package io.aida.plato.activities.connects;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.models.User;
import io.aida.plato.util.ArgumentsHelper;
import io.aida.plato.util.json.JsonParser;

/**
 * Modal that shows one user's profile in a UserProfileFragment. The user arrives as JSON text in
 * the "user" extra; it may hold only the id.
 */
public final class UserModalActivity extends ModalActivity {

    private StarterFragment fragment;
    private User user;

    /**
     * The fragment gets the JSON text itself, not the parsed User, along with the level, so the
     * activity and the fragment both read the same extra.
     */
    private StarterFragment createFragment() {
        UserProfileFragment profileFragment = new UserProfileFragment();
        Bundle args = new Bundle();
        ArgumentsHelper.putLevel(args, getLevel());
        args.putString("user", getExtras().getString("user"));
        profileFragment.setArguments(args);
        return profileFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = new User(JsonParser.INSTANCE.parseObject(getExtras().getString("user")));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        fragment = createFragment();
        // replace, not add, removes any fragment already in the container, such as one restored
        // after the activity is recreated, before the new one goes in.
        transaction.replace(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.fragment_container, fragment);
        transaction.commit();
        hideActionButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just the first. The fragment field is set by then because
        // onCreate always runs before onResume.
        fragment.loadContent();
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
    protected int getLayoutResId() {
        return io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.layout.feature_modal;
    }

    @Override
    protected String getModalTitle() {
        return user.getFullName();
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
