package io.aida.plato.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import io.aida.plato.activities.posts.NewPostActivity;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import stubs.server.Store;

/** P4: a photo picked from the gallery is cropped and posted to the timeline. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the pictures are decoded and written as on a device
public class PhotoPostTest extends GameTest {
    private static final String TIMELINE = "f0000002-0000-4000-8000-000000000002";

    @Test
    public void aPhotoFromTheGalleryIsCroppedAndPosted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity timeline = openSignedIn("Timeline");
        timeline.findViewById(R.id.camera_btn).performClick();
        idle(300);
        shown(timeline.getWindow().getDecorView(), "From gallery").performClick();
        // the gallery, another app, hands back one of the device's pictures
        Intent gallery = nextStarted(1000);
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
        Files.write(picked.toPath(), picture());
        shadowOf(timeline).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        NewPostActivity editor = follow(NewPostActivity.class);
        idle(500);
        // the crop screen is uCrop's own: like uCrop, the test writes the cropped picture to its output and hands it back
        Intent crop = nextStarted(1000);
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        Files.write(Paths.get(UCrop.getOutput(crop).getPath()), picture());
        shadowOf(editor).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, UCrop.getOutput(crop)));
        ((EditText) editor.findViewById(R.id.message_text)).setText("Our stand in hall A");
        editor.findViewById(R.id.post).performClick();
        for (long end = System.currentTimeMillis() + 10000; !editor.isFinishing() && System.currentTimeMillis() < end; ) idle(100);
        assertTrue(editor.isFinishing());
        JsonObject post = null;
        for (JsonObject p : server.store().collection(Store.key(ORG, TIMELINE, "timeline_items")).values()) {
            if (p.toString().contains("Our stand in hall A")) post = p;
        }
        assertTrue(String.valueOf(post), post.get("image_url").getAsString().contains("/media/"));
    }

    /** The shown text view with the text. */
    private static View shown(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shown(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
