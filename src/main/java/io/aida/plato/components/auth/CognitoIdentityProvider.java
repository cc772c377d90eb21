package io.aida.plato.components.auth;

import android.content.Context;

import com.amazonaws.auth.AWSAbstractCognitoDeveloperIdentityProvider;
import com.amazonaws.regions.Regions;

import io.aida.plato.Level;
import io.aida.plato.models.IdentityToken;
import io.aida.plato.repository2.UserApi;

import io.sentry.Sentry;

/**
 * Each call makes its own backend request, so calling both refresh() and getIdentityId() fetches
 * two identities rather than sharing one result.
 */
public class CognitoIdentityProvider extends AWSAbstractCognitoDeveloperIdentityProvider {
    private final Context context;
    private final Level level;

    public CognitoIdentityProvider(Context context, Level level, String accountId, String identityPoolId, Regions region) {
        super(accountId, identityPoolId, region);
        this.context = context;
        this.level = level;
    }

    // Developer-authenticated identities are logged in through Cognito's own provider key.
    @Override
    public String getProviderName() {
        return "cognito-identity.amazonaws.com";
    }

    // Fetches a fresh Cognito identity from the backend and returns its token
    @Override
    public String refresh()
    {
        // Any failure in the backend call is logged through Sentry and becomes a null return instead
        // of an exception.
        try {
            setToken(null);
            IdentityToken identityToken = new UserApi(context, level).getCognitoIdentity();
            update(identityToken.getIdentityId(), identityToken.getToken());
            return identityToken.getToken();
        } catch(Exception e) {
            Sentry.capture(e);
        }

        return null;
    }

    // Fetches a fresh Cognito identity from the backend and returns its identity id
    @Override
    public String getIdentityId()
    {
        try {
            setToken(null);
            IdentityToken identityToken = new UserApi(context, level).getCognitoIdentity();
            update(identityToken.getIdentityId(), identityToken.getToken());
            return identityToken.getIdentityId();
        } catch(Exception e) {
            Sentry.capture(e);
        }

        return null;
    }
}
