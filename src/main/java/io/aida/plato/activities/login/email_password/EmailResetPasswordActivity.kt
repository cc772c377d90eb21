/*
 * Completes a password reset from an emailed code and a new password, and treats a successful
 * reset as a login. initViews reads the optional email extra into prefilledEmail, and applyTheme
 * styles the three fields and sets localized hints. setupListeners copies that email into the
 * field, so it depends on initViews having run before it. submitResetForm validates the inputs and
 * sends them through UserApi.resetPassword. On success it calls onLoginCompleted; on failure it
 * hides the overlay and shows a message.
 */
package io.aida.plato.activities.login.email_password

import android.annotation.TargetApi
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import io.aida.plato.AppConfig
import io.aida.plato.base.activity.BaseActivity
import io.aida.plato.models.User
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.IndexedCallback
import io.aida.plato.repository2.UserApi
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtils
import java.util.Arrays

class EmailResetPasswordActivity : BaseActivity() {

    private lateinit var presenter: UserApi
    private lateinit var loginContainer: View
    private lateinit var emailField: EditText
    private lateinit var codeField: EditText
    private lateinit var passwordField: EditText
    private lateinit var confirmButton: Button
    private lateinit var overlay: View
    private lateinit var overlayText: TextView
    /**
     * Null when the launching intent has no email extra; it is applied to the field only when
     * StringUtils.isPresent accepts it.
     */
    private var prefilledEmail: String? = null;

    override fun initViews() {
        setContentView(R.layout.email_reset_password)
        // The extras bundle itself is required, and the !! throws without it; only the email
        // inside it is optional.
        val extras = intent.extras!!
        this.prefilledEmail = extras.getString("email")

        presenter = UserApi(this, user)
        confirmButton = findViewById(R.id.confirm)
        codeField = findViewById(R.id.code)
        emailField = findViewById(R.id.email)
        passwordField = findViewById(R.id.password)
        overlay = findViewById(R.id.overlay)
        overlayText = findViewById(R.id.overlay_text)
        loginContainer = findViewById(R.id.login_container)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun applyTheme() {
        if (AppConfig.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = theme.toolbarColor()
        }

        theme.styleButtonsPlain(Arrays.asList(confirmButton))
        theme.styleCardAll(loginContainer, Arrays.asList<TextView>(codeField, emailField, passwordField), ArrayList())

        emailField.hint = localizedStrings.getString("reset_password.labels.email")
        codeField.hint = localizedStrings.getString("reset_password.labels.code")
        passwordField.hint = localizedStrings.getString("reset_password.labels.new_password")
        confirmButton.text = localizedStrings.getString("reset_password.labels.reset")
    }

    override fun setupListeners() {
        if(StringUtils.isPresent(prefilledEmail)) {
            emailField.setText(prefilledEmail)
        }

        confirmButton.setOnClickListener {
            submitResetForm();
        }

        // Done on the password keyboard submits the form; returning false lets the default editor
        // action still run.
        passwordField.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitResetForm()
            }

            false
        }
    }

    /**
     * All three fields must be non-blank after trimming, and the email must pass
     * StringUtils.isValid. Otherwise a warning toast is shown and nothing is sent.
     */
    private fun submitResetForm() {
        val code = codeField.text.toString()
        val password = passwordField.text.toString()
        val email = emailField.text.toString()

        //Validation
        if (code.trim { it <= ' ' }.isEmpty() || password.trim { it <= ' ' }.isEmpty() || email.trim { it <= ' ' }.isEmpty()
                || !StringUtils.isValid(email.trim { it <= ' ' })) {
            ToastUtils.showWarningToast(this, localizedStrings.getString("reset_password.message.validation"));
            return;
        }


        overlay.visibility = View.VISIBLE
        // Validation looks at trimmed copies, but code, email and password are passed exactly as
        // typed. The overlay covers the form while waiting, and the confirm button stays enabled.
        presenter.resetPassword(code, email, password, object : IndexedCallback<User>() {
            // The returned User is not read here; onLoginCompleted in BaseActivity takes over from
            // this point, and the overlay is left up.
            override fun onSuccess(code: Int, data: User) {
                onLoginCompleted()
            }

            override fun onFailure(code: Int, errors: MutableList<String>?) {
                overlay.visibility = View.GONE
                // 403 maps to the locked-account message; every other failure code maps to the
                // generic reset error.
                if (code == 403) {
                    ToastUtils.showInfoToast(this@EmailResetPasswordActivity, localizedStrings.getString("reset_password.message.locked"));
                } else {
                    ToastUtils.showInfoToast(this@EmailResetPasswordActivity, localizedStrings.getString("reset_password.message.error"));
                }
            }
        })
    }
}
