/*
 * Runs the email and password login screen. initViews inflates the layout, looks up every view and
 * builds the UserApi. applyStyling colours and labels those views, and setupListeners wires the
 * buttons; both reach the views through !!, so they need initViews to have run first. triggerLogin
 * checks the input and locks the button behind an overlay while UserApi.loginWithEmail runs. The
 * answer then either continues into the app, moves on to EmailConfirmActivity, or unlocks the form
 * with an error toast.
 */
package io.aida.plato.activities.login.email_password

import android.annotation.TargetApi
import android.content.Intent
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import io.aida.plato.AndroidVersion
import io.aida.plato.base.activity.BaseActivity
import io.aida.plato.models.User
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.IndexedCallback
import io.aida.plato.repository2.UserApi
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtils
import java.util.Arrays

/**
 * Logs in with email and password. A confirmed user continues into the app; an unconfirmed one
 * goes on to enter the emailed code. The "isChild" extra (true when signing up is allowed) shows
 * the link to the signup screen.
 */
class EmailPasswordLoginActivity : BaseActivity() {

    /**
     * Every view field is null until initViews assigns it.
     */
    private var loginService: UserApi? = null
    private var email: EditText? = null
    private var password: EditText? = null
    private var login: Button? = null
    private var forgotPassword: Button? = null
    private var signup: Button? = null
    private var overlay: View? = null
    private var overlayText: TextView? = null
    private var loginContainer: View? = null

    override fun setupListeners() {
        // Login runs from the button or from the keyboard's Done action on the password field.
        login!!.setOnClickListener {
            triggerLogin()
        }

        password!!.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    // The isEnabled check keeps the keyboard action from sending a second request
                    // while one is in flight.
                    if (login!!.isEnabled) {
                        triggerLogin()
                    }
                }
            }
            // Returning false leaves the action unconsumed, so the editor's own handling still
            // runs.
            false
        }

        // This screen stays open under the reset screen, so going back returns here.
        forgotPassword!!.setOnClickListener {
            val intent = Intent(this, EmailRequestResetPasswordActivity::class.java)
            val builder = IntentBuilder(intent)
            builder.age(session)
            // The reset screen starts with the address typed here.
            builder.setStringParameter("email", email!!.text.toString().trim { it <= ' ' })
            builder.finish()
            startActivity(intent)
        }

        signup!!.setOnClickListener {
            val intent = Intent(this, EmailPasswordSignupActivity::class.java)
            val builder = IntentBuilder(intent)
            builder.age(session)
            builder.finish()
            startActivity(intent)
            // Finishing here means that going back from signup does not return to this login
            // screen.
            finish()
        }
    }

    private fun triggerLogin() {
        val email = this.email!!.text.toString().trim { it <= ' ' }
        val password = this.password!!.text.toString().trim { it <= ' ' }

        // Both values must be non-empty and the email must pass isValidEmail; otherwise no request
        // is made and only the validation warning shows.
        if (!StringUtils.isEmpty(email) && !StringUtils.isEmpty(password) && StringUtils.isValidEmail(email)) {
            // The button stays disabled while the request is in flight.
            overlay!!.visibility = View.VISIBLE
            login!!.alpha = 0.5f
            login!!.isEnabled = false
            loginService!!.loginWithEmail(email, password, object : IndexedCallback<User>() {
                override fun onSuccess(code: Int, data: User) {
                    login!!.isEnabled = true
                    login!!.alpha = 1.0f
                    // A confirmed user goes on through continueToApp. Any other user is sent, with
                    // the trimmed email, to the confirmation screen, and this screen finishes.
                    if (data.isConfirmed) {
                        continueToApp()
                    } else {
                        overlay!!.visibility = View.GONE
                        val intent = Intent(this@EmailPasswordLoginActivity, EmailConfirmActivity::class.java)
                        val builder = IntentBuilder(intent)
                        builder.age(session)
                        builder.setStringParameter("email", email)
                        builder.finish()
                        startActivity(intent)
                        finish()
                    }
                }

                override fun onFailure(code: Int, errors: List<String>?) {
                    // The errors list from the server is not shown; every failure gets the same
                    // localized error message.
                    overlay!!.visibility = View.GONE
                    login!!.isEnabled = true
                    login!!.alpha = 1.0f
                    ToastUtils.showErrorToast(this@EmailPasswordLoginActivity, localizer.getString("login.message.error"))
                }
            })
            return
        }
        ToastUtils.showWarningToast(this, localizer.getString("login.message.validation"))
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun applyStyling() {
        // statusBarColor exists only from Lollipop on, and it takes effect only when system bar
        // backgrounds are drawn and the translucent status flag is cleared.
        if (AndroidVersion.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = appTheme.toolbarColor()
        }
        appTheme.styleButtonsPlain(Arrays.asList(login!!))
        appTheme.styleCardAll(loginContainer!!, Arrays.asList<TextView>(email, password, forgotPassword, signup), ArrayList())

        // Every visible label comes from the localizer, replacing whatever text the layout had.
        email!!.hint = localizer.getString("login.labels.email")
        password!!.hint = localizer.getString("login.labels.password")
        login!!.text = localizer.getString("login.labels.login")
        forgotPassword!!.text = localizer.getString("login.labels.forgot_password")
        signup!!.text = localizer.getString("login.labels.create_account")
        overlayText!!.text = localizer.getString("login.labels.logging_in")
    }

    /**
     * Expects the launching intent to carry extras; with none, reading isChild below throws.
     */
    override fun initViews() {
        setContentView(R.layout.email_password_login)
        loginService = UserApi(this, session)

        // Each lookup is cast to its widget type, so a layout holding a different type under one
        // of these ids throws here.
        login = findViewById<View>(R.id.login) as Button
        forgotPassword = findViewById<View>(R.id.forgot_password) as Button
        signup = findViewById<View>(R.id.signup) as Button
        email = findViewById<View>(R.id.email) as EditText
        password = findViewById<View>(R.id.password) as EditText
        overlay = findViewById(R.id.overlay)
        overlayText = findViewById<View>(R.id.overlay_text) as TextView
        loginContainer = findViewById(R.id.login_container)

        // The signup link shows only when signing up is allowed.
        signup!!.visibility = if (intent.extras!!.getBoolean("isChild", false)) View.VISIBLE else View.GONE
    }
}
