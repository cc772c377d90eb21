/*
 * Parses one field filter from JSON, keeping the field name and its value, with an empty string
 * for a missing value.
 */
package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

class FieldFilter(json: JSONObject) : JsonModel(json.toString()) {
    val fieldName: String?
    val value: String

    init {
        fieldName = JsonParser.getString(json, "field_name")
        JsonParser.getString(json, "operator")
        value = JsonParser.getStringOrDefault(json, "value", "")
    }

    // Strips the "additional_fields." prefix
    val shortFieldName: String
        get() = fieldName!!.substring(18)
    /**
     * shortFieldName cuts 18 characters from any name, so it is meaningful only when this returns
     * true. Both getters throw if field_name was missing.
     */
    val isAdditionalField: Boolean
        get() = fieldName!!.startsWith("additional_fields.")
}
