/*
 * Checks the social feature's paged fetch against four tweets seeded an hour apart, the last one
 * unpublished. A published page with empty cursors returns all published items. A before cursor
 * keeps older items and an after cursor keeps newer ones, both given in epoch seconds as the lists
 * produce them. The drafts load, made with a seeded user, returns only the unpublished item. Ids
 * are sorted before comparing, so the order the server returns does not matter.
 */
package io.aida.plato.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import io.aida.plato.AppConfig;
import io.aida.plato.AppTest;
import io.aida.plato.Level;
import io.aida.plato.models.ScheduleItem;
import io.aida.plato.models.Timeline;
import io.aida.plato.models.TwitterItem;
import io.aida.plato.repository2.SocialFeature;
import stubs.server.Store;

/** The paged lists (Level.publishedUrl / draftsUrl): published or draft items, older or newer than a cursor. */
public class PagingTest extends AppTest {
    private static final String ORG = "df728d55-2241-41bf-b833-d558c7fa43ad";
    private static final String SOCIAL = "f0000018-0000-4000-8000-000000000018";

    private final Context context = RuntimeEnvironment.getApplication();
    private Level level;
    private SocialFeature social;

    /** Three published tweets an hour apart (10:00, 11:00, 12:00) and one draft. */
    @Before
    public void tweets() {
        level = AppConfig.INSTANCE.getDefaultLevel();
        social = new SocialFeature(context, SOCIAL, level);
        String key = Store.key(ORG, SOCIAL, "social");
        // Emptying the collection first leaves only the four tweets below, whatever the store was
        // seeded with.
        server.store().collection(key).clear();
        // Hours 10 to 13 make four tweets; only hour 13 is unpublished, so it becomes the draft.
        for (int hour = 10; hour <= 13; hour++) {
            JsonObject tweet = new JsonObject();
            tweet.addProperty("id", "t" + hour);
            tweet.addProperty("identity", "t" + hour);
            tweet.addProperty("source", "twitter");
            // Two-digit hours give valid times, e.g. "2026-01-01T10:00:00.000Z".
            tweet.addProperty("time", "2026-01-01T" + hour + ":00:00.000Z");
            tweet.addProperty("updated_at", "2026-01-01T" + hour + ":00:00.000Z");
            tweet.addProperty("is_published", hour < 13);
            server.store().insert(key, tweet, true);
        }
    }

    private static List<String> ids(Timeline timeline) {
        List<String> ids = new ArrayList<>();
        // The items are cast to TwitterItem for their ids and sorted, so the checks do not depend
        // on the order of the timeline.
        for (ScheduleItem item : timeline) ids.add(((TwitterItem) item).getId());
        Collections.sort(ids);
        return ids;
    }

    /** A cursor as the lists give it (ComparableArrayList.getLastCursor): epoch seconds. */
    private static String epochSeconds(String time) {
        // E.g. "10:30" parses as 2026-01-01T10:30:00Z and is given as its epoch seconds.
        return String.valueOf(java.time.Instant.parse("2026-01-01T" + time + ":00Z").getEpochSecond());
    }

    private List<String> page(String before, String after) throws InterruptedException {
        Outcome<Timeline> page = new Outcome<>();
        // No extra query parameters or headers are passed, only the two cursors.
        social.fetchPage(before, after, null, Collections.emptyMap(), Collections.emptyMap(), page.load());
        // A failed fetch fails here, before any ids are read.
        assertTrue(page.await().ok);
        return ids(page.value);
    }

    @Test
    public void pagesHoldThePublishedItemsOlderThanBeforeOrNewerThanAfter() throws Exception {
        // Empty cursors give every published tweet; t13 is left out as a draft.
        assertEquals(List.of("t10", "t11", "t12"), page("", ""));
        // Before 10:30 keeps only the 10:00 tweet.
        assertEquals(List.of("t10"), page(epochSeconds("10:30"), ""));
        // After 11:30 keeps t12; t13 is newer too but is not published.
        assertEquals(List.of("t12"), page("", epochSeconds("11:30")));
    }

    @Test
    public void theDraftsPageHoldsTheUnpublishedItems() throws Exception {
        // A signed-in user is seeded before the drafts are loaded.
        SignIn.seedUser(server, context, level);

        Outcome<Timeline> drafts = new Outcome<>();
        // loadItem gives the drafts page, which must hold only the unpublished tweet.
        social.loadItem(drafts.load());
        assertTrue(drafts.await().ok);
        assertEquals(List.of("t13"), ids(drafts.value));
    }
}
