package io.aida.plato.services

import android.content.Context
import io.aida.plato.Level
import io.aida.plato.models.User
import io.aida.plato.models.UserList
import io.aida.plato.repository2.IndexedCallback
import io.aida.plato.repository2.UserApi

/**
 * The signed-in user and user search, for the new post screen.
 */
class UserService(context: Context, level: Level) {

    private val users = UserApi(context, level)

    /**
     * The registered user signed in on this level, or null.
     */
    val currentUser: User?
        get() = users.getCurrentUser()

    /**
     * The users matching the typed text, for @-mentions, through UserApi.searchUsersRemote.
     */
    fun search(text: String, listener: StatusResponseListener<UserList>) {
        users.searchUsersRemote(text, object : IndexedCallback<UserList>() {
            override fun onSuccess(index: Int, items: UserList) {
                listener.onSuccess(index, items)
            }

            override fun onFailure(errorCode: Int, errors: List<String>?) {
                listener.onFailure(errorCode, errors)
            }
        })
    }
}
