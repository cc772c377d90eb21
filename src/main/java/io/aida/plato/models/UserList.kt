/*
 * A list of users built from a JSON array or another collection, where membership is judged by id
 * rather than by equality. Users without a first name are dropped while parsing. addNewUsers and
 * removeUsers scan this list once per incoming user, and containsUser scans it once.
 */
package io.aida.plato.models

import io.aida.plato.util.StringUtils
import io.aida.plato.util.json.JsonParser
import org.json.JSONArray
import java.util.Locale

class UserList : ArrayList<User> {
    constructor() : super() {}
    constructor(users: Collection<User>) : super(users) {}
    /**
     * Every element must be an object. Users whose first name is empty are skipped.
     */
    constructor(post: JSONArray) : super() {
        val length = post.length()
        for (j in 0 until length) {
            val userJSON = JsonParser.getObject(post, j)
            val user = User(userJSON!!)
            if (StringUtils.isNotEmpty(user.firstName)) add(user)
        }
    }

    /**
     * Appends only users whose id is not yet present. Since each add grows this list before the
     * next check, an id repeated within the incoming list is added once.
     */
    fun addNewUsers(users: UserList) {
        for (user in users) {
            var shouldAdd = true
            for (listUser in this) {
                if (listUser.id == user.id) {
                    shouldAdd = false
                    break
                }
            }
            if (shouldAdd) add(user)
        }
    }

    fun filterByName(name: String): UserList {
        val users = UserList()
        for (u in this) {
            if (u.fullName.lowercase(Locale.getDefault())
                    .contains(name.lowercase(Locale.getDefault()))
            ) {
                users.add(u)
            }
        }
        return users
    }

    /**
     * Example: A, B, C gives "A, B and C" with showAnd, else "A, B, C". One user gives just that
     * name, and an empty list gives an empty string.
     */
    fun joinNames(showAnd: Boolean): String {
        var result = if (size >= 1) this[0].fullName else ""
        if (size > 1) {
            for (i in 1 until size - 1) result += ", " + this[i].fullName
            if (showAnd) result += " and " + this[size - 1].fullName else result += ", " + this[size - 1].fullName
        }
        return result
    }

    // Matches by id rather than by equality
    fun containsUser(user: User): Boolean {
        if (!super.isEmpty()) {
            for (u in this) {
                if (u.id == user.id) return true
            }
        }
        return false
    }

    /**
     * Shallow copy: the new list holds the same User objects.
     */
    fun copy(): UserList {
        return UserList(this)
    }

    /**
     * Gathers this list's own User objects whose ids appear in usersToRemove, then removes those.
     * This way removeAll matches them even when the passed users are different objects with the
     * same id.
     */
    fun removeUsers(usersToRemove: UserList) {
        val users = UserList()
        for (user in usersToRemove) {
            for (ownUser in this) {
                if (ownUser.id == user.id) {
                    users.add(ownUser)
                    break
                }
            }
        }
        this.removeAll(users)
    }
}
