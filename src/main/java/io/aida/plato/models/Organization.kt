/*
 * Models an organization parsed from JSON, with a case-insensitive name filter and an ordering by
 * first letter. A missing id or name fails at construction through the non-null assertions.
 */
package io.aida.plato.models

import io.aida.plato.util.StringUtils
import io.aida.plato.util.json.JsonParser
import org.json.JSONObject
import java.util.Locale

class Organization(json: JSONObject) : JsonModel(json.toString()), Comparable<Organization>,
    StringMatcher {
    val id: String?
    val name: String
    val imageUrl: String?

    init {
        id = JsonParser.getString(json, "id")!!
        name = JsonParser.getString(json, "name")!!
        imageUrl = JsonParser.getString(json, "image_url")
    }

    /**
     * An empty filter matches every organization. Otherwise the lowercased name must contain the
     * lowercased filter.
     */
    override fun matches(filter: String): Boolean {
        return StringUtils.isEmpty(filter) || name.lowercase(Locale.getDefault())
            .contains(filter.lowercase(Locale.getDefault()))
    }

    /**
     * Compares only the first letter of the uppercased names, so "Alpha" and "Apex" compare equal.
     * An empty name throws here.
     */
    override fun compareTo(another: Organization): Int {
        val ch1 = name.uppercase(Locale.getDefault())[0]
        val ch2 = another.name.uppercase(Locale.getDefault())[0]
        return if (ch1 == ch2) 0 else if (ch1 < ch2) -1 else 1
    }
}
