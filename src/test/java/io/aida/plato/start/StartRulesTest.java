/*
 * Checks three rules of the start without running any screen flow. A Level builds its request URLs
 * from the plato.base_url system property and its own ids. A Level turned to JSON and back equals
 * the first. AppConfig picks a sign-in activity for each login type name.
 */
package io.aida.plato.start;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.aida.plato.AppConfig;
import io.aida.plato.Level;
import io.aida.plato.activities.login.active_directory.OpenLoginActivity;
import io.aida.plato.activities.login.email_otp.EmailOtpLoginActivity;
import io.aida.plato.activities.login.email_password.EmailPasswordStartActivity;

/** The rules the start rests on: where a Level's requests go, how it travels between screens, which sign-in opens. */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {
    /**
     * Going by the URLs below: platform 1, domain 7, organisation org-9.
     */
    private final Level level = new Level("1", "7", "org-9");

    @Test
    public void levelUrlsAreScopedToItsOrganisationAndFeature() {
        // Set after the level was built, so the level must read the base when it builds a URL.
        System.setProperty("plato.base_url", "http://127.0.0.1:1/api");
        String org = "http://127.0.0.1:1/api/platforms/1/domains/7/organisations/org-9";
        assertEquals(org + ".json", level.getOrganisationUrl());
        assertEquals(org + "/users/5/user.json", level.buildJsonUrl("/users/5/user"));
        // A missing leading slash gives the same path, and a query string stays after .json.
        assertEquals(org + "/users/user_search.json?search=a", level.buildJsonUrl("users/user_search?search=a"));
        assertEquals(org + "/features/f1/posts/3.json", level.buildFeatureJsonUrl("f1", "/posts/3"));
        // An empty feature id drops the features segment entirely.
        assertEquals(org + "/slots.json", level.buildFeatureJsonUrl("", "/slots"));
    }

    @Test
    public void aLevelSurvivesItsJsonRoundTrip() throws Exception {
        Level back = Level.factory.fromJson(new JSONObject(level.toJson()));
        // Equality alone could hide swapped ids, so two of them are also checked one by one.
        assertEquals(level, back);
        assertEquals("org-9", back.getOrganisationId());
        assertEquals("7", back.getDomainId());
    }

    @Test
    public void eachLoginTypeOpensItsSignInScreen() {
        // The first argument may be null here; only the type name picks the screen.
        assertEquals(EmailPasswordStartActivity.class, AppConfig.INSTANCE.loginActivityFor(null, "EmailPasswordLogin"));
        assertEquals(OpenLoginActivity.class, AppConfig.INSTANCE.loginActivityFor(null, "OpenLogin"));
        assertEquals(EmailOtpLoginActivity.class, AppConfig.INSTANCE.loginActivityFor(null, "EmailPinLogin"));
    }
}
