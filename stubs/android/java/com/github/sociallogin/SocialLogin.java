// Stand-in for the social sign-in helper library whose shrunk name is g.j.e.a.h (with the provider
// enum g.j.e.a.n.c.b): a com.github.* library that no registry here serves and that could not be
// identified (obfuscation-map.md §14.1), so this package name is a placeholder. Only the member this
// app calls: logging the user out of one provider on sign-out.
package com.github.sociallogin;

/**
 * Keeps the provider sessions the app signed in with.
 */
public final class SocialLogin {

    private SocialLogin() {
    }

    /**
     * Ends the provider's session; clearCache also forgets its stored tokens. No provider SDK is
     * bundled, so there is no session to end.
     */
    public static void logout(SocialProvider provider, boolean clearCache) {
    }
}
