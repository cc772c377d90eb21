/*
 * Tests the home screen's rating prompt and its analytics sync against the stub server. The
 * helpers move the last rating reminder or last sync back by hours or minutes instead of waiting
 * for time to pass. postedDataPoints joins the data_points arrays of every analytics post in the
 * store into one string that the tests search. The first test walks the prompt through its answers
 * and its timing, then syncs and checks that each choice was posted. The second checks that a
 * feature page view is posted once and that later syncs do not send it again.
 */
package io.aida.plato.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import io.aida.plato.AppConfig;
import io.aida.plato.AppTest;
import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.activities.nunify.navigation.NunifyNavigationActivity;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import stubs.server.Store;

/** S8: the rating prompt on the home screen and its spacing; S10: data points synced to the server. */
public class RatingAndAnalyticsTest extends AppTest {
    /**
     * Organisation id used to build store keys; analytics posts are keyed with an empty feature
     * part.
     */
    private static final String ORG = "df728d55-2241-41bf-b833-d558c7fa43ad";

    private static Level level() { return AppConfig.INSTANCE.getDefaultLevel(); }

    /** The app's time gates read the wall clock: a stored time moved back stands for time passing. */
    private static void remindedHoursAgo(int hours) {
        // For hours 49 this stores now minus 176,400,000 ms; the L suffix keeps the product in
        // long arithmetic.
        CurrentUser.INSTANCE.setRemindRatingAt(RuntimeEnvironment.getApplication(), level(), new Date().getTime() - hours * 3600_000L);
    }

    private static void syncedMinutesAgo(int minutes) {
        // For minutes 2 this stores now minus 120,000 ms, past the one-minute gate.
        CurrentUser.INSTANCE.setLastAnalyticsSync(RuntimeEnvironment.getApplication(), level(), new Date().getTime() - minutes * 60_000L);
    }

    /** Every data point the server received in its analytics posts, as text. */
    private static String postedDataPoints() {
        StringBuilder all = new StringBuilder();
        // Before any post the key is absent, and the result is the empty string.
        if (server.store().has(Store.key(ORG, "", "analytics"))) {
            server.store().collection(Store.key(ORG, "", "analytics")).values()
                    .forEach(post -> all.append(post.getAsJsonArray("data_points")));
        }
        return all.toString();
    }

    @Test
    public void ratingPromptAsksOnceThenWaitsTwoDaysAndChoicesAreSynced() throws Exception {
        NunifyNavigationActivity home = (NunifyNavigationActivity) home();
        idle(500);
        View prompt = home.findViewById(R.id.rating_prompt);
        assertEquals("installed long ago: the prompt shows", View.VISIBLE, prompt.getVisibility());
        // Saying yes to enjoying reveals the rate choices; middle_rate hides the prompt, and the
        // sync below expects it recorded as LATER RATE.
        home.findViewById(R.id.positive_enjoying).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.rate).getVisibility());
        home.findViewById(R.id.middle_rate).performClick();
        assertEquals(View.GONE, prompt.getVisibility());

        // 47 hours is just under the two-day gap and 49 just over, so the prompt stays hidden and
        // then comes back.
        remindedHoursAgo(47);
        home.promptRatingIfDue();
        idle(300);
        assertEquals("asked again within two days", View.GONE, prompt.getVisibility());
        remindedHoursAgo(49);
        home.promptRatingIfDue();
        idle(300);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        // Declining takes negative enjoying and then negative feedback; after that the prompt
        // stays hidden even 72 hours later.
        home.findViewById(R.id.negative_enjoying).performClick();
        home.findViewById(R.id.negative_feedback).performClick();
        remindedHoursAgo(72);
        home.promptRatingIfDue();
        idle(300);
        assertEquals("declined: never asked again", View.GONE, prompt.getVisibility());

        // Sync is gated by the time since the last sync; moving that back two minutes lets it run
        // now.
        syncedMinutesAgo(2);
        home.syncAnalytics();
        // Polls for up to 5 s for the last choice made, then checks all four.
        for (long end = System.currentTimeMillis() + 5000; !postedDataPoints().contains("NEGATIVE FEEDBACK") && System.currentTimeMillis() < end; ) idle(100);
        String posted = postedDataPoints();
        for (String choice : new String[] {"POSITIVE ENJOYING", "LATER RATE", "NEGATIVE ENJOYING", "NEGATIVE FEEDBACK"}) {
            assertTrue(choice + " in " + posted, posted.contains(choice));
        }
    }

    @Test
    public void featurePageViewsAreStoredAndSyncedOnce() throws Exception {
        NunifyNavigationActivity home = (NunifyNavigationActivity) home();
        showFeature("Blogs");
        String blog = seedFeatureId("Blogs");
        syncedMinutesAgo(2);
        home.syncAnalytics();
        for (long end = System.currentTimeMillis() + 5000; !postedDataPoints().contains(blog) && System.currentTimeMillis() < end; ) idle(100);
        assertTrue("page view of the blog feature posted", postedDataPoints().contains(blog));

        // synced points are marked: the next sync (after its one-minute gate) posts nothing new
        int posts = server.store().collection(Store.key(ORG, "", "analytics")).size();
        // The sync above just stored a recent sync time, so this call is gated and the post count
        // must not change.
        home.syncAnalytics();
        idle(500);
        assertEquals("within a minute no second sync", posts, server.store().collection(Store.key(ORG, "", "analytics")).size());
        // Reopens the gate: the next sync runs but must not send again points already marked as
        // synced.
        syncedMinutesAgo(2);
        String before = postedDataPoints();
        home.syncAnalytics();
        idle(1500);
        // Splitting with limit -1 keeps trailing empty pieces, so the length is always one more
        // than the number of times the id occurs; e.g. one occurrence gives 2 pieces both before
        // and after.
        assertEquals("nothing posted twice", before.split(blog, -1).length, postedDataPoints().split(blog, -1).length);
    }

    private static String seedFeatureId(String type) throws Exception {
        for (int i = 0; i < seedFeatures().length(); i++) {
            if (seedFeatures().getJSONObject(i).getString("feature_type").equals(type)) return seedFeatures().getJSONObject(i).getString("id");
        }
        // Fails the test when the seed has no feature of that type.
        throw new AssertionError(type);
    }
}
