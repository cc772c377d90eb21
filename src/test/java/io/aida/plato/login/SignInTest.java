/*
 * Runs each sign-in method from the splash flow to the home screen against the stub server,
 * reading one-time codes from the server's store instead of a mailbox and checking the stored id
 * and token with assertSignedIn. Error paths check the localized toast, that the screen stays and
 * that no user id was stored. The OpenID Connect test starts a stub identity provider, makes the
 * default HTTPS socket factory trust it, registers a browser so AppAuth can launch, and returns
 * the provider's redirect to the sign-in activity; its finally block restores both global
 * settings. The last test calls UserApi directly through call, which returns the callback's data
 * or the failure's status code.
 */
package io.aida.plato.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.file.Paths;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import io.aida.plato.AppConfig;
import io.aida.plato.CurrentUser;
import io.aida.plato.activities.login.active_directory.OpenLoginActivity;
import io.aida.plato.activities.login.email_otp.EmailOtpLoginActivity;
import io.aida.plato.activities.login.email_password.EmailConfirmActivity;
import io.aida.plato.activities.login.email_password.EmailPasswordLoginActivity;
import io.aida.plato.activities.login.email_password.EmailPasswordSignupActivity;
import io.aida.plato.activities.login.email_password.EmailPasswordStartActivity;
import io.aida.plato.activities.login.email_password.EmailRequestResetPasswordActivity;
import io.aida.plato.activities.login.email_password.EmailResetPasswordActivity;
import io.aida.plato.activities.nunify.login.NunifyEmailOtpLoginActivity;
import io.aida.plato.activities.nunify.navigation.NunifyNavigationActivity;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.User;
import stubs.server.IdentityProvider;

/** The sign-in screens (jobs L1-L7), each from the app's start to the home screen, and their error paths. */
public class SignInTest extends LoginAppTest {

    /**
     * Null while nobody is signed in for the default level, which the error paths assert.
     */
    private static String storedUserId() {
        return CurrentUser.getUserId(RuntimeEnvironment.getApplication(), AppConfig.defaultLevel);
    }

    @Test
    public void emailOneTimeCodeSignsInAndOpensHome() throws Exception {
        // The login_type value picks which sign-in screen the start flow ends at.
        EmailOtpLoginActivity login = startAtLogin("EmailPinLogin", EmailOtpLoginActivity.class);
        type(login, ResourceIds.email, "meera.iyer@example.com");
        click(login, ResourceIds.login);
        EmailConfirmActivity confirm = follow(EmailConfirmActivity.class);
        // Codes are kept under the lower-cased contact, as codeFor looks them up.
        String code = codeFor("meera.iyer@example.com");
        assertNotNull(code);
        type(confirm, ResourceIds.code, code);
        click(confirm, ResourceIds.reset);
        follow(NunifyNavigationActivity.class);
        // User "2" is the server's existing record for this address, so no new user is made.
        assertSignedIn("2");
    }

    @Test
    public void aBlankEmailOrAWrongCodeShowsTheAppsErrorAndSignsNobodyIn() throws Exception {
        EmailOtpLoginActivity login = startAtLogin("EmailPinLogin", EmailOtpLoginActivity.class);
        // Blank e-mail: a validation toast and no screen started within one second.
        click(login, ResourceIds.login);
        assertEquals(login.getTranslator().getString("login.message.validation"), latestToast());
        assertNull(nextStarted(1000));

        type(login, ResourceIds.email, "meera.iyer@example.com");
        click(login, ResourceIds.login);
        EmailConfirmActivity confirm = follow(EmailConfirmActivity.class);
        type(confirm, ResourceIds.code, "not-the-code");
        click(confirm, ResourceIds.reset);
        // Wait for the server to reject the code before checking the toast.
        idle(1500);
        assertEquals(confirm.getTranslator().getString("confirm_email.message.error"), latestToast());
        // The progress overlay is hidden again and the screen stays, so the user can retype the
        // code.
        assertEquals(View.GONE, confirm.findViewById(ResourceIds.overlay).getVisibility());
        assertFalse(confirm.isFinishing());
        assertNull(storedUserId());
    }

    @Test
    public void emailPasswordSignUpIsConfirmedByCodeThenOpensHome() throws Exception {
        EmailPasswordStartActivity start = startAtLogin("EmailPasswordLogin", EmailPasswordStartActivity.class);
        click(start, ResourceIds.signup);
        EmailPasswordSignupActivity signup = follow(EmailPasswordSignupActivity.class);
        type(signup, ResourceIds.name, "Dana Cruz");
        type(signup, ResourceIds.email, "dana.cruz@example.com");
        type(signup, ResourceIds.password, "dana-pass");
        click(signup, ResourceIds.sign_up);
        EmailConfirmActivity confirm = follow(EmailConfirmActivity.class);
        // An unconfirmed sign-up is not stored as the signed-in user.
        assertNull(storedUserId());
        type(confirm, ResourceIds.code, codeFor("dana.cruz@example.com"));
        click(confirm, ResourceIds.reset);
        follow(NunifyNavigationActivity.class);
        // The new user's id is the one the server assigned, read back from the app.
        String id = storedUserId();
        assertEquals("Dana Cruz", user(id).get("first_name").getAsString());
        // The stub server keeps the chosen password under credentials by user id.
        assertEquals("dana-pass", server.store().get(ORG + "/credentials", id).get("password").getAsString());
        assertSignedIn(id);
    }

    @Test
    public void emailPasswordLogInRejectsAWrongPasswordThenOpensHome() throws Exception {
        EmailPasswordStartActivity start = startAtLogin("EmailPasswordLogin", EmailPasswordStartActivity.class);
        click(start, ResourceIds.login);
        EmailPasswordLoginActivity login = follow(EmailPasswordLoginActivity.class);
        type(login, ResourceIds.email, "meera.iyer@example.com");
        type(login, ResourceIds.password, "wrong");
        click(login, ResourceIds.login);
        // Wait for the server's rejection of the wrong password.
        idle(1500);
        assertEquals(login.getTranslator().getString("login.message.error"), latestToast());
        assertNull(storedUserId());

        // Same screen, retried with the right password, now reaches home.
        type(login, ResourceIds.password, "asha-pass-2");
        click(login, ResourceIds.login);
        follow(NunifyNavigationActivity.class);
        assertSignedIn("2");
    }

    @Test
    public void aForgottenPasswordIsResetByCodeThenOpensHome() throws Exception {
        EmailPasswordStartActivity start = startAtLogin("EmailPasswordLogin", EmailPasswordStartActivity.class);
        click(start, ResourceIds.login);
        EmailPasswordLoginActivity login = follow(EmailPasswordLoginActivity.class);
        type(login, ResourceIds.email, "meera.iyer@example.com");
        // The forgot-password link uses the e-mail already typed on the login screen.
        click(login, io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.forgot_password);
        EmailRequestResetPasswordActivity request = follow(EmailRequestResetPasswordActivity.class);
        type(request, ResourceIds.email, "meera.iyer@example.com");
        click(request, ResourceIds.reset);
        EmailResetPasswordActivity reset = follow(EmailResetPasswordActivity.class);
        type(reset, ResourceIds.code, codeFor("meera.iyer@example.com"));
        type(reset, ResourceIds.password, "asha-new-pass");
        click(reset, ResourceIds.confirm);
        follow(NunifyNavigationActivity.class);
        assertSignedIn("2");
        // The new password replaced the old one on the server.
        assertEquals("asha-new-pass", server.store().get(ORG + "/credentials", "2").get("password").getAsString());
    }

    @Test
    public void eventHomeEmailCodeSignsInAndOpensHome() throws Exception {
        // This property switches the start flow to the event-home sign-in screen; it is cleared in
        // finally so other tests keep the default screen.
        System.setProperty("plato.event_home", "true");
        try {
            NunifyEmailOtpLoginActivity login = startAtLogin("EmailPinLogin", NunifyEmailOtpLoginActivity.class);
            type(login, ResourceIds.email, "tomas.berg@example.com");
            click(login, ResourceIds.login);
            // The code appears on the server asynchronously; poll for it, then pause so the PIN
            // view is shown on the same screen.
            for (long end = System.currentTimeMillis() + 10000; codeFor("tomas.berg@example.com") == null && System.currentTimeMillis() < end; ) idle(100);
            idle(500);
            assertEquals(View.VISIBLE, login.findViewById(ResourceIds.pin_view).getVisibility());
            // Code and first step share one screen: the same login button now submits the PIN.
            type(login, ResourceIds.pin_view, codeFor("tomas.berg@example.com"));
            click(login, ResourceIds.login);
            follow(NunifyNavigationActivity.class);
            assertSignedIn("3");
        } finally {
            System.clearProperty("plato.event_home");
        }
    }

    @Test
    public void openIdConnectSignInOpensHome() throws Exception {
        // Stub provider with its own HTTPS certificate, serving the issuer, authorize and token
        // endpoints.
        IdentityProvider idp = IdentityProvider.start(server, ORG, Paths.get("../stubs/data"));
        // Kept to restore in finally, since the default factory is global to the test JVM.
        SSLSocketFactory deviceTrust = HttpsURLConnection.getDefaultSSLSocketFactory();
        try {
            // Makes the app's HTTPS calls, such as the token exchange, trust the stub provider's
            // certificate.
            HttpsURLConnection.setDefaultSSLSocketFactory(idp.clientContext().getSocketFactory());
            JsonObject oidc = new JsonObject();
            oidc.addProperty("service_type", "oidc");
            oidc.addProperty("enabled", true);
            oidc.addProperty("client_id", "plato-app");
            oidc.addProperty("authorization_endpoint", idp.issuer() + "/authorize");
            oidc.addProperty("token_endpoint", idp.issuer() + "/token");
            // No offline_access: the provider answers without a refresh token, as many do.
            oidc.addProperty("claims", "openid,email,profile");
            oidc.addProperty("redirect_url", "io.aida.plato:/oauth2redirect");
            JsonArray configs = new JsonArray();
            configs.add(oidc);
            appConfig().add("oauth_configs", configs);
            // AppAuth needs a browser the package manager can resolve before it builds its
            // authorization intent.
            installBrowser();

            OpenLoginActivity login = startAtLogin("OpenLogin", OpenLoginActivity.class);
            click(login, ResourceIds.login);
            // The started intent carries AppAuth's browser intent under authIntent and the
            // serialized request under authRequest.
            Intent authorization = nextStarted(5000);
            Intent browser = authorization.getParcelableExtra("authIntent");
            // The user signs in on the provider's page in the browser, which redirects back to the app.
            String redirect = idp.signIn(browser.getDataString(), "tomas.berg@example.com", "Tomas Berg");
            // The response is built from the very request the app made, so its state and verifier
            // match on return.
            AuthorizationRequest request = AuthorizationRequest.jsonDeserialize(authorization.getStringExtra("authRequest"));
            Intent response = new AuthorizationResponse.Builder(request).fromUri(Uri.parse(redirect)).build().toIntent();
            // Hands the response to the sign-in screen as if the browser flow had finished
            // successfully.
            shadowOf(login).receiveResult(authorization, Activity.RESULT_OK, response);
            follow(NunifyNavigationActivity.class);
            assertSignedIn("3");
        } finally {
            // Restored first, then the provider is stopped, even when an assertion fails.
            HttpsURLConnection.setDefaultSSLSocketFactory(deviceTrust);
            idp.stop();
        }
    }

    /** A browser on the device (Chrome, which the sign-in screen prefers), for AppAuth to open the provider's page in. */
    private static void installBrowser() {
        // A package record with application info and one signature, installed through the package
        // manager shadow.
        PackageInfo chrome = new PackageInfo();
        chrome.packageName = "com.android.chrome";
        chrome.versionName = "120.0";
        chrome.signatures = new Signature[]{new Signature("0102")};
        chrome.applicationInfo = new ApplicationInfo();
        chrome.applicationInfo.packageName = chrome.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(chrome);
        // Declares an activity of that package answering browsable VIEW intents for http and
        // https.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = chrome.packageName;
        info.activityInfo.name = "com.google.android.apps.chrome.Main";
        info.activityInfo.applicationInfo = chrome.applicationInfo;
        info.filter = new IntentFilter(Intent.ACTION_VIEW);
        info.filter.addCategory(Intent.CATEGORY_BROWSABLE);
        info.filter.addDataScheme("http");
        info.filter.addDataScheme("https");
        // Browser lookups query this intent; registering the resolve info for it makes the package
        // show up as a browser.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromParts("http", "", null)).addCategory(Intent.CATEGORY_BROWSABLE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, info);
    }

    /** L5 and L7: the sign-ins the app offers without a screen of their own, each storing the user. */
    @Test
    public void serverOnlySignInsStoreTheUserAsTheScreensDo() throws Exception {
        home();
        // call blocks for up to ten seconds waiting for the callback.
        call(cb -> userApi().loginWithEmailPin("test.user@example.com", "1234", cb));
        assertSignedIn("1");
        // A wrong PIN comes back as the failure's status code, 401, rather than a user.
        assertEquals(401, call(cb -> userApi().loginWithEmailPin("test.user@example.com", "9999", cb)));

        // The reset request makes the server store a code for the address, which the next call
        // reads back.
        call(cb -> userApi().requestPasswordReset("test.user@example.com", cb));
        call(cb -> userApi().resetEmailPin(codeFor("test.user@example.com"), "test.user@example.com", "4321", cb));
        // The new PIN is stored on the server in place of the old one.
        assertEquals("4321", server.store().get(ORG + "/credentials", "1").get("pin").getAsString());

        call(cb -> userApi().loginWithPhonePin("+15550100003", "1357", cb));
        assertSignedIn("3");
        // Both external sign-ins resolve to user "3"; only the final stored state is checked.
        call(cb -> userApi().loginWithExternalPin("EMP-0003", "1357", cb));
        call(cb -> userApi().loginWithExternalId("EMP-0003", cb));
        assertSignedIn("3");

        call(cb -> userApi().requestPhoneOtpSignup("+15550100009", cb));
        // Confirming a new phone number creates a user, returned as the callback's data.
        User phoneUser = (User) call(cb -> userApi().confirmPhone(codeFor("+15550100009"), "+15550100009", cb));
        assertSignedIn(phoneUser.getId());

        // Social sign-up passes only names, e-mail, provider id and token; the server stores the
        // id as google_id.
        User social = (User) call(cb -> userApi().signUpWithSocial("Chen", "Li", "chen.li@example.com", null, null, null, null, null,
                "google-7", "google-token-7", null, cb));
        assertSignedIn(social.getId());
        assertEquals("google-7", user(social.getId()).get("google_id").getAsString());
    }
}
