/*
 * Shows the images of one album in a swipeable pager and shares the image currently on screen.
 * onCreate reads the feature id, the album id and the starting item's JSON from the arguments,
 * then creates the GalleriesFeature. initViews finds the pager; initViews2 looks up the album in
 * the repository's profile, sets an AlbumPagerAdapter on the pager and jumps to the starting item.
 * bind shares the current page: Picasso loads its image into a target, which saves the bitmap as a
 * PNG and passes its content Uri to a chooser.
 */
package io.aida.plato.activities.galleries;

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
import io.aida.plato.models.Gallery;
import io.aida.plato.models.GalleryItem;
import io.aida.plato.models.Profile;
import io.aida.plato.models.ProfileList;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.data.loader.BaseRemoteRepository;
import io.aida.plato.repository2.GalleriesFeature;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.base.ItemBinder;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.FileUtils;
import io.aida.plato.util.images.ImageTarget;
import io.aida.plato.util.json.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;

public final class ImagesPagerFragment extends StarterFragment implements ItemBinder {
    /**
     * Saves a Bitmap as a PNG file and returns its Uri
     * @param image - The Bitmap to save
     * @return Uri of the saved Bitmap's pointing file, or null if writing failed
     */
    private Uri saveShareImage(Bitmap image) {
        // Stays null when creating or writing the file throws an IOException, and the share intent
        // then carries that null stream.
        Uri imageUri = null;


        try {
            // A millisecond timestamp gives each share its own file name,
            // share_image_<millis>.png, in the level's image directory.
            File file = new File(FileUtils.getImageDir(getActivity(), getLevel()),
                    "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so Bitmap.compress ignores the quality value 90.
            image.compress(Bitmap.CompressFormat.PNG, 90, out);

            // The stream is closed before the Uri is made so the whole PNG is on disk when the
            // receiving app reads it.
            out.close();

            // The authority is the package name, so a FileProvider with that authority must cover
            // the image directory, or getUriForFile throws IllegalArgumentException.
            imageUri = FileProvider.getUriForFile(requireActivity(), requireActivity().getPackageName(), file);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return imageUri;
    }

    /**
     * Loads the image and offers it to other apps through the share chooser
     * @param imageUrl - Url of the image to share
     */
    private void shareImage(String imageUrl) {
        Picasso picasso = Picasso.get();
        // Kept in a field because Picasso holds targets weakly; a local target could be collected
        // before the bitmap arrives.
        shareTarget = new ImageTarget() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, getShareUri(ImagesPagerFragment.this, bitmap));
                // Grants the receiving app read access to the content Uri.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "Share Image"));
            }

            @Override
            public void onPrepareLoad(Drawable errorDrawable) {
            }

            // Nothing is done on failure, so a failed load opens no chooser.
            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            }

        };
        picasso.load(imageUrl).into(shareTarget);
    }

    private HashMap viewCache;
    private String featureId;
    private String albumId;
    private GalleryItem galleryItem;
    private ImageViewTouchViewPager viewPager;
    private GalleriesFeature dataService;
    private Gallery album;
    /**
     * Strong reference that keeps the pending share load alive until Picasso delivers the bitmap.
     */
    private ImageTarget shareTarget;

    @Override
    protected int getLayoutResId() {
        return R.layout.images_pager;
    }

    @Override
    public void initData() {
    }

    @Override
    protected void initViews2() {
        // Relies on viewPager from initViews and dataService from onCreate; the progress fades
        // only after the pager is set up.
        this.bindAlbumPager();
        this.fadeOutProgress();
    }

    @Override
    public void refresh() {
    }

    // Lets the share target save the loaded bitmap through the given fragment.
    public static final Uri getShareUri(ImagesPagerFragment fragment, Bitmap bitmap) {
        return fragment.saveShareImage(bitmap);
    }
    protected final void bindAlbumPager() {
        BaseRemoteRepository repository = this.dataService;
        Objects.requireNonNull(repository);
        // Reads the profile the repository already holds; with no profile, or no album with
        // albumId, the pager gets no adapter.
        Profile profile = ((ProfileList) repository.getFromRepository()).getSingle();
        if (profile != null) {
            Gallery profileAlbum = profile.findAlbum(this.albumId);
            this.album = profileAlbum;
            if (profileAlbum != null) {
                FragmentManager fragmentManager = this.getFragmentManager();
                Objects.requireNonNull(fragmentManager);
                Gallery currentAlbum = this.album;
                Objects.requireNonNull(currentAlbum);
                androidx.fragment.app.FragmentPagerAdapter adapter = new AlbumPagerAdapter(fragmentManager, currentAlbum);

                ImageViewTouchViewPager VIEW_PAGER = this.viewPager;
                Objects.requireNonNull(VIEW_PAGER);
                VIEW_PAGER.setAdapter(adapter);
                ImageViewTouchViewPager pager = this.viewPager;
                Objects.requireNonNull(pager);
                Gallery activeAlbum = this.album;
                Objects.requireNonNull(activeAlbum);
                GalleryItem activeGallery = this.galleryItem;
                Objects.requireNonNull(activeGallery);
                // Opens on the page of the item passed in the arguments, using its position in the
                // album's list.
                int initialIndex = activeAlbum.getGalleryIndex(activeGallery);
                pager.setCurrentItem(initialIndex);
            }
        }
    }

    @Override
    public void bind(LoadCallback<Object> callback) {
        // Requires the album that bindAlbumPager set; the page index is also the list index
        // because AlbumPagerAdapter builds its pages in list order.
        int currentItem = viewPager.getCurrentItem();
        Object shownItem = album.getGallery().get(currentItem);
        shareImage(((GalleryItem) shownItem).getImageUrl());
        // Success is reported as soon as the load starts, before the bitmap arrives or the chooser
        // opens.
        callback.onSuccess(true);
    }

    @Override
    public void initViews() {
        viewPager = requireView().findViewById(R.id.list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Every argument is required, so a missing feature_id, album_id or gallery_item throws a
        // NullPointerException during creation.
        super.onCreate(savedInstanceState);
        Bundle extras = this.getArguments();
        Objects.requireNonNull(extras);
        String featureIdArg = extras.getString("feature_id");
        Objects.requireNonNull(featureIdArg);
        this.featureId = featureIdArg;
        String albumIdArg = extras.getString("album_id");
        Objects.requireNonNull(albumIdArg);
        this.albumId = albumIdArg;
        JsonParser parser = JsonParser.INSTANCE;
        String itemJson = extras.getString("gallery_item");
        Objects.requireNonNull(itemJson);
        // The item arrives as JSON text, the form AlbumThumbnailAdapter puts in the "gallery_item"
        // extra.
        JSONObject itemObject = parser.parseObject(itemJson);
        this.galleryItem = new GalleryItem(itemObject);
        FragmentActivity activity = this.requireActivity();
        String currentFeatureId = this.featureId;
        Objects.requireNonNull(currentFeatureId);
        Level level = this.getLevel();
        // Created here so that the service exists before initViews2 calls bindAlbumPager.
        this.dataService = new GalleriesFeature(activity, currentFeatureId, level);
    }

    @Override
    public int getLayoutId() {
        return R.drawable.share;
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
        // Emptying the cache when the view is destroyed keeps it from holding on to views of the
        // old layout.
        this.clearCache();
    }
}
