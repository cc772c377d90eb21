/*
 * Game room parsed from JSON: id, code, creator user, number of players and number of turns, with
 * the raw JSON kept by JsonModel. Every field is final and set once in the constructor.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class GameRoom extends JsonModel {

    @NotNull
    private final String code;
    @NotNull
    private final User creator;
    @NotNull
    private final String roomId;

    private final int playerCount;
    private final int turnCount;

    @NotNull
    public final String getId() {
        return roomId;
    }

    @NotNull
    public final String getCode() {
        return code;
    }

    @NotNull
    public final User getCreator() {
        return creator;
    }

    public final int getPlayerCount() {
        return playerCount;
    }

    public final int getTurnCount() {
        return turnCount;
    }

    /**
     * A missing 'id' or 'code' becomes an empty string. 'number_of_players' defaults to 4 and
     * 'number_of_turns' to 1. 'creator' must be present as an object; otherwise checkNotNull
     * throws NullPointerException.
     */
    public GameRoom(@NotNull final JSONObject jsonObject) {
        super(jsonObject.toString());
        roomId = JsonParser.INSTANCE.getStringOrDefault(jsonObject, "id", "");
        code = JsonParser.INSTANCE.getStringOrDefault(jsonObject, "code","");
        final JSONObject creatorObject = JsonParser.INSTANCE.getObject(jsonObject,"creator");
        Intrinsics.checkNotNull(creatorObject);
        creator = new User(creatorObject);
        playerCount = JsonParser.INSTANCE.getInt(jsonObject, "number_of_players", 4);
        turnCount = JsonParser.INSTANCE.getInt(jsonObject, "number_of_turns", 1);
        JsonParser.INSTANCE.getInt(jsonObject, "time_per_turn", 120);
        JsonParser.INSTANCE.getInt(jsonObject, "status", 0);
    }
}
