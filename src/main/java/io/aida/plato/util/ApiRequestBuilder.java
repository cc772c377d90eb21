package io.aida.plato.util;

import android.content.Context;

import g.q.b.d0.b_2;
import g.q.b.d0.i_2;
import g.q.b.d0.k_2;

import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.models.TextProvider;

/**
 * Builds HTTP requests that always carry an Accept-Language header. They also carry an
 * Authorization header when a token provider was given.
 */
public class ApiRequestBuilder {

    private TextProvider token;
    private Context context;
    private Level level;

    private ApiRequestBuilder(Context context, Level level, TextProvider jwt) {
        this.context = context;
        this.level = level;
        this.token = jwt;
    }

    /**
     * Each call makes a new builder, so builders share no state.
     */
    public static ApiRequestBuilder create(Context context, Level level, TextProvider jwt) {
        return new ApiRequestBuilder(context, level, jwt);
    }

    public b_2 get(String url) {
        i_2<b_2> request = g.q.b.k_2.o(context);
        request.e("GET", url);
        k_2 header = (k_2) request;
        // A null provider gives an unauthenticated request. Both header values are computed on
        // every call, so a changed token or language applies from the next request on.
        if (token != null) {
            header = (b_2) header.addHeader("Authorization", token.getAuthHeader(CurrentUser.AppHelperInstance, context, level));
        }
        // Accept-Language is added after Authorization in every verb.
        return (b_2) header.addHeader("Accept-Language", CurrentUser.AppHelperInstance.getLanguageHeader(context, level));
    }

    public b_2 post(String url) {
        i_2<b_2> request = g.q.b.k_2.o(context);
        request.e("POST", url);
        k_2 header = (k_2) request;
        if (token != null) {
            header = (b_2) header.addHeader("Authorization", token.getAuthHeader(CurrentUser.AppHelperInstance, context, level));
        }
        return (b_2) header.addHeader("Accept-Language", CurrentUser.AppHelperInstance.getLanguageHeader(context, level));
    }

    public b_2 put(String url) {
        i_2<b_2> request = g.q.b.k_2.o(context);
        request.e("PUT", url);
        k_2 header = (k_2) request;
        if (token != null) {
            header = (b_2) header.addHeader("Authorization", token.getAuthHeader(CurrentUser.AppHelperInstance, context, level));
        }
        return (b_2) header.addHeader("Accept-Language", CurrentUser.AppHelperInstance.getLanguageHeader(context, level));
    }

    public b_2 delete(String url) {
        i_2<b_2> request = g.q.b.k_2.o(context);
        request.e("DELETE", url);
        k_2 header = (k_2) request;
        if (token != null) {
            header = (b_2) header.addHeader("Authorization", token.getAuthHeader(CurrentUser.AppHelperInstance, context, level));
        }
        return (b_2) header.addHeader("Accept-Language", CurrentUser.AppHelperInstance.getLanguageHeader(context, level));
    }

    /**
     * Unlike the other verbs, this one sets the URL through p instead of passing a method name to
     * e. The header steps are the same.
     */
    public b_2 head(String url) {
        i_2<b_2> request = g.q.b.k_2.o(context);
        request.p(url);
        k_2 header = (k_2) request;
        if (token != null) {
            header = (b_2) header.addHeader("Authorization", token.getAuthHeader(CurrentUser.AppHelperInstance, context, level));
        }
        return (b_2) header.addHeader("Accept-Language", CurrentUser.AppHelperInstance.getLanguageHeader(context, level));
    }
}
