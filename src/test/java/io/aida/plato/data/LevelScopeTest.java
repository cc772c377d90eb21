/*
 * Checks that stored state is scoped to a Level. Two levels that differ only in their last
 * argument are compared. Session values written through CurrentUser for one level must not appear
 * for the other, and clearAllUsers must wipe them. Queued rows saved through the gallery-view and
 * session-rating stores for one level must be invisible when the same user and feature are read
 * under the other level.
 */
package io.aida.plato.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import io.aida.plato.AppTest;
import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.models.ItemLikeRecord;
import io.aida.plato.models.SessionRating;
import io.aida.plato.repository.GalleryViewApi;
import io.aida.plato.repository.SessionRatingRepository;

/** Each organisation (Level) keeps its own session settings and its own rows of the shared tables. */
public class LevelScopeTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Level event = Level.factory.create("1", "1", "event-a");
    /**
     * Same first two arguments as event; only the last argument tells the levels apart.
     */
    private final Level other = Level.factory.create("1", "1", "event-b");

    @Test
    public void sessionSettingsBelongToTheirLevel() {
        // Every session value is written for event only; the other level is then read back empty.
        CurrentUser.setUserId(context, event, "7");
        CurrentUser.saveAuthToken(context, event, "Token token=\"U:7:x\"");
        CurrentUser.setLanguage(context, event, "de");
        CurrentUser.setTermsAccepted(context, event, true);

        assertTrue(CurrentUser.isLoggedIn(context, event));
        assertEquals("7", CurrentUser.getUserId(context, event));
        assertEquals("de", CurrentUser.getLanguageHeader(context, event));
        // The token saved for event does not make the other level logged in.
        assertFalse(CurrentUser.isLoggedIn(context, other));
        assertNull(CurrentUser.getUserId(context, other));
        // With no language set, the other level's header falls back to the device locale's
        // language.
        assertEquals(Locale.getDefault().getLanguage(), CurrentUser.getLanguageHeader(context, other));
        assertFalse(CurrentUser.isTermsAccepted(context, other));

        // A single call clears the session of event too, as the two checks below show.
        CurrentUser.clearAllUsers(context);
        assertFalse(CurrentUser.isLoggedIn(context, event));
        assertFalse(CurrentUser.isTermsAccepted(context, event));
    }

    @Test
    public void queuedItemsAreKeptPerOrganisationInTheLevelsTables() throws Exception {
        // Each store gets one row for event; the same user "7" and feature "f1" are reused below
        // for both levels.
        new GalleryViewApi(context, event, "7", "f1").create(new ItemLikeRecord(new JSONObject().put("item_id", "9")), false);
        new SessionRatingRepository(context, event, "7", "f1").save(new SessionRating(new JSONObject().put("session_id", "s1").put("rating", "5")), false);

        // The row is still dirty for event, while the other level sees no rows at all.
        assertEquals(1, new GalleryViewApi(context, event, "7", "f1").getDirty().size());
        assertEquals(0, new GalleryViewApi(context, other, "7", "f1").getAll().size());
        assertEquals(1, new SessionRatingRepository(context, event, "7", "f1").getUnsynced().size());
        assertEquals(0, new SessionRatingRepository(context, other, "7", "f1").getAll().size());
    }
}
