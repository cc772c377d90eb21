/*
 * Lets the user trim a video passed in by Uri to a maximum length and returns the trimmed file to
 * the caller. onCreate configures the trimmer view with the limit, this activity as listener, a
 * new .mp4 destination and the source Uri. The view then reports back through the listener
 * methods, which show the progress view while trimming and hide it on error or completion. After a
 * trim attempt the activity finishes, with RESULT_OK and the output Uri only when trimming
 * produced one.
 */
package io.aida.plato.activities.timeline;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import io.aida.plato.base.OrganisationActivity;
import io.aida.plato.components.camera.VideoTrimmerView;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.util.FileUtils;
import io.aida.plato.util.ImageUtils;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.HashMap;

public final class VideoTrimmerActivity extends OrganisationActivity implements com.lb.video_trimmer_library.interfaces.VideoTrimmingListener {
    private HashMap _$_findViewCache;

    /**
     * Caches findViewById results per id in a lazily created map. A null lookup is stored too, but
     * because get then returns null, the id is looked up again the next time.
     */
    public View _$_findCachedViewById(int i2) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i2));
        if (view == null) {
            view = findViewById(i2);
            this._$_findViewCache.put(Integer.valueOf(i2), view);
        }
        return view;
    }

    /**
     * Preview errors only hide the progress view and show a message; the activity stays open.
     */
    @Override
    public void onErrorWhileViewingVideo(int i2, int i3) {
        LinearLayout linearLayout = (LinearLayout) _$_findCachedViewById(ResourceIds.trimming_progress_view);
        Intrinsics.checkNotNullExpressionValue(linearLayout, "trimming_progress_view");
        linearLayout.setVisibility(View.GONE);
        Toast.makeText(this, "error while previewing video", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTrimStarted() {
        LinearLayout linearLayout = (LinearLayout) _$_findCachedViewById(ResourceIds.trimming_progress_view);
        Intrinsics.checkNotNullExpressionValue(linearLayout, "trimming_progress_view");
        linearLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onVideoPrepared() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void initViews() {
    }

    @Override
    public void refresh() {
        // Applies the theme to the crop button and tints the play indicator bitmap with the
        // theme's icon color.
        getColorTheme().styleViews(kotlin.collections.CollectionsKt.listOf((Button) _$_findCachedViewById(ResourceIds.crop)));
        ((ImageView) _$_findCachedViewById(ResourceIds.play_indicator)).setImageBitmap(ImageUtils.getTintedBitmap(this, R.drawable.play_filled, getColorTheme().getIconColor()));
    }

    /**
     * Needs the "video_uri_path" extra; without it the activity finishes at once without setting a
     * result, so the caller gets the default cancelled result. "trim_time" is in seconds and
     * defaults to 20, which becomes a 20000 ms limit below.
     */
    @Override
    public void onCreate(Bundle bundle) {
        Uri uri = null;
        super.onCreate(bundle);
        setContentView(R.layout.activity_trimmer);
        Intent intent = getIntent();
        if (intent != null) {
            uri = (Uri) intent.getParcelableExtra("video_uri_path");
        }
        Intent trimTimeIntent = getIntent();
        // num is null only when there is no intent at all.
        Integer num = trimTimeIntent != null ? Integer.valueOf(trimTimeIntent.getIntExtra("trim_time", 20)) : null;
        if (uri == null || num == null) {
            finish();
            return;
        }
        ((VideoTrimmerView) _$_findCachedViewById(ResourceIds.video_trimmer_view)).setMaxDurationInMs(num.intValue() * 1000);
        ((VideoTrimmerView) _$_findCachedViewById(ResourceIds.video_trimmer_view)).setOnK4LVideoListener(this);
        // A fresh .mp4 file for the current level is created as the trim destination before the
        // source Uri is set.
        File file = FileUtils.createFile(this, getLevel(), ".mp4");
        com.lb.video_trimmer_library.BaseVideoTrimmerView trimmer = (VideoTrimmerView) _$_findCachedViewById(ResourceIds.video_trimmer_view);
        Intrinsics.checkNotNullExpressionValue(file, "file");
        trimmer.setDestinationFile(file);
        ((VideoTrimmerView) _$_findCachedViewById(ResourceIds.video_trimmer_view)).setVideoURI(uri);
        ((VideoTrimmerView) _$_findCachedViewById(ResourceIds.video_trimmer_view)).setVideoInformationVisibility(true);
    }

    @Override
    public void onFinishedTrimming(Uri uri) {
        LinearLayout linearLayout = (LinearLayout) _$_findCachedViewById(ResourceIds.trimming_progress_view);
        Intrinsics.checkNotNullExpressionValue(linearLayout, "trimming_progress_view");
        linearLayout.setVisibility(View.GONE);
        // A null Uri means trimming failed: no result is set, so the caller sees the default
        // cancelled result. Otherwise the result intent carries the Uri as its data and the Uri's
        // path in "video_path".
        if (uri == null) {
            Toast.makeText(this, "failed trimming", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            intent.putExtra("video_path", uri.getPath());
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }
}
