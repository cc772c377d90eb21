/*
 * Reads a form field's name from JSON and offers the same prefix test and shortened name as
 * FieldFilter.
 */
package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

class FormField(jsonObject: JSONObject) : JsonModel(jsonObject.toString()) {
    val fieldName: String?

    init {
        fieldName = JsonParser.getString(jsonObject, "field_name")
    }

    // Strips the "additional_fields." prefix
    val shortFieldName: String
        get() = fieldName!!.substring(18)
    /**
     * Throws when field_name was missing. Check this before reading shortFieldName, which drops 18
     * characters unconditionally.
     */
    val isAdditionalField: Boolean
        get() = fieldName!!.startsWith("additional_fields.")
}
