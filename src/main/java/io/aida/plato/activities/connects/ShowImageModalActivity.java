/*
 * Hosts a GalleryImageFragment in the feature_modal layout to show the image whose URL arrives in
 * the "url" extra, passed on unchanged as the fragment's own "url" argument. The action button is
 * hidden, the title is empty, and dismissing finishes with a fade-in and a top-to-bottom exit.
 */
package io.aida.plato.activities.connects;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import io.aida.plato.activities.galleries.GalleryImageFragment;
import io.aida.plato.activities.navigation.ModalActivity;

/**
 * Modal that shows one image full size and zoomable, from the URL in the "url" extra.
 */
public final class ShowImageModalActivity extends ModalActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GalleryImageFragment imageFragment = new GalleryImageFragment();
        Bundle args = new Bundle();
        args.putString("url", getExtras().getString("url"));
        imageFragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace swaps out whatever fragment_container already holds for the new image fragment.
        transaction.replace(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.fragment_container, imageFragment);
        transaction.commit();
        hideActionButton();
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
        // An empty title, so the modal shows no title text above the image.
        return "";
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
