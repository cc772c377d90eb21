/*
 * Feeds a pager one ImageItemFragment per gallery item, passing the image URL under "url" and the
 * title under "caption". getCount is the list size, and getItem builds a fresh fragment for a
 * position.
 */
package io.aida.plato.activities.nunify.exhibitors.exhibitor_sections.exhibitor_gallery;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import io.aida.plato.models.GalleryList;

import kotlin.jvm.internal.Intrinsics;

public final class GalleryPagerAdapter extends FragmentPagerAdapter {
   private final GalleryList galleryItems;

   public GalleryPagerAdapter(FragmentManager fm, GalleryList galleryItems) {
      // 1 is BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT: only the page on screen is resumed, and the
      // other pages stay in the started state.
      super(fm, 1);
      Intrinsics.checkNotNullParameter(fm, "fm");
      Intrinsics.checkNotNullParameter(galleryItems, "galleryItems");
      this.galleryItems = galleryItems;
   }

   @Override
   public Fragment getItem(int position) {
      // FragmentPagerAdapter calls this only for positions whose fragment is not already in the
      // FragmentManager.
      Bundle imageBundle = new Bundle();
      imageBundle.putSerializable("url", this.galleryItems.get(position).getImageUrl());
      imageBundle.putSerializable("caption", this.galleryItems.get(position).getTitle());
      ImageItemFragment f = new ImageItemFragment();
      f.setArguments(imageBundle);
      Fragment fragment = f;
      return fragment;
   }

   @Override
   public int getCount() {
      return this.galleryItems.size();
   }
}
