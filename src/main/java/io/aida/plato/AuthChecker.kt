package io.aida.plato

import android.app.Activity

/** Whether a user is signed in on a level (the same test as CurrentUser.isLoggedIn). */
object AuthChecker {

    @JvmStatic
    fun isLoggedIn(activity: Activity, level: Level): Boolean = CurrentUser.isLoggedIn(activity, level)
}
