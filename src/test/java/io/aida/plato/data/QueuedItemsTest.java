/*
 * Checks the local queue of user items on two paths: gallery views sent as form fields and contact
 * notes sent as JSON. Each test first saves while the server is out of reach: the item must be
 * queued as dirty, the callback must report failure, and nothing may reach the server. Then the
 * whole queue is resent online: the item must leave the dirty set but stay stored, and the server
 * must hold it with the device id. Offline is simulated by pointing the base-URL system property
 * at a closed port for the duration of one call.
 */
package io.aida.plato.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.Collection;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import io.aida.plato.AppConfig;
import io.aida.plato.AppTest;
import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.models.ItemLikeRecord;
import io.aida.plato.models.UserNote;
import io.aida.plato.repository.GalleryViewApi;
import io.aida.plato.repository.MyContactRepository;
import io.aida.plato.repository2.GalleryViewSource;
import io.aida.plato.repository2.ContactsFeature;
import stubs.server.Store;

/**
 * The queue of the user's items (BaseItemFeature.submitItem, BaseRemoteListRepository.pushItem):
 * stored dirty first, posted (as form fields or as JSON) with the device id, cleared once the
 * server took them, kept while it can't be reached and sent again by the resend of the whole queue.
 */
public class QueuedItemsTest extends AppTest {
    private static final String ORG = "df728d55-2241-41bf-b833-d558c7fa43ad";
    /**
     * The ids of the gallery and contacts features seeded on the test server.
     */
    private static final String GALLERY = "f0000005-0000-4000-8000-000000000005";
    private static final String CONTACTS = "f0000033-0000-4000-8000-000000000033";

    private final Context context = RuntimeEnvironment.getApplication();
    private Level level;

    @Before
    public void signedInUser() {
        level = AppConfig.INSTANCE.getDefaultLevel();
        // Only the user id is set; the queues below are keyed by user "1".
        CurrentUser.setUserId(context, level, "1");
    }

    /** Runs the call with the server out of reach (a closed port), as when the device is offline. */
    private static void offline(Runnable call) {
        // The previous base URL is kept so that it can be restored afterwards.
        String base = System.getProperty("plato.base_url");
        // Port 1 on localhost is assumed to have no listener, so requests to it fail as they would
        // offline.
        System.setProperty("plato.base_url", "http://127.0.0.1:1/api");
        try {
            call.run();
        } finally {
            // Restoring in finally keeps later tests online even if the call throws.
            System.setProperty("plato.base_url", base);
        }
    }

    /**
     * Lists what the server stored at a feature's path, for example the views of gallery item g1.
     */
    private static Collection<JsonObject> posted(String featureId, String path) {
        return server.store().collection(Store.key(ORG, featureId, path)).values();
    }

    @Test
    public void aFeatureItemStaysQueuedUntilTheServerTakesItWithTheDeviceId() throws Exception {
        GalleryViewSource views = new GalleryViewSource(context, GALLERY, level);
        GalleryViewApi queue = new GalleryViewApi(context, level, "1", GALLERY);
        ItemLikeRecord view = new ItemLikeRecord(new JSONObject().put("item_id", "g1").put("user_id", "1"));

        Outcome<String> failed = new Outcome<>();
        // The request has to start inside the offline call, since the URL is restored right after
        // it returns.
        offline(() -> views.saveItem(view, failed.load()));
        // The item is queued as dirty before the request's outcome is known.
        assertEquals(1, queue.getDirty().size());
        assertFalse(failed.await().ok);
        // The failure leaves the item dirty, ready for the resend.
        assertEquals(1, queue.getDirty().size());
        assertTrue(posted(GALLERY, "galleries/g1/view").isEmpty());

        Outcome<String> resent = new Outcome<>();
        // submitAll resends the whole queue, now against the reachable server.
        views.submitAll(resent.load());
        assertTrue(resent.await().ok);
        assertEquals(0, queue.getDirty().size());
        // Once sent, the row is no longer dirty but stays stored: one row in all.
        assertEquals(1, queue.getAll().size());
        JsonObject sent = posted(GALLERY, "galleries/g1/view").iterator().next();
        assertEquals("g1", sent.get("item_id").getAsString());
        // The server copy carries this device's id alongside the item fields.
        assertEquals(CurrentUser.getDeviceId(context), sent.get("device_id").getAsString());
    }

    @Test
    public void aContactNoteIsMarkedSyncedOnlyOnceTheServerTakesItsJsonWithTheDeviceId() throws Exception {
        ContactsFeature contacts = new ContactsFeature(context, CONTACTS, level);
        MyContactRepository queue = new MyContactRepository(context, level, "1", CONTACTS);
        UserNote note = new UserNote(new JSONObject().put("user", new JSONObject().put("id", "5")).put("notes", "met at the booth"));

        Outcome<String> failed = new Outcome<>();
        // The contacts save reports through an indexed callback, so the Outcome's indexed() is
        // used.
        offline(() -> contacts.saveWithCallback(note, failed.indexed()));
        assertEquals(1, queue.getUnsynced().size());
        assertFalse(failed.await().ok);
        // The failure leaves the note unsynced.
        assertEquals(1, queue.getUnsynced().size());
        assertTrue(posted(CONTACTS, "my_contacts").isEmpty());

        Outcome<UserNote> resent = new Outcome<>();
        // The resend of the contacts queue reports through a plain load callback.
        contacts.pushAllWithCallback(resent.load());
        assertTrue(resent.await().ok);
        assertEquals(0, queue.getUnsynced().size());
        // The note is marked synced and kept locally.
        assertEquals(1, queue.getAll().size());
        JsonObject sent = posted(CONTACTS, "my_contacts").iterator().next();
        // The nested user object arrives on the server as JSON, not as flattened form fields.
        assertEquals("5", sent.getAsJsonObject("user").get("id").getAsString());
        assertEquals("met at the booth", sent.get("notes").getAsString());
        assertEquals(CurrentUser.getDeviceId(context), sent.get("device_id").getAsString());
    }
}
