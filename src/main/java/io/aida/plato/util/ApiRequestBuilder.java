/*
 * Creates Ion HTTP request builders preloaded with the app's headers. Each verb method starts an
 * Ion request on the stored context, adds an Authorization header formatted by the token when one
 * was given, and always adds an Accept-Language header from CurrentUser; the caller then adds a
 * body or callback and sends it. Instances come only from create.
 */
package io.aida.plato.util;

import android.content.Context;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.builder.LoadBuilder;
import com.koushikdutta.ion.builder.RequestBuilder;

import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.models.TextProvider;

public class ApiRequestBuilder {

    /**
     * Optional: when null, requests go out without an Authorization header.
     */
    private TextProvider token;
    private Context context;
    private Level level;

    private ApiRequestBuilder(Context context, Level level, TextProvider jwt) {
        this.context = context;
        this.level = level;
        this.token = jwt;
    }

    public static ApiRequestBuilder create(Context context, Level level, TextProvider jwt) {
        return new ApiRequestBuilder(context, level, jwt);
    }

    public Builders.Any.B get(String url) {
        // load's return value is ignored and the casts treat the object from Ion.with as both
        // RequestBuilder and Builders.Any.B, so both headers land on that same request.
        LoadBuilder<Builders.Any.B> request = Ion.with(context);
        request.load("GET", url);
        RequestBuilder header = (RequestBuilder) request;
        if (token != null) {
            // The token is formatted on every call, so each request carries the header for the
            // current user and level at that moment.
            header = (Builders.Any.B) header.addHeader("Authorization", token.format(CurrentUser.INSTANCE, context, level));
        }
        return (Builders.Any.B) header.addHeader("Accept-Language", CurrentUser.INSTANCE.getLanguageHeader(context, level));
    }

    /**
     * Same steps as get, with method POST.
     */
    public Builders.Any.B post(String url) {
        LoadBuilder<Builders.Any.B> request = Ion.with(context);
        request.load("POST", url);
        RequestBuilder header = (RequestBuilder) request;
        if (token != null) {
            header = (Builders.Any.B) header.addHeader("Authorization", token.format(CurrentUser.INSTANCE, context, level));
        }
        return (Builders.Any.B) header.addHeader("Accept-Language", CurrentUser.INSTANCE.getLanguageHeader(context, level));
    }

    /**
     * Same steps as get, with method PUT.
     */
    public Builders.Any.B put(String url) {
        LoadBuilder<Builders.Any.B> request = Ion.with(context);
        request.load("PUT", url);
        RequestBuilder header = (RequestBuilder) request;
        if (token != null) {
            header = (Builders.Any.B) header.addHeader("Authorization", token.format(CurrentUser.INSTANCE, context, level));
        }
        return (Builders.Any.B) header.addHeader("Accept-Language", CurrentUser.INSTANCE.getLanguageHeader(context, level));
    }

    /**
     * Same steps as get, with method DELETE.
     */
    public Builders.Any.B delete(String url) {
        LoadBuilder<Builders.Any.B> request = Ion.with(context);
        request.load("DELETE", url);
        RequestBuilder header = (RequestBuilder) request;
        if (token != null) {
            header = (Builders.Any.B) header.addHeader("Authorization", token.format(CurrentUser.INSTANCE, context, level));
        }
        return (Builders.Any.B) header.addHeader("Accept-Language", CurrentUser.INSTANCE.getLanguageHeader(context, level));
    }

    /**
     * Unlike the other verbs, this one sets the URL through load(url) instead of passing a method
     * name to load(method, url). The header steps are the same.
     */
    public Builders.Any.B head(String url) {
        LoadBuilder<Builders.Any.B> request = Ion.with(context);
        request.load(url);
        RequestBuilder header = (RequestBuilder) request;
        if (token != null) {
            header = (Builders.Any.B) header.addHeader("Authorization", token.format(CurrentUser.INSTANCE, context, level));
        }
        return (Builders.Any.B) header.addHeader("Accept-Language", CurrentUser.INSTANCE.getLanguageHeader(context, level));
    }

    /** The same request as head(url): Ion's load(url), a GET that becomes a POST once a body is set. */
    public Builders.Any.B load(String url) {
        return head(url);
    }
}
