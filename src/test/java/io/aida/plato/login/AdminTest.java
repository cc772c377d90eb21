/*
 * Drives an admin's screens through Robolectric against the stub server's store and checks that
 * what the UI does lands on the server record. One test walks from the profile to the Polls
 * feature's config, checks its first switch, saves and waits for the screen to finish before
 * reading the stored config. The other opens the admin task grid from the timeline and follows its
 * Polls and Notifications rows. Both sign in as user "3" and rely on the LoginAppTest helpers row,
 * follow, idle and layOut.
 */
package io.aida.plato.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CompoundButton;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

import org.junit.Test;

import io.aida.plato.activities.admin.AdminModalActivity;
import io.aida.plato.activities.admin.AdminNotificationsModalActivity;
import io.aida.plato.activities.admin.AdminPollsModalActivity;
import io.aida.plato.activities.profile.settings.FeatureConfigModalActivity;
import io.aida.plato.activities.profile.settings.FeatureSettingsModalActivity;
import io.aida.plato.activities.profile.settings.SettingsModalActivity;
import io.aida.plato.ids.ResourceIds;

/**
 * An admin's screens: a feature's settings from the profile (PF6; the list is the organisation's
 * listed features, PlatoApp.getHiddenFeatures) and the admin task grid (S11).
 */
public class AdminTest extends LoginAppTest {
    /**
     * Id of the Polls feature in the organisation's features array; used to read its stored config
     * and to check the extra handed to the polls screen.
     */
    private static final String POLLS = "f0000008-0000-4000-8000-000000000008";

    /**
     * Scans the organisation record live, so it reflects what the app saved; fails the test with
     * the missing id as its message instead of returning null.
     */
    private static JsonObject feature(String id) {
        for (var f : server.store().organisations.get(ORG).getAsJsonArray("features"))
            if (f.getAsJsonObject().get("id").getAsString().equals(id)) return f.getAsJsonObject();
        throw new AssertionError(id);
    }

    @Test
    public void anAdminChangesAHiddenFeaturesConfig() throws Exception {
        Activity profile = openProfile("3");
        entry(profile, label("profile.labels.settings")).performClick();
        Activity settings = follow(SettingsModalActivity.class);
        idle(1000);
        // Each follow is followed by an idle so the new screen's list is filled before row looks
        // for a title in it.
        row(settings, ResourceIds.title, "Feature Settings").performClick();
        Activity features = follow(FeatureSettingsModalActivity.class);
        idle(1000);
        row(features, ResourceIds.title, "Polls").performClick();
        FeatureConfigModalActivity config = follow(FeatureConfigModalActivity.class);
        idle(1000);
        layOut(config.getWindow().getDecorView());
        // toggle returns the first CompoundButton found depth-first, so this checks the first
        // switch on the config screen.
        toggle(config.getWindow().getDecorView()).setChecked(true);
        config.findViewById(ResourceIds.request).performClick();
        // Saving goes through the server: pump the main looper in 100 ms steps for up to ten
        // seconds until the screen finishes.
        for (long end = System.currentTimeMillis() + 10000; !config.isFinishing() && System.currentTimeMillis() < end; ) idle(100);
        assertTrue(config.isFinishing());
        // Compared as a string because Gson's getAsString turns a stored boolean true into "true".
        assertEquals("true", feature(POLLS).getAsJsonObject("config").get("allow_all_users").getAsString());
    }

    @Test
    public void theAdminTaskGridOpensPollsAndNotifications() throws Exception {
        signedIn("3");
        Activity timeline = openFeature("Timeline");
        layOut(timeline.getWindow().getDecorView());
        timeline.findViewById(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.admin_btn).performClick();
        AdminModalActivity admin = follow(AdminModalActivity.class);
        idle(500);
        row(admin, ResourceIds.title, "Polls").performClick();
        AdminPollsModalActivity polls = follow(AdminPollsModalActivity.class);
        assertEquals(POLLS, polls.getIntent().getStringExtra("feature_id"));
        // The grid activity is still open, so a second row click on it starts the notifications
        // screen as well.
        row(admin, ResourceIds.title, "Notifications").performClick();
        follow(AdminNotificationsModalActivity.class);
    }

    /**
     * Pre-order search: the view itself if it is a CompoundButton, else the first match among
     * children in index order, or null when there is none.
     */
    private static CompoundButton toggle(View view) {
        if (view instanceof CompoundButton) return (CompoundButton) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CompoundButton found = toggle(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }
}
