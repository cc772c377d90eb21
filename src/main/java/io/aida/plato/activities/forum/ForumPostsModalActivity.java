/*
 * Hosts a ForumPostsFragment for one forum category inside the feature_modal layout. onCreate
 * parses the "category" extra into an Organization, which getModalTitle shows as the title. It
 * then hands both extras and the level to the fragment as arguments, and each onResume asks the
 * fragment to load its content again.
 */
package io.aida.plato.activities.forum;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.models.Organization;
import io.aida.plato.util.ArgumentsHelper;
import io.aida.plato.util.json.JsonParser;

/**
 * Modal that lists the posts of one forum category in a ForumPostsFragment. The category arrives
 * as JSON text in the "category" extra, next to "feature_id".
 */
public final class ForumPostsModalActivity extends ModalActivity {

    private StarterFragment fragment;
    private Organization category;

    /**
     * The category is passed on unchanged as the JSON text it arrived as, not as the parsed
     * Organization.
     */
    private StarterFragment createFragment() {
        ForumPostsFragment postsFragment = new ForumPostsFragment();
        Bundle args = new Bundle();
        ArgumentsHelper.putLevel(args, getLevel());
        args.putString("feature_id", getExtras().getString("feature_id"));
        args.putString("category", getExtras().getString("category"));
        postsFragment.setArguments(args);
        return postsFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getModalTitle reads category, so it relies on this parse having run.
        category = new Organization(JsonParser.INSTANCE.parseObject(getExtras().getString("category")));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        fragment = createFragment();
        transaction.replace(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.fragment_container, fragment);
        transaction.commit();
        hideActionButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // fragment is set in onCreate, which runs before the first onResume, so it is not null
        // here; coming back to the modal reloads the posts.
        fragment.loadContent();
    }

    @Override
    protected void onAction() {
        markReady();
    }

    @Override
    protected void dismiss() {
        // Finishes first, then overrides the transition so the modal leaves with the
        // top_to_bottom_exit animation.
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
        return category.getName();
    }

    /**
     * The screen is fully built in onCreate, so these hooks have nothing to do.
     */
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
