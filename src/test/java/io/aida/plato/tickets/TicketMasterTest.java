/*
 * Exercises the staff check-in screens against the served organisation: sign-in from the launcher
 * entry, the ticket list, single tickets, settings, walk-in creation and scanning. signIn is the
 * shared entry: it starts the app, opens the check-in entry, types the credentials and builds the
 * TMTicketsActivity that sign-in starts, or returns null when nothing starts. The list fills in
 * stages, so tickets and waitForStatus poll with idle until the row count or a row's status text
 * matches, while row and status find rows by the name in text1. Tests change the organisation in
 * server.store() before signing in, then check both the screens and the collections the server
 * kept.
 */
package io.aida.plato.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

import io.aida.plato.AppConfig;
import io.aida.plato.AppTest;
import io.aida.plato.CurrentUser;
import io.aida.plato.activities.ticket_master.TMAnalyticsActivity;
import io.aida.plato.activities.ticket_master.TMCreateTicketActivity;
import io.aida.plato.activities.ticket_master.TMEditTicketActivity;
import io.aida.plato.activities.ticket_master.TMLoginActivity;
import io.aida.plato.activities.ticket_master.TMOrganiserScanActivity;
import io.aida.plato.activities.ticket_master.TMSelectLocationActivity;
import io.aida.plato.activities.ticket_master.TMSettingsActivity;
import io.aida.plato.activities.ticket_master.TMTicketActivity;
import io.aida.plato.activities.ticket_master.TMTicketsActivity;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.repository2.OrganisationFeature;

/** The staff check-in: sign-in, the ticket list with its staged sync, and checking guests in. */
public class TicketMasterTest extends AppTest {
    /**
     * Also the prefix of the server collections read below, such as ORG + "/ticket_logs" and ORG +
     * "/tickets".
     */
    static final String ORG = "df728d55-2241-41bf-b833-d558c7fa43ad";

    /** The app has started; the launcher's check-in entry opens the staff sign-in; signing in there opens the tickets of the author's organisation. */
    static ActivityController<TMTicketsActivity> signIn(String email, String password) throws Exception {
        home();
        TMLoginActivity login = (TMLoginActivity) launch(staffSignIn());
        // The sign-in is reached by position: children 0, 1 and 2 of the first content view are
        // email, password and the sign-in button.
        LinearLayout fields = (LinearLayout) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText(email);
        ((EditText) fields.getChildAt(1)).setText(password);
        fields.getChildAt(2).performClick();
        // Sign-in goes to the server, so up to 15 s are allowed; no started screen means sign-in
        // failed, which aWrongPasswordKeepsTheStaffOnTheSignIn relies on.
        Intent next = nextStarted(15000);
        if (next == null) return null;
        // The list is built from the very intent sign-in started, so its extras reach the screen.
        assertEquals(TMTicketsActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(TMTicketsActivity.class, next).setup();
    }

    /** The launcher's check-in entry, as the launcher starts it (no extras). */
    static Intent staffSignIn() {
        // The same query a launcher makes: ACTION_MAIN with CATEGORY_LAUNCHER, limited to this
        // package.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Of the package's launcher entries, only the one declared for TMLoginActivity is used;
        // the intent copies the query's action and category and adds no extras.
        for (android.content.pm.ResolveInfo entry : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0))
            if (entry.activityInfo.name.equals(TMLoginActivity.class.getName()))
                return new Intent(main).setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
        // Fails the test when the manifest has no launcher entry for the sign-in.
        throw new AssertionError("no check-in entry on the launcher");
    }

    /** The ticket rows on screen, once the list shows count of them (or after 15 s). */
    static RecyclerView tickets(TMTicketsActivity screen, int count) throws Exception {
        RecyclerView list = screen.findViewById(ResourceIds.list);
        // Polls in 200 ms steps until an adapter is set and holds exactly count items; on timeout
        // it returns the list as it is and leaves the check to the caller.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            idle(200);
            if (list.getAdapter() != null && list.getAdapter().getItemCount() == count) break;
        }
        // Laid out before returning, so that row() can find rows among the list's children.
        layOut(list);
        return list;
    }

    static View row(RecyclerView list, String name) {
        // Only rows attached as children are searched, by exact name; a row not laid out is not
        // found and fails the test.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(android.R.id.text1)).getText().toString().equals(name)) return row;
        }
        throw new AssertionError("no row " + name);
    }

    static String status(RecyclerView list, String name) {
        // Guests checked in over guests allowed; Ada goes from 0 / 4 to 3 / 4 after 2 adults and 1
        // kid are checked in.
        return ((TextView) row(list, name).findViewById(android.R.id.text2)).getText().toString();
    }

    @Test
    public void staffSignInOpensTheAuthorsOrganisationWithItsTicketsAndOtherDevicesLogs() throws Exception {
        TMTicketsActivity screen = signIn("staff@example.com", "door-secret").get();
        // TM1: the author and the author's organisations are kept on the device
        assertEquals("a1", CurrentUser.INSTANCE.getAuthorId(screen));
        assertEquals("Plato Test Organisation", ((TextView) screen.findViewById(ResourceIds.event_name)).getText().toString());
        // TM2: the server's tickets, with the check-ins other devices sent, at no location
        RecyclerView list = waitForStatus(screen, "Brian Kernighan", "1 / 1");
        // Brian's 1 / 1 comes only from another device's log, so once it shows, that stage has
        // reached the rows read here.
        assertEquals("1 / 1", status(list, "Brian Kernighan"));
        assertEquals("1 / 2", status(list, "Grace Hopper"));
        assertEquals("0 / 4", status(list, "Ada Lovelace"));
        // No location has been picked yet, so the screen shows None.
        assertEquals("None", ((TextView) screen.findViewById(ResourceIds.selected_location)).getText().toString());
        // the search box narrows the tickets
        search(screen.getWindow().getDecorView(), "grace");
        assertEquals(1, tickets(screen, 1).getAdapter().getItemCount());
    }

    /** The list once the ticket's row shows the status (or after 15 s): each sync stage rebuilds it. */
    static RecyclerView waitForStatus(TMTicketsActivity screen, String name, String expected) throws Exception {
        // Waits first for all three tickets, then polls one row's status, laying the list out
        // again every 200 ms because each stage rebuilds its rows; on timeout the caller's
        // assertion fails.
        RecyclerView list = tickets(screen, 3);
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end && !status(list, name).equals(expected); ) {
            idle(200);
            layOut(list);
        }
        return list;
    }

    @Test
    public void checkInCountsAdultsAndKidsLocallyThenSendsThemInBulk() throws Exception {
        // Added before sign-in, so the organisation the app downloads carries this ticket config.
        server.store().organisations.get(ORG).add("ticket_config",
                JsonParser.parseString("{\"allow_plus_ones\": true, \"max_adults\": 3, \"max_kids\": 3}"));
        ActivityController<TMTicketsActivity> tickets = signIn("staff@example.com", "door-secret");
        // Clicking the row starts the ticket screen, which the test then builds from that started
        // intent.
        row(tickets(tickets.get(), 3), "Ada Lovelace").performClick();
        Intent open = nextStarted(5000);
        assertEquals(TMTicketActivity.class.getName(), open.getComponent().getClassName());
        // The list is paused while the ticket screen is in front and resumed later, when its sync
        // runs.
        tickets.pause();
        TMTicketActivity ticket = Robolectric.buildActivity(TMTicketActivity.class, open).setup().get();
        assertEquals("Ada Lovelace", ((TextView) ticket.findViewById(ResourceIds.name)).getText().toString());
        // Ada's two adult places are all unused.
        assertEquals("0 / 2", ((TextView) ticket.findViewById(ResourceIds.adults_status)).getText().toString());

        // Opens the check-in dialog; its controls are found through the ticket screen.
        ticket.findViewById(ResourceIds.check_in).performClick();
        // no guests counted yet: the dialog stays and says so
        ticket.findViewById(ResourceIds.do_checkin).performClick();
        assertEquals("Please enter the number of guests to checkin", ShadowToast.getTextOfLatestToast());
        // Two adult clicks and one kid click; the adult counter reads 2.
        ticket.findViewById(ResourceIds.plus_adults).performClick();
        ticket.findViewById(ResourceIds.plus_adults).performClick();
        ticket.findViewById(ResourceIds.plus_kids).performClick();
        assertEquals("2", ((TextView) ticket.findViewById(ResourceIds.plus_adults_count)).getText().toString());
        ticket.findViewById(ResourceIds.do_checkin).performClick();
        // logged on the device at once, nothing sent yet
        assertEquals("2 / 2", ((TextView) ticket.findViewById(ResourceIds.adults_status)).getText().toString());
        // The kid status reaches 1 / 2, so Ada has two kid places as well.
        assertEquals("1 / 2", ((TextView) ticket.findViewById(ResourceIds.kids_status)).getText().toString());
        // Still two: the logs behind Brian's and Grace's check-ins from other devices.
        assertEquals(2, server.store().collection(ORG + "/ticket_logs").size());
        // After a short wait the ticket screen finishes on its own.
        idle(1500);
        assertTrue(ticket.isFinishing());

        // back on the list, the sync sends the unsynced log in bulk
        tickets.resume();
        // Adults and kids are summed: 0 + 2 + 1 = 3 of 4 guests.
        RecyclerView list = waitForStatus(tickets.get(), "Ada Lovelace", "3 / 4");
        assertEquals("3 / 4", status(list, "Ada Lovelace"));
        // The upload can lag behind the row update, so the server collection is polled until a
        // third log arrives.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && server.store().collection(ORG + "/ticket_logs").size() < 3; ) idle(200);
        JsonObject sent = null;
        // The log for ticket t1 is the new one; it must carry the counts, the signed-in author and
        // this device's id.
        for (JsonObject log : server.store().collection(ORG + "/ticket_logs").values()) if (log.get("ticket_id").getAsString().equals("t1")) sent = log;
        assertNotNull("the check-in reached the server", sent);
        assertEquals(2, sent.get("adults").getAsInt());
        assertEquals(1, sent.get("kids").getAsInt());
        assertEquals("a1", sent.get("author_id").getAsString());
        assertEquals(CurrentUser.INSTANCE.getDeviceId(ticket), sent.get("device_id").getAsString());
    }

    @Test
    public void aWrongPasswordKeepsTheStaffOnTheSignIn() throws Exception {
        // A failed sign-in starts no screen, so signIn returns null.
        assertEquals(null, signIn("staff@example.com", "wrong"));
        assertEquals("Sign in failed", ShadowToast.getTextOfLatestToast());
        // Nothing about the author is kept after a failed sign-in.
        assertEquals(null, CurrentUser.INSTANCE.getAuthorId(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void settingsPickALocationShowAnalyticsReloadTheOrganisationAndExit() throws Exception {
        // Two locations, added before sign-in so the download carries them.
        server.store().organisations.get(ORG).add("locations", JsonParser.parseString(
                "[{\"id\": \"loc1\", \"title\": \"Main gate\"}, {\"id\": \"loc2\", \"title\": \"Side door\"}]"));
        ActivityController<TMTicketsActivity> tickets = signIn("staff@example.com", "door-secret");
        waitForStatus(tickets.get(), "Brian Kernighan", "1 / 1");
        tickets.get().findViewById(ResourceIds.settings).performClick();
        // The same intent is handed back later as the settings result to the list.
        Intent open = nextStarted(5000);
        tickets.pause();
        // The controller is kept so settings can be paused and resumed after the picker.
        ActivityController<TMSettingsActivity> settingsController = Robolectric.buildActivity(TMSettingsActivity.class, open).setup();
        TMSettingsActivity settings = settingsController.get();
        assertEquals("None", ((TextView) settings.findViewById(ResourceIds.location_selection)).getText().toString());

        // location: the picker lists "None" and the organisation's locations
        settings.findViewById(ResourceIds.location_card).performClick();
        TMSelectLocationActivity picker = follow(TMSelectLocationActivity.class);
        ListView locations = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // None first, then the two locations.
        assertEquals(3, locations.getAdapter().getCount());
        // Position 1 is Main gate, the first entry after None; the picker finishes once an entry
        // is chosen.
        locations.performItemClick(null, 1, 1);
        assertTrue(picker.isFinishing());
        // Pausing and resuming makes settings read the stored choice again.
        settingsController.pause().resume();
        assertEquals("Main gate", ((TextView) settings.findViewById(ResourceIds.location_selection)).getText().toString());

        // analytics: counts from the tickets and logs on this device
        settings.findViewById(ResourceIds.analytics_card).performClick();
        TMAnalyticsActivity analytics = follow(TMAnalyticsActivity.class);
        TextView summary = (TextView) ((ViewGroup) ((ViewGroup) analytics.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // The summary text arrives only after the screen is shown, so it is polled until it is no
        // longer empty.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && summary.getText().length() == 0; ) idle(200);
        // The 2 guests are Brian's and Grace's other-device check-ins, one each, both adults.
        assertTrue(summary.getText().toString(), summary.getText().toString().contains("Tickets: 3\nChecked in guests: 2 (adults 2, kids 0)"));
        // Neither check-in was made at Main gate.
        assertTrue(summary.getText().toString().contains("Main gate: 0"));

        // reload: the organisation is fetched again and kept
        server.store().organisations.get(ORG).addProperty("name", "Door Night");
        settings.findViewById(ResourceIds.reload_configuration_card).performClick();
        // Polls until the success toast appears.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !"Loaded successfully".equals(ShadowToast.getTextOfLatestToast()); ) idle(200);
        assertEquals("Loaded successfully", ShadowToast.getTextOfLatestToast());
        // The name is read from what the device stored under the default level's parent, not from
        // any screen.
        assertEquals("Door Night", new OrganisationFeature(settings, AppConfig.INSTANCE.getDefaultLevel().getParentId(), AppConfig.INSTANCE.getDefaultLevel()).getSubOrganisations().get(0).getName());

        // exit: confirmed, settings and the tickets screen close
        settings.findViewById(ResourceIds.exit_card).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(300);
        assertTrue(settings.isFinishing());
        // -1 is Activity.RESULT_OK; given that result for the settings intent, the list finishes
        // as well.
        assertEquals(-1, shadowOf(settings).getResultCode());
        shadowOf(tickets.get()).receiveResult(open, -1, new Intent());
        assertTrue(tickets.get().isFinishing());
    }

    static EditText editText(View view) {
        // Depth-first search for the first EditText in a view tree; returns null when the tree has
        // none.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /** Types the values into the ticket form's fields, in order, and returns its save button. */
    static View fillForm(TMEditTicketActivity form, String... values) {
        // Child 0 of the form is the field list and child 1 the save button.
        LinearLayout layout = (LinearLayout) ((ViewGroup) form.findViewById(android.R.id.content)).getChildAt(0);
        RecyclerView fields = (RecyclerView) layout.getChildAt(0);
        // findViewHolderForAdapterPosition finds only laid-out rows, so the list is laid out
        // first.
        layOut(fields);
        for (int i = 0; i < values.length; i++) {
            // Values go to positions 0, 1, 2 in order; fields past the values given keep their
            // text, which leaves last_name empty on the first try below.
            EditText field = editText(fields.findViewHolderForAdapterPosition(i).itemView);
            field.setText(values[i]);
        }
        return layout.getChildAt(1);
    }

    @Test
    public void aWalkInTicketIsCreatedAndThenEdited() throws Exception {
        // first_name and last_name are mandatory and email is optional; fillForm fills them by
        // position in this order.
        server.store().organisations.get(ORG).add("default_user_fields", JsonParser.parseString(
                "[{\"id\": \"f1\", \"name\": \"first_name\", \"mandatory\": true}, {\"id\": \"f2\", \"name\": \"last_name\", \"mandatory\": true}, {\"id\": \"f3\", \"name\": \"email\"}]"));
        ActivityController<TMTicketsActivity> tickets = signIn("staff@example.com", "door-secret");
        tickets(tickets.get(), 3);
        tickets.get().findViewById(ResourceIds.new_attendee).performClick();
        Intent open = nextStarted(5000);
        tickets.pause();
        TMEditTicketActivity create = (TMEditTicketActivity) launch(open);
        // The new-attendee button opens the create form, a subclass of the edit form.
        assertTrue(create instanceof TMCreateTicketActivity);
        // a required field left empty: nothing is sent
        fillForm(create, "Linus").performClick();
        assertEquals("Please fill in the required fields", ShadowToast.getTextOfLatestToast());
        fillForm(create, "Linus", "Torvalds", "linus@example.com").performClick();
        // Saving goes to the server; the form finishing is the sign of success, and the latest
        // toast explains a failure.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !create.isFinishing(); ) idle(200);
        assertTrue(ShadowToast.getTextOfLatestToast(), create.isFinishing());
        // The three served tickets plus the walk-in.
        assertEquals(4, server.store().collection(ORG + "/tickets").size());

        // back on the list, the new ticket is there; opened and edited, the server keeps the change
        tickets.resume();
        RecyclerView list = tickets(tickets.get(), 4);
        row(list, "Linus Torvalds").performClick();
        TMTicketActivity ticket = follow(TMTicketActivity.class);
        ticket.findViewById(ResourceIds.edit).performClick();
        Intent editing = nextStarted(5000);
        TMEditTicketActivity edit = (TMEditTicketActivity) launch(editing);
        fillForm(edit, "Linus", "Torvalds", "linus@kernel.example").performClick();
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !edit.isFinishing(); ) idle(200);
        String id = null;
        // The test does not know the new ticket's id, so it finds the ticket by first name.
        for (JsonObject t : server.store().collection(ORG + "/tickets").values()) if (t.get("first_name").getAsString().equals("Linus")) id = t.get("id").getAsString();
        assertEquals("linus@kernel.example", server.store().get(ORG + "/tickets", id).get("email").getAsString());
        // The edit form's result is handed back to the ticket screen, which must still show the
        // unchanged name.
        shadowOf(ticket).receiveResult(editing, -1, shadowOf(edit).getResultIntent());
        assertEquals("Linus Torvalds", ((TextView) ticket.findViewById(ResourceIds.name)).getText().toString());
    }

    /** The scanner library hands a read code to the screen's callback, as its decoder does. */
    static void scanned(TMOrganiserScanActivity scan, String code) throws Exception {
        // Gives every media source a 200 ms length, so media played on a scan loads under
        // Robolectric.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(200, 0));
        com.journeyapps.barcodescanner.DecoratedBarcodeView scanner = (com.journeyapps.barcodescanner.DecoratedBarcodeView) ((ViewGroup) scan.findViewById(android.R.id.content)).getChildAt(0);
        // No camera frames arrive in tests, so the callback the screen gave BarcodeView is read by
        // reflection.
        java.lang.reflect.Field callback = com.journeyapps.barcodescanner.BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        com.journeyapps.barcodescanner.BarcodeCallback reader = (com.journeyapps.barcodescanner.BarcodeCallback) callback.get(scanner.getBarcodeView());
        assertNotNull("the screen listens to the scanner", reader);
        // A QR result carrying only the code text, with no raw bytes or result points.
        reader.barcodeResult(new com.journeyapps.barcodescanner.BarcodeResult(new com.google.zxing.Result(code, null, null, com.google.zxing.BarcodeFormat.QR_CODE), null));
        idle(1000);
    }

    @Test
    @Config(shadows = {Printer.Device.class, Printer.Page.class})
    public void aScannedTicketOpensAndIsReprinted() throws Exception {
        // Dexter keeps its instance in a static field; setting it to null leaves none from an
        // earlier test.
        java.lang.reflect.Field dexter = com.karumi.dexter.Dexter.class.getDeclaredField("instance");
        dexter.setAccessible(true);
        dexter.set(null, null);
        // jobs is static, so it is emptied before this test prints.
        Printer.jobs.clear();
        ActivityController<TMTicketsActivity> tickets = signIn("staff@example.com", "door-secret");
        waitForStatus(tickets.get(), "Brian Kernighan", "1 / 1");
        tickets.get().findViewById(ResourceIds.scan).performClick();
        TMOrganiserScanActivity scan = follow(TMOrganiserScanActivity.class);
        // The camera permission is granted before the scan screen's request is answered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        for (Intent next; (next = nextStarted(2000)) != null; ) launch(next); // Dexter's permission screen

        // a code no ticket has: the scanner says so and goes on
        scanned(scan, "NOPE-1");
        // The scan screen stays open after the unknown code, so the next scan reaches it.
        assertEquals("No ticket found for NOPE-1", ShadowToast.getTextOfLatestToast());
        // Brian's code: his ticket opens with the check-in the other device sent; he is in, so it can be reprinted
        scanned(scan, "TK-1002");
        TMTicketActivity ticket = follow(TMTicketActivity.class);
        assertEquals("Brian Kernighan", ((TextView) ticket.findViewById(ResourceIds.name)).getText().toString());
        assertEquals(View.VISIBLE, ticket.findViewById(ResourceIds.reprint).getVisibility());
        ticket.findViewById(ResourceIds.reprint).performClick();
        // The printed ticket is the HTML last loaded into a WebView.
        String page = Printer.lastPage.getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("Brian Kernighan") && page.contains("TK-1002"));
        idle(300);
        // Exactly one print job, named t2.
        assertEquals(java.util.List.of("t2"), Printer.jobs);
    }
}
