/*
 * Exercises the sponsors and exhibitors features with seed data from the stub server. Search is
 * typed into the screen's search field and filtering goes through the filter dialog; both are
 * checked by which names remain visible. Tapping a name starts a detail modal, launched from the
 * recorded intent, whose phone and web cards start dial and view intents.
 */
package io.aida.plato.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import org.junit.Test;

import io.aida.plato.activities.nunify.exhibitors.ExhibitorModalActivity;
import io.aida.plato.activities.sponsors.SponsorModalActivity;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;

/** SP1, SP2 and EX1: sponsors by category with filter and search, one sponsor, and the exhibitors with search. */
public class SponsorsExhibitorsTest extends InfoAppTest {

    @Test
    public void sponsorsFilterByCategoryAndSearchByName() throws Exception {
        Activity sponsors = openFeature("Sponsors");
        assertTrue(texts(sponsors).containsAll(List.of("Acme Corp", "Globex", "Initech")));

        // Lower-case "glob" still matches Globex, so the search ignores case.
        search(sponsors.getWindow().getDecorView(), "glob");
        idle(500);
        List<String> shown = texts(sponsors);
        assertTrue(shown.toString(), shown.contains("Globex"));
        assertFalse(shown.contains("Acme Corp") || shown.contains("Initech"));
        // Clearing the search restores every sponsor, so the category filter starts from the full
        // list.
        search(sponsors.getWindow().getDecorView(), "");
        idle(500);

        sponsors.findViewById(R.id.filter_btn).performClick();
        idle(1000);
        // Picking Gold and applying leaves only Initech, the Gold sponsor.
        tapText(sponsors, "Gold");
        sponsors.findViewById(R.id.apply).performClick();
        idle(500);
        shown = texts(sponsors);
        assertTrue(shown.toString(), shown.contains("Initech"));
        assertFalse(shown.contains("Acme Corp") || shown.contains("Globex"));
    }

    @Test
    public void sponsorDetailCallsAndOpensTheWebsite() throws Exception {
        Activity sponsors = openFeature("Sponsors");
        tapText(sponsors, "Acme Corp");
        // The tap only starts the modal; it is launched from that intent and given a second to
        // load.
        Activity detail = launch(started(SponsorModalActivity.class));
        idle(1000);
        assertTrue(texts(detail).toString(), texts(detail).containsAll(List.of("Acme Corp", "Rockets and anvils.")));
        Intent call = tapStarting(detail, R.id.phone_card);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+15550111", call.getDataString());
        Intent web = tapStarting(detail, R.id.web_card);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://acme.example", web.getDataString());
    }

    @Test
    public void exhibitorListOpensOneExhibitorToCall() throws Exception {
        Activity exhibitors = openFeature("Exhibitors");
        assertTrue(texts(exhibitors).containsAll(List.of("Umbrella Labs", "Stark Industries")));
        search(exhibitors.getWindow().getDecorView(), "umbrella");
        idle(500);
        // Searching "umbrella" hides the other exhibitor.
        assertFalse(texts(exhibitors).contains("Stark Industries"));
        tapText(exhibitors, "Umbrella Labs");
        Activity detail = launch(started(ExhibitorModalActivity.class));
        idle(1000);
        List<String> shown = texts(detail);
        assertTrue(shown.toString(), shown.containsAll(List.of("Umbrella Labs", "Biotech research.", "Jane Roe")));
        Intent call = tapStarting(detail, R.id.phone_card);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // Only the end of the data string is checked, so any prefix before the number passes.
        assertTrue(call.getDataString(), call.getDataString().endsWith("+15550144"));
    }
}
