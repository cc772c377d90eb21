package io.aida.plato.chats;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import io.aida.plato.AppTest;
import io.aida.plato.activities.navigation.FeatureModalActivity;
import io.aida.plato.AppConfig;
import io.aida.plato.util.IntentBuilder;
import stubs.server.CableServer;
import stubs.server.StubServer;

/** Finding things on screen, waiting for them, and what another user does through the server. */
abstract class Screens extends AppTest {

    @Before
    public void cable() {
        System.setProperty("plato.cable_url", CableServer.of(server).url());
    }

    @After
    public void stopCable() {
        CableServer.of(server).stop();
    }

    /** Home, sign-in as the seed user, then the feature as the "more" grid opens it. */
    static Activity openSignedIn(String featureId) throws Exception {
        home();
        People.signIn(server, "1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeatureModalActivity.class);
        new IntentBuilder(intent).putLevel(AppConfig.INSTANCE.getDefaultLevel()).putString("feature_id", featureId);
        Activity modal = launch(intent);
        idle(1500);
        return modal;
    }

    /** The app's text for a key, in the default level's language. */
    static String text(String key) {
        return new io.aida.plato.base.LocalizedStringProvider(org.robolectric.RuntimeEnvironment.getApplication(),
                io.aida.plato.AppConfig.INSTANCE.getDefaultLevel()).getString(key);
    }

    /** Follows the app to the activity and lets its fragment lay out its content. */
    static <T extends android.app.Activity> T shown(Class<T> type) throws Exception {
        T activity = follow(type);
        idle(1000);
        return activity;
    }

    /** The row of the list showing the text (the list is laid out first so it binds its rows). */
    static View row(RecyclerView list, String text) {
        layOut(list.getRootView());
        for (int i = 0; i < list.getChildCount(); i++) if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        return null;
    }

    /** The first TextView under root whose text is exactly text, else null. */
    static TextView find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Runs the app until the condition holds, or fails after 15 s. */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; !condition.call(); ) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + what);
            idle(100);
        }
    }

    /** A form POST to an organisation path, signed in as another seeded user. */
    static int postAs(StubServer server, String userId, String token, String path, String field, String value) throws Exception {
        URL url = new URL(server.baseUrl() + "/platforms/1/domains/1/organisations/" + People.ORG + "/" + path + ".json");
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Token token=\"U:" + userId + ":" + token + "\"");
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write((field + "=" + URLEncoder.encode(value, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        int status = c.getResponseCode();
        c.disconnect();
        return status;
    }
}
