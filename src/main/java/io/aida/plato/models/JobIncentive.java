/*
 * Reads one incentive entry, meaning the field id it applies to and a numeric value, and also
 * keeps the JSONObject it was built from.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import org.json.JSONObject;

public final class JobIncentive extends JsonModel {

    private final JSONObject json;
    private final String jobIncentiveFieldId;
    private final double value;

    public JobIncentive(JSONObject jsonObject) {
        super(jsonObject.toString());
        this.json = jsonObject;

        JsonParser jsonParser = JsonParser.INSTANCE;
        // The nested "user" must be present, since checkNotNull throws otherwise, and a User is
        // built from it before the other fields are read.
        JSONObject user = jsonParser.getObject(this.json, "user");
        kotlin.jvm.internal.Intrinsics.checkNotNull(user);
        new User(user);

        String s = jsonParser.getString(this.json, "job_incentive_field_id");
        kotlin.jvm.internal.Intrinsics.checkNotNull(s);
        this.jobIncentiveFieldId = s;

        // A missing "value" gives 0.0.
        this.value = jsonParser.getDoubleOrDefault(this.json, "value", 0);
    }

    public final String getJobIncentiveFieldId() {
        return this.jobIncentiveFieldId;
    }

    public final double getValue() {
        return this.value;
    }
}
