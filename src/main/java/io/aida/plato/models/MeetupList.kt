package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONArray
import java.util.Locale

class MeetupList : ArrayList<Meetup> {
    constructor() : super() {}
    constructor(routes: Collection<Meetup>) : super(routes) {}
    /**
     * Each element becomes a Meetup with no filtering. A null element throws.
     */
    constructor(routes: JSONArray) : super() {
        val length = routes.length()
        for (j in 0 until length) {
            val userJSON = JsonParser.getObject(routes, j)
            val route = Meetup(userJSON!!)
            add(route)
        }
    }

    /**
     * Matching is a case-insensitive substring test in the default locale. An empty name keeps
     * every route.
     */
    fun filterByName(name: String): MeetupList {
        val routes = MeetupList()
        for (r in this) {
            if (r.name.lowercase(Locale.getDefault())
                    .contains(name.lowercase(Locale.getDefault()))
            ) {
                routes.add(r)
            }
        }
        return routes
    }

    /**
     * This is a new list holding the same Meetup instances.
     */
    fun copy(): MeetupList {
        return MeetupList(this)
    }
}
