/*
 * Runs the contacts feature end to end against the stub server: scan a badge code, save the person
 * found as a lead, list leads by category tab, and export them. A scan is simulated by reading the
 * private callback field of the library's BarcodeView by reflection and handing it a result, since
 * no camera frames exist. awaitOne polls a store collection until something is stored; the first
 * test reads both the saved lead and the export request that way. The second test scans a code no
 * attendee holds and checks that nothing opens and the loading view is hidden again.
 */
package io.aida.plato.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import io.aida.plato.activities.my_contacts.AddContactModalActivity;
import io.aida.plato.activities.my_contacts.ScanContactModalActivity;
import io.aida.plato.components.fragments.ViewPagerAdapter;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import stubs.server.Store;

/** CT1–CT4: scan a badge to find a person, save them as a lead with notes, category and tags, see them by category, export the leads. */
public class ContactsTest extends InfoAppTest {

    @Test
    public void scanABadgeSaveTheLeadSeeItAsHotAndExportTheLeads() throws Exception {
        String feature = featureId("MyContacts");
        // Adds a second user whose ticket code is the one scanned below.
        addAttendee();
        // Turns on is_export_enabled in this feature's config in the seeded organisation before
        // the feature is opened, so the export button shows later.
        server.store().organisations.get(ORG).getAsJsonArray("features").forEach(f -> {
            if (f.getAsJsonObject().get("id").getAsString().equals(feature))
                f.getAsJsonObject().getAsJsonObject("config").addProperty("is_export_enabled", true);
        });
        Activity contacts = openSignedIn("MyContacts");

        // CT2: the scanner opens, the camera (Robolectric's) is allowed, and it reads the badge's code
        contacts.findViewById(R.id.scan_btn).performClick();
        Activity scan = launch(started(ScanContactModalActivity.class));
        // Grants CAMERA on the Robolectric application so the scanner's permission request
        // succeeds.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Launches each activity started within 2 s, one after another until none is left, so the
        // permission flow is done before the scan.
        for (Intent next; (next = nextStarted(2000)) != null; ) launch(next); // Dexter's permission screen
        scanned(scan, "BADGE-2");

        // CT3: the person found opens in the add screen; HOT, notes and a tag are saved
        Activity add = launch(started(AddContactModalActivity.class));
        idle(1000);
        // The add screen shows the attendee whose ticket code is BADGE-2.
        assertTrue(texts(add).toString(), texts(add).contains("Second Attendee"));
        ((EditText) add.findViewById(R.id.notes)).setText("Wants a demo in March");
        // Hot is stored as category 1, as asserted below.
        add.findViewById(R.id.hot_container).performClick();
        add.findViewById(R.id.add_btn).performClick();
        idle(500);
        tapText(add, "Partner");
        // The lead is awaited only after save_with_tags, following add_btn and the tag tap.
        add.findViewById(R.id.save_with_tags).performClick();
        // Read from the stub store rather than the screen, to check the fields the app actually
        // sent.
        JsonObject lead = awaitOne(Store.key(ORG, feature, "my_contacts"));
        assertEquals("Wants a demo in March", lead.get("notes").getAsString());
        assertEquals(1, lead.get("category").getAsInt());
        // The lead's user is the scanned attendee "2"; the export below is made by the signed-in
        // user "1".
        assertEquals("2", lead.getAsJsonObject("user").get("id").getAsString());
        assertTrue(lead.get("tags").toString(), lead.get("tags").toString().contains("Partner"));
        assertTrue(add.isFinishing());

        // CT1: the lead is listed under All and Hot, not under Warm or Cold
        Activity list = reopen("MyContacts");
        ViewPager pager = list.findViewById(R.id.pager);
        ViewPagerAdapter tabs = (ViewPagerAdapter) pager.getAdapter();
        // Tab 0 is All and tab 1 is Hot, so tab <= 1 expects the lead only on those two of the
        // four tabs.
        for (int tab = 0; tab < 4; tab++) {
            pager.setCurrentItem(tab);
            idle(800);
            // Each tab's fragment is laid out after the switch so its rows exist before the text
            // search.
            layOut(tabs.getFragment(tab).requireView());
            assertEquals("tab " + tab, tab <= 1, withText(tabs.getFragment(tab).requireView(), "Second Attendee") != null);
        }

        // CT4: export is offered, and asks the server to send the leads
        assertEquals(android.view.View.VISIBLE, list.findViewById(R.id.export_leads).getVisibility());
        list.findViewById(R.id.export_leads).performClick();
        JsonObject export = awaitOne(Store.key(ORG, feature, "lead_exports"));
        assertEquals("1", export.get("user_id").getAsString());
        // Counts the one lead saved above.
        assertEquals(1, export.get("leads").getAsInt());
    }

    @Test
    public void aBadgeOfNoAttendeeFindsNoOneAndOpensNothing() throws Exception {
        Activity contacts = openSignedIn("MyContacts");
        contacts.findViewById(R.id.scan_btn).performClick();
        Activity scan = launch(started(ScanContactModalActivity.class));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        for (Intent next; (next = nextStarted(2000)) != null; ) launch(next);
        scanned(scan, "NO-SUCH-BADGE");
        // A null here means nothing started within 2 s, so the add screen did not open.
        assertEquals(null, nextStarted(2000));
        // The loading overlay must be hidden again after the failed lookup.
        assertEquals(android.view.View.GONE, scan.findViewById(R.id.loading_container).getVisibility());
    }

    /** A second attendee whose badge (ticket) code is BADGE-2. */
    private static void addAttendee() {
        JsonObject user = new JsonObject();
        user.addProperty("id", "2");
        user.addProperty("first_name", "Second");
        user.addProperty("last_name", "Attendee");
        user.addProperty("email", "second@example.com");
        user.addProperty("company", "Acme Corp");
        JsonArray tickets = new JsonArray();
        JsonObject ticket = new JsonObject();
        ticket.addProperty("code", "BADGE-2");
        tickets.add(ticket);
        user.add("tickets", tickets);
        // Stored under the organisation's users path, where a lookup by ticket code can find it.
        server.store().insert(ORG + "/users", user, true);
    }

    /** The camera reads a code: hands it to the callback the screen gave the barcode view. */
    private static void scanned(Activity scan, String code) throws Exception {
        // the scanner beeps on a read: Robolectric's media player plays any sound as a short one
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(200, 0));
        DecoratedBarcodeView scanner = scan.findViewById(R.id.barcode_scanner);
        // callback is a private field of the library's BarcodeView, read by reflection; if the
        // library renames it, this throws NoSuchFieldException.
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        BarcodeCallback reader = (BarcodeCallback) callback.get(scanner.getBarcodeView());
        // A null field means no callback was registered, and the scan would have nothing to call.
        assertNotNull("the screen listens to the scanner", reader);
        // The Result carries only the text and the QR format; its raw bytes, points and source
        // data are null.
        reader.barcodeResult(new BarcodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null));
        // Gives the lookup, and any activity start that follows, 1.5 s.
        idle(1500);
    }

    private static JsonObject awaitOne(String collection) throws InterruptedException {
        // Polls every 200 ms for up to 5 s; idle runs as the loop's update step, after each empty
        // check.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; idle(200)) {
            Collection<JsonObject> items = server.store().collection(collection).values();
            if (!items.isEmpty()) return items.iterator().next();
        }
        // Raised only when 5 s pass with the collection still empty.
        throw new AssertionError("nothing stored in " + collection);
    }
}
