package io.aida.plato.components.fragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import io.aida.plato.base.StarterFragment;

/**
 * Pager adapter over a list of StarterFragments with their tab titles. clearFragments removes the
 * pages from the fragment manager, so a new adapter set on the same pager builds fresh pages
 * instead of picking up the old ones.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private final FragmentManager fragmentManager;
    private final List<StarterFragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
    }

    public void addFragment(StarterFragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public int count() {
        return getCount();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    public StarterFragment getFragment(int position) {
        return fragments.get(position);
    }

    public List<StarterFragment> getFragments() {
        return fragments;
    }

    public List<StarterFragment> fragments() {
        return fragments;
    }

    public List<StarterFragment> fragmentList() {
        return fragments;
    }

    /** The fragment at the position, or null when there is none. */
    public StarterFragment fragmentAt(int position) {
        if (position < 0 || position >= fragments.size()) {
            return null;
        }
        return fragments.get(position);
    }

    public StarterFragment getFragmentAt(int position) {
        return fragmentAt(position);
    }

    public boolean hasFragments() {
        return !fragments.isEmpty();
    }

    /** True once the adapter holds pages to show. */
    public boolean isReady() {
        return hasFragments();
    }

    /**
     * Removes all pages, and takes their fragments out of the fragment manager.
     */
    public void clearFragments() {
        if (!fragments.isEmpty() && !fragmentManager.isDestroyed()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (StarterFragment fragment : fragments) {
                if (fragment.isAdded()) {
                    transaction.remove(fragment);
                }
            }
            try {
                transaction.commitNowAllowingStateLoss();
            } catch (IllegalStateException busy) {
                // The manager is running other transactions: remove the pages right after them.
                transaction.commitAllowingStateLoss();
            }
        }
        fragments.clear();
        titles.clear();
        notifyDataSetChanged();
    }

    public void clear() {
        clearFragments();
    }
}
