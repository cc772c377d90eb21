/*
 * Reads job-screen settings from a feature's JSON config through a JsonAccessor, and each getter
 * supplies its own default when a key is missing.
 */
package io.aida.plato.activities.workforce;

import io.aida.plato.models.JsonAccessor;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class JobsConfig {
    private JsonAccessor config;

    public final boolean canCreateJob() {
        JsonAccessor config = this.config;
        Intrinsics.checkNotNull(config);
        return config.getBoolean("can_customer_create_job", true);
    }

    public final boolean showTime() {
        JsonAccessor config = this.config;
        Intrinsics.checkNotNull(config);
        return config.getBoolean("show_time", true);
    }

    public final boolean offlineTransitions() {
        JsonAccessor config = this.config;
        Intrinsics.checkNotNull(config);
        return config.getBoolean("offline_transitions", false);
    }

    public final String getLayoutName() {
        JsonAccessor config = this.config;
        Intrinsics.checkNotNull(config);
        // Only the value focus_target_achievements maps to layout_target_ach_focus; any other
        // value, including the jobs_list default, gives layout_jobs_list.
        return !Intrinsics.areEqual(config.getString("layout", "jobs_list"), "focus_target_achievements") ? "layout_jobs_list" : "layout_target_ach_focus";
    }

    public final String getSupportPhone() {
        JsonAccessor config = this.config;
        Intrinsics.checkNotNull(config);
        // An absent key yields an empty string rather than null.
        return config.getString("support_phone", "");
    }

    public JobsConfig(JsonAccessor accessor) {
        super();
        // A null accessor is replaced by one over an empty JSON object, so every getter returns
        // its default and the null checks in the getters always pass.
        if (accessor == null) {
            accessor = new JsonAccessor(new JSONObject());
        }

        this.config = accessor;
    }
}
