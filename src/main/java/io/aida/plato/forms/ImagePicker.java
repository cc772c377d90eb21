/*
 * Lets the user pick a gallery image or take a photo and sends it to UCrop for cropping at a fixed
 * aspect ratio. showPhotoSourceMenu either requests the camera permission at once or shows a
 * bottom sheet; once permission is granted, openFileChooser opens a document picker and
 * captureImage starts the camera writing to a new file kept in photoFile. The hosting activity
 * gets those results and must then call handleGalleryResult with the gallery intent, or
 * cropCapturedImage after a capture; both crop whatever photoFile holds. Colours and strings come
 * from a ColorTheme and LocalizedStringProvider built in the constructor.
 */
package io.aida.plato.forms;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;
import com.yalantis.ucrop.UCrop;

import io.aida.plato.Level;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.organization.R;
import io.aida.plato.util.FileUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class ImagePicker {

    /**
     * Passed on to ColorTheme, LocalizedStringProvider and FileUtils when styles, strings and
     * files are obtained.
     */
    private Level level;

    @NotNull
    public final Activity getActivity() {
        return activity;
    }

    private Activity activity;
    private BottomSheetLayout bottomSheet;
    private LocalizedStringProvider translator;
    private Bounds aspectRatio;
    private ColorTheme cropStyle;
    /**
     * The image file the next crop reads; null until saveBitmap or captureImage sets it, and the
     * crop methods' checkNotNull throws on null.
     */
    private File photoFile;

    public final BottomSheetLayout getBottomSheet() {
        return this.bottomSheet;
    }

    /**
     * Decodes the picked image through the content resolver, writes it to a new PNG with
     * saveBitmap, then crops that PNG in place, since UCrop gets the same URI as source and
     * destination. An IOException from decoding or saving shows a translated toast and starts no
     * crop.
     */
    public final void handleGalleryResult(@NotNull Intent data) {
        Intrinsics.checkNotNullParameter(data, "data");
        Uri uri = data.getData();
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.activity.getContentResolver(), uri);
            this.saveBitmap(bitmap);
            UCrop.Options options = new UCrop.Options();
            // Theme colours map as: fallback for the toolbar, accent for active widgets, toolbar
            // colour for the status bar, icon colour for toolbar widgets.
            options.setToolbarColor(this.cropStyle.fallbackColor());
            options.setActiveWidgetColor(this.cropStyle.accentColor());
            options.setStatusBarColor(this.cropStyle.toolbarColor());
            options.setToolbarWidgetColor(this.cropStyle.iconColor());
            File source = photoFile; Intrinsics.checkNotNull(source);

            Uri src = Uri.fromFile(new File(source.getAbsolutePath()));

            // UCrop takes min and max as the ratio's x and y, so Bounds(16, 9) asks for a 16:9
            // crop; start launches the crop screen for a result on this activity.
            UCrop uci = UCrop.of(src, src); uci.withAspectRatio(this.aspectRatio.getMin(), this.aspectRatio.getMax()); uci.withOptions(options); uci.start(this.activity);

        } catch (IOException ex) {
            ToastUtils.showInfoToast(this.activity, this.translator.getString("global.message.image_setting_failure"));
            ex.printStackTrace();
        }
    }

    /**
     * Used after the camera returns: source and destination are both photoFile, so the cropped
     * image replaces the capture. Catching Exception also turns a null photoFile into the toast
     * rather than a crash.
     */
    public final void cropCapturedImage() {
        try {
            UCrop.Options options = new UCrop.Options();
            options.setToolbarColor(this.cropStyle.fallbackColor());
            options.setActiveWidgetColor(this.cropStyle.accentColor());
            options.setStatusBarColor(this.cropStyle.toolbarColor());
            options.setToolbarWidgetColor(this.cropStyle.iconColor());
            File source = photoFile; Intrinsics.checkNotNull(source);
            Uri sourceUri = Uri.fromFile(new File(source.getAbsolutePath()));
            File target = photoFile; Intrinsics.checkNotNull(target);

            Uri src = sourceUri;
            Uri dest = Uri.fromFile(new File(target.getAbsolutePath()));

            UCrop uci = UCrop.of(src, dest); uci.withAspectRatio(this.aspectRatio.getMin(), this.aspectRatio.getMax()); uci.withOptions(options); uci.start(this.activity);
        } catch (Exception ex) {
            ToastUtils.showInfoToast(this.activity, this.translator.getString("global.message.image_setting_failure"));
            ex.printStackTrace();
        }

    }

    /**
     * Saves under a random UUID name with a .png suffix in the level's image directory, records
     * the file in photoFile and returns the same bitmap unchanged.
     */
    private final Bitmap saveBitmap(Bitmap bitmap) throws IOException {
        File baseDir;
        try {
            // If the image directory cannot be obtained, the IOException reaches the caller, which
            // shows a toast.
            baseDir = FileUtils.getImageDir(this.activity, this.level);
        } catch (IOException ex) {
            throw ex;
        }

        File file = new File(baseDir, UUID.randomUUID().toString() + ".png");

        FileUtils.saveBitmap(bitmap, file);
        photoFile = new File(file.getPath()); return bitmap;

    }

    /**
     * With withGallery false no sheet is shown and the camera permission is requested straight
     * away.
     */
    public final void showPhotoSourceMenu(boolean withGallery) {
        if (!withGallery) {
            this.requestCameraPermission();
        } else {
            MenuSheetView sheetView = new MenuSheetView(this.activity, MenuSheetView.MenuType.LIST, this.translator.getString("profile.labels.new_profile_pic"), new MenuSheetView.OnMenuItemClickListener() {
                @Override
                public final boolean onMenuItemClick(MenuItem item) {
                    if (ImagePicker.this.getBottomSheet().isSheetShowing()) {
                        ImagePicker.this.getBottomSheet().dismissSheet();
                    }
                    Intrinsics.checkNotNullExpressionValue(item, "item"); if (item.getItemId() == R.id.from_gallery) {
                        ImagePicker.triggerFileChooser(ImagePicker.this, 1001, "image/*");
                    } else if (item.getItemId() == R.id.take_photo) {
                        ImagePicker.triggerCameraPermission(ImagePicker.this);

                    }
                    return true;
                }
            });

            sheetView.inflateMenu(R.menu.pick_image);
            Menu menu = sheetView.getMenu();
            // The menu resource must contain both ids: a missing one fails
            // checkNotNullExpressionValue before the titles are replaced with translated text.
            MenuItem galleryItem = menu.findItem(R.id.from_gallery);
            MenuItem takeItem = menu.findItem(R.id.take_photo);
            Intrinsics.checkNotNullExpressionValue(galleryItem, "gallery");
            galleryItem.setTitle(this.translator.getString("timeline.labels.from_gallery"));
            Intrinsics.checkNotNullExpressionValue(takeItem, "take");
            takeItem.setTitle(this.translator.getString("timeline.labels.take_photo"));
            this.bottomSheet.showWithSheetView(sheetView);

        }
    }

    private final void requestCameraPermission() {
        // Only a grant is handled here, leading to captureImage; a denial starts nothing.
        Dexter.withActivity(this.activity).withPermission(android.Manifest.permission.CAMERA).withListener(new BasePermissionListener() {
            public void onPermissionGranted(@Nullable PermissionGrantedResponse response) {
                ImagePicker.triggerCamera(ImagePicker.this);
            }
        }).check();
    }

    private final void openFileChooser(final int requestCode, final String type) {
        // After storage permission is granted, opens the system document picker for openable
        // content of the given MIME type; the result returns to the activity under requestCode.
        Dexter.withActivity(this.activity).withPermission(Manifest.permission.READ_EXTERNAL_STORAGE).withListener(new BasePermissionListener() {
            public void onPermissionGranted(@Nullable PermissionGrantedResponse response) {
                Intent intent = new Intent();
                intent.setType(type);
                intent.setAction("android.intent.action.OPEN_DOCUMENT");
                intent.addCategory("android.intent.category.OPENABLE");
                ImagePicker.this.getActivity().startActivityForResult(Intent.createChooser(intent, "Select File"), requestCode);
            }
        }).check();
    }

    private final void captureImage() {
        try {

            // The new file is stored in photoFile before the camera starts so cropCapturedImage
            // can find it afterwards.
            File imageFile = this.photoFile = FileUtils.createFile(this.activity, this.level, ".png");
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            IntentBuilder builder = new IntentBuilder(intent);
            // The camera writes to a FileProvider URI passed under "output", the value of
            // MediaStore.EXTRA_OUTPUT; the authority is the package name, so a provider with that
            // authority has to be declared.
            builder.putExtra("output", FileProvider.getUriForFile(this.activity, this.activity.getPackageName(), imageFile));
            builder.build();
            // FLAG_GRANT_WRITE_URI_PERMISSION lets the camera app write to the
            // output URI.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            Activity activity = this.activity;
            // Request code 1000 marks camera results, distinct from the gallery's 1001.
            activity.startActivityForResult(intent, 1000);

        } catch (Throwable thrown) {
            // Any failure, including an IOException from creating the file, is rethrown unwrapped
            // through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    public ImagePicker(@NotNull Level level,@NotNull Activity activity,@NotNull BottomSheetLayout bottomSheet,@NotNull Bounds aspectRatio) {
        super();
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(bottomSheet, "bottomsheet");
        Intrinsics.checkNotNullParameter(aspectRatio, "aspectRatio");
        this.level = level;
        this.activity = activity;
        this.bottomSheet = bottomSheet;
        this.aspectRatio = aspectRatio;
        this.cropStyle = new ColorTheme(this.activity, this.level);
        this.translator = new LocalizedStringProvider(this.activity, this.level);
    }

    public static final void triggerCameraPermission(ImagePicker picker) {
        picker.requestCameraPermission();
    }

    public static final void triggerFileChooser(ImagePicker picker, int requestCode, String type) {
        picker.openFileChooser(requestCode, type);
    }

    public static final void triggerCamera(ImagePicker picker) {
        picker.captureImage();
    }

    // rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
