/*
 * Supplies a view pager with one GalleryImageFragment per item of an album, passing each item's
 * image URL and title as fragment arguments under the keys "url" and "caption".
 */
package io.aida.plato.activities.galleries;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import io.aida.plato.models.Gallery;

public final class AlbumPagerAdapter extends FragmentPagerAdapter {

    private final Gallery album;

    public AlbumPagerAdapter(FragmentManager fm, Gallery album) {
        super(fm);
        this.album = album;
    }

    @Override
    public int getCount() {
        return this.album.getGallery().size();
    }

    @Override
    public Fragment getItem(int position) {
        // A fresh fragment is built each time the pager asks, and position must be below
        // getCount().
        Bundle bundle = new Bundle();
        bundle.putSerializable("url", album.getGallery().get(position).getImageUrl());
        bundle.putSerializable("caption", album.getGallery().get(position).getTitle());
        Fragment fragment = new GalleryImageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
