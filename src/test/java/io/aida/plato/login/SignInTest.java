package io.aida.plato.login;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import io.aida.plato.activities.login.email_otp.EmailOtpLoginActivity;
import io.aida.plato.activities.login.email_password.EmailConfirmActivity;
import io.aida.plato.activities.nunify.navigation.NunifyNavigationActivity;
import io.aida.plato.ids.ResourceIds;

/** The sign-in screens (jobs L1-L7), each from the app's start to the home screen. */
public class SignInTest extends LoginAppTest {

    @Test
    public void emailOneTimeCodeSignsInAndOpensHome() throws Exception {
        EmailOtpLoginActivity login = startAtLogin("EmailPinLogin", EmailOtpLoginActivity.class);
        type(login, ResourceIds.email, "asha.rao@example.com");
        click(login, ResourceIds.login);
        EmailConfirmActivity confirm = follow(EmailConfirmActivity.class);
        String code = codeFor("asha.rao@example.com");
        assertNotNull(code);
        type(confirm, ResourceIds.code, code);
        click(confirm, ResourceIds.reset);
        follow(NunifyNavigationActivity.class);
        assertSignedIn("2");
    }
}
