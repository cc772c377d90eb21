package io.aida.plato.info;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;

import org.junit.After;
import org.junit.Test;

import io.aida.plato.activities.nunify.exhibitors.ExhibitorModalActivity;

/** EX2: with the event home, an exhibitor of the list opens as its booth, its details first. */
public class ExhibitorBoothTest extends InfoAppTest {

    @After
    public void classicHome() {
        System.clearProperty("plato.event_home");
    }

    @Test
    public void anExhibitorOpensAsItsBooth() throws Exception {
        home();
        System.setProperty("plato.event_home", "true");
        Activity exhibitors = reopen("Exhibitors");
        assertTrue(waitForText(exhibitors, "Umbrella Labs", 5000).containsAll(List.of("Umbrella Labs", "Stark Industries")));
        tapText(exhibitors, "Umbrella Labs");
        Activity booth = launch(started(ExhibitorModalActivity.class));
        List<String> shown = waitForText(booth, "Biotech research.", 5000);
        assertTrue(shown.toString(), shown.containsAll(List.of("Umbrella Labs", "Biotech research.", "labs@umbrella.example", "+15550144", "https://umbrella.example")));
    }
}
