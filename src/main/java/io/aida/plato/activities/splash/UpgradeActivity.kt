/*
 * Shows an upgrade message with a themed button that opens this app's Play Store listing. The
 * views are lateinit, so initViews must run before initData or refresh touch them.
 */
package io.aida.plato.activities.splash

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import io.aida.plato.base.OrganisationActivity
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R

class UpgradeActivity : OrganisationActivity() {
    private lateinit var messageView: TextView
    private lateinit var upgradeButton: Button
    private lateinit var container: View

    override fun initData() {
        upgradeButton.setOnClickListener {
            val appName = getApplicationContext().packageName
            // The link is built from the running package name; for example, com.example.app gives
            // details?id=com.example.app.
            val url = "https://play.google.com/store/apps/details?id=$appName"
            val appStoreIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(appStoreIntent)
        }
    }

    override fun initViews() {
        messageView = findViewById(R.id.message)
        upgradeButton = findViewById(R.id.upgrade)
        container = findViewById(R.id.container)
    }

    override fun refresh() {
        // The message is styled as card text and the button with the plain button style.
        themer.styleCardAll(container, listOf(messageView), ArrayList())
        themer.styleButtonsPlain(listOf(upgradeButton))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.upgrade)
    }
}
