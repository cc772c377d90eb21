/*
 * Sends analytics to PostHog for one level: identify ties the session to a user, reset clears
 * that, and trackEvent records named events. Each call builds its PostHog work inside an Action
 * passed to SafeExecutor.runSafely. PostHog is looked up from the stored context on every call
 * rather than kept in a field.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.User;
import io.aida.plato.util.Action;
import io.aida.plato.util.SafeExecutor;

import java.util.Map;

public final class EventTracker {

    private final Context context;
    private final Level level;

    public EventTracker(Context context, Level level) {
        this.context = context;
        this.level = level;
    }

    protected final Context getContext() {
        return context;
    }

    protected final Level getLevel() {
        return level;
    }

    public void identify(final User user) {
        SafeExecutor.runSafely(new Action() {
            @Override
            public final void run() {
                com.posthog.android.PostHog analytics = com.posthog.android.PostHog.with(getContext());
                String email = user.getEmail();
                // A user without an email is identified by their id instead, and the same fallback
                // fills the "email" property, so both always hold the same value.
                if (email == null) {
                    email = user.getId();
                }
                com.posthog.android.Properties properties = new com.posthog.android.Properties();
                String emailProperty = user.getEmail();
                if (emailProperty == null) {
                    emailProperty = user.getId();
                }
                properties.putValue("email", emailProperty);
                analytics.identify(email, properties);
            }
        });
    }

    public void reset() {
        SafeExecutor.runSafely(new Action() {
            @Override
            public final void run() {
                com.posthog.android.PostHog.with(getContext()).reset();
            }
        });
    }

    /**
     * trackEvent without extra properties.
     */
    public void trackEvent(final String page, final String event) {
        // Passing null extra properties means only the organisation id is sent with the event.
        trackEvent(page, event, null);
    }

    public void trackEvent(final String page, final String event, final Map<String, String> eventProperties) {
        SafeExecutor.runSafely(new Action() {
            @Override
            public final void run() {
                com.posthog.android.Properties props = new com.posthog.android.Properties();
                // The organisation id is put first; an "oid" entry in eventProperties is put later
                // and replaces it.
                props.put("oid", getLevel().getOrganisationId());
                if (eventProperties != null) {
                    for (Map.Entry entry : eventProperties.entrySet()) {
                        props.put((String) entry.getKey(), (String) entry.getValue());
                    }
                }

                // Event names join a fixed prefix, the page and the event with hyphens: page
                // "home" and event "open" give "n-ndroid-home-open".
                com.posthog.android.PostHog.with(getContext()).capture("n-ndroid-" + page + '-' + event, props);
            }
        });
    }
}
