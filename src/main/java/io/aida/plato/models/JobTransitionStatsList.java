package io.aida.plato.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class JobTransitionStatsList extends ArrayList<JobTransitionStats> {

    public JobTransitionStatsList() {
    }

    public JobTransitionStatsList(JSONArray item) {
        super();

        int len = item.length();

        for (int i = 0; i < len; i ++) {
            JSONObject jsonObject = Objects.requireNonNull(JsonParser.INSTANCE.getObject(item, i));
            add(new JobTransitionStats(jsonObject));
        }
    }

    /**
     * Linear scan that returns the first match, or null. A null fieldId matches an item whose
     * field id is null.
     */
    public JobTransitionStats findByFieldId(String fieldId) {
        for (JobTransitionStats field : this) {
            if (Objects.equals(field.getFieldId(), fieldId)) {
                return field;
            }
        }
        return null;
    }

    /**
     * Returns a new list of copies with the period's targets, achievements and breakdown applied;
     * this list is left unchanged. A null period is treated like an empty object.
     */
    public JobTransitionStatsList applyConfiguration(PeriodRecord period, JobConfig jobConfiguration) {
        JobTransitionStatsList items = new JobTransitionStatsList();

        // Each section is defaulted to an empty object, so a missing section leaves values unset
        // rather than failing the loop.
        JSONObject targetsJson = JsonParser.INSTANCE.getObjectOrDefault(period != null ? period.getJson2() : new JSONObject(), "targets", new JSONObject());
        JSONObject achievementsJson = JsonParser.INSTANCE.getObjectOrDefault(period != null ? period.getJson2() : new JSONObject(), "acheivements", new JSONObject());
        JSONObject breakdownJson = JsonParser.INSTANCE.getObjectOrDefault(period != null ? period.getJson2() : new JSONObject(), "breakdown", new JSONObject());

        for (JobTransitionStats item : this) {
            // A copy is made through a JSON round trip so the setters below do not change the item
            // held in this list.
            JobTransitionStats transitionStats = new JobTransitionStats(JsonParser.INSTANCE.parseObject(item.toString()));
            transitionStats.setPrimaryValue(JsonParser.INSTANCE.getDouble(targetsJson, transitionStats.getFieldId()));
            transitionStats.setSecondaryValue(JsonParser.INSTANCE.getDouble(achievementsJson, transitionStats.getFieldId()));

            JSONObject breakdownsForThisField = JsonParser.INSTANCE.getObjectOrDefault(breakdownJson, transitionStats.getFieldId(), new JSONObject());

            Iterator<String> fieldKeys = breakdownsForThisField.keys();
            while (fieldKeys.hasNext()) {
                String fieldId = fieldKeys.next();
                // Breakdown keys are looked up as additional job field ids. Keys with no matching
                // field are still parsed, then dropped at the put below.
                JobField jobField = jobConfiguration.getAdditionalJobFields().findById(fieldId);
                JSONObject aParticularBreakdownJson = JsonParser.INSTANCE.getObjectOrDefault(breakdownsForThisField, fieldId, new JSONObject());

                HashMap<String, Integer> aParticularBreakdown = new HashMap<>();

                Iterator<String> breakdownKeys = aParticularBreakdownJson.keys();
                while (breakdownKeys.hasNext()) {
                    String jt = breakdownKeys.next();
                    // A count falls back to 0 when the parser cannot read it as an int.
                    aParticularBreakdown.put(jt, JsonParser.INSTANCE.getInt(aParticularBreakdownJson, jt, 0));
                }

                if (jobField != null) transitionStats.getHistogram().put(jobField, aParticularBreakdown);
            }


            items.add(transitionStats);
        }


        return items;
    }

    public JobTransitionStatsList populate(PeriodRecord period, JobConfig jobConfiguration) {
        return applyConfiguration(period, jobConfiguration);
    }
}
