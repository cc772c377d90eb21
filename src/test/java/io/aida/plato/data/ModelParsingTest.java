/*
 * Reads the test server's organisation and user JSON through the app's own fetch paths. For the
 * organisation, the seeded JSON is edited first: the first feature gets a high position and
 * sign-up is turned off. The parsed PlatoApp must then list that feature last, keep every feature,
 * and reflect the changed app config and its languages. For the user, seeding a sign-in must yield
 * the parsed User and store its session token, which the stored user formats back into the same
 * header.
 */
package io.aida.plato.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import io.aida.plato.AppConfig;
import io.aida.plato.AppTest;
import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.models.Feature;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.models.User;
import io.aida.plato.repository2.UserApi;

/** The organisation and user JSON of the server, read into PlatoApp and User as the app fetches them. */
public class ModelParsingTest extends AppTest {
    /**
     * The organisation id that the test server seeds.
     */
    private static final String ORG = "df728d55-2241-41bf-b833-d558c7fa43ad";
    /**
     * The id of the Info feature, expected last once it is moved to position 99.
     */
    private static final String INFO = "f0000001-0000-4000-8000-000000000001";

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theOrganisationJsonGivesItsLevelFeaturesInPositionOrderAndAppConfig() throws Exception {
        JsonObject organisation = server.store().organisations.get(ORG);
        // Pushing the first listed feature to position 99 should move it to the end once features
        // are sorted by position.
        organisation.getAsJsonArray("features").get(0).getAsJsonObject().addProperty("position", 99);
        // The app config is edited in place in the store, so the next fetch returns it.
        organisation.getAsJsonObject("app_config").addProperty("can_signup", false);
        Level level = AppConfig.INSTANCE.getDefaultLevel();

        Outcome<PlatoApp> fetched = new Outcome<>();
        // The fetch reports through the Outcome's callback, and await runs the looper until it
        // answers.
        level.createDatabase(context).fetchOrganisation(fetched.load());
        PlatoApp app = fetched.await().value;

        assertEquals("Plato Test Organisation", app.getName());
        // The parsed app keeps the level it was fetched for.
        assertEquals(level, app.getAppSource());
        Feature last = app.getFeatures().get(app.getFeatures().size() - 1);
        assertEquals(INFO, last.getId());
        assertEquals("Info", last.getFeatureType());
        // Reordering must not drop any feature: the counts match.
        assertEquals(organisation.getAsJsonArray("features").size(), app.getFeatures().size());
        // Guest access is not edited above, so this shows the seeded value is kept.
        assertTrue(app.getAppConfig().isGuestAccess());
        assertFalse(app.getAppConfig().isSignupEnabled());
        assertTrue(app.hasLanguage("en"));
        assertFalse(app.hasLanguage("de"));
    }

    @Test
    public void theUserJsonGivesTheUserAndTheStoredSessionWithItsToken() throws Exception {
        Level level = AppConfig.INSTANCE.getDefaultLevel();
        // Seeds the server's user and signs in through SignIn, so the user and token below are
        // stored.
        User user = SignIn.seedUser(server, context, level);

        assertEquals("1", user.getId());
        assertEquals("Test User", user.getFullName());
        assertEquals("test.user@example.com", user.getEmail());
        assertTrue(user.hasRegistered());
        assertFalse(user.isAdmin());
        // The stored token is in the header form Token token="...", using the seed token of user
        // 1.
        assertEquals("Token token=\"U:1:seed-token-1\"", CurrentUser.getStoredToken(context, level));
        User stored = new UserApi(context, level).getCurrentUser();
        assertEquals("Test User", stored.getFullName());
        // Formatting the stored user with CurrentUser yields the same auth header.
        assertEquals("Token token=\"U:1:seed-token-1\"", stored.format(CurrentUser.INSTANCE, context, level));
    }
}
