package io.aida.plato.ui.base

import android.app.Activity
import android.content.Intent
import android.net.Uri
import io.aida.plato.Level

/**
 * Opens the organisation's support channel from a screen: its support link in the browser, else
 * an e-mail to its support address, else a call to its support phone.
 */
object Navigator {

    @JvmStatic
    fun openSupport(activity: Activity, level: Level) {
        val config = level.createDatabase(activity).getCurrentOrganisation().getAppConfig()
        val intent = when {
            !config.supportLink.isNullOrBlank() -> Intent(Intent.ACTION_VIEW, Uri.parse(config.supportLink))
            !config.supportEmail.isNullOrBlank() -> Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + config.supportEmail))
            !config.supportPhone.isNullOrBlank() -> Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + config.supportPhone))
            else -> return
        }
        activity.startActivity(intent)
    }

    @JvmStatic
    fun openHelp(activity: Activity, level: Level) = openSupport(activity, level)
}
