/*
 * Parses the app's configuration JSON once, in the constructor, into final fields. Each missing
 * key gets a fixed default, and the raw JSON string is kept through the JsonModel superclass.
 * After construction the getters only read those fields, except the four OAuth lookups, which
 * build an empty config when nothing matches. Many settings are exposed under two or three getter
 * names that return the same field. hasAnyTask combines the OAuth lookups, and hasSupportInfo
 * combines the three support strings.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.aida.plato.AppConfig;
import io.aida.plato.util.json.JsonParser;
import kotlin.text.StringsKt;

public final class AppSettings
    extends JsonModel {
    public AppSettings(JSONObject json) {
        // The raw JSON goes to super before any field is read. Defaults when keys are missing:
        // login type EmailPinLogin; skip login, sign-up and email validation on; every other
        // boolean flag off; both Cognito strings empty.
        super(json.toString());
        this.loginType = JsonParser.INSTANCE.getStringOrDefault(json, "login_type", "EmailPinLogin");
        // A missing default_lang still yields a Language built from an empty object, so
        // getDefaultLang never returns null.
        this.defaultLang = new Language(JsonParser.INSTANCE.getObjectOrDefault(json, "default_lang", new JSONObject()));
        this.langs = new LanguageList(JsonParser.INSTANCE.getArray(json, "langs"));
        this.isChatEnabled = JsonParser.INSTANCE.getBoolean(json, "is_chat_enabled", false);
        this.canSkipLogin = JsonParser.INSTANCE.getBoolean(json, "can_skip_login", true);
        this.isAnalyticsEnabled = JsonParser.INSTANCE.getBoolean(json, "is_analytics_enabled", false);
        this.canSignup = JsonParser.INSTANCE.getBoolean(json, "can_signup", true);
        JsonParser.INSTANCE.getInt(json, "navigation_type", 0);
        this.isRequestMeetingEnabled = JsonParser.INSTANCE.getBoolean(json, "is_request_meeting_enabled", false);
        this.isGamificationEnabled = JsonParser.INSTANCE.getBoolean(json, "is_gamification_enabled", false);
        JsonParser.INSTANCE.getStringOrDefault(json, "android_ad_client_id", "");
        JsonParser.INSTANCE.getStringOrDefault(json, "android_ad_authority_url", "");
        JsonParser.INSTANCE.getStringOrDefault(json, "android_ad_redirect_url", "");
        this.cognitoIdentityPoolId = JsonParser.INSTANCE.getStringOrDefault(json, "cognito_identity_pool_id", "");
        JsonParser.INSTANCE.getStringOrDefault(json, "cognito_developer_provider", "");
        this.cognitoS3Bucket = JsonParser.INSTANCE.getStringOrDefault(json, "cognito_s3_bucket", "");
        this.forceAcceptTerms = JsonParser.INSTANCE.getBoolean(json, "force_accept_terms", false);
        // The list starts empty here and is filled only by the loop at the end of the constructor.
        this.acceptableEmailDomains = new ArrayList<>();
        // The defaults for these five values come from AppConfig.INSTANCE, so that instance must
        // exist before this constructor runs.
        this.privacyPolicyUrl = JsonParser.INSTANCE.getStringOrDefault(json, "privacy_policy_url", AppConfig.INSTANCE.getPrivacyUrl());
        this.termsOfServiceUrl = JsonParser.INSTANCE.getStringOrDefault(json, "terms_of_service", AppConfig.INSTANCE.getTermsUrl());
        this.supportEmail = JsonParser.INSTANCE.getStringOrDefault(json, "support_email", AppConfig.INSTANCE.getHelpText());
        this.supportPhone = JsonParser.INSTANCE.getStringOrDefault(json, "support_phone", AppConfig.INSTANCE.getFeedbackText());
        this.supportLink = JsonParser.INSTANCE.getStringOrDefault(json, "support_link", AppConfig.INSTANCE.getFooterText());
        this.forceSkipLogin = JsonParser.INSTANCE.getBoolean(json, "force_skip_login", false);
        this.validateEmail = JsonParser.INSTANCE.getBoolean(json, "validate_email", true);
        this.oauthConfigs = new OAuthConfigList(JsonParser.INSTANCE.getArray(json, "oauth_configs"));
        this.isVideoCallEnabled = JsonParser.INSTANCE.getBoolean(json, "is_video_call_enabled", false);
        this.isMeteredAppointments = JsonParser.INSTANCE.getBoolean(json, "is_metered_appointments", false);
        // Domains are read last. An entry that throws JSONException is passed to Sentry.capture and
        // skipped, so the list can be shorter than the array.
        JSONArray domains = JsonParser.INSTANCE.getArray(json, "acceptable_email_domains");
        int count = domains.length();
        for (int i = 0; i < count; ++i) {
            try {
                this.acceptableEmailDomains.add(domains.getString(i));
            } catch (JSONException e) {
                io.sentry.Sentry.capture(e);
            }
        }
    }

    /**
     * Scans oauthConfigs in list order and returns the first config whose isFacebook is true. When
     * none matches, it returns a fresh OAuthConfig built from an empty object, so callers never
     * get null. Each miss builds a new instance.
     */
    public final OAuthConfig getPrimaryTask() {
        Iterator iterator = this.oauthConfigs.iterator();

        Object match;
        // The loop body runs once: it leaves with the first matching candidate, or with null once
        // the iterator is exhausted.
        while(true) {
            if (iterator.hasNext()) {
                Object candidate = iterator.next();
                if (!((OAuthConfig)candidate).isFacebook()) {
                    continue;
                }

                match = candidate;
                break;
            }

            match = null;
            break;
        }

        OAuthConfig config = (OAuthConfig)match;
        if (config == null) {
            config = new OAuthConfig(new JSONObject());
        }

        return config;
    }

    public final List<String> getAcceptableEmailDomains() {
        return this.acceptableEmailDomains;
    }

    public final boolean isAnalyticsEnabled() {
        return this.isAnalyticsEnabled;
    }

    public final boolean canSignup() {
        return this.canSignup;
    }

    public final boolean canSkipLogin() {
        return this.canSkipLogin;
    }

    public final boolean isChatEnabled() {
        return this.isChatEnabled;
    }

    public final String getCognitoIdentityPoolId() {
        return this.cognitoIdentityPoolId;
    }

    public final String getCognitoS3Bucket() {
        return this.cognitoS3Bucket;
    }

    public final Language getDefaultLang() {
        return this.defaultLang;
    }

    public final boolean isForceAcceptTerms() {
        return this.forceAcceptTerms;
    }

    public final boolean isForceSkipLogin() {
        return this.forceSkipLogin;
    }

    public final boolean isGamificationEnabled() {
        return this.isGamificationEnabled;
    }

    public final LanguageList getLangs() {
        return this.langs;
    }

    public final String getLoginType() {
        return this.loginType;
    }

    public final boolean isMeteredAppointments() {
        return this.isMeteredAppointments;
    }

    public final String getPrivacyPolicyUrl() {
        return this.privacyPolicyUrl;
    }

    public final String getSupportEmail() {
        return this.supportEmail;
    }

    public final String getSupportLink() {
        return this.supportLink;
    }

    public final String getSupportPhone() {
        return this.supportPhone;
    }

    public final String getTermsOfServiceUrl() {
        return this.termsOfServiceUrl;
    }

    public final boolean isVideoCallEnabled() {
        return this.isVideoCallEnabled;
    }

    /**
     * Same scan as getPrimaryTask, for the first config whose isGoogle is true; an empty config is
     * returned when none exists.
     */
    public final OAuthConfig getSecondaryTask() {
        Iterator iterator = this.oauthConfigs.iterator();

        Object match;
        while(true) {
            if (iterator.hasNext()) {
                Object candidate = iterator.next();
                if (!((OAuthConfig)candidate).isGoogle()) {
                    continue;
                }

                match = candidate;
                break;
            }

            match = null;
            break;
        }

        OAuthConfig config = (OAuthConfig)match;
        if (config == null) {
            config = new OAuthConfig(new JSONObject());
        }

        return config;
    }

    /**
     * True when at least one of support email, phone or link is not blank; StringsKt.isBlank
     * counts empty and all-whitespace strings as blank. Because missing keys fall back to
     * AppConfig texts, those texts can make this true without any support key in the JSON.
     */
    public final boolean hasSupportInfo() {
        return !StringsKt.isBlank(this.supportEmail) || !StringsKt.isBlank(this.supportPhone) || !StringsKt.isBlank(this.supportLink);
    }

    public final boolean isRequestMeetingEnabled() {
        return this.isRequestMeetingEnabled;
    }

    /**
     * Same scan as getPrimaryTask, for the first config whose isOidc is true, with an empty config
     * when none matches.
     */
    public final OAuthConfig getTertiaryTask() {
        Iterator iterator = this.oauthConfigs.iterator();

        Object match;
        while(true) {
            if (iterator.hasNext()) {
                Object candidate = iterator.next();
                if (!((OAuthConfig)candidate).isOidc()) {
                    continue;
                }

                match = candidate;
                break;
            }

            match = null;
            break;
        }

        OAuthConfig config = (OAuthConfig)match;
        if (config == null) {
            config = new OAuthConfig(new JSONObject());
        }

        return config;
    }

    /**
     * True when the Facebook, Twitter or Google config reports isEnabled, checked in that order
     * with short-circuiting. Each lookup returns an object even on a miss, so isEnabled is never
     * called on null, and the empty config's answer decides absent providers.
     */
    public final boolean hasAnyTask() {
        OAuthConfig primary = this.getPrimaryTask();

        return primary.isEnabled() || this.getQuaternaryTask().isEnabled() || this.getSecondaryTask().isEnabled();
    }

    /**
     * Same scan as getPrimaryTask, for the first config whose isTwitter is true, with an empty
     * config when none matches.
     */
    public final OAuthConfig getQuaternaryTask() {
        Iterator iterator = this.oauthConfigs.iterator();

        Object match;
        while(true) {
            if (iterator.hasNext()) {
                Object candidate = iterator.next();
                if (!((OAuthConfig)candidate).isTwitter()) {
                    continue;
                }

                match = candidate;
                break;
            }

            match = null;
            break;
        }

        OAuthConfig config = (OAuthConfig)match;
        if (config == null) {
            config = new OAuthConfig(new JSONObject());
        }

        return config;
    }

    /**
     * Every field is final and assigned exactly once in the constructor.
     */
    private final String loginType;
    private final Language defaultLang;
    private final LanguageList langs;
    private final boolean isChatEnabled;
    private final boolean canSkipLogin;
    private final boolean isAnalyticsEnabled;
    private final boolean canSignup;
    private final boolean isRequestMeetingEnabled;
    private final boolean isGamificationEnabled;
    private final String cognitoIdentityPoolId;
    private final String cognitoS3Bucket;
    private final boolean forceAcceptTerms;
    /**
     * Both getAcceptableEmailDomains and getEmailDomains return this same list object.
     */
    private final ArrayList<String> acceptableEmailDomains;
    private final String privacyPolicyUrl;
    private final String termsOfServiceUrl;
    private final String supportEmail;
    private final String supportPhone;
    private final String supportLink;
    private final boolean forceSkipLogin;
    /**
     * Read by the four provider lookups; when a provider appears twice, list order decides which
     * entry they return.
     */
    private final OAuthConfigList oauthConfigs;
    private final boolean isVideoCallEnabled;
    private final boolean isMeteredAppointments;
    private final boolean validateEmail;

    public final boolean isValidationEnabled() {
        // Reports validate_email, which is true when the key is missing.
        return this.validateEmail;
    }

    // The names the start, login, terms and profile screens read these settings under.

    public final boolean isGuestAccess() {
        // isGuestAccess, isAllowGuests and isDownloadSkipped all read the single can_skip_login
        // flag, which defaults to true, so changing that default changes all three.
        return this.canSkipLogin;
    }

    public final boolean isAllowGuests() {
        return this.canSkipLogin;
    }

    /** With guest access there is no user to wait for, so the first-time download is skipped. */
    public final boolean isDownloadSkipped() {
        return this.canSkipLogin;
    }

    public final boolean isSignupEnabled() {
        // isSignupEnabled and isAllowSignup both return can_signup, which is true when absent.
        return this.canSignup;
    }

    public final boolean isAllowSignup() {
        return this.canSignup;
    }

    public final String getLoginMethod() {
        // The login_type string, EmailPinLogin when the key is absent.
        return this.loginType;
    }

    public final boolean isTermsRequired() {
        // force_accept_terms, false when absent.
        return this.forceAcceptTerms;
    }

    public final String getTermsUrl() {
        // Read from the terms_of_service key, with AppConfig's terms URL as the fallback.
        return this.termsOfServiceUrl;
    }

    public final String getPrivacyUrl() {
        return this.privacyPolicyUrl;
    }

    /** Standings are part of gamification. */
    public final boolean isStandingEnabled() {
        return this.isGamificationEnabled;
    }

    public final boolean isStandingsEnabled() {
        // Reads the same is_gamification_enabled flag as isStandingEnabled and
        // isUserStandingEnabled, false when absent.
        return this.isGamificationEnabled;
    }

    public final boolean isUserStandingEnabled() {
        return this.isGamificationEnabled;
    }

    /** Appointments are the meetings attendees can request. */
    public final boolean isAppointmentsEnabled() {
        // is_request_meeting_enabled, false when absent.
        return this.isRequestMeetingEnabled;
    }

    public final List<String> getEmailDomains() {
        // Same list object as getAcceptableEmailDomains, so a change made through one is seen
        // through the other.
        return this.acceptableEmailDomains;
    }

    // The S3 upload settings under the names the upload screens use; the identity pool id is what
    // they pass on to the Cognito identity provider.
    public final String getBucket() {
        // getBucket and bucket both return cognito_s3_bucket, which is the empty string when
        // absent.
        return this.cognitoS3Bucket;
    }

    public final String bucket() {
        return this.cognitoS3Bucket;
    }

    public final String getRegion() {
        return this.cognitoIdentityPoolId;
    }

    public final String identityPoolId() {
        // cognito_identity_pool_id, empty when absent.
        return this.cognitoIdentityPoolId;
    }
}
