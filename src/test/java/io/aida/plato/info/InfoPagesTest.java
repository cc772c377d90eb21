/*
 * Drives the event app's info-style features through the shared base-class helpers and checks what
 * each screen shows and which intents its buttons start. Each test opens a feature by name, reads
 * the visible texts or a view's state, and compares them with the seed data served by the stub
 * server. The info test also switches the pager tab, and the FAQ test follows the started intent
 * into the modal. The showcase test changes the stored user, signs in again and only then reopens
 * the feature, so that order of steps matters.
 */
package io.aida.plato.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.List;

import org.junit.Test;

import io.aida.plato.activities.faqs.FaqModalActivity;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;

/** IN1, FQ1, WB1, CD1 and SC1: the info pages, the FAQ, the web page, the countdown and the showcase. */
public class InfoPagesTest extends InfoAppTest {

    @Test
    public void infoPageShowsItsTabsAndCallsMapsAndOpensTheWebsite() throws Exception {
        Activity info = openFeature("Info");
        List<String> shown = texts(info);
        assertTrue(shown.toString(), shown.containsAll(List.of("About", "Travel", "Venue", "Hall A, 1 Main Street", "Parking")));

        // Each tap returns the intent the click started, so its action and data can be checked
        // without leaving the activity.
        Intent call = tapStarting(info, R.id.call);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+15550100", call.getDataString());
        Intent map = tapStarting(info, R.id.location);
        // The map link carries the venue coordinates as a destination address.
        assertEquals("https://maps.google.com/maps?daddr=12.97,77.59", map.getDataString());
        Intent web = tapStarting(info, R.id.web);
        assertEquals("https://venue.example.com", web.getDataString());

        // the second tab holds its content as one card
        ((ViewPager) info.findViewById(R.id.pager)).setCurrentItem(1);
        assertTrue(waitForText(info, "Take the metro to Central station.", 3000).contains("Take the metro to Central station."));
    }

    @Test
    public void faqListsThePagesOfItsSectionAndOpensOne() throws Exception {
        Activity faqs = openFeature("Faqs");
        assertTrue(texts(faqs).containsAll(List.of("Registration", "Wi-Fi")));
        tapText(faqs, "Registration");
        // Tapping a section only starts the modal; it is launched from the recorded intent and
        // given a second to load.
        Activity page = launch(started(FaqModalActivity.class));
        idle(1000);
        List<String> shown = texts(page);
        assertTrue(shown.toString(), shown.containsAll(List.of("How do I register?", "Open the app and sign up with your e-mail.", "Can I transfer my ticket?")));
        // An entry from the Wi-Fi page must be absent, which shows the modal lists only the tapped
        // page.
        assertFalse(shown.contains("Network name"));
    }

    @Test
    public void webViewFeatureLoadsItsLink() throws Exception {
        Activity web = openFeature("WebViews");
        WebView browser = web.findViewById(R.id.web_browser);
        // Robolectric's shadow records the last URL handed to the WebView, which must point at the
        // stub server's media path.
        assertEquals(server.baseUrl() + "/media/terms.html", shadowOf(browser).getLastLoadedUrl());
    }

    @Test
    public void countdownShowsTheTimeLeftToItsDate() throws Exception {
        Activity countdown = openFeature("CountdownTimer");
        assertEquals("2030-01-01", ((TextView) countdown.findViewById(R.id.countdown_date)).getText().toString());
        // Whole days left, truncated: with now at 2029-12-30T12:00Z the difference is 129600 s,
        // which gives 1.
        long days = (Instant.parse("2030-01-01T00:00:00Z").getEpochSecond() - Instant.now().getEpochSecond()) / 86400;
        long shown = Long.parseLong(((TextView) countdown.findViewById(R.id.days_value)).getText().toString());
        // One day of slack covers a day boundary passing during the test and the app rounding
        // differently.
        assertTrue(shown + " days shown, " + days + " expected", Math.abs(shown - days) <= 1);
    }

    @Test
    public void showcaseShowsTheDefaultImageToGuestsAndTheCategoryImageToItsMembers() throws Exception {
        Activity guest = openFeature("Showcase");
        assertEquals("icon.png, 48 px", 48, imageWidth(guest));

        JsonObject gold = new JsonObject();
        gold.addProperty("id", "gold");
        gold.addProperty("title", "Gold");
        gold.addProperty("position", 2);
        // Adds a standing category with position 2 to seed user 1, then signs in so the session
        // carries it; only after that is the feature reopened.
        server.store().get(ORG + "/users", "1").add("standing", gold);
        Session.signIn(server);
        Activity member = reopen("Showcase");
        assertEquals("splash_2.png, 90 px", 90, imageWidth(member));
    }

    private static int imageWidth(Activity activity) throws InterruptedException {
        ImageView image = activity.findViewById(R.id.image);
        // Polls for up to 5 s, idling 200 ms at a time, until the image has loaded a bitmap; if it
        // never does, the cast below fails.
        for (long end = System.currentTimeMillis() + 5000; !(image.getDrawable() instanceof BitmapDrawable) && System.currentTimeMillis() < end; ) idle(200);
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
    }
}
