package io.aida.plato.games;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import io.aida.plato.AppConfig;
import io.aida.plato.AppTest;
import io.aida.plato.Level;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.models.User;
import io.aida.plato.repository2.IndexedCallback;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.repository2.UserApi;
import com.google.gson.JsonObject;

import stubs.server.GameRoutes;
import stubs.server.Store;

/** The games need a signed-in user: signs a seed user in as the app does after its login screen. */
public abstract class GameTest extends AppTest {
    protected static final String ORG = "df728d55-2241-41bf-b833-d558c7fa43ad";

    /** Dexter keeps its one request at a time in a process-wide instance: each test starts without it. */
    @org.junit.Before
    public void clearDexter() throws Exception {
        java.lang.reflect.Field instance = com.karumi.dexter.Dexter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * The game backend publishes each drawing game to the game's Realtime Database; here the
     * stand-in server hands it over and this puts it in the app's database stand-in.
     */
    @org.junit.Before
    public void publishGamesToTheGameDatabase() {
        GameRoutes.publisher = (org, feature, game) -> new android.os.Handler(android.os.Looper.getMainLooper()).post(() ->
                com.google.firebase.database.FirebaseDatabase.getInstance(com.google.firebase.FirebaseApp.getInstance("drawing-app"), "https://drawing-game.example/")
                        .getReference(org + "/" + feature + "/pictionaries/" + game.get("id").getAsString()).setValue(value(game)));
    }

    @org.junit.After
    public void stopPublishing() {
        GameRoutes.publisher = (org, feature, game) -> { };
    }

    /** A JSON value as the database holds it: maps, Long/Double/String/Boolean leaves; a list of items with ids becomes a map by id. */
    private static Object value(com.google.gson.JsonElement e) {
        if (e.isJsonObject()) {
            java.util.Map<String, Object> map = new java.util.LinkedHashMap<>();
            for (var entry : e.getAsJsonObject().entrySet()) if (!entry.getValue().isJsonNull()) map.put(entry.getKey(), value(entry.getValue()));
            return map;
        }
        if (e.isJsonArray()) {
            java.util.Map<String, Object> map = new java.util.LinkedHashMap<>();
            int i = 0;
            for (var item : e.getAsJsonArray()) {
                String key = item.isJsonObject() && item.getAsJsonObject().has("id") ? item.getAsJsonObject().get("id").getAsString() : String.valueOf(i);
                map.put(key, value(item));
                i++;
            }
            return map;
        }
        var p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isNumber()) return p.getAsString().matches("-?\\d+") ? (Object) p.getAsLong() : (Object) p.getAsDouble();
        return p.getAsString();
    }

    /** Publishes the games the server holds for the feature, as its backend would have. */
    protected static void publishGames(String feature) {
        for (JsonObject game : server.store().collection(Store.key(ORG, feature, "pictionaries")).values()) GameRoutes.publisher.publish(ORG, feature, game);
    }

    protected static User signIn(String userId) throws Exception {
        Level level = AppConfig.INSTANCE.getDefaultLevel();
        boolean[] done = new boolean[2];
        level.createDatabase(RuntimeEnvironment.getApplication()).fetchOrganisation(new LoadCallback<PlatoApp>() {
            @Override public void onSuccess(PlatoApp app) { done[0] = true; }
            @Override public void onFailure(List<String> errors) { done[1] = true; }
        });
        await(done);
        User seed = new User(new JSONObject(server.store().get(Store.key(ORG, "", "users"), userId).toString()));
        User[] user = new User[1];
        boolean[] signed = new boolean[2];
        new UserApi(RuntimeEnvironment.getApplication(), level).fetchUser(level, seed, new IndexedCallback<User>() {
            @Override public void onSuccess(int index, User u) { user[0] = u; signed[0] = true; }
            @Override public void onFailure(int code, List<String> errors) { signed[1] = true; }
        });
        await(signed);
        return user[0];
    }

    private static void await(boolean[] done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done[0] && !done[1]) {
            assertTrue("no answer in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("request failed", done[0]);
    }

    /** A small real PNG, as a device's camera or drawing pad gives. */
    protected static byte[] picture() throws java.io.IOException {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        return png.toByteArray();
    }

    /** Signs the seed user in, then opens the feature from the home screen. */
    protected static android.app.Activity openSignedIn(String featureType) throws Exception {
        signIn("1");
        return openFeature(featureType);
    }
}
