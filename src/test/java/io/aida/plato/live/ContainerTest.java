/*
 * Drives a container-type app from its my-events screen through three flows in one test, with
 * assertions on the stub server's store. The seed organisation is first changed to app_type 1 with
 * the create-app option enabled, and the seed user is signed in. The test then checks the two app
 * grids and the create tile, joins an event with a scanned code, and follows that event's
 * pre-splash and splash to the start of its own download flow. Each step waits on the next started
 * intent, so the order of clicks matters.
 */
package io.aida.plato.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import io.aida.plato.AppTest;
import io.aida.plato.Level;
import io.aida.plato.activities.container.splash.ContainerSplashActivity;
import io.aida.plato.activities.container.splash.PreSplashActivity;
import io.aida.plato.activities.splash.FirstTimeDownloadActivity;
import io.aida.plato.activities.workforce.EditAdditionalJobFieldsActivity;
import io.aida.plato.components.search.ScanQrCodeModalActivity;
import io.aida.plato.container.myevents.MyEventsFragment;
import io.aida.plato.ids.ResourceIds;
import stubs.server.Store;

/** A container app (app_type 1): its my-apps and demo grids (C1), joining by QR code (C2), entering one event (S9). */
public class ContainerTest extends AppTest {

    /**
     * The started intent carries its level as JSON text under "level"; this turns that text back
     * into a Level so the test can compare organisation ids.
     */
    private static Level levelOf(Intent intent) throws Exception {
        return Level.fromJson(new JSONObject(intent.getStringExtra("level")));
    }

    @Test
    public void gridsShowMyAndDemoAppsAScannedCodeJoinsAndTheEventStartsFromItsOwnSplash() throws Exception {
        // The organisation is edited in the store before Live.signIn, because sign-in fetches the
        // organisation; any later change would not reach the app.
        JsonObject container = server.store().organisations.get(Live.ORG);
        container.addProperty("app_type", 1);
        JsonObject config = new JsonObject();
        config.addProperty("can_create_app", true);
        // Puts can_create_app on the feature at index 27 of the seed list; without this config the
        // mine grid has two rows and the create tile asserted below is absent.
        container.getAsJsonArray("features").get(27).getAsJsonObject().add("config", config);
        Live.signIn(server);
        Activity modal = openFeature("ContainerMyEvents");
        View view = Live.fragment(modal, MyEventsFragment.class).requireView();

        // C1: the user's apps with the "create app" tile, and the demo apps apart
        RecyclerView mine = view.findViewById(ResourceIds.list);
        // Three rows means the two apps the user belongs to plus the create tile, which comes
        // last.
        Live.await(() -> mine.getAdapter() != null && mine.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("Expo 2031", "Meetup 2020", "Create app"), Live.rows(mine, com.facebook.R.id.title));
        RecyclerView demo = view.findViewById(ResourceIds.demo_list);
        assertEquals(Arrays.asList("Demo Event"), Live.rows(demo, com.facebook.R.id.title));
        // the "create app" tile opens the job editor of the app's Workforce feature
        mine.findViewHolderForAdapterPosition(2).itemView.findViewById(ResourceIds.card).performClick();
        // nextStarted can return null when nothing starts within the 5000 ms wait, hence the
        // assertNotNull with a message.
        Intent create = nextStarted(5000);
        assertNotNull("the tile opened nothing", create);
        assertEquals(EditAdditionalJobFieldsActivity.class.getName(), create.getComponent().getClassName());
        assertEquals("f0000022-0000-4000-8000-000000000022", create.getStringExtra("feature_id"));
        launch(create);
        // Position 1 is the second app in the list asserted above, so the pre-splash must carry
        // the meetup's organisation id.
        mine.findViewHolderForAdapterPosition(1).itemView.findViewById(ResourceIds.card).performClick();
        Intent meetup = nextStarted(2000);
        assertEquals(PreSplashActivity.class.getName(), meetup.getComponent().getClassName());
        assertEquals(Live.MEETUP, levelOf(meetup).getOrganisationId());

        // C2: the QR button opens the scanner; its code joins that event and enters it
        ViewGroup bar = (ViewGroup) ((ViewGroup) view.findViewById(ResourceIds.search_component)).getChildAt(0);
        bar.getChildAt(2).performClick();
        Intent scan = nextStarted(2000);
        assertEquals(ScanQrCodeModalActivity.class.getName(), scan.getComponent().getClassName());
        // Returns RESULT_OK to the modal as if the scanner had read "SUMMIT32", passing the code
        // in the "data" extra.
        shadowOf(modal).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("data", "SUMMIT32"));
        // Up to 10 s, since joining the event and opening it both go through the stub server.
        Intent summit = nextStarted(10000);
        assertNotNull("the code did not open the event", summit);
        assertEquals(PreSplashActivity.class.getName(), summit.getComponent().getClassName());
        assertEquals(Live.SUMMIT, levelOf(summit).getOrganisationId());
        // Membership is read straight from the store: the summit's users collection must now hold
        // the seed user with id "1".
        assertNotNull("the user is a member", server.store().get(Store.key(Live.SUMMIT, "", "users"), "1"));

        // S9: the event's pre-splash carries the login over, stores its files, then its splash starts its own start flow
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launch(summit);
        follow(ContainerSplashActivity.class);
        Intent start = nextStarted(10000);
        // The splash's next screen is the first-time download, still scoped to the summit's level
        // rather than the container's.
        assertEquals(FirstTimeDownloadActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(Live.SUMMIT, levelOf(start).getOrganisationId());
    }
}
