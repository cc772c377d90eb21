/*
 * Drives the app's launch through Robolectric, from SplashActivity onward, against the
 * organisation held in server.store() under ORG. Each test builds the splash, then steps screen by
 * screen with follow, which, given the class expected next, returns that screen. Tests steer which
 * screen comes after the splash images by changing the stored organisation's app_config or
 * plato_version before starting. startToImageRotation is the shared opening. After it, each test
 * checks the screen reached, what the first start stored on the device, or which intent a link
 * resolves to.
 */
package io.aida.plato.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import io.aida.plato.AppConfig;
import io.aida.plato.AppTest;
import io.aida.plato.Level;
import io.aida.plato.activities.nunify.navigation.NunifyNavigationActivity;
import io.aida.plato.activities.posts.PostModalActivity;
import io.aida.plato.activities.splash.FirstTimeDownloadActivity;
import io.aida.plato.activities.splash.ImageRotationActivity;
import io.aida.plato.activities.splash.LanguageSelectionModalActivity;
import io.aida.plato.activities.splash.SplashActivity;
import io.aida.plato.activities.splash.TOSActivity;
import io.aida.plato.activities.splash.UpgradeActivity;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.AppNotification;
import io.aida.plato.models.ResourceUri;
import io.aida.plato.util.FileUtils;

/** The app's start (jobs S1-S4, S6) from the launcher, against the stand-in server. */
public class StartFlowTest extends AppTest {
    /**
     * Key of the test organisation in the server store; the push link below also puts it into its
     * scheme.
     */
    private static final String ORG = "df728d55-2241-41bf-b833-d558c7fa43ad";
    /**
     * Feature id used as the host of the push link; the resolved intent must carry it back as
     * feature_id.
     */
    private static final String TIMELINE = "f0000002-0000-4000-8000-000000000002";

    /**
     * Tests change what the app downloads by mutating the object returned here before the start
     * flow runs.
     */
    private JsonObject organisation() {
        return server.store().organisations.get(ORG);
    }

    /**
     * app_config carries the switches these tests set before a start, such as langs and
     * force_accept_terms.
     */
    private JsonObject appConfig() {
        return organisation().getAsJsonObject("app_config");
    }

    /** Launcher, download, splash images, up to the screen after them. */
    private void startToImageRotation() throws Exception {
        // setup() runs create, start and resume, so the splash begins routing at once.
        Robolectric.buildActivity(SplashActivity.class).setup();
        follow(FirstTimeDownloadActivity.class);
        // As in home(): on a busy machine the download was seen to stall past 10 s.
        follow(ImageRotationActivity.class, 20000);
    }

    @Test
    public void firstStartStoresTheOrganisationSavesTheSplashImagesAndOpensHome() throws Exception {
        // With no language, terms or version step configured, the image rotation leads straight
        // home.
        startToImageRotation();
        follow(NunifyNavigationActivity.class);

        // The default level decides where the first start kept the organisation, so its database
        // and media directory are read back through it.
        Level level = AppConfig.INSTANCE.getDefaultLevel();
        assertEquals("Plato Test Organisation",
                level.createDatabase(RuntimeEnvironment.getApplication()).getCurrentOrganisation().getName());
        File media = FileUtils.getMediaDirectory(RuntimeEnvironment.getApplication(), level);
        // A non-zero length shows the splash image bytes were written, not just that an empty file
        // exists.
        assertTrue(new File(media, "splash_1.png").length() > 0);
        assertTrue(new File(media, "splash_2.png").length() > 0);
    }

    @Test
    public void aPushLinkOpensItsPostInsteadOfTheStartFlow() throws Exception {
        // A full first start stores the organisation, so the link start below has one to resolve
        // against.
        startToImageRotation();
        follow(NunifyNavigationActivity.class);

        // The link has scheme p plus the organisation id, host TIMELINE and path 42; the
        // assertions below map 42 to item_id and TIMELINE to feature_id.
        String url = "p" + ORG + "://" + TIMELINE + "/42";
        Intent link = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("link_url", url);
        // A fresh splash started with the link_url extra, which it checks before taking the start
        // flow.
        Robolectric.buildActivity(SplashActivity.class, link).setup();
        // The link's task stack starts through startActivitiesAsUser, which Robolectric does not record:
        // what shows that it was handled is that the start flow was not taken, and the intent it resolves.
        assertNull("the link fell back to the start flow", nextStarted(4000));
        // Resolving the same URL directly shows where the link leads, since the real start is not
        // recorded.
        Intent opened = AppNotification.NotificationHelper.resolveIntent(RuntimeEnvironment.getApplication(), new ResourceUri(url),
                AppConfig.INSTANCE.getDefaultLevel(), "", true);
        assertEquals(PostModalActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("42", opened.getStringExtra("item_id"));
        assertEquals(TIMELINE, opened.getStringExtra("feature_id"));
    }

    @Test
    public void aStoredLanguageTheOrganisationNoLongerOffersIsAskedAgain() throws Exception {
        // The organisation now offers German only, so the French stored below is no longer one of
        // its languages.
        JsonObject german = new JsonObject();
        german.addProperty("code", "de");
        german.addProperty("name", "Deutsch");
        JsonArray langs = new JsonArray();
        langs.add(german);
        appConfig().add("langs", langs);
        // French is stored on the device for the default level before the app starts.
        io.aida.plato.AppHelperInstance.setLanguage(RuntimeEnvironment.getApplication(), AppConfig.INSTANCE.getDefaultLevel(), "fr");

        startToImageRotation();
        // Instead of going home, the start asks for a language again.
        follow(LanguageSelectionModalActivity.class);
    }

    @Test
    public void requiredTermsAreAcceptedBeforeHome() throws Exception {
        // Set on the served organisation before the start, so the download brings it.
        appConfig().addProperty("force_accept_terms", true);

        startToImageRotation();
        TOSActivity terms = follow(TOSActivity.class);
        // Home is expected only after the accept button is clicked.
        terms.findViewById(ResourceIds.accept).performClick();
        follow(NunifyNavigationActivity.class);
    }

    @Test
    public void aStoredOrganisationAboveThisVersionAsksForAnUpgrade() throws Exception {
        // The first start stores the organisation with its minimum version as served so far.
        startToImageRotation();
        follow(NunifyNavigationActivity.class);
        // A minimum of 100 is taken here as above the app's own version.
        organisation().getAsJsonObject("plato_version").addProperty("minimum_version", 100);
        Robolectric.buildActivity(SplashActivity.class).setup();
        follow(FirstTimeDownloadActivity.class);
        // The stored copy still has the old minimum: the download refreshes it, the next start checks it.
        follow(ImageRotationActivity.class);
        follow(NunifyNavigationActivity.class);
        // Only on this third start does the stored copy carry minimum 100, so the download screen
        // leads to the upgrade screen instead of the image rotation.
        Robolectric.buildActivity(SplashActivity.class).setup();
        follow(FirstTimeDownloadActivity.class);
        Activity upgrade = follow(UpgradeActivity.class);
        // Both the message and the button label are checked as the user sees them.
        assertEquals("A new version of this app is out. Please upgrade to go on.", ((TextView) upgrade.findViewById(ResourceIds.message)).getText().toString());
        assertEquals("Upgrade", ((TextView) upgrade.findViewById(ResourceIds.upgrade)).getText().toString());
    }

    @Test
    public void anOrganisationThatFailsToDownloadOffersRetry() throws Exception {
        // With the organisation gone from the store, its download fails; the removed object is
        // kept to put back.
        JsonObject saved = server.store().organisations.remove(ORG);
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            Activity download = follow(FirstTimeDownloadActivity.class);
            // Gives the failed download up to 2 s to settle; whatever is returned is ignored.
            nextStarted(2000);
            // The retry button shows and the download screen stays open rather than finishing.
            assertEquals(View.VISIBLE, download.findViewById(ResourceIds.retry).getVisibility());
            assertFalse(download.isFinishing());
        } finally {
            // Put back in finally, so the store holds the organisation again even when an
            // assertion above throws.
            server.store().organisations.put(ORG, saved);
        }
    }
}
