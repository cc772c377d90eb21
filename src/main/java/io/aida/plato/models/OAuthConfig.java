/*
 * Holds one sign-in provider's settings parsed from JSON, with each string defaulting to empty
 * when its key is missing. The service type string selects the provider through exact,
 * case-sensitive comparisons. Two checks over client id, both endpoints, claims and redirect URL
 * tell whether the settings are entirely empty or complete.
 */
package io.aida.plato.models;

import java.util.List;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class OAuthConfig extends JsonModel {
    private final String serviceType;
    private final boolean enabled;
    private final String consumerKey;
    private final String consumerSecret;
    private final String clientId;
    private final String authorizationEndpoint;
    private final String tokenEndpoint;
    private final String claims;
    private final String redirectUrl;

    public final String getAuthorizationEndpoint() {
        return this.authorizationEndpoint;
    }

    public final String getClaims() {
        return this.claims;
    }

    public final String getClientId() {
        return this.clientId;
    }

    public final String getConsumerKey() {
        return this.consumerKey;
    }

    public final String getConsumerSecret() {
        return this.consumerSecret;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final String getRedirectUrl() {
        return this.redirectUrl;
    }

    public final String getTokenEndpoint() {
        return this.tokenEndpoint;
    }

    /**
     * These are exact, case-sensitive matches. A service_type of facebook matches none of the four
     * checks, and neither does the empty default.
     */
    public final boolean isFacebook() {
        return Intrinsics.areEqual(this.serviceType, "Facebook");
    }

    public final boolean isGoogle() {
        return Intrinsics.areEqual(this.serviceType, "Google");
    }

    public final boolean isOidc() {
        return Intrinsics.areEqual(this.serviceType, "oidc");
    }

    public final boolean isTwitter() {
        return Intrinsics.areEqual(this.serviceType, "Twitter");
    }

    /**
     * True only when all five fields are blank, and any field with text returns false at once.
     * isValid is the reverse test, so with clientId set to abc and the other four blank, both
     * methods return false.
     */
    public final boolean areAllFieldsBlank() {
        List fields = kotlin.collections.CollectionsKt.listOf(new String[]{this.clientId, this.authorizationEndpoint, this.tokenEndpoint, this.claims, this.redirectUrl});
        for (Object field : fields) {
            // isBlank treats empty and whitespace-only strings alike, so a field of spaces counts
            // as blank.
            if (!StringsKt.isBlank((String) field)) {
                return false;
            }
        }

        return true;
    }

    /**
     * True when client id, both endpoints, claims and redirect URL are all filled in, which the
     * sign-in flow needs.
     */
    public final boolean isValid() {
        // Consumer key, consumer secret and the enabled flag play no part here, so an enabled
        // config with only those filled is invalid.
        for (String field : new String[]{this.clientId, this.authorizationEndpoint, this.tokenEndpoint, this.claims, this.redirectUrl}) {
            if (StringsKt.isBlank(field)) {
                return false;
            }
        }
        return true;
    }

    public OAuthConfig(JSONObject json) {
        // The whole object's string form goes to JsonModel before the fields are read.
        super(json.toString());
        this.serviceType = JsonParser.INSTANCE.getStringOrDefault(json, "service_type", "");
        // A config without an enabled key reads as disabled.
        this.enabled = JsonParser.INSTANCE.getBoolean(json, "enabled", false);
        this.consumerKey = JsonParser.INSTANCE.getStringOrDefault(json, "consumer_key", "");
        this.consumerSecret = JsonParser.INSTANCE.getStringOrDefault(json, "consumer_secret", "");
        this.clientId = JsonParser.INSTANCE.getStringOrDefault(json, "client_id", "");
        this.authorizationEndpoint = JsonParser.INSTANCE.getStringOrDefault(json, "authorization_endpoint", "");
        this.tokenEndpoint = JsonParser.INSTANCE.getStringOrDefault(json, "token_endpoint", "");
        JsonParser.INSTANCE.getStringOrDefault(json, "userinfo_endpoint", "");
        JsonParser.INSTANCE.getStringOrDefault(json, "introspection_endpoint", "");
        JsonParser.INSTANCE.getStringOrDefault(json, "revocation_endpoint", "");
        this.claims = JsonParser.INSTANCE.getStringOrDefault(json, "claims", "");
        this.redirectUrl = JsonParser.INSTANCE.getStringOrDefault(json, "redirect_url", "");
    }
}
