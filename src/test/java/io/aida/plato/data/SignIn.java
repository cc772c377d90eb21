/*
 * Signs the seed user in the way the app does once its organisation is loaded. The organisation
 * fetch must succeed first. Then user 1's record is read from the stub server's store and passed
 * to UserApi.fetchUser, and the user that call delivers is returned as the session.
 */
package io.aida.plato.data;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonObject;

import org.json.JSONObject;

import io.aida.plato.Level;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.models.User;
import io.aida.plato.repository2.UserApi;
import stubs.server.StubServer;
import stubs.server.Store;

/** Signs the seed user in as the app does once its organisation is loaded: GET users/1/user, stored as the session. */
final class SignIn {
    private SignIn() {}

    static User seedUser(StubServer server, Context context, Level level) throws Exception {
        Outcome<PlatoApp> organisation = new Outcome<>();
        level.createDatabase(context).fetchOrganisation(organisation.load());
        assertTrue(organisation.await().ok);
        // The key is the organisation id, an empty feature segment and "users"; record "1" is
        // turned into a User through its JSON text.
        JsonObject seed = server.store().get(Store.key(level.getOrganisationId(), "", "users"), "1");
        Outcome<User> user = new Outcome<>();
        new UserApi(context, level).fetchUser(level, new User(new JSONObject(seed.toString())), user.indexed());
        assertTrue(user.await().ok);
        return user.value;
    }
}
