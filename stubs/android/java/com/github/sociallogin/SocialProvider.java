// Stand-in for the provider enum of the unidentified social sign-in helper (see SocialLogin).
package com.github.sociallogin;

/**
 * The sign-in providers of SocialLogin.
 */
public enum SocialProvider {
    FACEBOOK,
    TWITTER,
    GOOGLE
}
