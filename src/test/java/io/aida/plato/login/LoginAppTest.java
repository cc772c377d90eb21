package io.aida.plato.login;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

import io.aida.plato.AppConfig;
import io.aida.plato.AppTest;
import io.aida.plato.CurrentUser;
import io.aida.plato.activities.splash.FirstTimeDownloadActivity;
import io.aida.plato.activities.splash.ImageRotationActivity;
import io.aida.plato.activities.splash.SplashActivity;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.repository.UserStore;
import io.aida.plato.repository2.IndexedCallback;
import io.aida.plato.repository2.UserApi;

/** Helpers of the sign-in tests: the start flow up to the sign-in screen, typing and the server's records. */
abstract class LoginAppTest extends AppTest {
    static final String ORG = "df728d55-2241-41bf-b833-d558c7fa43ad";

    static JsonObject appConfig() {
        return server.store().organisations.get(ORG).getAsJsonObject("app_config");
    }

    /** Makes sign-in required with the login type, then follows the start flow to the sign-in screen. */
    static <T extends Activity> T startAtLogin(String loginType, Class<T> screen) throws Exception {
        appConfig().addProperty("login_type", loginType);
        appConfig().addProperty("can_skip_login", false);
        Robolectric.buildActivity(SplashActivity.class).setup();
        follow(FirstTimeDownloadActivity.class);
        follow(ImageRotationActivity.class);
        return follow(screen);
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static JsonObject user(String id) {
        return server.store().get(ORG + "/users", id);
    }

    /** The one-time code the server made for the e-mail or phone (a real server mails or texts it). */
    static String codeFor(String contact) {
        JsonObject code = server.store().get(ORG + "/login_codes", contact.toLowerCase());
        return code == null ? null : code.get("code").getAsString();
    }

    /** The signed-in user id and token the app stored for the default level. */
    static void assertSignedIn(String userId) {
        assertEquals(userId, CurrentUser.getUserId(RuntimeEnvironment.getApplication(), AppConfig.defaultLevel));
        assertEquals("Token token=\"U:" + userId + ":" + user(userId).get("authentication_token").getAsString() + "\"",
                CurrentUser.getStoredToken(RuntimeEnvironment.getApplication(), AppConfig.defaultLevel));
    }

    static String latestToast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    static UserApi userApi() {
        return new UserApi(RuntimeEnvironment.getApplication(), AppConfig.defaultLevel);
    }

    /** Runs one UserApi call and waits for its callback: the result, or the failure's status code. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static Object call(Consumer<IndexedCallback> request) throws InterruptedException {
        Object[] result = new Object[1];
        request.accept(new IndexedCallback<Object>() {
            @Override
            public void onSuccess(int code, Object data) {
                result[0] = data;
            }

            @Override
            public void onFailure(int code, List<String> errors) {
                result[0] = code;
            }
        });
        for (long end = System.currentTimeMillis() + 10000; result[0] == null && System.currentTimeMillis() < end; ) idle(100);
        return result[0];
    }

    /** Stores the server's user as the app's signed-in user, as a sign-in does (the token apart from the user). */
    static void signedIn(String userId) {
        JsonObject stored = user(userId).deepCopy();
        String token = stored.get("authentication_token").getAsString();
        stored.addProperty("authentication_token", "");
        new UserStore(RuntimeEnvironment.getApplication()).save(stored.toString());
        CurrentUser.setUserId(RuntimeEnvironment.getApplication(), AppConfig.defaultLevel, userId);
        CurrentUser.saveAuthToken(RuntimeEnvironment.getApplication(), AppConfig.defaultLevel, "Token token=\"U:" + userId + ":" + token + "\"");
    }

    static final String PROFILE = "f0000010-0000-4000-8000-000000000010";

    static String label(String key) {
        return new LocalizedStringProvider(RuntimeEnvironment.getApplication(), AppConfig.defaultLevel).getString(key);
    }

    /** Signs the user in, turns points on and opens the profile tab as the "more" grid does. */
    static Activity openProfile(String userId) throws Exception {
        signedIn(userId);
        appConfig().addProperty("is_gamification_enabled", true);
        for (var f : server.store().organisations.get(ORG).getAsJsonArray("features"))
            if (f.getAsJsonObject().get("id").getAsString().equals(PROFILE)) f.getAsJsonObject().getAsJsonObject("config").addProperty("show_points", true);
        Activity profile = openFeature("Profile");
        layOut(profile.getWindow().getDecorView());
        idle(500);
        layOut(profile.getWindow().getDecorView());
        return profile;
    }

    /** The menu entry with the label, as the profile list shows it. */
    static View entry(Activity profile, String label) {
        return row(profile, io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.user_field_label, label);
    }

    /** The row of the screen's list whose text view (by id) shows the text. */
    static View row(Activity activity, int textId, String text) {
        layOut(activity.getWindow().getDecorView());
        RecyclerView list = activity.findViewById(ResourceIds.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(textId);
            if (name != null && name.getText().toString().equals(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no list row " + text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
