/*
 * Runs the email-and-password sign-up screen: it checks the typed name, email and password and
 * sends them through UserApi.signUpWithEmail. A confirmed user goes straight into the app. An
 * unconfirmed one is sent to EmailConfirmActivity with the email attached. The login link opens
 * EmailPasswordLoginActivity and closes this screen. The view fields are filled in initViews and
 * then dereferenced with !! in setupListeners, applyStyling and triggerSignup, so they must be
 * bound before any of those runs.
 */
package io.aida.plato.activities.login.email_password

import android.annotation.TargetApi
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import io.aida.plato.AndroidVersion
import io.aida.plato.repository2.IndexedCallback
import io.aida.plato.repository2.UserApi
import io.aida.plato.models.User
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtils
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.base.activity.BaseActivity
import java.util.Arrays

class EmailPasswordSignupActivity : BaseActivity() {

    private var signUp: Button? = null
    private var signUpService: UserApi? = null
    private var overlay: View? = null
    private var name: EditText? = null
    private var email: EditText? = null
    private var password: EditText? = null
    private var loginContainer: View? = null
    private var overlayText: TextView? = null
    private var login: Button? = null

    override fun setupListeners() {
        signUp!!.setOnClickListener {
            triggerSignup()
        }

        password!!.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                // The keyboard Done action on the password field submits the form, just as the
                // sign-up button does.
                EditorInfo.IME_ACTION_DONE -> {
                    triggerSignup()
                }
            }
            // Returning false leaves the editor action unconsumed, so the default IME handling
            // still takes place.
            false
        }

        login!!.setOnClickListener {
            // This screen is finished after the login activity starts, so Back from login does not
            // return to sign-up.
            val intent = Intent(this, EmailPasswordLoginActivity::class.java)
            val builder = IntentBuilder(intent)
            builder.age(session)
            builder.setBooleanParameter("isChild", true)
            builder.finish()
            startActivity(intent)
            finish()
        }
    }

    private fun triggerSignup() {
        // Trimming with it <= ' ' strips leading and trailing spaces and control characters, so
        // input made only of whitespace counts as empty.
        val name = this.name!!.text.toString().trim { it <= ' ' }
        val email = this.email!!.text.toString().trim { it <= ' ' }
        val password = this.password!!.text.toString().trim { it <= ' ' }

        // If any field is empty, or the email is invalid, control falls through to the generic
        // validation warning at the end. A domain mismatch returns early with its own warning
        // instead.
        if (!StringUtils.isEmpty(email) && !StringUtils.isEmpty(password) && !StringUtils.isEmpty(name)) {
            if (StringUtils.isValidEmail(email.trim { it <= ' ' })) {
                // Only the configured e-mail domains may sign up, if any are configured
                val domain = email.substring(email.indexOf('@') + 1)
                val domains = appData().appConfig.emailDomains
                if (!domains.isEmpty() && !domains.contains(domain)) {
                    ToastUtils.showWarningToast(this, localizer.getString("sign_up.message.validation_domain"))
                    return
                }

                // The overlay is shown and the button dimmed and disabled, so a second tap cannot
                // send a duplicate request while one is in flight.
                overlay!!.visibility = View.VISIBLE
                signUp!!.alpha = 0.5f
                signUp!!.isEnabled = false
                signUpService!!.signUpWithEmail(name, email, password, object : IndexedCallback<User>() {
                    // On success the button is re-enabled, and the screen either continues into
                    // the app or hands off to confirmation.
                    override fun onSuccess(code: Int, data: User) {
                        signUp!!.isEnabled = true
                        signUp!!.alpha = 1.0f


                        if (data.isConfirmed) {
                            continueToApp()

                        } else {
                            ToastUtils.showInfoToast(this@EmailPasswordSignupActivity, localizer.getString("sign_up.message.code_sent"))
                            val intent = Intent(this@EmailPasswordSignupActivity, EmailConfirmActivity::class.java)
                            val builder = IntentBuilder(intent)
                            builder.age(session)
                            // EmailConfirmActivity receives the address under the "email" key so
                            // it knows which account the code was sent to.
                            builder.setStringParameter("email", email)
                            builder.finish()
                            startActivity(intent)
                            finish() // Finish the current activity

                        }
                    }

                    // On failure the overlay is hidden and the button restored so the user can
                    // retry. A single generic error toast is shown, and the returned errors list
                    // is not displayed.
                    override fun onFailure(code: Int, errors: List<String>?) {
                        overlay!!.visibility = View.GONE
                        signUp!!.isEnabled = true
                        signUp!!.alpha = 1.0f
                        ToastUtils.showErrorToast(this@EmailPasswordSignupActivity, localizer.getString("sign_up.message.error"))
                    }
                })
                // Returning here keeps the validation warning below from showing once a request
                // has been sent.
                return
            }
        }
        ToastUtils.showWarningToast(this, localizer.getString("sign_up.message.validation"))
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun applyStyling() {
        // The status bar colour can only be set on Lollipop and later. The translucent-status flag
        // is cleared and the system-bar-background flag added so the toolbar colour shows.
        if (AndroidVersion.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = appTheme.toolbarColor()
        }
        appTheme.styleButtonsPlain(Arrays.asList(signUp!!))
        // The fields and the login link are passed for card styling; the empty list is the third
        // argument to styleCardAll.
        appTheme.styleCardAll(loginContainer!!, Arrays.asList<TextView>(email, password, name, login), ArrayList())

        email!!.hint = localizer.getString("sign_up.labels.email")
        password!!.hint = localizer.getString("sign_up.labels.password")
        login!!.text = localizer.getString("login.labels.login")
        signUp!!.hint = localizer.getString("sign_up.labels.sign_up")
        name!!.hint = localizer.getString("sign_up.labels.name")
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initViews() {

        setContentView(R.layout.email_password_signup)
        // UserApi is built with this activity and the current session, and later carries the
        // sign-up request.
        signUpService = UserApi(this, session)

        signUp = findViewById<View>(R.id.sign_up) as Button
        login = findViewById<View>(R.id.login) as Button
        email = findViewById<View>(R.id.email) as EditText
        name = findViewById<View>(R.id.name) as EditText
        password = findViewById<View>(R.id.password) as EditText
        overlay = findViewById(R.id.overlay)
        overlayText = findViewById<View>(R.id.overlay_text) as TextView
        loginContainer = findViewById(R.id.login_container)
    }
}
