/*
 * Splash slideshow that shows the organisation's splash images, as filtered by filterAvailable,
 * one at a time for 1500 ms each, then routes to the start step and finishes. showSlide displays
 * one image and posts itself with the next index through a Handler until the index reaches the
 * list size. onDestroy removes every pending post, so no slide runs after the activity is gone.
 */
package io.aida.plato.activities.splash;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import io.aida.plato.AppConfig;
import io.aida.plato.base.OrganisationActivity;
import io.aida.plato.models.AttachmentList;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.util.FileUtils;
import io.aida.plato.util.image.ImageLoader;

import java.io.File;
import java.io.IOException;

public final class ImageRotationActivity extends OrganisationActivity {
    private ImageView imageView;
    /**
     * A Handler created with no Looper argument posts to the thread that created it, here the one
     * building the activity.
     */
    private final Handler handler = new Handler();

    @Override
    @TargetApi(21)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");
        this.setContentView(R.layout.image_rotation);
        this.imageView = (ImageView)this.findViewById(com.facebook.R.id.image);
        AttachmentList splashImages = this.getLevel().createDatabase(this)
                .getCurrentOrganisation().getSplashImages();
        // If this list is empty, showSlide with index 0 navigates away at once.
        AttachmentList availableImages = splashImages.filterAvailable(this, this.getLevel());
        // setStatusBarColor takes effect only with system bar backgrounds drawn and translucent
        // status cleared, and it needs API 21, which the TargetApi annotation declares.
        if (AppConfig.INSTANCE.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            Window window = this.getWindow();
            window.setStatusBarColor(this.getThemer().toolbarColor());
        }

        this.showSlide(availableImages, 0);
    }

    private final void showSlide(final AttachmentList attachments, final int index) {
        final Bitmap fileStream;
        // Ends the slideshow. With 3 images, indexes 0, 1 and 2 are shown and index 3 navigates,
        // about 4500 ms after the start.
        if (attachments.size() == index) {
            this.navigateAndFinish();
        } else {
            File path;
            try {
                path = FileUtils.getMediaDirectory(this, this.getLevel());
            } catch (IOException e) {
                // Without a media directory no image can be read, so it skips straight to the next
                // step.
                this.navigateAndFinish();

                return;
            }

            File file = new File(path, attachments.get(index).getFileName());
            // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded,
            // and that null is passed on as it is.
            fileStream = BitmapFactory.decodeFile(file.getAbsolutePath());
            ImageView view = this.imageView;
            ImageLoader.showBitmap(this, view, fileStream);
            // Schedules the next slide; the anonymous Runnable holds this activity until it runs
            // or is removed.
            this.handler.postDelayed((Runnable)(new Runnable() {
                @Override
                public final void run() {
                    ImageRotationActivity.this.showSlide(attachments, index + 1);
                }
            }), 1500L);
        }
    }

    private final void navigateAndFinish() {
        SplashRouter router = SplashRouter.INSTANCE;
        router.navigate(router.getStepStart(), this, this.getLevel());
        // Finishing keeps the slideshow out of the back stack once the start step is opened.
        this.finish();
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message from this handler.
        this.handler.removeCallbacksAndMessages(null);
        super.onDestroy();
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
