package io.aida.plato.models;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class JobSection extends JsonModel {

    private final String jobId;
    private final boolean footer;
    private final LayoutList sections;

    /**
     * The sections array is parsed into LayoutList. A missing is_footer flag means the section is
     * not a footer.
     */
    public JobSection(@NotNull JSONObject json) {
        super(json.toString());

        sections = new LayoutList(JsonParser.INSTANCE.getArray(json, "sections"));
        jobId = JsonParser.INSTANCE.getString(json, "job_id");
        footer = JsonParser.INSTANCE.getBoolean(json, "is_footer", false);
    }

    public final String getJobId() {
        return jobId;
    }

    public final LayoutList getGroups() {
        return sections;
    }

    public final boolean isFooter() {
        return footer;
    }
}
