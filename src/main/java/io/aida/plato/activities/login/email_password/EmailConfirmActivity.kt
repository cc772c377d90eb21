/*
 * Confirms a user's email address with a code the user types in, and signs them in when the server
 * accepts it. setupViews reads the email from the launching intent's extras and binds the views
 * into nullable fields. setupListeners and applyStyles then dereference those fields with !!, so
 * they rely on setupViews having run first. The confirm button calls submitCode, which rejects
 * blank input locally, shows the overlay, and sends the code and email to UserApi.confirmEmail.
 * Success proceeds past login; failure hides the overlay and shows a locked message or a generic
 * error.
 */
package io.aida.plato.activities.login.email_password

import android.annotation.TargetApi
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import io.aida.plato.AppConfig
import io.aida.plato.models.User
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.IndexedCallback
import io.aida.plato.repository2.UserApi
import io.aida.plato.base.activity.BaseActivity
import io.aida.plato.util.ToastUtils
import java.util.ArrayList
import java.util.Arrays

class EmailConfirmActivity : BaseActivity() {

    private var userService: UserApi? = null
    private var resetButton: Button? = null
    private var codeInput: EditText? = null
    private var overlay: View? = null
    private var loginContainer: View? = null
    private var overlayText: TextView? = null
    /**
     * Set from the "email" extra in setupViews and required by submitCode.
     */
    private var email: String? = null

    private fun submitCode() {
        val code = codeInput!!.text.toString()
        // strip leading and trailing whitespace/control characters to check for an empty code
        var length = code.length - 1
        var i = 0
        var startFound = false
        // Moves i forward past leading characters at or below ' ', then moves length backward past
        // trailing ones. For example "  12 " ends with i = 2 and length = 3, giving "12". For "
        // ", i passes length and the result is an empty string.
        while (i <= length) {
            val index =
                if (!startFound) i else length
            val isWhitespace = code[index] <= ' '
            if (!startFound) {
                if (!isWhitespace) {
                    startFound = true
                } else {
                    i++
                }
            } else if (!isWhitespace) {
                break
            } else {
                length--
            }
        }
        // This trimmed copy only decides whether the request is sent.
        val trimmedCode =
            code.subSequence(i, length + 1).toString()
        if (trimmedCode.length != 0) {
            // show overlay
            overlay!!.visibility = View.VISIBLE
            userService!!.confirmEmail(codeInput!!.text.toString(), email!!, object : IndexedCallback<User>() {
                override fun onSuccess(status: Int, data: User) {
                    proceedAfterLogin()
                }

                override fun onFailure(statusCode: Int, errorMessages: List<String>?) {
                    // hide overlay
                    overlay!!.visibility = View.GONE
                    // show error toast
                    if (statusCode == 403) {
                        // Status 403 maps to the locked message; every other failure status gets
                        // the generic error label.
                        ToastUtils.showInfoToast(
                            this@EmailConfirmActivity,
                            labels().getString("confirm_email.message.locked")
                        )
                    } else {
                        ToastUtils.showInfoToast(
                            this@EmailConfirmActivity,
                            labels().getString("confirm_email.message.error")
                        )
                    }
                }

            })
        } else {
            // Blank input never reaches the server; an error toast with the validation label is
            // shown instead.
            ToastUtils.showErrorToast(
                this@EmailConfirmActivity,
                labels().getString("confirm_email.message.validation")
            )
        }
    }

    override fun setupListeners() {
        resetButton!!.setOnClickListener { submitCode() }
    }

    override fun setupViews() {

        setContentView(R.layout.email_confirm)

        val extras = intent.extras
        // The launching intent must carry extras, and the email is read under the key "email".
        email = extras!!.getString("email")

        userService = UserApi(this, appInfo())
        resetButton = findViewById<View>(R.id.reset) as Button
        codeInput = findViewById<View>(R.id.code) as EditText
        overlay = findViewById(R.id.overlay)
        overlayText = findViewById<View>(R.id.overlay_text) as TextView
        loginContainer = findViewById(R.id.login_container)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun applyStyles() {

        // On API 21 and above, the status bar draws its own opaque background in the toolbar
        // color.
        if (AppConfig.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = appTheme().toolbarColor()
        }

        appTheme().styleButtonsPlain(Arrays.asList(resetButton!!))
        appTheme().styleCardAll(loginContainer!!, Arrays.asList<TextView>(codeInput!!), ArrayList())

        codeInput!!.hint = labels().getString("confirm_email.labels.code")
        resetButton!!.text = labels().getString("confirm_email.labels.confirm")
        overlayText!!.text = labels().getString("email_otp.labels.confirming_otp")
    }

}
