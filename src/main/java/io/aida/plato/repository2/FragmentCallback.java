/*
 * Wraps a result handler so that it runs only for a fragment that can still show it. Subclasses
 * implement onResult, and producers call deliverResult with a flag telling whether the data came
 * from cache.
 */
package io.aida.plato.repository2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public abstract class FragmentCallback<T> {
    private final Fragment fragment;

    protected abstract void onResult(boolean isCached, T data);

    // Delivers only while the fragment is attached and has a view
    public final void deliverResult(boolean isCached, T data) {
        // A result arriving while any of these checks fails is dropped, not held for later
        // delivery.
        if(this.fragment != null) {
            FragmentActivity activity = this.fragment.getActivity();
            if(activity != null) {
                if(this.fragment.getView() != null) {
                    this.onResult(isCached, data);
                }

            }
        }
    }

    public final Fragment getFragment() {
        return this.fragment;
    }

    public FragmentCallback(Fragment fragment) {
        this.fragment = fragment;
        // A null fragment fails at construction, so the null check in deliverResult never trips
        // for instances built here.
        if(this.fragment == null) {
            throw new IllegalStateException("Required value was null.".toString());
        }
    }
}
