package io.aida.plato.util

import android.content.Context
import de.greenrobot.event.EventBus
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.base.events.LoginRequestEvent
import io.aida.plato.repository2.UserApi

/**
 * Runs work only for a signed-in user of a level.
 *
 * requireLogin runs the action when a user is signed in and otherwise asks for the sign-in screen
 * (a LoginRequestEvent, which Plato answers). ifLoggedIn only runs the action when signed in;
 * ifLoggedInElse runs the other action when not.
 */
object LoginGuard {

    @JvmStatic
    fun isLoggedIn(context: Context?, level: Level): Boolean =
        context != null && CurrentUser.isLoggedIn(context, level)

    /** Signed in and registered (the profile was completed at least once). */
    @JvmStatic
    fun isRegistered(context: Context?, level: Level): Boolean =
        context != null && UserApi(context, level).getCurrentUser() != null

    private fun askForLogin(level: Level) {
        EventBus.getDefault().post(LoginRequestEvent(level))
    }

    // ---- signed in, else the sign-in screen ----

    /** True when signed in; otherwise opens the sign-in screen and gives false. */
    @JvmStatic
    fun requireLogin(context: Context?, level: Level): Boolean {
        if (isLoggedIn(context, level)) return true
        askForLogin(level)
        return false
    }

    @JvmStatic
    fun requireLogin(context: Context?, level: Level, action: Action) {
        if (requireLogin(context, level)) action.run()
    }

    @JvmStatic
    fun requireLogin(context: Context?, level: Level, action: () -> Unit) {
        if (requireLogin(context, level)) action()
    }

    /** Runs postLoginAction when signed in; otherwise opens the sign-in screen. */
    @JvmStatic
    fun requireLogin(context: Context?, level: Level, postLoginAction: () -> Unit, postCancelAction: Action, loginFailed: () -> Unit) {
        if (requireLogin(context, level)) postLoginAction()
    }

    // ---- only when signed in ----

    @JvmStatic
    fun ifLoggedIn(context: Context?, level: Level, action: Action) {
        if (isLoggedIn(context, level)) action.run()
    }

    @JvmStatic
    fun ifLoggedIn(context: Context?, level: Level, action: () -> Unit) {
        if (isLoggedIn(context, level)) action()
    }

    @JvmStatic
    fun ifRegistered(context: Context?, level: Level, action: Action) {
        if (isRegistered(context, level)) action.run()
    }

    // ---- signed in, else something else ----

    @JvmStatic
    fun ifLoggedInElse(context: Context?, level: Level, action: Action, otherwise: Action) {
        if (isLoggedIn(context, level)) action.run() else otherwise.run()
    }

    @JvmStatic
    fun ifLoggedInElse(context: Context?, level: Level, action: () -> Unit, otherwise: () -> Unit) {
        if (isLoggedIn(context, level)) action() else otherwise()
    }

    /** Registered: action, else: otherwise. */
    @JvmStatic
    fun ifRegistered(context: Context?, level: Level, action: Action, otherwise: Action) {
        if (isRegistered(context, level)) action.run() else otherwise.run()
    }
}
