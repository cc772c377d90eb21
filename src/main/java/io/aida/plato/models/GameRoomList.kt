package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import java.util.Locale
import org.json.JSONArray

class GameRoomList : java.util.ArrayList<GameRoom> {
    constructor() : super()
    constructor(collection: Collection<GameRoom>) : super(collection)
    @Suppress("ConvertSecondaryConstructorToPrimary")
    constructor(pictionaries: JSONArray) : super() {
        val length = pictionaries.length()
        (0 until length).mapTo(this) { i -> GameRoom(JsonParser.getObjectAt(pictionaries, i)!!) }
    }

    fun filter(filter: String): GameRoomList {
        // A blank filter returns this same list, not a copy.
        if (filter.isBlank()) return this
        val collection = ArrayList<GameRoom>()
        val iterator = iterator()
        while (iterator.hasNext()) {
            val room = iterator.next()
            // Locale.ROOT keeps case folding independent of the device locale. A match on the
            // creator name or on the room code is enough.
            if (room.creator.displayName.toLowerCase(Locale.ROOT).contains(filter.toLowerCase(Locale.ROOT)) ||
                room.code.toLowerCase(Locale.ROOT).contains(filter.toLowerCase(Locale.ROOT))) collection.add(room)
        }
        return GameRoomList(collection)
    }
}
