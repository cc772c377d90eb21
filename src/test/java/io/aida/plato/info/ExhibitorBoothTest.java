/*
 * Checks the booth view an exhibitor opens into when the plato.event_home system property is set.
 * The test signs in, sets the property, reopens the exhibitors feature, filters the list by a
 * search and opens one exhibitor. It checks the booth's details and video, moves between its
 * gallery, downloads and people sections, and starts a chat, reading the conversation it created
 * from the stub store. The @After method clears the property so later tests get the classic home.
 */
package io.aida.plato.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.After;
import org.junit.Test;

import io.aida.plato.activities.chats.ConversationModalActivity;
import io.aida.plato.activities.nunify.exhibitors.ExhibitorModalActivity;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import stubs.server.Store;

/** EX2: with the event home, an exhibitor of the list opens as its booth: details with its video, gallery, downloads, people and its chat. */
public class ExhibitorBoothTest extends InfoAppTest {

    @After
    public void classicHome() {
        System.clearProperty("plato.event_home");
    }

    @Test
    public void anExhibitorOpensAsItsBooth() throws Exception {
        home();
        Session.signIn(server);
        // Set after sign-in and before the feature is reopened, when the exhibitors screen is
        // built.
        System.setProperty("plato.event_home", "true");
        Activity exhibitors = reopen("Exhibitors");
        assertTrue(waitForText(exhibitors, "Umbrella Labs", 5000).containsAll(List.of("Umbrella Labs", "Stark Industries")));
        search(exhibitors.getWindow().getDecorView(), "umbrella");
        idle(500);
        // The search for "umbrella" must leave out the other exhibitor.
        assertFalse(texts(exhibitors).contains("Stark Industries"));
        tapText(exhibitors, "Umbrella Labs");
        Activity booth = launch(started(ExhibitorModalActivity.class));
        List<String> shown = waitForText(booth, "Biotech research.", 5000);
        assertTrue(shown.toString(), shown.containsAll(List.of("Umbrella Labs", "Biotech research.", "labs@umbrella.example", "+15550144", "https://umbrella.example")));
        WebView video = booth.findViewById(R.id.youtube_video);
        assertEquals(View.VISIBLE, video.getVisibility());
        // The video is shown in a WebView whose loaded HTML must point at the booth-tour file
        // under the stub server's base URL.
        assertTrue(shadowOf(video).getLastLoadDataWithBaseURL().data.contains("src=\"" + server.baseUrl() + "/media/booth-tour.mp4\""));

        booth.findViewById(R.id.exhibitor_gallery_button).performClick();
        idle(300);
        // texts lays out the booth's window, so the gallery list has children to count.
        texts(booth);
        assertEquals(2, ((RecyclerView) booth.findViewById(R.id.exhibitor_asset_list)).getChildCount());
        booth.findViewById(R.id.exhibitor_downloads_button).performClick();
        assertTrue(waitForText(booth, "Product brochure", 3000).contains("Price list"));
        booth.findViewById(R.id.exhibitor_people_button).performClick();
        shown = waitForText(booth, "Meera Iyer", 3000);
        // The people section replaces the downloads: its names show and Product brochure no longer
        // does.
        assertTrue(shown.toString(), shown.contains("Tomas Berg") && !shown.contains("Product brochure"));

        Intent chat = tapStarting(booth, R.id.start_chat);
        assertEquals(ConversationModalActivity.class.getName(), chat.getComponent().getClassName());
        JsonObject conversation = server.store().collection(Store.key(ORG, "", "conversations")).values().stream()
                .filter(c -> c.has("exhibitor_id") && c.get("exhibitor_id").getAsString().equals("ex-1")).findFirst().orElseThrow();
        // Members must be users 1, 2 and 3, in that order.
        assertEquals("[\"1\",\"2\",\"3\"]", conversation.get("user_ids").toString());
        assertTrue(chat.getStringExtra("conversation").contains("Umbrella Labs"));
    }
}
