/*
 * Wraps a company parsed from a nested JSON object together with a position. The company's
 * contact, text, cover and logo fields are passed through as properties, the position is the rank,
 * and searching works on the company name.
 */
package io.aida.plato.models

import io.aida.plato.util.StringUtils
import io.aida.plato.util.json.JsonParser
import java.util.Locale
import org.json.JSONObject

class WorkExperience(jsonObject: JSONObject) : RankedModel<WorkExperience>(jsonObject.toString()), StringMatcher {
    private val company: Company
    private val position: Int

    val website: String
        get() = company.getWeb()

    val about: String
        get() = company.about

    val cover: StringList
        get() = company.cover

    val email: String
        get() = company.email

    val logoUrl: String?
        get() = company.logoUrl

    val name: String
        get() = company.getName()

    val phone: String
        get() = company.phone

    init {
        JsonParser.getString(jsonObject, "identity")
        // A missing company becomes an empty object, which gives empty strings for the name and
        // contact fields. Building the Company also adds it to each of its users.
        company = Company(JsonParser.getObjectOrDefault(jsonObject, "company", JSONObject()))
        position = JsonParser.getInt(jsonObject, "position", 0)
    }

    /**
     * This follows the same rule as Company.matches: an empty needle matches everything, and
     * otherwise it is a case-insensitive substring of the company name.
     */
    override fun matches(needle: String): Boolean {
        return if (!StringUtils.isNullOrEmpty(needle)) {
            name.lowercase(Locale.getDefault()).contains(needle.lowercase(Locale.getDefault()))
        } else true
    }

    /**
     * The rank is the JSON position, or 0 when it is missing, so entries without a position share
     * the lowest value.
     */
    override fun rank(): Int {
        return position
    }

    val logo: String?
        get() = logoUrl
}
