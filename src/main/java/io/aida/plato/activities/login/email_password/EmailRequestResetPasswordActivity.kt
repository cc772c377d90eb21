/*
 * Lets the user ask for a password-reset code by email, then hands off to
 * EmailResetPasswordActivity. initViews binds the views and prefills the email from the launching
 * intent, applyTheme styles them and sets localized labels, and setupListeners wires the buttons
 * and the keyboard action. Both of those later methods use fields assigned in initViews, so
 * initViews must run first. A valid email is sent through UserApi; success, or the separate
 * enter-code button, opens the reset screen with the trimmed email and closes this one.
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
import io.aida.plato.AppConfig
import io.aida.plato.base.activity.BaseActivity
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.IndexedCallback
import io.aida.plato.repository2.UserApi
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtils
import java.util.Arrays

class EmailRequestResetPasswordActivity : BaseActivity() {

    private lateinit var presenter: UserApi
    private lateinit var loginContainer: View
    private lateinit var emailField: EditText
    private lateinit var resetButton: Button
    private lateinit var enterCodeButton: Button
    private lateinit var overlay: View
    private lateinit var overlayText: TextView

    override fun initViews() {
        setContentView(R.layout.email_request_reset_password)
        presenter = UserApi(this, user)
        resetButton = findViewById(R.id.reset)
        enterCodeButton = findViewById(R.id.enter_code)
        emailField = findViewById(R.id.email)
        overlay = findViewById(R.id.overlay)
        overlayText = findViewById(R.id.overlay_text)
        loginContainer = findViewById(R.id.login_container)

        // The launching intent must carry extras; without them the !! throws and the screen cannot
        // open.
        val extras = intent.extras!!
        // A missing email extra becomes an empty field rather than null.
        val email = extras.getString("email", "")

        emailField.setText(email)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun applyTheme() {
        // Status bar colouring applies only from Lollipop up; older devices keep the default
        // window flags.
        if (AppConfig.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = theme.toolbarColor()
        }

        theme.styleButtonsPlain(Arrays.asList(resetButton))
        theme.styleCardAll(loginContainer, Arrays.asList<TextView>(emailField, enterCodeButton), ArrayList())

        emailField.hint = localizedStrings.getString("login.labels.email")
        enterCodeButton.text = localizedStrings.getString("forgot_password.labels.enter_code")
        resetButton.text = localizedStrings.getString("forgot_password.labels.request")
    }

    override fun setupListeners() {

        resetButton.setOnClickListener { requestPasswordReset() }

        // Returning false leaves the action unconsumed, so the keyboard still runs its default
        // Done handling after the request starts.
        emailField.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                requestPasswordReset()
            }
            false
        }

        // Lets a user who already has a code skip the request call entirely.
        enterCodeButton.setOnClickListener {
            openResetScreen()
        }
    }

    private fun requestPasswordReset() {
        val email = emailField.text.toString()

        // The trimmed text is validated, and the same trimmed value is what gets sent.
        if (email.trim { it <= ' ' }.isEmpty() || !StringUtils.isValid(email.trim { it <= ' ' })) {
            ToastUtils.showWarningToast(this, localizedStrings.getString("forgot_password.message.validation"))
            return
        }

        // The overlay and the disabled button stop a second request while one is in flight; both
        // callback paths re-enable the button.
        overlay.visibility = View.VISIBLE
        resetButton.isEnabled = false

        presenter.requestPasswordReset(email.trim { it <= ' ' }, object : IndexedCallback<Boolean>() {

            // The overlay is not hidden here because openResetScreen finishes this activity
            // straight away.
            override fun onSuccess(code: Int, response: Boolean) {
                resetButton.isEnabled = true
                ToastUtils.showErrorToast(this@EmailRequestResetPasswordActivity, localizedStrings.getString("forgot_password.message.token_sent"))

                openResetScreen()
            }

            override fun onFailure(code: Int, errors: MutableList<String>?) {
                overlay.visibility = View.GONE
                resetButton.isEnabled = true

                // HTTP 403 gets the locked-account message; any other failure code gets the
                // generic error.
                if (code == 403) {
                    ToastUtils.showInfoToast(this@EmailRequestResetPasswordActivity, localizedStrings.getString("login.message.full_locked"))
                } else {
                    ToastUtils.showInfoToast(this@EmailRequestResetPasswordActivity, localizedStrings.getString("forgot_password.message.error"))
                }
            }
        })
    }

    /**
     * Builds the intent for the reset screen with the current user and the trimmed email, which
     * that screen reads back as its "email" extra.
     */
    private fun openResetScreen() {
        val intent = Intent(this, EmailResetPasswordActivity::class.java)
        IntentBuilder(intent).run {
            withUser(user)
            putString("email", emailField.text.toString().trim { it <= ' ' })
            build()
        }
        startActivity(intent)
        // Finishing removes this screen from the back stack, so Back from the reset screen does
        // not return here.
        finish()
    }
}
