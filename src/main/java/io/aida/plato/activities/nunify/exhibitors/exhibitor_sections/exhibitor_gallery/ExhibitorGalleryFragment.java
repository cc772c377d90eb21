/*
 * Shows one exhibitor's gallery images in a swipeable pager and shares the image on screen.
 * onCreate reads feature_id, exhibitor_id and a JSON gallery_item from the arguments and builds an
 * ExhibitorFeature. setupPager looks the exhibitor up in that feature's repository data, gives the
 * pager a GalleryPagerAdapter over its gallery items and opens on the given item. bind loads the
 * current page's image URL through Picasso, writes the bitmap to a PNG file and opens a share
 * chooser with a content Uri. bind reads the exhibitor that setupPager found, so it does nothing
 * until setupPager has found one.
 */
package io.aida.plato.activities.nunify.exhibitors.exhibitor_sections.exhibitor_gallery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.squareup.picasso.Picasso;

import io.aida.plato.Level;
import io.aida.plato.activities.galleries.ImageViewTouchViewPager;
import io.aida.plato.base.ItemBinder;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.models.Exhibitor;
import io.aida.plato.models.ExhibitorList;
import io.aida.plato.models.GalleryItem;
import io.aida.plato.models.GalleryList;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.repository2.ExhibitorFeature;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.util.FileUtils;
import io.aida.plato.util.images.ImageTarget;
import io.aida.plato.util.json.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class ExhibitorGalleryFragment extends StarterFragment implements ItemBinder {
   private ImageViewTouchViewPager viewPager;
   private String featureId;
   private String exhibitorId;
   /**
    * Rebuilt from the gallery_item JSON argument in onCreate and used only to choose the page the
    * pager opens on.
    */
   private GalleryItem galleryItem;
   private ExhibitorFeature featurePresenter;
   /**
    * Set by setupPager and stays null when exhibitorId is not in the repository list, which turns
    * bind into a no-op.
    */
   private Exhibitor exhibitor;
   private HashMap viewCache;
   /**
    * Kept in a field because Picasso holds a Target only weakly; a local target could be garbage
    * collected before onBitmapLoaded runs.
    */
   private ImageTarget shareTarget;

   @Override
   protected int getLayoutResId() {
      return R.layout.images_pager;
   }

   @Override
   protected void initViews2() {
      this.setupPager();
      this.fadeOutProgress();
   }

   /**
    * Needs featurePresenter from onCreate and viewPager from initViews; if either is still null,
    * checkNotNull throws.
    */
   protected final void setupPager() {
      ExhibitorFeature presenter = this.featurePresenter;
      Intrinsics.checkNotNull(presenter);
      // The repository result is cast to ExhibitorList, so the feature must hold exhibitor data.
      ExhibitorList exhibitors = (ExhibitorList)presenter.getFromRepository();
      String exhibitorId = this.exhibitorId;
      if (exhibitorId == null) {
         Intrinsics.throwUninitializedPropertyAccessException("exhibitorId");
      }

      // When no exhibitor matches, the pager gets no adapter and stays empty.
      Exhibitor exhibitor = exhibitors.findById(exhibitorId);
      this.exhibitor = exhibitor;
      if (exhibitor != null) {
         FragmentManager fragmentManager = this.getFragmentManager();
         Intrinsics.checkNotNull(fragmentManager);
         Intrinsics.checkNotNullExpressionValue(fragmentManager, "fragmentManager!!");
         GalleryPagerAdapter adapter = new GalleryPagerAdapter(fragmentManager, exhibitor.getGalleryItems());
         ImageViewTouchViewPager pager = this.viewPager;
         Intrinsics.checkNotNull(pager);
         pager.setAdapter(adapter);
         pager = this.viewPager;
         Intrinsics.checkNotNull(pager);
         GalleryList galleryItems = exhibitor.getGalleryItems();
         GalleryItem selectedItem = this.galleryItem;
         Intrinsics.checkNotNull(selectedItem);
         // galleryItem is a new instance built from JSON, not the object in the exhibitor's list,
         // so finding its page depends on how GalleryList.indexOf compares items.
         pager.setCurrentItem(galleryItems.indexOf(selectedItem));
      }
   }

   /**
    * Writes the bitmap as share_image_<millis>.png in the level's storage directory and returns a
    * content Uri. Returns null if writing throws IOException.
    */
   private final Uri saveBitmapToUri(Bitmap bitmap) {
      Uri uri = null;

      try {
         File file = new File(FileUtils.getImageDir(this.getActivity(), this.getLevel()), "share_image_" + System.currentTimeMillis() + ".png");
         FileOutputStream out = new FileOutputStream(file);
         bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
         out.close();
         // The FileProvider authority passed is the package name, so the provider must be declared
         // with that authority and must cover the image directory; otherwise getUriForFile throws
         // IllegalArgumentException, which this IOException handler does not catch.
         uri = FileProvider.getUriForFile(requireActivity(), requireActivity().getPackageName(), file);
      } catch (IOException e) {
         e.printStackTrace();
      }

      return uri;
   }

   private final void shareImage(String url) {
      // Placeholder and failure callbacks do nothing, so a failed download produces no chooser and
      // no message.
      this.shareTarget = new ImageTarget() {
         @Override
         public void onPrepareLoad(Drawable placeHolderDrawable) {
         }

         @Override
         public void onBitmapFailed(Exception e, Drawable errorDrawable) {
         }

         @Override
         public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            Intrinsics.checkNotNullParameter(bitmap, "bitmap");
            Intrinsics.checkNotNullParameter(from, "from");
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("image/*");
            // Picasso calls onBitmapLoaded on the main thread, so the PNG is written there; a null
            // Uri from a failed write ends the share silently.
            Uri uri = ExhibitorGalleryFragment.this.saveBitmapToUri(bitmap);
            if (uri == null) {
               return;
            }
            intent.putExtra("android.intent.extra.STREAM", uri);
            // Lets the app chosen in the share sheet read the content Uri, since the file itself
            // is not exposed.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ExhibitorGalleryFragment.this.startActivity(Intent.createChooser(intent, "Share Image"));
         }
      };
      // The load is asynchronous, so this returns before the bitmap arrives or the chooser opens.
      Picasso.get().load(url).into(this.shareTarget);
   }

   @Override
   public void initData() {
   }

   @Override
   public void bind(LoadCallback<Object> callback) {
      Intrinsics.checkNotNullParameter(callback, "callback");
      Exhibitor it = this.exhibitor;
      if (it != null) {
         ImageViewTouchViewPager pager = this.viewPager;
         Intrinsics.checkNotNull(pager);
         // Shares the page showing now, which may differ from the starting galleryItem after
         // swiping.
         int currentItem = pager.getCurrentItem();
         GalleryItem item = it.getGalleryItems().get(currentItem);
         Intrinsics.checkNotNullExpressionValue(item, "it.galleryItems[currentItem]");
         this.shareImage(item.getImageUrl());
         // Success is reported as soon as the download starts, not after the image loads or the
         // share sheet appears.
         callback.onSuccess(Boolean.TRUE);
      }

   }

   @Override
   public void initViews() {
      // Must run before setupPager, which needs viewPager.
      this.viewPager = (ImageViewTouchViewPager)this.requireView().findViewById(R.id.list);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // All three arguments are required; a missing one makes checkNotNull throw while the
      // fragment is being created.
      Bundle extras = this.getArguments();
      Intrinsics.checkNotNull(extras);
      String value = extras.getString("feature_id");
      Intrinsics.checkNotNull(value);
      this.featureId = value;
      value = extras.getString("exhibitor_id");
      Intrinsics.checkNotNull(value);
      this.exhibitorId = value;
      String galleryItemJson = extras.getString("gallery_item");
      Intrinsics.checkNotNull(galleryItemJson);
      Intrinsics.checkNotNullExpressionValue(galleryItemJson, "extras.getString(\"gallery_item\")!!");
      JSONObject galleryItemObject = JsonParser.INSTANCE.parseObject(galleryItemJson);
      this.galleryItem = new GalleryItem(galleryItemObject);
      FragmentActivity activity = this.requireActivity();
      Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
      Level level = this.getLevel();
      String featureId = this.featureId;
      if (featureId == null) {
         Intrinsics.throwUninitializedPropertyAccessException("featureId");
      }

      // Created here so that setupPager can later read the exhibitor list from it.
      this.featurePresenter = new ExhibitorFeature(activity, level, featureId);
   }

   @Override
   public int getLayoutId() {
      return R.drawable.share;
   }

   @Override
   public void refresh() {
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
      this.clearCache();
   }
}
