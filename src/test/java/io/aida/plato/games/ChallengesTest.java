/*
 * Drives the challenge screens end to end under Robolectric. Each test signs in through GameTest,
 * opens the Challenges feature at a row, opens a task from that challenge's list and presses
 * start. The test then plays the device's part (scanner, GPS fixes, camera, crop result) and
 * checks what reaches the stub server. awaitAnswer polls the server's store under a key built from
 * the organisation, this feature and the challenge and task ids; the tests pair feature row n with
 * challenge c(n+1).
 */
package io.aida.plato.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.OutputStream;

import java.util.LinkedHashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import io.aida.plato.activities.challenges.ChallengeModalActivity;
import io.aida.plato.activities.challenges.ChallengeTaskModalActivity;
import io.aida.plato.activities.challenges.gpscheckin.ChallengeTaskGpsCheckinModalActivity;
import io.aida.plato.activities.challenges.puzzle.ChallengeTaskPuzzleModalActivity;
import io.aida.plato.activities.challenges.qrcode.ChallengeTaskQrCodeModalActivity;
import io.aida.plato.activities.challenges.quiz.ChallengeTaskQuizModalActivity;
import io.aida.plato.activities.challenges.takephoto.ChallengeTaskTakePhotoModalActivity;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import stubs.server.Store;

/** CHL1–CHL6: the challenge list, its tasks in order, and each kind of task posted to the server. */
public class ChallengesTest extends GameTest {
    /**
     * Feature id of Challenges in the seeded organisation; answersKey puts it between the
     * organisation and the challenge path.
     */
    private static final String FEATURE = "f0000023-0000-4000-8000-000000000023";

    @Test
    public void tasksUnlockInOrderAndTheQrTaskCompletesOnTheRightCode() throws Exception {
        ChallengeModalActivity challenge = openChallenge(0);
        RecyclerView tasks = challenge.findViewById(R.id.list);
        // Challenge c1 has five tasks, and position 0 is the QR task started below.
        assertEquals(5, tasks.getAdapter().getItemCount());
        // the second task stays locked until the first is done
        tasks.findViewHolderForAdapterPosition(1).itemView.performClick();
        // nextStarted giving null means the click on the locked row started no activity within 500
        // ms.
        assertNull(nextStarted(500));

        // Granted before the QR screen opens, so the scanner's camera check passes without a
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // the scanner beeps on each new code: the device's player gets a sound it knows
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Activity qr = startTask(tasks, 0, ChallengeTaskQrCodeModalActivity.class);
        // The callback is the one the screen registered, so feeding it results acts as a decode
        // from the camera.
        BarcodeCallback scanner = scanner(qr);
        // A code that does not match leaves the screen open; the 300 ms idle lets any posted
        // handling run before the check.
        scanner.barcodeResult(scan("SOMETHING-ELSE"));
        idle(300);
        assertFalse(qr.isFinishing());
        // The matching code finishes the screen at once; its answer reaches the server later,
        // which is why awaitAnswer polls for it.
        scanner.barcodeResult(scan("PLATO-RECEPTION"));
        assertTrue(qr.isFinishing());
        JsonObject answer = awaitAnswer("c1", "t1");
        assertTrue(answer.get("device_id").getAsString().length() > 0);

        // back on the task list: the first task shows its points and the second one opens
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(challenge);
        // onResume has just been called directly on the challenge screen; the idle and the layout
        // let it reload task states and rebind the rows before they are read.
        idle(1000);
        layOut(tasks);
        TextView points = tasks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.points);
        // The points text starts with the QR task's score, 10; on failure the message shows the
        // actual text.
        assertTrue(points.getText().toString(), points.getText().toString().startsWith("10"));
        tasks.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Now unlocked, the second row opens a task screen, which follow takes as the next started
        // activity.
        follow(ChallengeTaskModalActivity.class);
    }

    @Test
    public void quizTaskPostsItsAnswersWhenEveryQuestionIsAnswered() throws Exception {
        // Row 1 opens challenge c2, whose first task t6 is a quiz.
        ChallengeTaskQuizModalActivity quiz = (ChallengeTaskQuizModalActivity) startTask(openChallenge(1).findViewById(R.id.list), 0, ChallengeTaskQuizModalActivity.class);
        ViewPager pager = quiz.findViewById(R.id.pager);
        layOut(pager);
        idle(500);
        ((android.widget.EditText) page(pager).findViewById(R.id.answer_edit)).setText("paris");
        // Page 0's free-text answer has been typed in directly. Passing false skips the smooth
        // scroll, so page 1 is current at once; the idle and the layout let its option list bind.
        pager.setCurrentItem(1, false);
        idle(500);
        layOut(pager);
        // Option rows 0 and 2 of the second question, which the server sees as o3 and o5.
        pickOptions(pager, 0, 2);
        // With every question answered, closing submits; the body holds one object per question,
        // keyed by question id.
        quiz.findViewById(R.id.close_no_toolbar_container).performClick();
        JsonObject answer = awaitAnswer("c2", "t6");
        JsonObject answers = answer.getAsJsonObject("challenge_task_answers");
        assertEquals("paris", answers.getAsJsonObject("q1").get("answer_text").getAsString());
        // Compared as the array's JSON text, so both the ids and their order must match.
        assertEquals("[\"o3\",\"o5\"]", answers.getAsJsonObject("q2").get("options").toString());
    }

    @Test
    public void aQuizClosedHalfAnsweredStaysOnTheDevice() throws Exception {
        ChallengeTaskQuizModalActivity quiz = (ChallengeTaskQuizModalActivity) startTask(openChallenge(1).findViewById(R.id.list), 0, ChallengeTaskQuizModalActivity.class);
        ViewPager pager = quiz.findViewById(R.id.pager);
        layOut(pager);
        idle(500);
        ((android.widget.EditText) page(pager).findViewById(R.id.answer_edit)).setText("rome");
        // Only the first of the questions is answered, so closing keeps the answer on the device.
        quiz.findViewById(R.id.close_no_toolbar_container).performClick();
        idle(1500);
        // Checked with has rather than awaitAnswer, which would throw after waiting 10 s for an
        // answer that never comes.
        assertFalse(server.store().has(answersKey("c2", "t6")));
    }

    @Test
    public void gpsTaskChecksInOnlyInsideTheRadius() throws Exception {
        // Both location permissions and an enabled GPS provider are set before the task opens, so
        // the screen can request updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager device = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(device).setLocationEnabled(true);
        shadowOf(device).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity gps = startTask(openChallenge(2).findViewById(R.id.list), 0, ChallengeTaskGpsCheckinModalActivity.class);
        idle(1500);
        Button checkIn = gps.findViewById(R.id.check_in);
        // Fixes go through the activity's own LocationManager, so they reach the listener that the
        // screen registered.
        LocationManager locations = (LocationManager) gps.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(at(12.9816, 77.5946)); // about 1.1 km away
        idle(300);
        // Outside the task's 50 m radius the check-in button stays disabled.
        assertFalse(checkIn.isEnabled());
        shadowOf(locations).simulateLocation(at(12.9717, 77.5946)); // about 11 m away, radius 50
        idle(300);
        assertTrue(checkIn.isEnabled());
        checkIn.performClick();
        assertTrue(gps.isFinishing());
        // The check-in answer carries the device id.
        assertTrue(awaitAnswer("c3", "t7").has("device_id"));
    }

    @Test
    public void puzzleTaskIsSolvedBySwappingPieces() throws Exception {
        // Row 3 opens challenge c4; its puzzle task is t8.
        Activity puzzle = startTask(openChallenge(3).findViewById(R.id.list), 0, ChallengeTaskPuzzleModalActivity.class);
        RecyclerView grid = puzzle.findViewById(R.id.grid);
        layOut(grid);
        // Four pieces. The seed layout is solved by swapping the first two, so one swap gives
        // moves = 1.
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, puzzle.findViewById(R.id.win_text).getVisibility());
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(1000);
        assertEquals(View.VISIBLE, puzzle.findViewById(R.id.win_text).getVisibility());
        assertEquals(1, awaitAnswer("c4", "t8").get("moves").getAsInt());
        // the solved board is locked: a tap no longer picks a piece
        layOut(grid);
        View first = grid.findViewHolderForAdapterPosition(0).itemView;
        first.performClick();
        // A tap on the solved board leaves the piece at full alpha; delta 0 demands an exact 1.
        assertEquals(1f, first.getAlpha(), 0f);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the crop's picture is decoded for the screen
    public void photoTaskUploadsTheCroppedPhoto() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Row 4 opens challenge c5; its photo task is t9.
        Activity photo = startTask(openChallenge(4).findViewById(R.id.list), 0, ChallengeTaskTakePhotoModalActivity.class);
        // the camera, a device, writes its picture where the app asks
        Intent camera = nextStarted(1000);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        try (OutputStream out = photo.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(picture());
        }
        // RESULT_OK from the camera makes the screen start the crop step, taken next.
        shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // the crop screen is UCrop's own: it hands the cropped picture back as UCrop does
        Intent crop = nextStarted(1000);
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        // UCrop.getOutput reads the destination uri the app put in the crop intent, and the result
        // hands it back under EXTRA_OUTPUT_URI.
        shadowOf(photo).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, UCrop.getOutput(crop)));
        idle(300);
        photo.findViewById(R.id.submit).performClick();
        assertTrue(photo.isFinishing());
        // The stored photo value is checked only for the substring /media/.
        assertTrue(awaitAnswer("c5", "t9").get("photo").getAsString().contains("/media/"));
    }

    @Test
    public void aCancelledPhotoClosesTheTaskAndSendsNothing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity photo = startTask(openChallenge(4).findViewById(R.id.list), 0, ChallengeTaskTakePhotoModalActivity.class);
        // A cancelled capture with null data finishes the task and shows the failure toast.
        shadowOf(photo).receiveResult(nextStarted(1000), Activity.RESULT_CANCELED, null);
        assertTrue(photo.isFinishing());
        assertEquals("The image could not be set.", ShadowToast.getTextOfLatestToast());
        idle(1000);
        // After a 1 s idle the store still has no answers for t9.
        assertFalse(server.store().has(answersKey("c5", "t9")));
    }

    /** From the home screen: the Challenges feature, then the challenge in the given row. */
    private static ChallengeModalActivity openChallenge(int row) throws Exception {
        // Signs in anew on each call and expects five challenges in the feature's list.
        Activity feature = openSignedIn("Challenges");
        RecyclerView list = feature.findViewById(R.id.list);
        layOut(list);
        assertEquals(5, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        ChallengeModalActivity challenge = follow(ChallengeModalActivity.class);
        idle(1000);
        // The challenge's task list is laid out so its rows have view holders;
        // findViewHolderForAdapterPosition gives null for rows not laid out.
        layOut(challenge.findViewById(R.id.list));
        return challenge;
    }

    /** Opens the task in the row and presses its start button. */
    private static Activity startTask(RecyclerView tasks, int row, Class<? extends Activity> type) throws Exception {
        tasks.findViewHolderForAdapterPosition(row).itemView.performClick();
        ChallengeTaskModalActivity task = follow(ChallengeTaskModalActivity.class);
        idle(1000);
        // The task screen's start button opens the screen for the task's kind, which follow takes
        // as the given class.
        task.findViewById(R.id.start).performClick();
        Activity started = follow(type);
        idle(1000);
        return started;
    }

    /** The camera stands for a device: the scanner gets its decoded result from the test. */
    private static BarcodeCallback scanner(Activity qr) throws Exception {
        // The 500 ms idle lets the scanner screen start decoding, and with it set the callback
        // field read below.
        idle(500);
        BarcodeView view = ((DecoratedBarcodeView) qr.findViewById(R.id.barcode_scanner)).getBarcodeView();
        // BarcodeView keeps its listener in a private field, so reflection fetches it.
        java.lang.reflect.Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        return (BarcodeCallback) callback.get(view);
    }

    private static BarcodeResult scan(String text) {
        // The result carries only the text and the QR format: no raw bytes, points or source
        // image.
        return new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
    }

    private static Location at(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** The page the pager shows. */
    private static View page(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // A child is the shown page when its left edge equals the pager's scroll offset; for
            // example, a page at left 480 is shown once scrollX is 480.
            if (page.getLeft() - pager.getScrollX() == 0) return page;
        }
        throw new AssertionError("no page shown");
    }

    private static void pickOptions(ViewPager pager, int... rows) throws Exception {
        RecyclerView options = page(pager).findViewById(R.id.options);
        layOut(options);
        // Fails early with the adapter count, page and child count when no option rows are bound.
        assertTrue("options shown: " + options.getAdapter().getItemCount() + " on page " + pager.getCurrentItem() + ", children " + options.getChildCount(), options.getChildCount() > 0);
        for (int row : rows) {
            // Laid out again before each click, since a click may rebind rows.
            layOut(options);
            options.findViewHolderForAdapterPosition(row).itemView.performClick();
            idle(300);
        }
    }

    private static String answersKey(String challenge, String task) {
        // For example, c2 and t6 give challenges/c2/challenge_tasks/t6/challenge_task_answers
        // under this organisation and feature.
        return Store.key(ORG, FEATURE, "challenges/" + challenge + "/challenge_tasks/" + task + "/challenge_task_answers");
    }

    /** Waits for the app's queued answer to the task to reach the server. */
    static JsonObject awaitAnswer(String challenge, String task) throws Exception {
        String key = answersKey(challenge, task);
        // Polls for up to 10 s of wall time, idling the main looper 100 ms between checks so
        // queued work can run.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; idle(100)) {
            synchronized (server.store()) {
                // Read under the store's lock; a key whose collection is still empty keeps the
                // loop waiting.
                if (server.store().has(key) && !server.store().collection(key).isEmpty()) {
                    LinkedHashMap<String, JsonObject> all = server.store().collection(key);
                    // The collection is a LinkedHashMap, so this is the first answer stored.
                    return all.values().iterator().next();
                }
            }
        }
        throw new AssertionError("no answer posted to " + key);
    }
}
