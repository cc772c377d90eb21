/*
 * Builds an immutable model from a JSON object that names the field it depends on
 * ("dependent_on_field_id") and a list of string values ("value"). The raw JSON text is kept
 * through JsonModel. The constructor copies the array into a new list, in array order.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class DependentField extends JsonModel {
    private final String dependentOnFieldId;
    private final List<String> values;

    public DependentField(JSONObject jsonObject) {
        super(jsonObject.toString());
        JsonParser.INSTANCE.getString(jsonObject, "id");
        this.dependentOnFieldId = JsonParser.INSTANCE.getString(jsonObject, "dependent_on_field_id");
        List<String> values = new ArrayList<>();
        JSONArray valueArray = JsonParser.INSTANCE.getArray(jsonObject, "value");
        int valueCastedLength = valueArray.length();
        int index = 0;
        // Elements are copied one by one in array order. When getString rejects an element, the
        // JSONException is rethrown unchecked, so construction fails outright rather than
        // returning a partial list.
        while (index < valueCastedLength) {
            try {
                String targetItem = valueArray.getString(index);
                values.add(targetItem);
                // The index advances only after a successful add, so the loop ends either after
                // the last element or at the first rejected one.
                index++;
            } catch (JSONException jsonException) {
                throw new RuntimeException(jsonException);
            }
        }
        this.values = values;
    }

    public final String getDependentOnFieldId() {
        return this.dependentOnFieldId;
    }

    public final List<String> getValues() {
        return this.values;
    }
}
