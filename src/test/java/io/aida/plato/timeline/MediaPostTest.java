/*
 * Exercises the timeline's media posting under Robolectric: a gallery photo carried through
 * cropping to an uploaded image, the camera screen with the server's frames, and an audio clip
 * uploaded to an S3-style stub route. Screens outside the app's own flow (gallery, crop, camera
 * capture, recorder) are not run; each test reads the Intent the app started, prepares the file or
 * Uri that screen would produce, and hands it back with receiveResult to the activity that started
 * it. pick, find and withText walk the view tree to tap a row of the bottom sheet menu. Setup
 * clears Dexter's static instance and teardown clears plato.aws_url and stops the AWS routes, so
 * no state carries from one test into the next.
 */
package io.aida.plato.timeline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.google.gson.JsonObject;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import io.aida.plato.activities.posts.FramedPhotoActivity;
import io.aida.plato.activities.posts.NewPostActivity;
import io.aida.plato.activities.timeline.AudioRecorderActivity;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import stubs.server.AwsRoutes;

/** Timeline jobs with media: a photo post, plain or framed (P4), an audio clip uploaded to S3 (P5). The gallery and the crop screen are the device's: their results are handed in as they would hand them. */
public class MediaPostTest extends TimelineAppTest {

    /** Dexter keeps its one request at a time in a process-wide instance: each test starts without it. */
    @Before
    public void clearDexter() throws Exception {
        // The field is private, so it is reached by reflection; as a static field it is set with a
        // null target.
        java.lang.reflect.Field instance = com.karumi.dexter.Dexter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Real pictures: the post screen shows the cropped file. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoFromTheGalleryIsCroppedPostedAndShown() throws Exception {
        homeSignedIn();
        // Granting the permission up front lets the gallery path go on without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity modal = open(TIMELINE);
        modal.findViewById(R.id.camera_btn).performClick();
        pick(modal, R.id.from_gallery);
        Intent gallery = nextStarted(3000);
        // The gallery is reached through a chooser, so only the action is checked, not a
        // component.
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());

        // the gallery hands back a content Uri of the picked picture
        Uri picked = Uri.parse("content://media/external/images/media/42");
        // Registers real PNG bytes for the picked Uri so the app's reads through the content
        // resolver get an actual picture.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(picked, new java.io.ByteArrayInputStream(Files.readAllBytes(Paths.get("../stubs/data/media/splash_1.png"))));
        // The result goes to the modal because the modal started the chooser.
        shadowOf(modal).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        Intent next = nextStarted(3000);
        assertEquals(NewPostActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("post_image", false));
        Activity editor = launch(next);

        // the crop screen gets the picture and writes the cropped one over it
        Intent crop = nextStarted(3000);
        assertNotNull("crop screen started", crop);
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The output file already existing shows the app creates the crop target itself before
        // starting the crop screen.
        assertTrue(new File(output.getPath()).exists());
        // Overwrites it with a different picture, as a crop would, so the upload is the cropped
        // file rather than the original.
        Files.write(Paths.get(output.getPath()), Files.readAllBytes(Paths.get("../stubs/data/media/splash_2.png")));
        shadowOf(editor).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));

        ((TextView) editor.findViewById(R.id.message_text)).setText("Our stand at the fair");
        editor.findViewById(R.id.post).performClick();
        waitFor(editor::isFinishing);
        JsonObject post = items("features/" + TIMELINE + "/timeline_items").stream()
                .filter(p -> p.toString().contains("Our stand at the fair")).findFirst().orElse(null);
        assertNotNull(post);
        String image = post.get("image_url").getAsString();
        assertTrue(image, image.startsWith(server.baseUrl() + "/media/"));
        // The last path segment of image_url is the key under which the stub server kept the
        // upload; a non-empty entry proves bytes were sent.
        assertTrue(server.store().uploads.get(image.substring(image.lastIndexOf('/') + 1)).length > 0);

        // the timeline, opened again, offers the new post and shows it
        Activity again = open(TIMELINE);
        RecyclerView list = again.findViewById(R.id.list);
        View newItems = again.findViewById(R.id.new_data);
        // The new_data control appears when the server has an item newer than those listed;
        // tapping it loads that item.
        waitFor(() -> newItems.getVisibility() == View.VISIBLE);
        newItems.performClick();
        waitFor(() -> texts(list).toString().contains("Our stand at the fair"));
    }

    @Test
    public void theCameraOffersTheServersFramesAndItsPictureGoesToTheEditor() throws Exception {
        homeSignedIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity modal = open(TIMELINE);
        modal.findViewById(R.id.camera_btn).performClick();
        pick(modal, R.id.take_photo);
        Intent camera = nextStarted(3000);
        assertEquals(FramedPhotoActivity.class.getName(), camera.getComponent().getClassName());
        Activity framed = launch(camera);
        RecyclerView frames = framed.findViewById(R.id.list);
        // "no frame" and the two frames of the feature
        waitFor(() -> frames.getAdapter() != null && frames.getAdapter().getItemCount() == 3);
        frames.scrollToPosition(1);
        layOut(framed.getWindow().getDecorView());
        // Scrolling and laying out first makes sure position 1 is bound;
        // findViewHolderForAdapterPosition returns null for a position with no bound holder.
        frames.findViewHolderForAdapterPosition(1).itemView.performClick();
        View frame = framed.findViewById(R.id.frame);
        waitFor(() -> frame.getVisibility() == View.VISIBLE);

        // the camera takes the framed picture into a file, and the screen hands back its path
        File picture = File.createTempFile("framed", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        Files.write(picture.toPath(), Files.readAllBytes(Paths.get("../stubs/data/media/splash_2.png")));
        // The result goes to the modal, which started the camera screen, with the picture's path
        // in the "path" extra.
        shadowOf(modal).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("path", picture.getAbsolutePath()));
        Intent next = nextStarted(3000);
        assertEquals(NewPostActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("post_image", false));
        assertEquals(picture.getAbsolutePath(), next.getStringExtra("path"));
    }

    @Test
    public void aRecordedClipGoesToS3WithCognitoCredentialsAndAFailedUploadSaysSo() throws Exception {
        JsonObject organisation = server.store().organisations.get(ORG);
        // The bucket and identity pool in app_config, plus post_audio on the timeline feature, are
        // set before sign-in so the app loads them with the organisation.
        organisation.getAsJsonObject("app_config").addProperty("cognito_s3_bucket", "plato-clips");
        organisation.getAsJsonObject("app_config").addProperty("cognito_identity_pool_id", "ap-southeast-1:plato-pool");
        for (com.google.gson.JsonElement f : organisation.getAsJsonArray("features"))
            if (f.getAsJsonObject().get("id").getAsString().equals(TIMELINE)) f.getAsJsonObject().getAsJsonObject("config").addProperty("post_audio", true);
        // plato.aws_url sends the app's AWS calls to the stub server's routes.
        System.setProperty("plato.aws_url", AwsRoutes.url(server));
        homeSignedIn();
        Activity modal = open(TIMELINE);
        modal.findViewById(R.id.audio_btn).performClick();
        Intent recorder = nextStarted(3000);
        assertEquals(AudioRecorderActivity.class.getName(), recorder.getComponent().getClassName());

        // the microphone records into the file the recorder was given
        String path = recorder.getStringExtra("audio_path");
        // Arbitrary bytes standing for the recording; they are compared byte for byte with what
        // the server stored.
        byte[] clip = "a recorded clip, 100% audio".getBytes("UTF-8");
        Files.write(Paths.get(path), clip);
        shadowOf(modal).receiveResult(recorder, Activity.RESULT_OK, new Intent().putExtra("audio_path", path));
        Intent next = nextStarted(3000);
        assertTrue(next.getBooleanExtra("post_audio", false));
        Activity editor = launch(next);
        ((TextView) editor.findViewById(R.id.message_text)).setText("Listen to the opening");
        // Amazon can't be reached: the upload fails and says so, and the post can be sent again
        AwsRoutes.stop(server);
        editor.findViewById(R.id.post).performClick();
        waitFor(() -> "Failed to upload video".equals(ShadowToast.getTextOfLatestToast()));
        // The post button being enabled again means the user can retry after the failure.
        assertTrue(editor.findViewById(R.id.post).isEnabled());
        // The property is set again before the retry so the second upload reaches the routes.
        System.setProperty("plato.aws_url", AwsRoutes.url(server));
        editor.findViewById(R.id.post).performClick();
        waitFor(editor::isFinishing);

        JsonObject post = items("features/" + TIMELINE + "/timeline_items").stream()
                .filter(p -> p.toString().contains("Listen to the opening")).findFirst().orElse(null);
        assertNotNull(post);
        String url = post.get("audio_url").getAsString();
        // The expected URL is the bucket, then posts/audio, the organisation id, and the user id
        // "1" joined to the recorded file's name.
        assertEquals("https://plato-clips/posts/audio/" + ORG + "/1_" + new File(path).getName(), url);
        // The stub keeps S3 uploads under "s3/" plus the bucket and the object path, so the key is
        // rebuilt from the URL.
        assertArrayEquals(clip, server.store().uploads.get("s3/plato-clips/" + url.substring("https://plato-clips/".length())));
    }

    @After
    public void stopAws() {
        // Clears the property and stops the routes after every test, including those that never
        // set them.
        System.clearProperty("plato.aws_url");
        AwsRoutes.stop(server);
    }

    /** Taps the item of the shown bottom sheet menu. */
    static void pick(Activity activity, int itemId) throws Exception {
        // One-element arrays let the lambdas passed to waitFor store what they found, since
        // lambdas may only capture effectively final locals.
        MenuSheetView[] sheet = new MenuSheetView[1];
        waitFor(() -> (sheet[0] = find(activity.getWindow().getDecorView(), MenuSheetView.class)) != null);
        // The menu item's title is used to find the rendered row by its text.
        String title = sheet[0].getMenu().findItem(itemId).getTitle().toString();
        View[] row = new View[1];
        waitFor(() -> (row[0] = withText(sheet[0], title)) != null);
        row[0].performClick();
    }

    /**
     * Depth-first pre-order search returning the first view of the type, the root included, or
     * null if none matches.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T f = find(((ViewGroup) v).getChildAt(i), type);
            if (f != null) return f;
        }
        return null;
    }

    /**
     * Unlike row, matches only a TextView whose whole text equals the given one; returns the first
     * in pre-order, or null.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = withText(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }
}
