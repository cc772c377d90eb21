/*
 * Shows one showcase image, picked by the signed-in user's standing, with the default item shown
 * to guests. onCreate builds a ShowcaseRepository from the "feature_id" argument, and initViews
 * finds the image view. initViews2 then loads the list through loadAsync and hides the progress
 * indicator. When content is shown or refreshed, fetchRemote gets fresh data, and the image is
 * reloaded only if that data differs from the last list received and the view is still ready.
 */
package io.aida.plato.showcase.ui;

import android.os.Bundle;
import android.widget.ImageView;

import com.facebook.R;
import com.squareup.picasso.Picasso;

import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.models.Showcase;
import io.aida.plato.models.ShowcaseList;
import io.aida.plato.models.Standing;
import io.aida.plato.models.User;
import io.aida.plato.models.StandingLevel;
import io.aida.plato.repository2.FragmentCallback;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.repository2.ShowcaseRepository;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.Action;
import io.aida.plato.util.LoginGuard;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public final class ShowcaseFragment extends StarterFragment {
    private HashMap viewCache;

    /**
     * The last ShowcaseList received, which onContentShown compares against so that unchanged
     * remote data does not cause a reload.
     */
    private ShowcaseList feature;
    private ShowcaseRepository presenter;
    private ImageView imageView;

    @Override
    protected void initViews2() {
        loadShowcase();
    }

    /**
     * The success flag is ignored. If getSingle returns null, no image is loaded, but the progress
     * indicator still fades out.
     */
    private void loadShowcase() {
        presenter.loadAsync(new FragmentCallback<ShowcaseList>(this) {
            @Override
            public void onResult(boolean s, ShowcaseList data) {
                feature = data;
                final Showcase showcase = data.getSingle();
                if (showcase != null) {
                    // Logged-in users get the item for their category, others the default item.
                    LoginGuard.ifLoggedInElse(ShowcaseFragment.this.getActivity(), ShowcaseFragment.this.getLevel(), new Action() {
                        @Override
                        public void run() {
                            User user = ShowcaseFragment.this.getUserService().getCurrentUser();
                            StandingLevel category = user.getStanding();
                            Standing item = showcase.findShowcaseItem(category);
                            // A category with no matching item leaves the image view as it was,
                            // not cleared.
                            if (item != null) {
                                Picasso.get().load(item.getImageUrl()).into(imageView);
                            }
                        }
                    }, new Action() {
                        @Override
                        public void run() {
                            // Guests look up with a null category, which selects the default item
                            // described in the comment above.
                            Standing item = showcase.findShowcaseItem(null);
                            if (item != null) {
                                Picasso.get().load(item.getImageUrl()).into(imageView);
                            }
                        }
                    });
                }
                // Runs whether or not an image was found, so the progress indicator never stays on
                // screen.
                ShowcaseFragment.this.fadeOutProgress();
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.layout.showcase;
    }

    @Override
    public void onContentShown() {

        presenter.fetchRemote(new LoadCallback<ShowcaseList>() {
            @Override
            public void onSuccess(ShowcaseList data) {
                // Checking isViewReady keeps a late network reply from loading into a view that is
                // gone. The equality check skips the reload when nothing changed.
                if (ShowcaseFragment.this.isViewReady() && !Objects.equals(feature, data)) {
                    feature = data;
                    // The reload runs loadAsync again rather than drawing the fetched data
                    // directly.
                    loadShowcase();
                }

            }

            @Override
            public void onFailure(List<String> errors) {

            }
        });
    }

    @Override
    public void refresh(ComponentEvent event) {
        // Any component event simply triggers a new remote fetch.
        onContentShown();
    }

    @Override
    public void initViews() {
        // This view is the target of every image load in loadShowcase.
        imageView = (ImageView) requireView().findViewById(R.id.image);
    }

    @Override
    public void refresh() {
        getThemer().styleGradientCard(requireView());
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle extras = getArguments();
        // A missing "feature_id" argument gives the repository a null id. If no arguments were set
        // at all, extras is null and this call throws.
        String feature_id = extras.getString("feature_id");
        presenter = new ShowcaseRepository(requireActivity(), feature_id, getLevel());
    }

    @Override
    public void initData() {

    }

    @Override
    public void clearCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCache();
    }
}
