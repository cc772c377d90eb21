package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import org.json.JSONObject;

public final class UserLoginStats extends JsonModel {
    private final int loginCount;
    private final UserList topLogins;

    public UserLoginStats(JSONObject jsonObject) {
        super(jsonObject.toString());
        // A missing login_count becomes 0. top_logins is handed to UserList as whatever
        // getArray returns for that key.
        this.loginCount = JsonParser.INSTANCE.getInt(jsonObject, "login_count", 0);
        this.topLogins = new UserList(JsonParser.INSTANCE.getArray(jsonObject, "top_logins"));
    }

    public final int getLoginCount() {
        return this.loginCount;
    }

    public final UserList getTopLogins() {
        return this.topLogins;
    }
}
