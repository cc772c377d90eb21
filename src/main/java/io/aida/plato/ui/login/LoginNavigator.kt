package io.aida.plato.ui.login

import android.app.Activity
import android.content.Intent
import io.aida.plato.AppConfig
import io.aida.plato.Level
import io.aida.plato.util.Action
import io.aida.plato.util.IntentBuilder

/**
 * Opens the sign-in screen of the level's organisation (its app_config login_type). The two
 * actions are what the caller wants done after signing in and after giving up; the sign-in
 * screens continue the start flow themselves, so they are not called here.
 */
object LoginNavigator {

    @JvmStatic
    fun navigateToLogin(activity: Activity, level: Level, onLoggedIn: Action?, onCancelled: Action?) {
        val organisation = level.createDatabase(activity).getCurrentOrganisation()
        val intent = Intent(activity, AppConfig.loginActivityFor(organisation, organisation.getAppConfig().getLoginType()))
        IntentBuilder(intent).setLevel(level).build()
        activity.startActivity(intent)
    }

    @JvmStatic
    fun open(activity: Activity, level: Level, onLoggedIn: Action?, onCancelled: Action?) =
        navigateToLogin(activity, level, onLoggedIn, onCancelled)
}
