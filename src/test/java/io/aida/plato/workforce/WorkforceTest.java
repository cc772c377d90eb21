/*
 * Covers the workforce lists and job screens (W1-W9) on a Robolectric device against AppTest's
 * server. It also holds the view helpers that WorkforceFlowTest imports. texts and withText walk
 * the view tree depth first, row climbs from a view up to its list row, and confirmDialog presses
 * the positive button of the dialog shown last. waitFor polls a condition while letting the app
 * run. Each test opens the feature as one user with openAs, then checks both what is shown and
 * what the server stored.
 */
package io.aida.plato.workforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import io.aida.plato.AppTest;

/** Workforce jobs W1-W9 from the home screen, against the stand-in server. */
public class WorkforceTest extends AppTest {

    /**
     * The walk is depth first, parent before children, so list order follows the tree. Callers
     * such as the team-lead test rely on this when they split the list at a heading.
     */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Only the TextView's own visibility is checked, so a visible text inside a hidden parent
        // is still listed. Buttons and EditTexts are TextViews, so their texts are listed too.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    /** Opens the workforce feature as the signed-in user and lets its lists load. */
    private View openAs(String userId) throws Exception {
        home();
        Session.signIn(server, userId);
        Activity modal = showFeature("Workforce");
        View root = modal.getWindow().getDecorView();
        // This waits three rounds of layout with 700 ms idling each, as WorkforceFlowTest's openAs
        // does.
        for (int i = 0; i < 3; i++) { layOut(root); idle(700); }
        return root;
    }

    @Test
    public void aWorkerSeesOneTabPerJobStateWithItsJobs() throws Exception {
        // User 1401 signs in as the worker, whose first tab lists only J-2201 and J-2202.
        View root = openAs("1401");
        List<String> shown = texts(root);
        assertTrue(shown.toString(), shown.containsAll(List.of("New", "In progress", "Done", "J-2201", "Fix the boiler", "J-2202")));
        assertTrue(shown.toString(), !shown.contains("J-2203") && !shown.contains("J-2204"));

        // The second tab is selected and laid out again; only then is J-2203 among the visible
        // texts.
        androidx.viewpager.widget.ViewPager pager = root.findViewById(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.pager);
        pager.setCurrentItem(1);
        for (int i = 0; i < 3; i++) { layOut(root); idle(700); }
        assertTrue(texts(root).toString(), texts(root).contains("J-2203"));
    }

    @Test
    public void aCustomerSeesTheJobsBookedForHim() throws Exception {
        View root = openAs("1402");
        List<String> shown = texts(root);
        // The customer's list shows all four jobs at once, with no tab change.
        assertTrue(shown.toString(), shown.containsAll(List.of("J-2201", "J-2202", "J-2203", "J-2204")));
    }

    /** The view showing exactly the text, or null. */
    static View withText(View view, String text) {
        // The match is exact and ignores visibility; the first match in depth-first order is
        // returned.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The list row (the RecyclerView's child) holding the view. */
    static View row(View view) {
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) view = (View) view.getParent();
        // The climb must end at a child of a RecyclerView; the caller has to pass a view inside
        // one.
        return view;
    }

    /** Presses the positive button of the dialog shown last (the platform's or AppCompat's). */
    static void confirmDialog() throws InterruptedException {
        // The dialog shown last may come from an earlier step of the same test, so callers wait
        // for the new one first where it is late.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue("no dialog shown", dialog != null);
        // Any dialog that is neither an AppCompat nor a platform AlertDialog fails the cast below.
        if (dialog instanceof androidx.appcompat.app.AlertDialog)
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        else
            ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle lets the button's effects run before the caller checks them.
        idle(300);
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // A 15-second limit, measured by the wall clock.
        long end = System.currentTimeMillis() + 15000;
        // The condition is tested before each idle, so a condition already true returns at once.
        // Otherwise it is polled every 200 ms of idling, about 75 times before the limit.
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(200);
        }
    }

    @Test
    public void aWorkerStartsAJobCallsTheCustomerAndWritesNotes() throws Exception {
        View root = openAs("1401");
        // The row is clicked rather than the label, because the row carries the click.
        row(withText(root, "J-2201")).performClick();
        Activity job = follow(io.aida.plato.activities.workforce.WorkerJobModalActivity.class);
        View screen = job.getWindow().getDecorView();
        waitFor(() -> withText(screen, "Start work") != null);

        // W5: the transition, confirmed, moves the job on the server and on screen.
        withText(screen, "Start work").performClick();
        // The idle lets the confirmation dialog appear.
        idle(300);
        confirmDialog();
        // The state must change on the server first; "Finish" then shows that the screen has
        // followed.
        waitFor(() -> "st-progress".equals(Session.job(server, "2201").getAsJsonObject("job_state").get("id").getAsString()));
        waitFor(() -> withText(screen, "Finish") != null);

        // W6: calling the customer logs the call and opens the dialer with the number.
        screen.findViewById(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.phone_icon).performClick();
        // The dialer intent is only recorded, not launched; its data holds the customer's number.
        android.content.Intent dial = nextStarted(3000);
        assertEquals("tel:+15550001402", dial.getDataString());
        // The call is checked as a record under jobs/2201/call in the store.
        waitFor(() -> server.store().has(stubs.server.Store.key(Session.ORG, Session.WORKFORCE, "jobs/2201/call")));

        // W7: notes written on the notes screen are stored with the job.
        screen.findViewById(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.notes_card).performClick();
        Activity notes = follow(io.aida.plato.activities.workforce.JobNotesModalActivity.class);
        waitFor(() -> notes.findViewById(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.notes) != null);
        ((android.widget.EditText) notes.findViewById(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.notes)).setText("Bring a ladder");
        notes.findViewById(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.save).performClick();
        // Saving stores the notes before the notes screen closes; both are waited for.
        waitFor(() -> "Bring a ladder".equals(Session.job(server, "2201").get("notes").getAsString()));
        waitFor(notes::isFinishing);
    }

    @Test
    public void aCustomerOpensTheJobRequestFormWhichRefusesAnEmptyName() throws Exception {
        View root = openAs("1402");
        android.widget.Button request = root.findViewById(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.request_new_job);
        // The button's label for a customer is checked before it is pressed.
        assertEquals("Request a job", request.getText().toString());
        request.performClick();
        Activity form = follow(io.aida.plato.activities.workforce.EditAdditionalJobFieldsActivity.class);
        View screen = form.getWindow().getDecorView();
        for (int i = 0; i < 3; i++) { layOut(screen); idle(500); }
        assertTrue(texts(screen).toString(), texts(screen).contains("Customer Name *"));
        // The name is required: with it empty, the form stays and asks for nothing to be confirmed.
        screen.findViewById(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.next_container).performClick();
        // The idle leaves time for a dialog that must not come.
        idle(300);
        assertEquals(null, org.robolectric.shadows.ShadowDialog.getLatestDialog());
        // The store still holds its four seeded jobs, so nothing was sent.
        assertEquals(4, server.store().collection(stubs.server.Store.key(Session.ORG, Session.WORKFORCE, "jobs")).size());
    }

    @Test
    public void aCustomerViewsAFinishedJobAndRatesIt() throws Exception {
        View root = openAs("1402");
        row(withText(root, "J-2204")).performClick();
        Activity job = follow(io.aida.plato.activities.workforce.CustomerJobModalActivity.class);
        View screen = job.getWindow().getDecorView();
        // J-2204 is the finished job; only then is the rate button expected to be visible.
        waitFor(() -> withText(screen, "Your job is finished") != null);
        android.widget.Button rate = screen.findViewById(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.rate);
        assertEquals(View.VISIBLE, rate.getVisibility());

        rate.performClick();
        Activity rating = follow(io.aida.plato.activities.workforce.CustomerJobRatingModalActivity.class);
        // A fixed 1.5 s idle lets the rating screen load before its views are set.
        idle(1500);
        ((android.widget.RatingBar) rating.findViewById(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.rating)).setRating(4);
        ((android.widget.EditText) rating.findViewById(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.feedback_edit)).setText("Neat work");
        rating.findViewById(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.rate).performClick();
        String ratings = stubs.server.Store.key(Session.ORG, Session.WORKFORCE, "jobs/2204/job_ratings");
        // The ratings collection may not exist until the first rating is posted, hence the check
        // with has first.
        waitFor(() -> server.store().has(ratings) && !server.store().collection(ratings).isEmpty());
        // Only the first rating in the collection is read.
        com.google.gson.JsonObject sent = server.store().collection(ratings).values().iterator().next();
        // The rating is a float, so 4 is stored and read back as "4.0".
        assertEquals("4.0", sent.get("rating").getAsString());
        assertEquals("Neat work", sent.get("feedback").getAsString());
    }
}
