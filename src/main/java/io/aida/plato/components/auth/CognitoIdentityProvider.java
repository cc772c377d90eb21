package io.aida.plato.components.auth;

import android.content.Context;

import com.amazonaws.auth.AWSAbstractCognitoDeveloperIdentityProvider;
import com.amazonaws.regions.Regions;

import io.aida.plato.Level;
import io.aida.plato.models.IdentityToken;
import io.aida.plato.repository2.UserApi;

import n.d.b_2;

/**
 * Each call makes its own backend request, so calling both d() and f() fetches two identities
 * rather than sharing one result.
 */
public class CognitoIdentityProvider extends AWSAbstractCognitoDeveloperIdentityProvider {
    private final Context context;
    private final Level level;

    public CognitoIdentityProvider(Context context, Level level, String accountId, String identityPoolId, Regions region) {
        super(accountId, identityPoolId, region);
        this.context = context;
        this.level = level;
    }

    // Fetches a fresh Cognito identity from the backend and returns its token
    @Override
    public String d()
    {
        // Any failure in the backend call is logged through b_2 and becomes a null return instead
        // of an exception.
        try {
            h(null);
            IdentityToken identityToken = new UserApi(context, level).getCognitoIdentity();
            i(identityToken.getIdentityId(), identityToken.getToken());
            return identityToken.getToken();
        } catch(Exception e) {
            b_2.d(e);
        }

        return null;
    }

    // Fetches a fresh Cognito identity from the backend and returns its identity id
    @Override
    public String f()
    {
        try {
            h(null);
            IdentityToken identityToken = new UserApi(context, level).getCognitoIdentity();
            i(identityToken.getIdentityId(), identityToken.getToken());
            return identityToken.getIdentityId();
        } catch(Exception e) {
            b_2.d(e);
        }

        return null;
    }
}
