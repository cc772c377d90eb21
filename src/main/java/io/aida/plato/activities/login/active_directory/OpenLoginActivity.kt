/*
 * Runs an OpenID Connect sign-in through the AppAuth library, then registers the resulting tokens
 * with the app's user service. onCreate builds the AuthorizationService that later steps use, and
 * onDestroy disposes it. The login button calls startAuthorization, which builds an
 * authorization-code request from the tertiaryTask config and opens it in a custom tab under
 * request code 1015. onActivityResult picks up that request code, exchanges the authorization code
 * for tokens and passes them to UserApi.signUpWithOidc. A full-screen overlay is shown while work
 * runs and hidden on each failure path, and the skip button bypasses sign-in when the config
 * allows it.
 */
package io.aida.plato.activities.login.active_directory

import android.annotation.TargetApi
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import io.aida.plato.AppConfig
import io.aida.plato.models.User
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.IndexedCallback
import io.aida.plato.repository2.UserApi
import io.aida.plato.base.activity.BaseActivity
import io.aida.plato.ui.base.Navigator
import io.aida.plato.util.Action
import io.aida.plato.util.SafeExecutor
import io.aida.plato.util.ToastUtils
import net.openid.appauth.AppAuthConfiguration
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.connectivity.DefaultConnectionBuilder
import java.util.ArrayList
import java.util.Date

class OpenLoginActivity : BaseActivity() {

    /**
     * Created in setupViews and used only after a successful token exchange in onActivityResult.
     */
    private lateinit var userService: UserApi
    /**
     * Created in onCreate and disposed in onDestroy; startAuthorization and onActivityResult both
     * need it initialized, or the lateinit access throws.
     */
    private lateinit var authService: AuthorizationService

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * case maps to false; any other exception reaches the caller.
     */
    private fun isPackageInstalled(packagename: String): Boolean {
        val pm = packageManager
        var installed: Boolean

        try {
            pm.getPackageInfo(packagename, 0)
            installed = true
        } catch (e: PackageManager.NameNotFoundException) {
            installed = false
        }
        return installed
    }

    /**
     * Shared failure path: hides the progress overlay and shows the localized login error label.
     */
    private fun showLoginError() {
        findViewById<RelativeLayout>(io.aida.plato.ids.ResourceIds.overlay).visibility = View.GONE
        ToastUtils.showInfoToast(this, labels().getString("login.message.error"))
    }

    private fun startAuthorization() {
        // Returns before any UI change when the config reports itself invalid, so the overlay is
        // not shown for a request that never starts.
        val oAuthConfig = appData().appConfig.tertiaryTask
        if (!oAuthConfig.isValid()) {
            ToastUtils.showInfoToast(this, "Invalid Login Configuration")
            return
        }

        findViewById<RelativeLayout>(io.aida.plato.ids.ResourceIds.overlay).visibility = View.VISIBLE

        val serviceConfig = AuthorizationServiceConfiguration(
            Uri.parse(oAuthConfig.getAuthorizationEndpoint()),
            Uri.parse(oAuthConfig.getTokenEndpoint())
        )
        val authRequestBuilder = AuthorizationRequest.Builder(
            serviceConfig, // the authorization service configuration
            oAuthConfig.getClientId(), // the client ID, typically pre-registered and static
            "code", // the response_type value: we want a code
            Uri.parse(oAuthConfig.getRedirectUrl())
        ) // the redirect URI to which the auth response is sent

        // OAuth scopes are space-separated, while the config holds claims comma-separated, e.g.
        // "openid,email,profile" becomes "openid email profile".
        authRequestBuilder.setScope(oAuthConfig.getClaims().replace(",", " "))

        val authRequest = authRequestBuilder.build()

        // The custom tab is tinted with the same toolbar color that applyStyles uses for the
        // status bar.
        val customTabsIntentBuilder = authService.createCustomTabsIntentBuilder()
        customTabsIntentBuilder.setToolbarColor(appTheme().toolbarColor())
        val customTabsIntent = customTabsIntentBuilder.build()

        val authIntent = authService.getAuthorizationRequestIntent(authRequest, customTabsIntent)
        // 1015 must match the request code checked in onActivityResult, or the authorization
        // response is never handled.
        startActivityForResult(authIntent, 1015)
    }

    override fun setupListeners() {
        findViewById<Button>(io.aida.plato.ids.ResourceIds.skip_login)
            .setOnClickListener {
                // Skipping reuses the sign-in overlay with a different label and continues without
                // any authorization or token.
                val overlayText =
                    findViewById<TextView>(io.aida.plato.ids.ResourceIds.overlay_text)
                overlayText.text = labels().getString("login.labels.skipping_login")
                findViewById<RelativeLayout>(io.aida.plato.ids.ResourceIds.overlay).visibility =
                    View.VISIBLE
                proceedAfterLogin()
            }

        findViewById<Button>(io.aida.plato.ids.ResourceIds.login).setOnClickListener {
            startAuthorization()
        }

        findViewById<Button>(io.aida.plato.ids.ResourceIds.have_trouble)
            .setOnClickListener {
                Navigator.openHelp(this, appInfo())
            }
    }

    override fun setupViews() {

        // The layout must be set first, because every findViewById in this activity reads from it.
        setContentView(R.layout.oauth_login)
        userService = UserApi(this, appInfo())

        val skipLoginButton: Button =
            findViewById(io.aida.plato.ids.ResourceIds.skip_login)
        // The skip button is shown only when the app config allows skipping login.
        skipLoginButton.visibility = if (appData().appConfig.canSkipLogin()) View.VISIBLE else View.GONE
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun applyStyles() {
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for statusBarColor to take effect, and
        // clearing FLAG_TRANSLUCENT_STATUS keeps the bar opaque in that color.
        if (AppConfig.getSdkVersion() >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = appTheme().toolbarColor()
        }

        val skipLoginButton: Button =
            findViewById(io.aida.plato.ids.ResourceIds.skip_login)
        skipLoginButton.typeface = appTypeface()
        skipLoginButton.hint = labels().getString("login.labels.skip")

        val loginButton: Button =
            findViewById(io.aida.plato.ids.ResourceIds.login)
        loginButton.text = labels().getString("login.labels.login")

        val overLayText: TextView = findViewById(io.aida.plato.ids.ResourceIds.overlay_text)
        overLayText.text = labels().getString("login.labels.logging_in")

        appTheme().styleButtonsPlain(
            listOf(
                findViewById<Button>(
                    io.aida.plato.ids.ResourceIds.login
                )
            )
        )

        appTheme().styleCardAll(
            findViewById<LinearLayout>(io.aida.plato.ids.ResourceIds.login_container),
                listOf(findViewById<Button>(io.aida.plato.ids.ResourceIds.skip_login) as TextView),
            ArrayList()
        )

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Results for any other request code are ignored here.
        if (requestCode == 1015) {

            val authResponse = AuthorizationResponse.fromIntent(data!!)
            val authException = AuthorizationException.fromIntent(data)

            // Either an error from the authorization step or a result with no response ends the
            // flow with the error toast.
            if (authException != null || authResponse == null) {
                findViewById<RelativeLayout>(io.aida.plato.ids.ResourceIds.overlay).visibility =
                    View.GONE
                showLoginError()
            } else {
                // authorization completed
                authService.performTokenRequest(
                    authResponse.createTokenExchangeRequest()
                ) { tokenResponse, exception ->
                    if (tokenResponse != null) {
                        // AppAuth gives the access-token expiry as epoch milliseconds, which is
                        // wrapped directly in a Date. A provider may send no refresh token or expiry.
                        userService.signUpWithOidc(tokenResponse.idToken!!, tokenResponse.accessToken!!, tokenResponse.refreshToken, tokenResponse.accessTokenExpirationTime?.let { Date(it) }, object: IndexedCallback<User>() {
                            // The overlay is left visible on success, because proceedAfterLogin
                            // takes over from here.
                            override fun onSuccess(statusCode: Int, data: User) {
                                proceedAfterLogin()
                            }

                            // A rejection by the app's server shows a fixed message instead of a
                            // label, after hiding the overlay so the login screen is usable again.
                            override fun onFailure(statusCode: Int, errorMessages: List<String>?) {
                                findViewById<RelativeLayout>(io.aida.plato.ids.ResourceIds.overlay).visibility =
                                    View.GONE
                                ToastUtils.showInfoToast(this@OpenLoginActivity, "Unable to login. Please contact administrator if problem persists")
                            }

                        })
                    } else {
                        // authorization failed
                        findViewById<RelativeLayout>(io.aida.plato.ids.ResourceIds.overlay).visibility =
                            View.GONE
                        // A null token response covers any failed code exchange; the exception
                        // value is not inspected.
                        showLoginError()
                    }
                }
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appAuthConfigBuilder = AppAuthConfiguration.Builder()
        appAuthConfigBuilder.setConnectionBuilder(DefaultConnectionBuilder.INSTANCE)
        // When the browser package is found, the matcher limits AppAuth to that browser; otherwise
        // AppAuth's default browser selection stays in place.
        SafeExecutor.runSafely(object: Action {
            override fun run() {
                // prefer Chrome for the authorization flow when it is installed
                if (isPackageInstalled("com.android.chrome")) {
                    appAuthConfigBuilder.setBrowserMatcher {
                        it.packageName == "com.android.chrome"
                    }
                }
            }

        })
        // Built after super.onCreate from the configuration assembled above, including any browser
        // matcher set there.
        authService = AuthorizationService(this, appAuthConfigBuilder.build())
    }

    override fun onDestroy() {
        // Releases the resources held by the AuthorizationService before the activity is torn
        // down.
        authService.dispose()
        super.onDestroy()
    }

}
