/*
 * Hosts the profile-editing fragment in a modal and passes it the current level and a "post_login"
 * flag read from the launching intent's extras. onCreate reads the flag before it creates the
 * fragment, because createFragment copies the field into the fragment's arguments. When the flag
 * is true the close button is hidden as well as the action button. Activity results are forwarded
 * to the fragment, and every onResume reloads its content.
 */
package io.aida.plato.activities.profile;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.ArgumentsHelper;

import kotlin.jvm.internal.Intrinsics;

public final class EditProfileModalActivity extends ModalActivity {
    private EditProfileFragment fragment;
    /**
     * Copied from the "post_login" extra in onCreate and then into the fragment's arguments.
     */
    private boolean postLogin;

    /**
     * The level and the post_login value are stored in the bundle at creation time, so changing
     * postLogin later does not reach the fragment.
     */
    private final EditProfileFragment createFragment()
    {
        EditProfileFragment fragment = new EditProfileFragment();
        Bundle args = new Bundle();
        ArgumentsHelper.put(args, getLevel());
        args.putBoolean("post_login", postLogin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void dismiss()
    {
        finish();
        this.overridePendingTransition(R.anim.abc_fade_in,
                io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.anim.top_to_bottom_exit);
    }

    /**
     * Results returned to this activity are passed on to the fragment with their request code,
     * result code and data unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        EditProfileFragment fragment = this.fragment;
        Intrinsics.checkNotNull(fragment);
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The action does nothing here, and onCreate hides the action button.
     */
    @Override
    protected void onAction()
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle("Edit your profile");
        // The launching intent must carry extras, or the non-null check fails. A missing
        // "post_login" key reads as false, which is Bundle.getBoolean's default.
        Bundle extras = getExtras();
        Intrinsics.checkNotNull(extras);
        postLogin = extras.getBoolean("post_login");
        FragmentManager manager = getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(manager, "supportFragmentManager");
        FragmentTransaction transaction = manager.beginTransaction();
        Intrinsics.checkNotNullExpressionValue(transaction, "manager.beginTransaction()");
        fragment = createFragment();
        Intrinsics.checkNotNull(fragment);
        transaction.replace(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.fragment_container, fragment);
        transaction.commit();
        hideActionButton();
        // Hiding the close button as well, with the action button already hidden, leaves the
        // post-login flow with neither button.
        if(postLogin)
            hideCloseButton();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        StarterFragment current = fragment;
        Intrinsics.checkNotNull(current);
        current.loadContent();
    }

    @Override
    protected int getLayoutResId()
    {
        return io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.layout.feature_modal;
    }

    @Override
    protected String getModalTitle()
    {
        return getLocaliser().getString("edit_profile.action");
    }

    @Override
    public void initData()
    {
    }

    @Override
    public void initViews()
    {
    }

    @Override
    public void refresh()
    {
    }
}
