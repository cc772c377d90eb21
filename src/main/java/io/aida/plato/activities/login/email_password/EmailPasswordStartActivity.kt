/*
 * Shows the entry screen for email sign-in, with buttons to create an account, log in, or continue
 * as a guest. initViews binds the views and reads the app config from the session database. That
 * config decides whether the guest button is visible. If sign-up is disabled, the screen is
 * skipped and the user goes straight to login. Activity results are passed on to a Facebook
 * CallbackManager created in initViews.
 */
package io.aida.plato.activities.login.email_password

import android.annotation.TargetApi
import android.content.Intent
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.facebook.CallbackManager
import io.aida.plato.AndroidVersion
import io.aida.plato.util.IntentBuilder
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.base.activity.BaseActivity
import java.util.Arrays

class EmailPasswordStartActivity : BaseActivity() {

    private var callbackManager: CallbackManager? = null

    private var signupButton: Button? = null
    private var loginButton: Button? = null
    private var skipButton: Button? = null

    private var overlay: View? = null
    private var overlayText: TextView? = null
    private var loginContainer: View? = null

    override fun setupListeners() {
        skipButton!!.setOnClickListener {
            // Show the overlay with text while continuing into the app.
            overlayText!!.text = localizer.getString("login.labels.skipping_login")
            overlay!!.visibility = View.VISIBLE
            continueToApp()
        }
        signupButton!!.setOnClickListener {
            // This activity is not finished here, so Back from the sign-up screen returns to this
            // one.
            val intent = Intent(this, EmailPasswordSignupActivity::class.java)
            val builder = IntentBuilder(intent)
            builder.age(session)
            builder.finish()
            startActivity(intent)
        }

        loginButton!!.setOnClickListener {
            startLoginActivity(true)
        }
    }

    /**
     * isSignup is passed to the login screen as the "isChild" flag. The login button passes true;
     * the sign-up-disabled redirect passes false.
     */
    private fun startLoginActivity(isSignup: Boolean) {
        val intent = Intent(this, EmailPasswordLoginActivity::class.java)
        val builder = IntentBuilder(intent)
        builder.age(session)
        builder.setBooleanParameter("isChild", isSignup)
        builder.finish()
        startActivity(intent)
    }

    override fun initViews() {
        setContentView(R.layout.email_password_start)
        callbackManager = CallbackManager.Factory.create()
        skipButton = findViewById<View>(R.id.skip_login) as Button
        signupButton = findViewById<View>(R.id.signup) as Button
        loginButton = findViewById<View>(R.id.login) as Button
        overlay = findViewById(R.id.overlay)
        overlayText = findViewById<View>(R.id.overlay_text) as TextView
        loginContainer = findViewById(R.id.login_container)

        // The config is read here, so the guest-button visibility and the redirect below are
        // decided before the screen is used.
        val da = session.createDatabase(this).await()

        skipButton!!.visibility = if (da.appConfig.isAllowGuests) View.VISIBLE else View.GONE

        // When sign-up is not allowed, this screen is never used: login opens with isChild false
        // and this activity finishes.
        if (!da.appConfig.isAllowSignup) {
            startLoginActivity(false)
            finish()
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun applyStyling() {
        if (AndroidVersion.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = appTheme.toolbarColor()
        }

        // The skip button is given the icon font, so its label is drawn with that typeface.
        skipButton!!.typeface = iconFont

        appTheme.styleButtonsPlain(Arrays.asList<Button>(signupButton, loginButton))
        // Only the skip button is card-styled; the sign-up and login buttons got the plain button
        // style on the line above.
        appTheme.styleCardAll(loginContainer!!, Arrays.asList<TextView>(skipButton!!), ArrayList())

        skipButton!!.hint = localizer.getString("login.labels.skip")

        signupButton!!.hint = localizer.getString("login.labels.create_account")

        loginButton!!.hint = localizer.getString("login.labels.login")

        overlayText!!.text = localizer.getString("login.labels.logging_in")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded to the Facebook CallbackManager after the base class handles them.
        callbackManager!!.onActivityResult(requestCode, resultCode, data)
    }
}
