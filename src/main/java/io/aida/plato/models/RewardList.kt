/*
 * A list of rewards built from a JSON array or another collection, with helpers to filter by name,
 * copy and sum points.
 */
package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONArray
import java.util.Locale

class RewardList : ArrayList<Reward> {
    constructor() : super() {}
    constructor(items: Collection<Reward>) : super(items) {}
    /**
     * Each array element must be an object. A null from getObject stops construction with an
     * exception.
     */
    constructor(posts: JSONArray) : super() {
        val length = posts.length()
        for (j in 0 until length) {
            val postJSON = JsonParser.getObject(posts, j)
            val post = Reward(postJSON!!)
            add(post)
        }
    }

    /**
     * Returns a new list by case-insensitive substring match. An empty name keeps every reward.
     */
    fun filterByName(name: String): RewardList {
        val matches = RewardList()
        for (reward in this) {
            if (reward.name.lowercase(Locale.getDefault())
                    .contains(name.lowercase(Locale.getDefault()))
            ) {
                matches.add(reward)
            }
        }
        return matches
    }

    /**
     * Shallow copy: the new list holds the same Reward objects.
     */
    fun copy(): RewardList {
        return RewardList(this)
    }

    /**
     * Sums points over all rewards, giving 0 for an empty list.
     */
    fun total(): Int {
        var total = 0
        for (r in this) {
            total += r.points
        }
        return total
    }
}
