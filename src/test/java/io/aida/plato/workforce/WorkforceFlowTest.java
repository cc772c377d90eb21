/*
 * Drives the workforce feature through whole user flows on a Robolectric device against the test
 * server held by AppTest's `server`. These flows are a customer's job request with store code,
 * location and photo, a worker finishing a job with a drawn signature, a customer's day report, a
 * team lead's targets, and a job transition the server refuses. Each test first edits the server's
 * store, then opens the feature as a given user through openAs. It then drives views found by
 * their text with the shared helpers from WorkforceTest, and finally checks both the store and the
 * screen. The @After method removes the AWS settings that one test sets, so later tests never see
 * them.
 */
package io.aida.plato.workforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static io.aida.plato.workforce.WorkforceTest.texts;
import static io.aida.plato.workforce.WorkforceTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import io.aida.plato.AppTest;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import stubs.server.AwsRoutes;
import stubs.server.Store;

/** Workforce W4, W5 (signature), W10-W12 from the home screen, against the stand-in server. */
public class WorkforceFlowTest extends AppTest {

    /**
     * home() runs before the sign-in and showFeature after it. Three rounds of layout with 700 ms
     * idling each (2.1 s in all) give the feature's lists time to load and be laid out before the
     * caller reads them.
     */
    private View openAs(String userId) throws Exception {
        home();
        Session.signIn(server, userId);
        Activity modal = showFeature("Workforce");
        View root = modal.getWindow().getDecorView();
        // Each layout pass may add rows that only appear after the next idle, so one round is not
        // enough.
        for (int i = 0; i < 3; i++) { layOut(root); idle(700); }
        return root;
    }

    /** The text field in the form row labelled so. */
    static EditText field(View screen, String label) {
        return field(screen, label, EditText.class);
    }

    /** The input of the type in the form row labelled so. */
    static <T extends View> T field(View screen, String label, Class<T> type) {
        // The label's own parent is taken as the row, so a label that is not shown gives a
        // NullPointerException here rather than the AssertionError below. The first child of the
        // type is returned, in child order, and the label view itself counts if it is of that
        // type.
        ViewGroup row = (ViewGroup) WorkforceTest.withText(screen, label).getParent();
        for (int i = 0; i < row.getChildCount(); i++)
            if (type.isInstance(row.getChildAt(i))) return type.cast(row.getChildAt(i));
        // Reached when the row has no child of the requested type.
        throw new AssertionError("no field " + label);
    }

    /** The activity the app starts next, past Dexter's permission screen; null if none. */
    private static Intent afterPermission() throws Exception {
        // An intent with no component, such as the camera's implicit capture intent, is returned
        // as is. So is null when nothing starts within 2000 ms.
        Intent next = nextStarted(2000);
        // Only an intent whose class lies under com.karumi.dexter is treated as the permission
        // screen; any other activity intent goes straight back to the caller.
        if (next == null || next.getComponent() == null || !next.getComponent().getClassName().startsWith("com.karumi.dexter")) return next;
        // The permission activity is launched so the app can go on past it. The intent it starts
        // next is what the caller gets.
        launch(next);
        return nextStarted(2000);
    }

    @After
    public void stopAws() {
        // This runs after every test, also those that never set the property, so a url set by the
        // request test cannot leak into a later one.
        System.clearProperty("plato.aws_url");
        AwsRoutes.stop(server);
    }

    /** The job form as it shows once its rows are laid out. */
    private static View form(Activity form) throws InterruptedException {
        View screen = form.getWindow().getDecorView();
        // Three rounds of layout with 500 ms idling each; callers run this again after a change
        // that adds rows, and ignore the returned view.
        for (int i = 0; i < 3; i++) { layOut(screen); idle(500); }
        return screen;
    }

    @Test
    public void aCustomerRequestsAJob() throws Exception {
        // The request starts from a store code, and also asks for the customer's location and a photo of the site, which goes to S3.
        JsonObject config = server.store().get(Store.key(Session.ORG, Session.WORKFORCE, "job_configurations"), "configuration");
        // Turns on the store-code step for the first transition of the first job state, which is
        // the transition the request form uses.
        config.getAsJsonArray("job_states").get(0).getAsJsonObject().getAsJsonArray("job_transitions").get(0).getAsJsonObject().addProperty("select_workforce_store", true);
        // The first default field's transition list is copied as JSON text, so that both new
        // fields below appear on the same transitions as that field.
        String create = config.getAsJsonArray("default_job_fields").get(0).getAsJsonObject().get("job_transitions").toString();
        // The JSON uses single quotes, which Gson's lenient parser accepts.
        config.getAsJsonArray("default_job_fields").add(JsonParser.parseString("{'id':'df-5','name':'Customer Location','job_transitions':" + create + "}"));
        config.getAsJsonArray("additional_job_fields").add(JsonParser.parseString("{'id':'jf-photo','name':'Site photo','data_type':1,'job_transitions':" + create + "}"));
        // Sets a bucket and identity pool in the organisation's app config; the photo assertion at
        // the end expects the upload under this bucket name.
        JsonObject app = server.store().organisations.get(Session.ORG).getAsJsonObject("app_config");
        app.addProperty("cognito_s3_bucket", "plato-jobs");
        app.addProperty("cognito_identity_pool_id", "ap-southeast-1:plato-pool");
        // Sends the app's AWS calls to the server's routes; stopAws clears this property after the
        // test.
        System.setProperty("plato.aws_url", AwsRoutes.url(server));
        // Both permissions are granted before the flow starts, so the permission screens that
        // afterPermission skips find nothing to ask.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With GPS enabled, the location that is simulated below can reach the app.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // All config edits come before openAs, so they are in place when the app first loads the
        // feature.
        View root = openAs("1402");
        root.findViewById(R.id.request_new_job).performClick();
        Activity form = follow(io.aida.plato.activities.workforce.EditAdditionalJobFieldsActivity.class);
        View screen = form(form);
        // a known store opens the form
        ((EditText) screen.findViewById(R.id.workforce_store_code)).setText("S-102");
        // The search answers with a dialog that has to be confirmed before the form's list of rows
        // becomes visible.
        screen.findViewById(R.id.workforce_store_search).performClick();
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        WorkforceTest.confirmDialog();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.list).getVisibility());
        form(form);
        // The labels must match exactly; "Customer Name *" includes the asterisk the form shows.
        field(screen, "Customer Name *").setText("Dora Doe");
        field(screen, "Description").setText("Clean the gutters");
        // W4: the location field takes the device's location
        field(screen, "Customer Location", Button.class).performClick();
        afterPermission();
        // Latitude 12.9716 and longitude 77.5946 come back at the end as "77.5946,12.9716", with
        // longitude first.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.9716);
        here.setLongitude(77.5946);
        shadowOf(locations).simulateLocation(here);
        form(form);
        // W4: the photo field takes the camera's picture and uploads it
        field(screen, "Site photo", Button.class).performClick();
        // Layout runs on every poll, because the "Take photo" option is not in the tree until it
        // has been laid out.
        waitFor(() -> { layOut(screen); return WorkforceTest.withText(screen, "Take photo") != null; });
        WorkforceTest.withText(screen, "Take photo").performClick();
        // The camera intent is implicit, so afterPermission returns it, here or once it follows
        // the permission screen.
        Intent camera = afterPermission();
        // The picture is written to the uri named in EXTRA_OUTPUT, just as a camera app would. The
        // relative path resolves only when the tests run from a directory one level below the
        // stubs folder.
        try (OutputStream out = form.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(Files.readAllBytes(Paths.get("../stubs/data/media/splash_2.png")));
        }
        // The result intent is empty, because the image is found through the output uri and not in
        // the returned data.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // The form is submitted only once the overlay is gone, so the photo's url is in place when
        // the job is sent.
        waitFor(() -> screen.findViewById(R.id.overlay).getVisibility() == View.GONE);
        screen.findViewById(R.id.next_container).performClick();
        WorkforceTest.confirmDialog();
        // W4: the request is stored as a new job of the signed-in customer, and the job opens.
        follow(io.aida.plato.activities.workforce.CustomerJobModalActivity.class);
        com.google.gson.JsonObject made = null;
        // The new job is found by the customer name anywhere in its JSON; if several match, the
        // last one iterated is kept.
        for (com.google.gson.JsonObject job : server.store().collection(stubs.server.Store.key(Session.ORG, Session.WORKFORCE, "jobs")).values())
            if (job.toString().contains("Dora Doe")) made = job;
        assertTrue(made != null);
        assertEquals("Clean the gutters", made.get("description").getAsString());
        assertEquals("1402", made.get("customer_id").getAsString());
        assertEquals("S-102", made.get("workforce_store_id").getAsString());
        // A new request starts in the state "st-new", the state whose first transition was changed
        // above.
        assertEquals("st-new", made.getAsJsonObject("job_state").get("id").getAsString());
        assertEquals("77.5946,12.9716", made.get("customer_location").getAsString());
        String photo = made.getAsJsonObject("additional_fields").get("jf-photo").getAsString();
        assertTrue(photo, server.store().uploads.containsKey("s3/plato-jobs/" + photo.replaceFirst("^https://plato-jobs/", "")));
    }

    @Test
    public void aWorkerFinishesAJobWithTheCustomersSignature() throws Exception {
        View root = openAs("1401");
        androidx.viewpager.widget.ViewPager pager = root.findViewById(R.id.pager);
        // Job J-2203 is listed on the second tab, so the pager moves to index 1 and lays out again
        // before the row is searched.
        pager.setCurrentItem(1);
        for (int i = 0; i < 3; i++) { layOut(root); idle(700); }
        WorkforceTest.row(WorkforceTest.withText(root, "J-2203")).performClick();
        View job = follow(io.aida.plato.activities.workforce.WorkerJobModalActivity.class).getWindow().getDecorView();
        waitFor(() -> WorkforceTest.withText(job, "Finish") != null);
        WorkforceTest.withText(job, "Finish").performClick();

        // W5: the finish asks for the customer's signature, drawn on the signature pad.
        Activity formActivity = follow(io.aida.plato.activities.workforce.EditAdditionalJobFieldsActivity.class);
        // Finishing goes through the same form activity as a new request, here with the fields of
        // the finish transition.
        View screen = form(formActivity);
        View sign = WorkforceTest.withText(screen, "Customer Signature");
        sign.performClick();
        // Clicking the signature field starts another activity. It is launched by hand and then
        // driven on its own window.
        android.content.Intent asked = nextStarted(3000);
        Activity pad = launch(asked);
        View padView = pad.getWindow().getDecorView();
        for (int i = 0; i < 2; i++) { layOut(padView); idle(300); }
        View surface = padView.findViewById(io.aida.plato.app.R.id.signature_pad);
        // One stroke is drawn with a single down time: down at (100,100), then a move to (300,200)
        // 50 ms later and the up at (400,300) at 100 ms.
        long t = android.os.SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
        surface.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 300, 200, 0));
        surface.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 400, 300, 0));
        // Saving must finish the pad.
        padView.findViewById(io.aida.plato.app.R.id.save).performClick();
        assertTrue(pad.isFinishing());
        org.robolectric.shadows.ShadowActivity padShadow = org.robolectric.Shadows.shadowOf(pad);
        // The pad's result code and intent are handed to the form by hand, as the form would
        // receive them when the pad closes.
        org.robolectric.Shadows.shadowOf(formActivity).receiveResult(asked, padShadow.getResultCode(), padShadow.getResultIntent());
        for (int i = 0; i < 2; i++) { layOut(screen); idle(300); }

        screen.findViewById(R.id.next_container).performClick();
        WorkforceTest.confirmDialog();
        // Both checks read job 2203 from the server, so they test what was stored rather than what
        // is shown.
        waitFor(() -> "st-done".equals(Session.job(server, "2203").getAsJsonObject("job_state").get("id").getAsString()));
        // The job's JSON is the failure message.
        assertTrue(Session.job(server, "2203").toString(), Session.job(server, "2203").get("customer_signature_url").getAsString().contains("/media/"));
    }

    @Test
    public void aCustomerReadsTodaysJobReportAsASpreadsheet() throws Exception {
        // Only J-2203 is due today; the others ten days ago.
        String jobs = stubs.server.Store.key(Session.ORG, Session.WORKFORCE, "jobs");
        // Each of the four jobs gets a "time" of today's date plus "T09:00:00.000Z". For job 2203
        // this is 0 days back, for the other three 10 days back.
        for (String id : List.of("2201", "2202", "2203", "2204")) {
            com.google.gson.JsonObject due = new com.google.gson.JsonObject();
            due.addProperty("time", java.time.LocalDate.now().minusDays(id.equals("2203") ? 0 : 10) + "T09:00:00.000Z");
            server.store().update(jobs, id, due);
        }
        // The reports button has to be visible to the customer before it is clicked.
        View root = openAs("1402");
        android.widget.Button reports = root.findViewById(R.id.show_reports_btn);
        assertEquals(View.VISIBLE, reports.getVisibility());
        reports.performClick();
        // W10: the one report the customer may see opens as a table of the day's jobs with a total.
        View table = follow(io.aida.plato.activities.workforce.reports.excel.JobReportModalActivity.class).getWindow().getDecorView();
        // The wait ends only when the text "Replace the tap" is listed, which shows the table has
        // filled.
        waitFor(() -> { layOut(table); return texts(table).contains("Replace the tap"); });
        // The text "1 jobs" is the total row for one job due today.
        assertTrue(texts(table).toString(), texts(table).containsAll(List.of("J-2203", "In progress", "1 jobs")));
        // The text "Fix the boiler" must be missing; it belongs to one of the jobs dated ten days
        // back.
        assertTrue(!texts(table).contains("Fix the boiler"));
    }

    @Test
    public void aTeamLeadSeesHerMonthlyTargetsAndHerTeams() throws Exception {
        // Sets the layout only on the workforce feature's config, before openAs loads it.
        for (com.google.gson.JsonElement f : server.store().organisations.get(Session.ORG).getAsJsonArray("features"))
            if (f.getAsJsonObject().get("id").getAsString().equals(Session.WORKFORCE))
                f.getAsJsonObject().getAsJsonObject("config").addProperty("layout", "focus_target_achievements");
        String targets = stubs.server.Store.key(Session.ORG, Session.WORKFORCE, "worker_job_targets");
        com.google.gson.JsonObject thisMonth = new com.google.gson.JsonObject();
        // YearMonth.toString gives "yyyy-MM". This makes both seeded target records belong to the
        // current month, whatever their keys say.
        thisMonth.addProperty("period", java.time.YearMonth.now().toString());
        server.store().update(targets, "t-1401-2026-12", thisMonth);
        server.store().update(targets, "t-1403-2026-12", thisMonth);

        // This signs in as user 1403, the user whose own target record was moved to this month
        // above.
        View root = openAs("1403");
        // W11: her own month: the highlighted target with what she achieved.
        waitFor(() -> { layOut(root); return texts(root).contains("Reportees"); });
        // texts lists views depth first, so the texts before "Reportees" are her own section and
        // those from it on are her team's.
        List<String> shown = texts(root);
        assertTrue(shown.toString(), shown.subList(0, shown.indexOf("Reportees")).containsAll(List.of("Lena Lead", "Jobs done", "11", "10")));
        // W12: her team with each one's month; a member opens on his own targets.
        assertTrue(shown.toString(), shown.subList(shown.indexOf("Reportees"), shown.size()).containsAll(List.of("Wanda worker", "12", "20")));
        // The member row is found by the name as the team list writes it, and it opens that
        // member's own target screen.
        WorkforceTest.row(WorkforceTest.withText(root, "Wanda worker")).performClick();
        View member = follow(io.aida.plato.activities.workforce.target_ach_focus.WorkerTargetAchWorkforceModalActivity.class).getWindow().getDecorView();
        // The member screen writes the name with a capital W, so this wait matches that exact
        // text.
        waitFor(() -> { layOut(member); return texts(member).contains("Wanda Worker"); });
        assertTrue(texts(member).toString(), texts(member).containsAll(List.of("Field technician", "12", "20")));
    }

    @Test
    public void aTeamLeadSetsHerTeamsTargetsFieldByField() throws Exception {
        // This sets the same layout as the previous test, with the same loop.
        for (com.google.gson.JsonElement f : server.store().organisations.get(Session.ORG).getAsJsonArray("features"))
            if (f.getAsJsonObject().get("id").getAsString().equals(Session.WORKFORCE))
                f.getAsJsonObject().getAsJsonObject("config").addProperty("layout", "focus_target_achievements");
        View root = openAs("1403");
        waitFor(() -> { layOut(root); return texts(root).contains("Reportees"); });
        root.findViewById(R.id.subordinates_set_target_container).performClick();
        Activity setting = follow(io.aida.plato.activities.workforce.target_ach_focus.WorkerSetTargetsModalActivity.class);
        View screen = setting.getWindow().getDecorView();
        // The name may be shown with either capital, so the wait accepts both.
        waitFor(() -> { layOut(screen); return texts(screen).contains("Wanda worker") || texts(screen).contains("Wanda Worker"); });
        // W12: one step per target field, each with a value per team member, saved for the month.
        ((EditText) screen.findViewById(R.id.subordinate_target_value)).setText("25");
        // Each press of next saves the current field's value and moves to the next target field.
        // The first step's value is checked as jobs_done and the second's as revenue.
        screen.findViewById(R.id.next_container).performClick();
        // The step with "Revenue" shows that the first value was taken.
        waitFor(() -> { layOut(screen); return texts(screen).contains("Revenue"); });
        ((EditText) screen.findViewById(R.id.subordinate_target_value)).setText("6000");
        screen.findViewById(R.id.next_container).performClick();
        // The second next ends the steps, and the screen closes.
        waitFor(setting::isFinishing);
        String month = java.time.YearMonth.now().toString();
        com.google.gson.JsonObject set = null;
        // The target record is picked by worker 1401 and the current month; if none matches, set
        // stays null and the assertions fail with a NullPointerException.
        for (com.google.gson.JsonObject t : server.store().collection(stubs.server.Store.key(Session.ORG, Session.WORKFORCE, "worker_job_targets")).values())
            if (t.get("worker_id").getAsString().equals("1401") && t.get("period").getAsString().equals(month)) set = t;
        // Values are compared as doubles with a delta of 0, so 25 and 6000 must be stored exactly.
        assertEquals(25.0, set.getAsJsonObject("targets").get("jobs_done").getAsDouble(), 0);
        assertEquals(6000.0, set.getAsJsonObject("targets").get("revenue").getAsDouble(), 0);
    }

    @Test
    public void aTransitionTheServerRefusesLeavesTheJobWhereItWas() throws Exception {
        View root = openAs("1401");
        WorkforceTest.row(WorkforceTest.withText(root, "J-2201")).performClick();
        View job = follow(io.aida.plato.activities.workforce.WorkerJobModalActivity.class).getWindow().getDecorView();
        waitFor(() -> WorkforceTest.withText(job, "Start work") != null);
        // The server no longer knows the state the transition leads to: it answers 422.
        com.google.gson.JsonObject config = server.store().get(stubs.server.Store.key(Session.ORG, Session.WORKFORCE, "job_configurations"), "configuration");
        // The state at index 1 is removed only after the job screen has loaded, so "Start work" is
        // still offered while the server no longer has its target state.
        config.getAsJsonArray("job_states").remove(1);
        WorkforceTest.withText(job, "Start work").performClick();
        // A short idle lets the confirmation dialog appear before it is confirmed.
        idle(300);
        WorkforceTest.confirmDialog();
        // The toast text must match exactly. String.valueOf turns the case of no toast at all into
        // "null", which never matches.
        waitFor(() -> "Start work Failed to Sync, It is saved locally!".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        // The job keeps "st-new" on the server, and the button remains on screen.
        assertEquals("st-new", Session.job(server, "2201").getAsJsonObject("job_state").get("id").getAsString());
        assertTrue(WorkforceTest.withText(job, "Start work") != null);
    }
}
