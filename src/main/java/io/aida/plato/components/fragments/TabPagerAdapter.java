package io.aida.plato.components.fragments;

import androidx.fragment.app.FragmentManager;

import io.aida.plato.base.StarterFragment;
import io.aida.plato.models.FeatureList;

/**
 * Pager adapter of the tab screens (TabViewPager, the bottom navigation). Pages load their content
 * only when selected.
 */
public class TabPagerAdapter extends ViewPagerAdapter {

    private final FeatureList features;

    public TabPagerAdapter(FragmentManager fragmentManager) {
        this(fragmentManager, null);
    }

    public TabPagerAdapter(FragmentManager fragmentManager, FeatureList features) {
        super(fragmentManager);
        this.features = features;
    }

    /** The features the pages were built for; null when the pages are not features. */
    public FeatureList getFeatures() {
        return features;
    }

    /**
     * True while a page is in the fragment manager without having shown its content, so a load
     * is still due.
     */
    public boolean isStale() {
        for (StarterFragment fragment : getFragments()) {
            if (fragment.isAdded() && !fragment.isContentShown()) {
                return true;
            }
        }
        return false;
    }
}
